/*
 * Holds a product's name, description and image address, read by Gson from JSON.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The image property reads key ImagemUrl, not Imagem.
 */
data class ProdutoVitrine(
    @SerializedName("Nome")
    val nome: String? = "",
    @SerializedName("Descricao")
    val descricao: String? = "",
    @SerializedName("ImagemUrl")
    val imagem: String? = ""
) : Serializable
