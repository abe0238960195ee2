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

    val Cpf: String? = null
    val Sobrenome: String? = null
    val DataNascimento: String? = null
    /**
     * Cadastrar and AtualizarDados are var, so callers can change them after parsing. The other
     * fields stay as parsed.
     */
    var Cadastrar: Boolean = false
    val Email: String? = null
    val Nome: String? = null
    var AtualizarDados: Boolean = false
    val Telefone: String? = null
}
