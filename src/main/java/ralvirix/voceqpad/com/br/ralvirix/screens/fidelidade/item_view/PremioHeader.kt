/*
 * List entry with no data that reports ListItem.TYPE_HEADER as its type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.item_view

import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class PremioHeader : ListItem() {

    override fun getType(): Int = ListItem.TYPE_HEADER
}
