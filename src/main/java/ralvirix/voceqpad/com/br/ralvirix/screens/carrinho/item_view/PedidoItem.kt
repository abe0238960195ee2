/*
 * Wraps a PedidoItemViewModel as a list entry of type ListItem.TYPE_EVENT, shared with
 * ItemModalidade.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class PedidoItem(
        val pedidoItemViewModel: PedidoItemViewModel
) : ListItem() {

    override fun getType(): Int {
        return ListItem.TYPE_EVENT
    }
}
