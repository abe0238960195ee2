/*
 * Holds the reply to an order analysis with Konduto: the call status, the order ids, the
 * recommendation, the score and any failure details, plus the products that were not available.
 * Gson reads each field from the PascalCase JSON key that names it, and callers must handle any
 * field that comes back null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoIndisponivel

data class AnalisarKondutoResponse(

    @SerializedName("StatusChamada") val statusChamada: Int?,

    @SerializedName("ComandaId") val comandaId: Int?,

    @SerializedName("StatusPedido") val statusPedido: Int?,

    @SerializedName("Recomendacao") val recomendacao: Int?,

    @SerializedName("Score") val score: Double?,

    @SerializedName("TipoFalhaPedido") val tipoFalhaPedido: Int? = 0,

    @SerializedName("ErroPagamento")
    var erroPagamento: ErroPagamento? = null,

    @SerializedName("IdPedidoKonduto")
    var idPedidoKonduto: String?,

    @SerializedName("ProdutosIndisponiveis") val produtosIndisponiveis: List<ProdutoIndisponivel>? = null

    ) : BaseResponse()
