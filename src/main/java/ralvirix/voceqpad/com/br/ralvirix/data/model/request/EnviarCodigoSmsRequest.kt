/*
 * Wraps an SMS code for a request; Gson writes it as "Codigo".
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EnviarCodigoSmsRequest(@SerializedName("Codigo") val codigo: String): Serializable
