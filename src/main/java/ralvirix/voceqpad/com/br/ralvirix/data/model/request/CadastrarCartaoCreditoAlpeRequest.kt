/*
 * Serializable card request in which only customerId may be null; saveInWallet defaults to 1 when
 * omitted.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastrarCartaoCreditoAlpeRequest(
    var cardNumber: String,
    var cardHolder: String,
    var customerId: String?,
    var cardExpirationDate: Int,
    var saveInWallet: Int = 1
): Serializable
