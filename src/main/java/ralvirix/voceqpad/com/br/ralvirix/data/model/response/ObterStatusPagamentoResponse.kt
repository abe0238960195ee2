package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * erroPagamento is nullable; each SerializedName gives the JSON key.
 */
data class ObterStatusPagamentoResponse(
	@SerializedName("StatusPagamento") var statusPagamento: Int,
	@SerializedName("ErroPagamento") var erroPagamento: ErroPagamento?) : BaseResponse()
