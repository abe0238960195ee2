/*
 * Holds one Email string, empty by default, in a java.io.Serializable data class.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class RecuperarSenhaRequest(
        val Email: String = ""
): Serializable
