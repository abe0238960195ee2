/*
 * Wraps a single category that Gson reads from the JSON key "Categoria" into a serializable
 * response.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem

data class ProdutosCategoriaResponse(
    @SerializedName("Categoria")
    val categoria: CategoriasItem
) : BaseResponse(), Serializable
