package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only Titulo is non-nullable, so callers can rely on it while Id and Descricao may be null.
 */
data class ProdutoIndisponivel (
    @SerializedName("Id") val id: Int?,
    @SerializedName("Descricao") val descricao: String?,
    @SerializedName("Titulo") val titulo: String
) : Serializable {}
