/*
 * Describes one order item as Gson reads it from JSON, and implements Serializable so it can go
 * through Java serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel

/**
 * As a data class, its equality and copy cover all twelve fields, including acompanhamentos, whose
 * AcompanhamentoItemViewModel elements must also be Serializable for a non-empty list to
 * serialize.
 */
data class PedidoItem(
    @SerializedName("ProdutoId") val produtoId: Int,
    @SerializedName("Produto") val produto: String,
    @SerializedName("Quantidade") val quantidade: Int,
    @SerializedName("Descricao") val descricao: String,
    @SerializedName("Valor") val valor: Double,
    @SerializedName("ValorDelivery") val valorDelivery: Double,
    @SerializedName("Delivery") val delivery: Boolean,
    @SerializedName("PedidoId") val pedidoId: Int,
    @SerializedName("TextoAcompanhamento") val textoAcompanhamento: String,
    @SerializedName("Observacao") val observacao: String,
    @SerializedName("Acompanhamentos") val acompanhamentos: List<AcompanhamentoItemViewModel>,
    @SerializedName("QuantidadeFracionada") val quantidadeFracionada: Boolean
) : Serializable
