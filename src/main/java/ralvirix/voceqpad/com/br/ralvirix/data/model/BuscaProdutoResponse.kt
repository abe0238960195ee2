/*
 * Product search result: a nullable category list read from "Categorias", added to whatever
 * BaseResponse carries.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse

data class BuscaProdutoResponse(
    @SerializedName("Categorias") var categorias: List<CategoriasItem>?,
) : BaseResponse(), Serializable
