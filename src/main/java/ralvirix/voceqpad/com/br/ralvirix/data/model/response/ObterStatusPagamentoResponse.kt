package ralvirix.voceqpad.com.br.ralvirix.data.model.response

/**
 * ErroPagamento is nullable; property names must match the JSON keys verbatim.
 */
data class ObterStatusPagamentoResponse(
	var StatusPagamento: Int,
	var ErroPagamento: ErroPagamento?) : BaseResponse()
