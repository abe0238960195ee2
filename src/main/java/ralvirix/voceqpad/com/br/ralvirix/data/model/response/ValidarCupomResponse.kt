/*
 * Reads product ids and category ids as integer lists from the Produtos and Categorias JSON keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ValidarCupomResponse (
        @SerializedName("Produtos") val produtos: ArrayList<Int>,
        @SerializedName("Categorias") val categorias: ArrayList<Int>
): BaseResponse(), Serializable
