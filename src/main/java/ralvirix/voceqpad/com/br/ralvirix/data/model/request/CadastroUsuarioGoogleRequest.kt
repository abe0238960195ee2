/*
 * Groups a Google token, user id and personal fields; Foto may be null, and FotoId defaults to an
 * empty string.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastroUsuarioGoogleRequest(
    var GoogleToken: String,
    var Nome: String,
    var Sobrenome: String,
    var Email: String,
    var DataNascimento: String,
    var Cpf: String,
    var GoogleUsuarioId: String,
    var Foto: String?,
    var FotoId: String = ""
) : Serializable
