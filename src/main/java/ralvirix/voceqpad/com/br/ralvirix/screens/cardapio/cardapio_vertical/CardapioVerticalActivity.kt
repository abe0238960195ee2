/*
 * Shows categories and their products as one vertical list. updateItemDataList flattens the
 * categories into itemDataList, a header followed by either its product rows or a single prize
 * cluster, and initAdapter hands a copy of that list to the adapter. Tab selection and scroll
 * position are kept in step through the inherited whenScroll and currentTabIndex state. Cart
 * actions go through onItemAdicionado or the detail dialog into onAddPedidoItem, which rewrites
 * the stored order list and marks products in the adapter. verificaCarrinho rebuilds those marks
 * and the user's points from the stored orders.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical

import android.content.Context
import android.content.Intent

import com.google.android.material.tabs.TabLayout

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Produto
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ClusterPremio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemProduto
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.view_model.CategoriaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CardapioVerticalActivity : CardapioActivity(),
    CardapioVerticalAdapter.OnProdutoItemClick,
    OnProdutoChangeListener,
    OnAddProdutoByDetalheClick {

    /**
     * The adapter gets a copy of itemDataList made by toList, so later changes to itemDataList do
     * not reach this adapter.
     */
    override fun initAdapter(): CardapioAdapter {
        return CardapioVerticalAdapter(
            itemDataList.toList(),
            this,
            estabelecimento,
            this,
            this,
            this,
            this,
            this.onQueryText())
    }

    override fun updateItemDataList(categorias: List<CategoriasItem>?) {
        // Clearing first lets repeated calls rebuild the list instead of appending duplicate rows.
        itemDataList.clear()

        // A null category list leaves itemDataList empty; a null nome, promocional, cupom or
        // premio throws on the non-null assertions.
        categorias?.forEach { categoria ->
            itemDataList.add(
                HeaderItem(
                    CategoriaViewModel(
                        categoria.nome!!,
                        categoria.promocional!!,
                        categoria.cupom!!,
                        categoria.premio!!
                    )
                )
            )
            // A prize category becomes one ClusterPremio holding all its products rather than one
            // row per product, and its produtos must not be null.
            if (categoria.premio!!) {
                itemDataList.add(ClusterPremio(categoria.produtos!!))
            } else {
                // The labelled return skips only this category, so its header stays in the list
                // with no rows after it.
                val produtos: List<ProdutosItem> = categoria.produtos ?: return@forEach
                // Each product gets its category id written back onto the source item before it is
                // wrapped.
                produtos.forEach { produto ->
                    produto.categoriaId = categoria.categoriaId
                    // A missing categoriaId is stored in the Produto as 0.
                    itemDataList.add(
                        ItemProduto(
                            Produto(
                                produto,
                                categoria.nome,
                                categoria.categoriaId ?: 0,
                                categoria.promocional!!
                            )
                        )
                    )
                }
            }
        }
    }

    override fun onCategoryTabSelected(tab: TabLayout.Tab) {
        // Runs only while whenScroll is false; otherwise the tab selection is ignored.
        if (!whenScroll) {
            val items = itemDataList
            if (items.isNotEmpty()) {
                val headerItemList = items.filterIsInstance<HeaderItem>()
                // The tab position indexes the header list, so tabs must match headers one to one
                // and in order; a position past the last header throws.
                val selectedItem = headerItemList[tab.position]
                // With duplicate category names the first header of that name wins; headers A, B,
                // A and tab 2 scroll to the first A.
                val firstHeader = headerItemList.firstOrNull { it.categoria.nome == selectedItem.categoria.nome } ?: return
                // indexOf gives the position in the full list, rows included; with header A at 0
                // followed by three products, tab 1 resolves to header B at index 4.
                val index = itemDataList.indexOf(firstHeader)
                scrollTo(index, selectedItem.categoria.nome)
            }
        }
    }

    override fun onScrolled(itemPosition: Int) {
        val selectedItem = itemDataList[itemPosition]
        var index: Int? = null
        if (selectedItem is HeaderItem) {
            // The tab index is the position in estabelecimento.categorias of the category whose
            // name matches the header.
            val selectedCategoria = estabelecimento!!.categorias?.find {
                it.nome == selectedItem.categoria.nome
            }
            index = estabelecimento!!.categorias?.indexOf(selectedCategoria)
            // The tab is only reselected when the index changes, so scrolling within one category
            // does not reselect it.
            if (index != null && index != currentTabIndex) {
                currentTabIndex = index
                super.selectTab(currentTabIndex)
            }
        } else if (selectedItem is ItemProduto) {
            // Product rows are matched through produto.categoria, which updateItemDataList filled
            // from the category name.
            val selectedCategoria = estabelecimento?.categorias?.find {
                it.nome == selectedItem.produto.categoria
            }
            index = estabelecimento?.categorias?.indexOf(selectedCategoria)
            if (index != null && index != currentTabIndex) {
                // Analytics is logged only for category changes detected on a product row, not on
                // a header row.
                this.logAnalytics_scroll_categoria(selectedCategoria?.nome ?: "")
                currentTabIndex = index
                super.selectTab(currentTabIndex)
            }
        }
    }

    override fun verificaCarrinho() {
        val pedidoList = SharedLocalBD.retornarPedidos(this)
        // With no stored orders, the points come from estabelecimento.pontosUsuario, or 0.0, and
        // all marks are cleared.
        if (pedidoList != null && pedidoList.size != 0) {
            (this.cardapioAdapter as? CardapioVerticalAdapter)?.cleanItemInCarrinho()
            // Points are the sum of nivel over stored orders, null counting as 0; orders with 10.0
            // and 5.5 give 15.5.
            var pontosUsuario = 0.00
            for (entity: PedidoItemViewModel in pedidoList) {
                pontosUsuario += entity.nivel ?: 0.00
            }
            (this.cardapioAdapter as? CardapioVerticalAdapter)?.setPontosUsuario(pontosUsuario)

            // Every stored order re-marks its product; a null produtoId throws.
            for (entity: PedidoItemViewModel in pedidoList) {
                (this.cardapioAdapter as? CardapioVerticalAdapter)?.addItemInCarrinho(entity.produtoId!!)
            }
        } else {
            (this.cardapioAdapter as? CardapioVerticalAdapter)?.setPontosUsuario(estabelecimento?.pontosUsuario ?: 0.00)
            (this.cardapioAdapter as? CardapioVerticalAdapter)?.cleanItemInCarrinho()
        }
    }

    override fun onItemClick(produto: ProdutosItem) {
        produtoDetalhe(produto)
    }

    override fun onItemAdicionado(produto: ProdutosItem) {
        enderecoLocal.isDelivery()
        // The add is logged with quantity "1" before any acompanhamento check.
        this.logAnalytics_add_cart(
            "1",
            produto.id.toString(),
            produto.valor,
            produto.nome ?: ""
        )

        if (produto.acompanhamentos.isNotEmpty()) {
            // Any acompanhamento with minimo above 0 sends the product to the detail dialog
            // instead of adding it directly; minimos null, 0 and 2 open the dialog.
            var hasMinimo = false
            for(it in produto.acompanhamentos) {
                if ((it.minimo ?: 0) > 0) {
                    hasMinimo = true
                    break
                }
            }
            if (hasMinimo) {
                logAnalytics_view_produto(produto.id!!.toString())
                showDialogDetalhe(produto)
                return
            }
            addPedido(produto)
        } else {
            addPedido(produto)
        }
    }

    /**
     * The index is not used; prizes follow the same detail path as normal products.
     */
    override fun onSelectPremio(item: ProdutosItem, index: Int) {
        produtoDetalhe(item)
    }

    override fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        this.logAnalytics_add_cart(
            pedidoItemViewModel.quantidade.toString(),
            pedidoItemViewModel.produtoId.toString(),
            pedidoItemViewModel.preco,
            pedidoItemViewModel.produtoNome ?: ""
        )

        // Orders are accepted only for ABERTO or SEM_COMUNICACAO; any other status, or a null
        // estabelecimento, goes to checaStatusEstabelecimento instead.
        if (estabelecimento?.status != StatusEstabelecimento.ABERTO && estabelecimento?.status != StatusEstabelecimento.SEM_COMUNICACAO) {
            checaStatusEstabelecimento()
            return
        }

        val context = this
        val pedidoList = SharedLocalBD.retornarPedidos(context)

        // With no stored list, the new item is stored and marked directly.
        if (pedidoList == null) {
            this.adicionaPedido(this.localDB, pedidoItemViewModel)
            (this.cardapioAdapter as? CardapioVerticalAdapter)?.addItemInCarrinho(
                pedidoItemViewModel.produtoId!!, pedidoItemViewModel.nivel
            )
        } else {
            (this.cardapioAdapter as? CardapioVerticalAdapter)?.cleanItemInCarrinho()

            // The stored list is deleted and every item is re-added, so a matching entry can be
            // merged in place while keeping the order.
            SharedLocalBD.excluirPedido(context)
            var update : Boolean = true

            for (item in pedidoList) {
                if (item.produtoId == pedidoItemViewModel.produtoId) {
                    val nivel = item.nivel?.toDouble() ?: 0.0
                    // update limits the merge to the first entry that CartHelper.isEquals accepts;
                    // stored quantity 2 plus new quantity 1 is re-added as 3, and the new item is
                    // not stored on its own.
                    if (update && CartHelper.isEquals(item, pedidoItemViewModel)) {
                        item.quantidade += pedidoItemViewModel.quantidade
                        update = false
                    }
                }
                // Each re-add goes through adicionaPedido, so updateCarrinho runs once per stored
                // item and once more at the end.
                adicionaPedido(this.localDB, item)
            }
            (this.cardapioAdapter as? CardapioVerticalAdapter)?.addItemInCarrinho(
                pedidoItemViewModel.produtoId!!, pedidoItemViewModel.nivel
            )

            // An item that merged into nothing is appended after the existing entries.
            if (update) this.adicionaPedido(this.localDB, pedidoItemViewModel)
        }
        this.updateCarrinho(true)
    }

    private fun produtoDetalhe(itemProduto: ProdutosItem) {
        val produtosAdiconados = (cardapioAdapter as? CardapioVerticalAdapter)?.produtosAdicionados
        // The adapter's produtosAdicionados shows whether this product is already marked in the
        // cart.
        val idAdiciodado = produtosAdiconados?.find { it == itemProduto.id!! }

        // An already added product that is promotional or has a cupomId above 0 does not open the
        // detail again.
        if (idAdiciodado != null && (itemProduto.promocional!! || (itemProduto.cupomId ?: 0) > 0)) {
            return
        }

        // promocaoInativada is only read when promocional is true, so it may be null for
        // non-promotional products.
        if (itemProduto.promocional!! && itemProduto.promocaoInativada!!) {
            return
        }

        this.logAnalytics_view_produto(itemProduto.id!!.toString())
        showDialogDetalhe(itemProduto)
    }

    private fun adicionaPedido(localDB: PedidoLocalDB, pedidoItem: PedidoItemViewModel) {
        // Every stored item is followed by a cart refresh.
        localDB.adicionarItemPedido(pedidoItem)
        this.updateCarrinho(true)
    }

    override fun onItemRemovido(produto: ProdutosItem) {

    }

    fun updateItemDataList() {}

    companion object {
        fun startIntent(
            context: Context,
            estabelecimentoId: Int,
            fromPedidos: Boolean = false,
            deepLinkProduto: Boolean = false,
            produtoId: Int = 0
        ): Intent {
            // Defaults give a plain launch: not from orders, no deep link, produtoId 0.
            return Intent(context, CardapioVerticalActivity::class.java)
                .putExtra("ESTABELECIMENTO_ID", estabelecimentoId)
                .putExtra("FROM_PEDIDOS", fromPedidos)
                .putExtra("DEEP_LINK_PRODUTO", deepLinkProduto)
                .putExtra("PRODUTO_DEEP_ID", produtoId)
        }
    }
}
