package ralvirix.voceqpad.com.br.ralvirix.data.model.response

/**
 * Cancelado is nullable, so absent from the payload differs from false.
 */
data class ObterStatusDeliveryResponse(
    val NotificacaoPedido: NotificacaoPedido? = null,
    val Cancelado: Boolean?
) : BaseResponse()
