/*
 * Card list row with a mutable type label; both are part of data-class equality, and the row
 * reports the event view type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

data class ItemCartao(val cartao: CartaoViewModel, var typeCard: String = "") : ListItem() {

    override fun getType(): Int {
        return ListItem.TYPE_EVENT
    }
}
