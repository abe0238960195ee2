/*
 * Carries a delivery's order notification and a cancelado flag whose null is distinct from false.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class ObterStatusDeliveryResponse(
    @SerializedName("NotificacaoPedido") val notificacaoPedido: NotificacaoPedido? = null,
    @SerializedName("Cancelado") val cancelado: Boolean?
) : BaseResponse()
