/*
 * Place with a name, numeric id and logo URL, read from the Nome, Id and UrlLogo JSON keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

data class Lugar(
    @SerializedName("Nome")
    val nome: String? = "",
    @SerializedName("Id")
    val id: Int? = 0,
    @SerializedName("UrlLogo")
    val logo: String? = ""
)
