/*
 * Wraps a possibly null list of products as a Serializable ListItem whose getType returns
 * TYPE_PREMIO.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

data class CardapioPremioItemData(
    val produtos: List<ProdutosItem>?
) : ListItem(), Serializable {
    override fun getType(): Int {
        return TYPE_PREMIO
    }
}
