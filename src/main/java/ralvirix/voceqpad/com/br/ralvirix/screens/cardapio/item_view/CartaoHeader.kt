/*
 * List row carrying a card-category title, reported to adapters as the header type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class CartaoHeader(val categoriaCartao: String) : ListItem() {

    override fun getType(): Int {
        return ListItem.TYPE_HEADER
    }
}
