/*
 * Carries a Facebook token and user id, keyed by property names.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class LoginFaceRequest(var FacebookToken: String
                            , var FacebookUsuarioId: String): Serializable
