/*
 * Maps the JSON keys Empresa and Logo to two nullable strings, each defaulting to empty.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Imagem(
        @SerializedName("Empresa") val empresa: String? = "",
        @SerializedName("Logo") val logo: String? = ""
) : Serializable
