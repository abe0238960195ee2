package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

interface OnProdutoChangeListener{
    /**
     * Chamado quando o item é adicionado ao carrinho
     */
    fun onItemAdicionado(produto: ProdutosItem)

    /**
     * Chamado quando o item é removido do carrinho
     */
    fun onItemRemovido(produto: ProdutosItem)

    /**
     * A tap on the product itself, as distinct from adding it to or removing it from the cart.
     */
    fun onItemClick(produto: ProdutosItem)

}
