/*
 * Holds the reply for a PIX payment request, read by Gson: each property is filled from the JSON
 * key named in its SerializedName, so a property can be renamed freely but changing a key string
 * breaks parsing.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * A plain class with no data-class equality or copy; limitTime is an Int, while every money amount
 * is a Double.
 */
class PaymentPixDataResponse(
    @SerializedName(value = "QRCode")
    val qrCode: String,

    @SerializedName(value = "QRCodeUrl")
    val qrCodeUrl: String,

    @SerializedName(value = "TempoLimite")
    val limitTime: Int,

    @SerializedName(value = "ValorAPagar")
    val paymentValue: Double,

    @SerializedName(value = "ValorDesconto")
    val discountValue: Double,

    @SerializedName(value = "ModalidadeRetiradaValor")
    val modalityValue: Double,

    @SerializedName(value = "DescontoValorModalidadeRetirada")
    val modalityDiscount: Double,

    @SerializedName(value = "ValorTaxaServico")
    val serviceRateValue: Double,

    @SerializedName(value = "PedidoItems")
    val orderItems: List<OrderItem>

) : BaseResponse()
