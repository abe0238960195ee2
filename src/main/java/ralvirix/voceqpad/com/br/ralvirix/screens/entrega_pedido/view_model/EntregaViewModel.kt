/*
 * Holds the delivery screen's guidance texts and the list of LocalEntregaItem fields; Serializable
 * so it can be passed whole.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEntregaItem

data class EntregaViewModel(
    var orientacao: String? = "",
    var exemplo: String? = "",
    var atencao: String? = "",
    var campos: List<LocalEntregaItem>? = null
) : Serializable
