package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

/**
 * Property names double as JSON keys; keep their exact casing when renaming.
 */
data class AtualizarUsuarioRequest(
    var Nome: String,
    var Sobrenome: String,
    var Telefone: String,
    var Email: String
): Serializable
