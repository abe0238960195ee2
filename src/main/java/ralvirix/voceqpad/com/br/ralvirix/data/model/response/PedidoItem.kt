package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel

data class PedidoItem(
    val ProdutoId: Int,
    val Produto: String,
    val Quantidade: Int,
    val Descricao: String,
    val Valor: Double,
    val ValorDelivery: Double,
    val Delivery: Boolean,
    val PedidoId: Int,
    val TextoAcompanhamento: String,
    val Observacao: String,
    val Acompanhamentos: List<AcompanhamentoItemViewModel>,
    val QuantidadeFracionada: Boolean
) : Serializable
