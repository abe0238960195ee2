/*
 * Describes one highlighted entry with an image, description, URL and deep link string, each read
 * by Gson from its JSON key and defaulting to an empty string.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DestaqueItem(
        @SerializedName("Imagem")
        val imagem: String = "",
        @SerializedName("Descricao")
        val descricao: String = "",
        @SerializedName("Url")
        val url: String = "",
        @SerializedName("DeepLinking")
        val deepLink: String = ""
) : Serializable
