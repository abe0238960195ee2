/*
 * Lists the two product image sizes, each tied to the layout resource used to inflate that item.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder

import ralvirix.voceqpad.com.br.ralvirix.R

enum class ProdutoImageSize(val layout: Int) {
    MEDIUM(R.layout.item_cardapio_horizontal_produto),
    SMALL(R.layout.item_cardapio_horizontal_produto_small)
}
