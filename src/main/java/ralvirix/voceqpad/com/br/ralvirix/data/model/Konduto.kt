/*
 * Holds two status codes, a recommendation code, a score and a string id, all nullable and
 * mutable, with no defaults, so every argument must be passed.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

data class Konduto(
        @SerializedName("StatusChamada")
        var statusChamada: Int?,
        @SerializedName("StatusPedido")
        var statusPedido: Int?,
        @SerializedName("Recomendacao")
        var recomendacao: Int?,
        @SerializedName("Score")
        var score: Double?,
        @SerializedName("IdPedidoKonduto")
        var idPedidoKonduto: String?
)
