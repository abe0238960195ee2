/*
 * Totals the stored cart: sums order quantities and prices each order as base price plus side
 * items, times its quantity. Average-type sides add their mean, highest-type sides add only the
 * dearest, and others add in full.
 */
package ralvirix.voceqpad.com.br.ralvirix.views.presenter

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.TipoCalculoCustomizacaoEnum
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.views.InfoCart

class ShopCartPresenter(val context: Context){
    fun getInfoCart(): InfoCart{
        // With no stored orders, the result is zero items and 0.0.
        val pedidosShop = SharedLocalBD.retornarPedidos(context)
        var quantidadeTotal = 0
        var precoTotal = 0.0

        pedidosShop?.let {
            for (pedido in it){
                quantidadeTotal+=pedido.quantidade
                var preco = pedido.preco
                // These accumulators restart for every order, so averages and maxima never mix
                // across orders.
                var somaMedia = 0.0
                var quantidadeMedia = 0
                var maiorPreco = 0.0
                pedido.acompanhamentos?.let{ acompanhamentos ->
                    acompanhamentos.forEach {
                        // A null calculation type is read as 0.
                        when((it.tipoCalculoCustomizacao?:0)){
                            TipoCalculoCustomizacaoEnum.MEDIA.value -> {
                                somaMedia += it.preco
                                quantidadeMedia += 1
                            }
                            TipoCalculoCustomizacaoEnum.MAIOR.value ->{
                                if(it.preco > maiorPreco)
                                    maiorPreco = it.preco
                            }
                            else -> preco += it.preco
                        }
                    }
                }
                // Media side items add their average: prices 4.0 and 6.0 with quantities 1 and 1
                // add 5.0. The sum is divided by the number of entries; the order line holds one
                // entry per unit, so a side item taken twice counts twice.
                if(somaMedia > 0.0)
                    // The guard also avoids dividing by zero when there are no average-type items.
                    preco += somaMedia / quantidadeMedia
                if(maiorPreco > 0.0)
                    preco += maiorPreco
                // Example: base 10.0, a plain side at 2.0, highest-type sides at 3.0 and 5.0, and
                // quantity 2 give (10+2+5)*2 = 34.0.
                precoTotal += preco * pedido.quantidade
            }
        }

        return InfoCart(quantidadeTotal, precoTotal)
    }
}
