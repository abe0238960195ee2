/*
 * Order notification parsed by Gson: id, title, text, delivery-forecast text, current delivery
 * status, the list of delivery statuses, and an order-tracking link with its availability flag.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.ListaStatusDelivery

data class NotificacaoPedido(
    @SerializedName("Id") val id: Int,
    @SerializedName("Titulo") val titulo: String,
    @SerializedName("Texto") val texto: String?,
    @SerializedName("PrevisaoEntregaTexto") val previsaoEntregaTexto: String,
    @SerializedName("StatusDelivery") val statusDelivery: Int?,
    @SerializedName("ListaStatusDelivery") val listaStatusDelivery: List<ListaStatusDelivery>?,
    @SerializedName("LinkAcompanhamentoPedido") val linkAcompanhamentoPedido: String? = "",
    @SerializedName("AcompanhamentoPedidoDisponivel") val acompanhamentoPedidoDisponivel: Boolean? = false
) : Serializable
