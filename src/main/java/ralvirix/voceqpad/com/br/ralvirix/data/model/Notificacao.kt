/*
 * Notification with a title, a description, a creation date kept as raw text, and an image URL; no
 * field has a default.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Notificacao(
    @SerializedName("Titulo")
    val titulo: String,
    @SerializedName("Descricao")
    val descricao: String,
    @SerializedName("DataCriacao")
    val data: String,
    @SerializedName("ImagemUrl")
    val imagem: String
) : Serializable
