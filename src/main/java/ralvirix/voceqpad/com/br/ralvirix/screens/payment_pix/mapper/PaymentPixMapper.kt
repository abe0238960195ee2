/*
 * Turns a Pix payment response and a command id into the screen model. It derives fee and discount
 * sums from the response amounts and formats them as currency text. It delegates the item list to
 * PaymentPixItemMapper. A zero sum becomes an empty string rather than a formatted zero.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.mapper

import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PaymentPixDataResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentOrder
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixUiModel
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class PaymentPixMapper {
    companion object {
        fun mapper(paymentPixDataResponse: PaymentPixDataResponse,
                   commandId: Int): PaymentPixUiModel{
            // Subtotal: amount paid plus discount, minus delivery and service fees
            val orderPayment = paymentPixDataResponse.paymentValue +
                    paymentPixDataResponse.discountValue + paymentPixDataResponse.modalityDiscount -
                    paymentPixDataResponse.modalityValue -
                    paymentPixDataResponse.serviceRateValue
            // The fee sum combines the two charges that were removed from the subtotal. For
            // example, serviceRateValue 2.0 and modalityValue 8.0 give 10.0. With paymentValue
            // 50.0, discountValue 5.0 and modalityDiscount 0.0, the subtotal is 50 + 5 + 0 - 8 - 2
            // = 45.0.
            val deliveryRate = paymentPixDataResponse.serviceRateValue + paymentPixDataResponse.modalityValue
            val discount = paymentPixDataResponse.discountValue + paymentPixDataResponse.modalityDiscount
            // The subtotal is left empty when there are no fees and no discount. The checks use
            // exact 0.0 comparisons, so any nonzero sum fills its row. The total is always the raw
            // paymentValue.
            return PaymentPixUiModel(qrCodePix = paymentPixDataResponse.qrCode,
                    qrCodeUrl = paymentPixDataResponse.qrCodeUrl,
                    commandId = commandId,
                    paymentLimitTime = (paymentPixDataResponse.limitTime / 60 ).toString(),
                    paymentOrder = PaymentOrder(subTotal = if (deliveryRate == 0.0 && discount == 0.0) ""
                    else formatCurrency(orderPayment),
                            deliveryRate = if (deliveryRate == 0.0) "" else formatCurrency(deliveryRate),
                            discount = if (discount != 0.0) "- " + formatCurrency(discount) else "",
                            total = formatCurrency(paymentPixDataResponse.paymentValue)),
                    paymentPixItems = PaymentPixItemMapper.mapper(paymentPixDataResponse.orderItems))
        }
    }
}
