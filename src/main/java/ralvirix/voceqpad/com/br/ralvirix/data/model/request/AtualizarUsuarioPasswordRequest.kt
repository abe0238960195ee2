package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each SerializedName gives the capitalised JSON key.
 */
class AtualizarUsuarioPasswordRequest(
    @SerializedName("Nome") var nome: String,
    @SerializedName("Sobrenome") var sobrenome: String,
    @SerializedName("SenhaAtual") var senhaAtual: String,
    @SerializedName("Senha") var senha: String,
    @SerializedName("DataNascimento") var dataNascimento: String,
    @SerializedName("Email") var email: String
): Serializable
