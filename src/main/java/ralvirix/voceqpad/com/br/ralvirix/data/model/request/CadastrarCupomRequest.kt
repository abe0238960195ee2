/*
 * Carries just a coupon name, fixed once constructed because it is a val.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastrarCupomRequest (val Nome: String) : Serializable
