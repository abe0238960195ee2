package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only titulo is non-nullable, so callers can rely on it while id and descricao may be null.
 */
data class ProdutoIndisponivel (
    @SerializedName("Id") val id: Int?,
    @SerializedName("Descricao") val descricao: String?,
    @SerializedName("Titulo") val titulo: String
) : Serializable {}
