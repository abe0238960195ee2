package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each SerializedName gives the capitalised JSON key.
 */
data class AtualizarUsuarioRequest(
    @SerializedName("Nome") var nome: String,
    @SerializedName("Sobrenome") var sobrenome: String,
    @SerializedName("Telefone") var telefone: String,
    @SerializedName("Email") var email: String
): Serializable
