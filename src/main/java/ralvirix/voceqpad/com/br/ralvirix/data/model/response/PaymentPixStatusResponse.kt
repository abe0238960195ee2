/*
 * Reply for a PIX payment status check; Gson fills the status code, failure type and error object
 * from the named JSON keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

class PaymentPixStatusResponse(
    @SerializedName(value = "StatusPagamento")
    val paymentStatus: Int,
    @SerializedName(value = "TipoFalhaPedido")
    val orderFailType: Int,
    @SerializedName(value = "ErroPagamento")
    val paymentError : PaymentError
) : BaseResponse()
