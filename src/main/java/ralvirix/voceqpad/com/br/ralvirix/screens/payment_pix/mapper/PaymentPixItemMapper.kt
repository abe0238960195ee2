/*
 * Turns each order item into display text for the Pix payment screen, producing one UI model per
 * item in the same order, so an empty list yields an empty list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.mapper

import ralvirix.voceqpad.com.br.ralvirix.data.model.response.OrderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel
import ralvirix.voceqpad.com.br.ralvirix.util.ProductUtils
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class PaymentPixItemMapper {
    companion object{
        fun mapper(orderItems: List<OrderItem>): List<PaymentPixItemUiModel>{
            // The price goes through formatCurrency, and the description comes from ProductUtils
            // applied to the item's accompaniments.
            return orderItems.map {
                // The quantity becomes a label with a trailing space; for example, 3 becomes "3x
                // ".
                PaymentPixItemUiModel(
                        title = it.product,
                        description = ProductUtils.extractDescriptionByAccompaniments1(it.accompaniments),
                        value = formatCurrency(it.value),
                        quantity = "${it.quantity}x "
                )
            }
        }
    }
}
