/*
 * A list entry holding header text, which reports ListItem.TYPE_HEADER as its row type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.item_view

import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class PedidoHeader(var text: String) : ListItem() {
    override fun getType(): Int {
        return ListItem.TYPE_HEADER
    }
}
