/*
 * Groups a title with its list of DestaqueItem entries, read by Gson from Titulo and Itens; itens
 * may be null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Destaque(
        @SerializedName("Titulo")
        val titulo: String = "",
        @SerializedName("Itens")
        val itens: List<DestaqueItem>? = null
) : Serializable
