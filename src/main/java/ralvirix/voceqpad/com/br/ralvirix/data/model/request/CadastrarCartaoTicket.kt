/*
 * Carries birth date, number and holder of a ticket card.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastrarCartaoTicket(
    var DataNascimento: String,
    var Numero: String,
    var Portador: String

) : Serializable {}
