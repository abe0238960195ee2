/*
 * Wraps a showcase product as a list row whose getType reports the event row type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoVitrine
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class ItemProdutoVitrine (val produto: ProdutoVitrine): ListItem() {
    override fun getType(): Int  = ListItem.TYPE_EVENT

}
