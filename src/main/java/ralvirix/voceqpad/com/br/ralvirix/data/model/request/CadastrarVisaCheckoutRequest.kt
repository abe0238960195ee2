/*
 * Holds one mutable CallId string as a serializable request object.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastrarVisaCheckoutRequest(
    var CallId: String
) : Serializable
