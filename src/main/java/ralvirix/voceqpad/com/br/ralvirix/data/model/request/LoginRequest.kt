/*
 * Email and password login body, written as "Email" and "Senha", both defaulting to empty strings.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LoginRequest(@SerializedName("Email") var email: String = ""
                        , @SerializedName("Senha") var senha: String = ""): Serializable
