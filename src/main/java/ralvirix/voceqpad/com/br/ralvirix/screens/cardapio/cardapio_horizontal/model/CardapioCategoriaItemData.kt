/*
 * Holds a menu category together with its product rows as a ListItem whose getType always returns
 * TYPE_CATEGORIA; produtos is a var, so the row list can be replaced without rebuilding the item.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder.CardapioProdutoItemData
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

data class CardapioCategoriaItemData(
    val categoria: CategoriasItem,
    var produtos: List<CardapioProdutoItemData>
) : ListItem(), Serializable {
    override fun getType(): Int {
        return TYPE_CATEGORIA
    }
}
