package ralvirix.voceqpad.com.br.ralvirix.data.model.response

/**
 * Nome, Sobrenome are non-null in Kotlin, yet a reflective parser can still leave them null.
 */
class ObterUsuarioResponse(var Nome: String,
						   var Sobrenome: String,
						   var Cpf: String?,
						   var Telefone: String?,
						   var DataNascimento: String?,
						   var Email: String?,
						   var TipoLogin: Int) : BaseResponse()
