/*
 * Shows the menu as a list of category sections (CardapioCategoriaItemData held in itemDataList),
 * drawn by CardapioHorizontalAdapter, on top of the shared CardapioActivity behaviour. Tab
 * selection and list scrolling are linked both ways: picking a tab scrolls to that section, and
 * scrolling selects the tab of the category shown. Adapter callbacks change the cart count kept on
 * each product entry in itemDataList and then pass to addPedido or removePedido. verificaCarrinho
 * sets the user's points on the adapter and rebuilds itemDataList from the saved order data.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal

import android.content.Context
import android.content.Intent

import com.google.android.material.tabs.TabLayout

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.CardapioHorizontalAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnCardapioHorizontalListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.adapter.CardapioCategoriaActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toListCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CardapioHorizontalHorizontalActivity : CardapioActivity(), OnCardapioHorizontalListener, OnProdutoChangeListener, PremioAdapter.OnPremioClick {

    /**
     * The activity itself is passed four times, as the listener for each callback interface the
     * adapter uses.
     */
    override fun initAdapter(): CardapioAdapter {
        return CardapioHorizontalAdapter(this, itemDataList, estabelecimento, this, this, this, this, onQueryText())
    }

    /**
     * Does nothing while whenScroll is set or the list is empty. The tab position is used directly
     * as an index into itemDataList.
     */
    override fun onCategoryTabSelected(tab: TabLayout.Tab) {
        if (!whenScroll && itemDataList.isNotEmpty()) {
            val itemTabItemData = itemDataList[tab.position] as? CardapioCategoriaItemData

            if (itemTabItemData != null) {
                // Scrolls to the first section with the same category name. For example, if
                // position 2 is "Bebidas" and position 0 also is, the list goes to 0.
                val categorias = itemDataList.map { it as CardapioCategoriaItemData }.find { it.categoria.nome == itemTabItemData.categoria.nome } as CardapioCategoriaItemData

                scrollTo(itemDataList.indexOf(categorias), itemTabItemData.categoria.nome)
            }
        }
    }

    /**
     * Turns a list position into a tab index by matching the section's category name against
     * estabelecimento.categorias.
     */
    override fun onScrolled(itemPosition: Int) {
        val categoriaItemData = itemDataList[itemPosition] as? CardapioCategoriaItemData

        if (categoriaItemData != null) {
            val categoryIndex: CategoriasItem? =
                estabelecimento?.categorias?.find { it.nome == categoriaItemData.categoria.nome }
            val index: Int? = estabelecimento?.categorias?.indexOf(categoryIndex)

            // The comparison with currentTabIndex keeps selectTab from being called again while
            // scrolling stays inside the same category.
            if (index != null && index != currentTabIndex) {
                currentTabIndex = index

                selectTab(currentTabIndex)
            }
        }
    }


    override fun updateItemDataList(categorias: List<CategoriasItem>?) {
        val logoUrl = estabelecimento?.imagem?.logo
        val listaCategoriaItemData = categorias.toListCategoriaItemData(logoUrl)
        // This cast relies on toListCategoriaItemData returning a mutable list.
        itemDataList = listaCategoriaItemData as MutableList<ListItem>
    }

    override fun verificaCarrinho() {
        val context = this

        val listPontos = SharedLocalBD.retornarPedidos(context)

        if (listPontos != null && listPontos.isNotEmpty()) {
            // Points are the sum of nivel over the saved pedidos, with null counted as 0. For
            // example, levels 1.5, null and 2.0 give 3.5.
            val pontosUsuario = listPontos.fold(0.0, { acc: Double, model: PedidoItemViewModel ->
                acc + (model.nivel ?: 0.0)
            })

            (cardapioAdapter as? CardapioHorizontalAdapter)?.setPontosUsuario(pontosUsuario)
        } else (cardapioAdapter as? CardapioHorizontalAdapter)?.setPontosUsuario(estabelecimento?.pontosUsuario ?: 0.0)

        val categoriasItem = estabelecimento?.categorias
        val logoUrl = estabelecimento?.imagem?.logo
        (CartHelper.categoriasComDadosPedido(context, categoriasItem, logoUrl) as? MutableList<ListItem>)?.run {
            itemDataList = this
        }
    }

    override fun onItemAdicionado(produto: ProdutosItem) {
        logAnalytics_add_cart("1", produto.id.toString(), produto.valor, produto.nome ?: "")
        val acompanhamentos = produto.acompanhamentos
        // A product goes straight to the cart unless at least one acompanhamento has a minimo
        // above 0 (null counts as 0). In that case the detail dialog opens instead.
        if (acompanhamentos.isNotEmpty()) {
            // A mandatory side choice has to be made in the detail dialog before adding
            val temEscolhaObrigatoria =
                acompanhamentos.any { acompanhamento -> (acompanhamento.minimo ?: 0) > 0 }
            if (temEscolhaObrigatoria) {
                logAnalytics_view_produto(produto.id.toString())
                showDialogDetalhe(produto)
            } else {
                updateListAndAddPedido(produto)
            }
        } else {
            updateListAndAddPedido(produto)
        }
    }

    override fun onItemRemovido(produto: ProdutosItem) {
        updateListAndRemovePedido(produto)
    }

    override fun onItemClick(produto: ProdutosItem) {
        showDialogDetalhe(produto)
    }

    /**
     * The index argument is not used.
     */
    override fun onSelectPremio(item: ProdutosItem, index: Int) {
        produtoDetalhe(item)
    }

    override fun onVerTudoClickListener(categoria: CategoriasItem) {
        val context = this

        // The establishment is stored in SharedLocalBD before the category screen starts.
        // categoriaId must not be null, or the !! below throws.
        SharedLocalBD.setEstabelecimento(context, estabelecimento)

        startActivity(
            CardapioCategoriaActivity.startIntent(
                context,
                categoria.categoriaId!!
            )
        )
        overridePendingTransition(R.anim.right_in, R.anim.hold)
    }

    private fun produtoDetalhe(itemProduto: ProdutosItem) {
        val listaCardapio = itemDataList
            .filterIsInstance<CardapioCategoriaItemData>()
            .flatMap { it.produtos }
        val produto = listaCardapio.find {
            it.produto.id == itemProduto.id
        }

        // No dialog opens when the product is found in the menu and is promotional or has a
        // cupomId above 0. For example, a listed item with promocional false and cupomId 3 returns
        // here. If promocional or promocaoInativada is null, !! throws.
        if (produto != null && (itemProduto.promocional!! || (itemProduto.cupomId
                ?: 0) > 0)
        ) {
            return
        }
        if (itemProduto.promocional!! && itemProduto.promocaoInativada!!) {
            return
        }
        logAnalytics_view_produto(itemProduto.id.toString())
        showDialogDetalhe(itemProduto)
    }

    private fun updateListAndAddPedido(produto: ProdutosItem) {
        // Every entry with the same product id is incremented, so a product listed under two
        // categories counts up in both sections. Only after that is addPedido called.
        itemDataList.filterIsInstance<CardapioCategoriaItemData>().forEach {
            it.produtos.forEach { cardapioProdutoItemData ->
                if (cardapioProdutoItemData.produto.id == produto.id) {
                    cardapioProdutoItemData.quantidadeCarrinho++
                }
            }
        }
        addPedido(produto)
    }

    private fun updateListAndRemovePedido(produto: ProdutosItem) {
        itemDataList.filterIsInstance<CardapioCategoriaItemData>().forEach {
            it.produtos.forEach { cardapioProdutoItemData ->
                if (cardapioProdutoItemData.produto.id == produto.id) {
                    // The count is decremented without a lower bound before removePedido runs.
                    cardapioProdutoItemData.quantidadeCarrinho--
                }
            }
        }
        removePedido(produto)
    }

    companion object {
        /**
         * Fills the four intent extras by key. When not given, fromPedidos and deepLinkProduto
         * default to false and produtoId defaults to 0.
         */
        fun startIntent(
            context: Context,
            estabelecimentoId: Int,
            fromPedidos: Boolean = false,
            deepLinkProduto: Boolean = false,
            produtoId: Int = 0
        ) =
            Intent(context, CardapioHorizontalHorizontalActivity::class.java)
                .putExtra("ESTABELECIMENTO_ID", estabelecimentoId)
                .putExtra("FROM_PEDIDOS", fromPedidos)
                .putExtra("DEEP_LINK_PRODUTO", deepLinkProduto)
                .putExtra("PRODUTO_DEEP_ID", produtoId)
    }
}
