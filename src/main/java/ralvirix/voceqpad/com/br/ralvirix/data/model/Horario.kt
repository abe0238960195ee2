/*
 * Pairs a mutable numeric id with a horario string read from JSON.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Horario(
    @SerializedName("Id") var id: Int = 0,
    @SerializedName("Horario") val horario: String = ""
) : Serializable
