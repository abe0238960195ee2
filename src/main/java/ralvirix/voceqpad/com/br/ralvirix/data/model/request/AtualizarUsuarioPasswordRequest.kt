package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

/**
 * Property names are used verbatim as JSON keys, so their capitalisation matters.
 */
class AtualizarUsuarioPasswordRequest(
    var Nome: String,
    var Sobrenome: String,
    var SenhaAtual: String,
    var Senha: String,
    var DataNascimento: String,
    var Email: String
): Serializable
