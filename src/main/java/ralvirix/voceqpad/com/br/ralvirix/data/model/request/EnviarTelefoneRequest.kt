/*
 * Wraps a phone number for a request; Gson writes it as "Telefone".
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EnviarTelefoneRequest(@SerializedName("Telefone") val telefone: String): Serializable
