package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * Only Titulo is non-nullable, so callers can rely on it while Id and Descricao may be null.
 */
data class ProdutoIndisponivel (
    val Id: Int?,
    val Descricao: String?,
    val Titulo: String
) : Serializable {}
