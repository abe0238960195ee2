/*
 * List entry of type ListItem.TYPE_EVENT that holds a Premio, the user's point balance and an
 * optional preceding Premio, which may be null.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.Premio
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

data class PremioItem(
        var premio: Premio,
        var pontosUsuario: Double,
        var premioAnterior: Premio?): ListItem() {

    override fun getType(): Int = ListItem.TYPE_EVENT
}
