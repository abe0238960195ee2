/*
 * Cart helpers for the menu screen: one compares two order items by observation and
 * accompaniments, and two overlay the saved orders from SharedLocalBD.retornarPedidos onto menu
 * display data as cart quantities. categoriasComDadosPedido builds fresh category display items
 * and sums quantities into them, while categoriaComDadosPedido writes quantities into product data
 * the caller already holds. Both read the saved orders again on every call.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder.CardapioProdutoItemData
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

object CartHelper {
    /**
     * True only if find is non-null and observacao matches, and, unless ignoreAcompanhamento, both
     * accompaniment lists match in size and in codigo, habilitado and quantidade position by
     * position; the same items in a different order compare unequal.
     */
    fun isEquals(find: PedidoItemViewModel?, pedidoItemViewModel: PedidoItemViewModel, ignoreAcompanhamento: Boolean = false): Boolean {
        var retorno = true

        // A null find does not return at once, but retorno stays false, so the result is false on
        // every later path.
        if (find == null) {
            retorno = false
        }

        if (find?.observacao != pedidoItemViewModel.observacao) {
            retorno = false
        }

        if (ignoreAcompanhamento) {
            return retorno
        }

        // A null accompaniment list counts as size 0, so null and empty lists compare equal here.
        val tamanhoFind = if (find?.acompanhamentos != null) find.acompanhamentos!!.size else 0
        val tamanhoPedido = pedidoItemViewModel.acompanhamentos?.size ?: 0

        // Equal sizes make index i below valid in pedidoItemViewModel.acompanhamentos.
        if (tamanhoFind != tamanhoPedido) {
            return false
        }
        if (find != null) {
            find.acompanhamentos?.forEachIndexed { i, acompanhamentoItemViewModel ->
                if (!pedidoItemViewModel.acompanhamentos!!.any()) {
                    return false
                }
                // Mismatches do not stop the loop; every entry is checked and false is returned at
                // the end.
                if (acompanhamentoItemViewModel.codigo != pedidoItemViewModel.acompanhamentos!![i].codigo) {
                    retorno = false
                }

                if (acompanhamentoItemViewModel.habilitado != pedidoItemViewModel.acompanhamentos!![i].habilitado) {
                    retorno = false
                }

                if (acompanhamentoItemViewModel.quantidade != pedidoItemViewModel.acompanhamentos!![i].quantidade) {
                    retorno = false
                }
            }
        }

        return retorno
    }

    fun categoriasComDadosPedido(
        context: Context,
        categorias: List<CategoriasItem>?,
        placeholderImage: String?
    ): List<ListItem> {
        // The display list maps categories one-to-one and in order, so indexCategorias addresses
        // the matching entry in list.
        val list = categorias.toListCategoriaItemData(placeholderImage)

        SharedLocalBD.retornarPedidos(context)?.forEach { pedidoItemViewModel ->
            categorias?.forEachIndexed { indexCategorias, categoriasItem ->
                categoriasItem.produtos?.forEachIndexed { indexProdutos, produtosItem ->
                    if (pedidoItemViewModel.produtoId == produtosItem.id) {
                        val categoriaItemData = list[indexCategorias]
                        // Prize categories become CardapioPremioItemData, so their products get no
                        // cart count here.
                        if (categoriaItemData is CardapioCategoriaItemData) {
                            // Adds quantities up, so two saved orders of one product with
                            // quantities 2 and 3 give a count of 5.
                            categoriaItemData.produtos[indexProdutos].quantidadeCarrinho += pedidoItemViewModel.quantidade
                        }
                    }
                }
            }
        }

        return list
    }

    fun categoriaComDadosPedido(
        context: Context,
        produtos: List<CardapioProdutoItemData>
    ) {
        // Mutates the passed items in place and returns nothing.
        SharedLocalBD.retornarPedidos(context)?.forEach { pedidoItemViewModel ->
            produtos.forEachIndexed { index, cardapioProdutoItemData ->
                if (pedidoItemViewModel.produtoId == cardapioProdutoItemData.produto.id) {
                    // Assigns instead of adding, so with saved orders of 2 then 3 for one product
                    // the count ends at 3, the last match winning.
                    produtos[index].quantidadeCarrinho = pedidoItemViewModel.quantidade
                }
            }
        }
    }
}
