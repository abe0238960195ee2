/*
 * Wraps an accompaniment group so that it can appear as a row in a mixed list, reporting
 * TYPE_HEADER from getType.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view

import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class HeaderItem(val acompanhamentosItem: AcompanhamentoViewModel) : ListItem() {
    override fun getType(): Int = TYPE_HEADER
}
