/*
 * Holds one order line as display text, with the quantity already suffixed, such as "2x ".
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model

data class PaymentPixItemUiModel(val title: String,
                                 val description: String,
                                 val value: String,
                                 val quantity: String)
