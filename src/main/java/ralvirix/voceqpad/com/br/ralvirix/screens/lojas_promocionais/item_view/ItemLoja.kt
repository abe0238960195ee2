/*
 * Wraps one promotional establishment as a list row of type TYPE_EVENT, so LojasAdapter inflates
 * the store layout for it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.EstabelecimentoCupomPromocional
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

data class ItemLoja (val loja : EstabelecimentoCupomPromocional, var local : String = "") : ListItem() {
    override fun getType(): Int {
        return ListItem.TYPE_EVENT
    }
}
