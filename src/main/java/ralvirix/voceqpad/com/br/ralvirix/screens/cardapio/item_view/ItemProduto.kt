/*
 * List row holding one product, sharing the event view type with ItemCartao rows.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.Produto
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class ItemProduto(val produto: Produto) : ListItem() {

    override fun getType(): Int {
        return ListItem.TYPE_EVENT
    }
}
