/*
 * Holds the user-registration reply that Gson builds from JSON. It adds the auth token, user id,
 * update flags, registration status and personal data to the shared BaseResponse fields, and each
 * SerializedName gives the JSON key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

class CadastroUsuarioResponse : BaseResponse() {

    @SerializedName("AuthenticationToken")
    val authenticationToken: String? = null

    @SerializedName("UsuarioId")
    val usuarioId: Long = 0

    @SerializedName("AtualizacaoObrigatoria")
    val atualizacaoObrigatoria: Boolean = false

    @SerializedName("TemAtualizacao")
    val temAtualizacao: Boolean = false

    @SerializedName("NomeUsuario")
    val nomeUsuario: String? = null

    @SerializedName("StatusCadastro")
    var statusCadastro: Int = 0

    @SerializedName("Cpf") val cpf: String? = null
    @SerializedName("Sobrenome") val sobrenome: String? = null
    @SerializedName("DataNascimento") val dataNascimento: String? = null
    /**
     * cadastrar and atualizarDados are var, so callers can change them after parsing. The other
     * fields stay as parsed.
     */
    @SerializedName("Cadastrar") var cadastrar: Boolean = false
    @SerializedName("Email") val email: String? = null
    @SerializedName("Nome") val nome: String? = null
    @SerializedName("AtualizarDados") var atualizarDados: Boolean = false
    @SerializedName("Telefone") val telefone: String? = null
}
