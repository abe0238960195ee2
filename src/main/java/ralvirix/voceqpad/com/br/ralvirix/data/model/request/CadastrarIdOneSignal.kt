/*
 * Carries one non-null PlayerId string in a serializable request object.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastrarIdOneSignal(
    val PlayerId: String
) : Serializable
