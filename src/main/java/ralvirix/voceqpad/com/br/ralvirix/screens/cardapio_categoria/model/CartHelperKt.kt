/*
 * Kotlin extensions that turn menu data into order and display models: a product into a
 * PedidoItemViewModel, product and category lists into display items, and category display lists
 * marked with cart counts from saved orders. JvmName exposes them to Java as static methods of
 * CartHelperKt. toListCategoriaItemData calls toListProdutoItemData for each ordinary category,
 * and CartHelper builds on both mapping functions.
 */
@file:JvmName("CartHelperKt")

package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioPremioItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder.CardapioProdutoItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * Builds a new order item that copies the product's fields, keeps a reference to the product in
 * produtoItem, and starts with quantidade 1 by default.
 */
fun ProdutosItem.toPedidoItemViewModel(quantidade: Int = 1): PedidoItemViewModel {
    val pedidoItemViewModel = PedidoItemViewModel().apply {
        // The promotional price wins only when above zero: valor 20.0 and valorPromocional 15.0
        // give 15.0, while a null or 0.0 promotional value gives 20.0.
        preco = if ((this@toPedidoItemViewModel.valorPromocional ?: 0.0) > 0) {
            this@toPedidoItemViewModel.valorPromocional!!
        } else {
            this@toPedidoItemViewModel.valor
        }
        this.quantidade = quantidade
        produtoId = this@toPedidoItemViewModel.id
        produtoNome = this@toPedidoItemViewModel.nome
        descricao = this@toPedidoItemViewModel.descricao
        acompanhamentos = null
        produtoItem = this@toPedidoItemViewModel
        precoEmbalagem = this@toPedidoItemViewModel.valorEmbalagem
        delivery = this@toPedidoItemViewModel.delivery
        cupomId = this@toPedidoItemViewModel.cupomId
        pontos = this@toPedidoItemViewModel.pontos
        nivel = this@toPedidoItemViewModel.nivel
        fidelidadeProdutoPremioId = this@toPedidoItemViewModel.fidelidadeProdutoPremioId
        fidelidadeModeloPontosId = this@toPedidoItemViewModel.fidelidadeModeloPontosId
        categoriaId = this@toPedidoItemViewModel.categoriaId
    }
    // Replaces the null set inside apply with a new mutable list before the product's
    // accompaniment groups are walked.
    pedidoItemViewModel.acompanhamentos = mutableListOf()
    this.acompanhamentos.map { acompanhamentosItem ->
            acompanhamentosItem.itens?.map {
            pedidoItemViewModel.acompanhamentos?.let { acompanhamentoItemViewModels ->
                acompanhamentoItemViewModels.plus(
                    AcompanhamentoItemViewModel(
                        it.codigo,
                        it.descricao,
                        it.nome,
                        it.valor,
                        0.0,
                        0,
                        true,
                        "",
                        acompanhamentosItem.nome!!,
                        it.valorDelivery,
                        it.delivery,
                        it.grupoId,
                        acompanhamentosItem.tipoCalculoCustomizacao
                    )
                )
            }
        } ?: emptyList()
    }
    return pedidoItemViewModel
}

/**
 * A null list maps to an empty one, and every product is wrapped with the same placeholder image.
 */
fun List<ProdutosItem>?.toListProdutoItemData(placeholderImage: String?) = this?.map {
    CardapioProdutoItemData(it, imagePlaceHolder = placeholderImage)
} ?: emptyList()

/**
 * Gives one item per category in the same order, which CartHelper.categoriasComDadosPedido relies
 * on for indexing; premio must be exactly true, so null counts as an ordinary category.
 */
fun List<CategoriasItem>?.toListCategoriaItemData(
    placeholderImage: String?
): List<ListItem> = this?.map {
    if (it.premio == true) {
        CardapioPremioItemData(it.produtos)
    } else {
        CardapioCategoriaItemData(
            it,
            it.produtos.toListProdutoItemData(placeholderImage)
        )
    }
} ?: emptyList()

/**
 * Adds 1 per matching saved order whatever that order's quantidade is, so two saved orders of one
 * product raise its count by 2. The counts build up in place, so calling this twice on the same
 * list doubles them.
 */
fun List<CardapioCategoriaItemData>.atualizarComDadosPedido(context: Context) {

    SharedLocalBD.retornarPedidos(context)?.forEach { pedidoItemViewModel ->
        forEachIndexed { indexCategorias, cardapioCategoriaItemData ->
            cardapioCategoriaItemData.produtos.forEachIndexed { indexProdutos, cardapioProdutoItemData ->
                if (pedidoItemViewModel.produtoId == cardapioProdutoItemData.produto.id) {
                    (get(indexCategorias).produtos[indexProdutos])
                        .quantidadeCarrinho += 1
                }
            }
        }
    }
}
