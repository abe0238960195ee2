package ralvirix.voceqpad.com.br.ralvirix.data.model.response

/**
 * Property names match the JSON keys directly, so renaming them breaks parsing.
 */
class ObterNumeroChamadaResponse(var NumeroChamada: Int, var Cancelado: Boolean?): BaseResponse()
