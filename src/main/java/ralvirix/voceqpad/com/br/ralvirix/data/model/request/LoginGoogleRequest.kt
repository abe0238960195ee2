/*
 * Carries a Google token and user id, keyed by property names.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class LoginGoogleRequest(var GoogleToken: String
                            , var GoogleUsuarioId: String): Serializable
