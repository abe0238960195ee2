/*
 * Describes one order line as Gson parses it, mapping Portuguese JSON keys onto English property
 * names, including nested accompaniments.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is non-null in Kotlin, yet Gson can still leave a missing key null, so reading an
 * absent string or list may throw.
 */
data class OrderItem(
        @SerializedName("ProdutoId")
        val productId: Int,

        @SerializedName("Produto")
        val product: String,

        @SerializedName("Quantidade")
        val quantity: Int,

        @SerializedName("Descricao")
        val description: String,

        @SerializedName("Valor")
        val value: Double,

        @SerializedName("PedidoId")
        val orderId: Int,

        @SerializedName("TextoAcompanhamento")
        val accompanimentText: String,

        @SerializedName("Observacao")
        val observation: String,

        @SerializedName("Acompanhamentos")
        val accompaniments: List<Accompaniment>,

        @SerializedName("QuantidadeFracionada")
        val fractionalQuantity: Boolean
)
