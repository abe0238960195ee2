/*
 * Holds the payment summary rows as preformatted text, where an empty string means no amount.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model

data class PaymentOrder(val subTotal: String,
                        val deliveryRate: String,
                        val discount: String,
                        val total: String)
