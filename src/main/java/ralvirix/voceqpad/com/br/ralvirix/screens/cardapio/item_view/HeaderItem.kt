/*
 * List row wrapping a category view model; it reports the same header type as CartaoHeader, so
 * type alone cannot separate them.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.view_model.CategoriaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class HeaderItem(val categoria: CategoriaViewModel) : ListItem() {

    private var date: Date? = null

    override fun getType(): Int {
        return ListItem.TYPE_HEADER
    }
}
