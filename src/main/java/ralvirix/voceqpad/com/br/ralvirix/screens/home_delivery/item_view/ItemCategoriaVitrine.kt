/*
 * Wraps a showcase category as a list row whose getType reports the header row type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class ItemCategoriaVitrine (val categoria: CategoriaVitrine): ListItem() {
    override fun getType(): Int  = ListItem.TYPE_HEADER

}
