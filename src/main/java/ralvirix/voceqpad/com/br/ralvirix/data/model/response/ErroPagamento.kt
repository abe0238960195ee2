package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

/**
 * Gson matches these fields by their capitalised names.
 */
data class ErroPagamento(
    val Mensagem : String? = "",
    val Orientacao : String? = "",
) : Serializable
