package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.ListaStatusDelivery

/**
 * Not every parameter has a default, so Gson skips the constructor. The "" and false defaults are
 * never applied, and the non-null types may still hold null.
 */
data class NotificacaoPedido(
    val Id: Int,
    val Titulo: String,
    val Texto: String?,
    val PrevisaoEntregaTexto: String,
    val StatusDelivery: Int?,
    val ListaStatusDelivery: List<ListaStatusDelivery>?,
    val LinkAcompanhamentoPedido: String? = "",
    val AcompanhamentoPedidoDisponivel: Boolean? = false
) : Serializable
