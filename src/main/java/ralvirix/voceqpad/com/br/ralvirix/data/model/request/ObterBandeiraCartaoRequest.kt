/*
 * Card number for a card brand lookup, with three flags.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

/**
 * The flags default to false, and the JSON keys match the property names.
 */
data class ObterBandeiraCartaoRequest(var Numero: String,
                                      var Vr: Boolean = false,
                                      var Ticket: Boolean = false,
                                      var Alelo: Boolean = false): Serializable
