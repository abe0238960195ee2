/*
 * Bundles what the Pix payment screen shows, as built by PaymentPixMapper: QR code data, command
 * id, time limit, summary rows and item lines.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model

data class PaymentPixUiModel(val qrCodePix: String,
                             val qrCodeUrl: String,
                             val commandId: Int,
                             val paymentLimitTime: String,
                             val paymentOrder: PaymentOrder,
                             val paymentPixItems: List<PaymentPixItemUiModel>)
