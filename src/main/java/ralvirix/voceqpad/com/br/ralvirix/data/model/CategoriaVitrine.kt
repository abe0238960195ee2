/*
 * Holds a named category and its product list, read from the JSON keys "Nome" and "Produtos".
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoriaVitrine (
    @SerializedName("Nome") val nome: String? = "",
    @SerializedName("Produtos") val produtos: ArrayList<ProdutoVitrine>? = null
) : Serializable
