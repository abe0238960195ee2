/*
 * Wraps a ModalidadeViewModel as a list entry of type ListItem.TYPE_EVENT, the same type
 * PedidoItem reports.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view

import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.ModalidadeViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class ItemModalidade(
    val modalidadeViewModel: ModalidadeViewModel
) : ListItem() {

    override fun getType(): Int {
        return ListItem.TYPE_EVENT
    }
}
