/*
 * Pairs a required Double nivel with a required nome, read from the keys Nivel and Nome.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Premio(
        @SerializedName(value = "Nivel") val nivel: Double,
        @SerializedName(value = "Nome") val nome: String) : Serializable {
}
