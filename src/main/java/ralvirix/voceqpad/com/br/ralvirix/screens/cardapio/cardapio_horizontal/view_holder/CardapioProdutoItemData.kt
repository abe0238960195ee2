/*
 * Pairs a product with its cart quantity, zero by default, and an optional image placeholder
 * string.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

data class CardapioProdutoItemData(
    val produto: ProdutosItem,
    var quantidadeCarrinho: Int = 0,
    var imagePlaceHolder: String?
) : Serializable
