/*
 * Bundles a Facebook token, the Facebook user id and seven other personal strings into one
 * serializable request, all non-null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastroUsuarioFaceBookRequest(
    var FacebookToken: String,
    var FacebookUsuarioId: String,
    var Nome: String,
    var Sobrenome: String,
    var Email: String,
    var DataNascimento: String,
    var Cpf: String,
    var FotoId: String
) : Serializable
