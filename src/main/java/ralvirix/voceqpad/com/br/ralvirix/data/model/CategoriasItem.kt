/*
 * Carries one category parsed from JSON: its id, name, three flags, a product limit and a product
 * list.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoriasItem(
    @SerializedName("Id") val categoriaId: Int? = 0,
    @SerializedName("Nome") val nome: String? = "",
    @SerializedName("Promocional") val promocional: Boolean? = false,
    @SerializedName("Cupom") val cupom: Boolean? = false,
    @SerializedName("LimiteProduto") val limiteProduto: Int = 0,
    @SerializedName("Produtos") val produtos: List<ProdutosItem>?,
    @SerializedName("Premio") val premio: Boolean? = false
): Serializable
