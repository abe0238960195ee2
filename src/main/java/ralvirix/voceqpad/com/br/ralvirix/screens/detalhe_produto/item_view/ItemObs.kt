/*
 * Wraps one accompaniment item as a TYPE_OBS list row; unlike its sibling rows, its item is a var
 * and can be swapped.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view

import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class ItemObs(var itensItem: AcompanhamentoItemViewModel): ListItem() {
    override fun getType(): Int = TYPE_OBS
}
