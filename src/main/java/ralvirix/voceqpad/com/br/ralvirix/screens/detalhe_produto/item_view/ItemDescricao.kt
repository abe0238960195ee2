/*
 * Wraps one accompaniment item as a list row whose getType returns TYPE_DESC, separating it from
 * other row kinds.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view

import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class ItemDescricao(val itensItem: AcompanhamentoItemViewModel): ListItem() {
    override fun getType(): Int = TYPE_DESC
}
