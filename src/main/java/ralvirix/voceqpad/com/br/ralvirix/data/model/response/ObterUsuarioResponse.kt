package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * nome, sobrenome are non-null in Kotlin, yet a reflective parser can still leave them null.
 */
class ObterUsuarioResponse(@SerializedName("Nome") var nome: String,
						   @SerializedName("Sobrenome") var sobrenome: String,
						   @SerializedName("Cpf") var cpf: String?,
						   @SerializedName("Telefone") var telefone: String?,
						   @SerializedName("DataNascimento") var dataNascimento: String?,
						   @SerializedName("Email") var email: String?,
						   @SerializedName("TipoLogin") var tipoLogin: Int) : BaseResponse()
