/*
 * Gson maps the JSON key "Obrigatorio" to a flag that defaults to false but stays null if the JSON
 * sends null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AgendamentoModalidade(
    @SerializedName("Obrigatorio") val obrigatorio: Boolean? = false,
) : Serializable
