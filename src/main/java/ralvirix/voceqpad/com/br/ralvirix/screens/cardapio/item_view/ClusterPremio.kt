/*
 * List row bundling a list of products into one entry of the reward view type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class ClusterPremio(val produtos: List<ProdutosItem>) : ListItem() {

    override fun getType(): Int {
        return ListItem.TYPE_REWARD
    }
}
