/*
 * Builds display text for order items: joins accompaniment names into a comma-separated
 * description and computes a quantity label with a total price. Accompaniments are priced by their
 * calculation type, being summed, averaged or reduced to the highest, and the result is added to
 * the unit price and multiplied by the quantity.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import ralvirix.voceqpad.com.br.ralvirix.data.model.response.Accompaniment
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.TipoCalculoCustomizacaoEnum

class ProductUtils {
    companion object {
        fun extractDescriptionByAccompaniments(accompaniments: List<AcompanhamentoItemViewModel>): String {
            var descricao = ""
            // k stays 1 until the first non-null name is written, so no leading comma appears;
            // null names are skipped entirely.
            var k = 1
            accompaniments.forEach {
                it.nome?.also { nome ->
                    if (k == 1) {
                        descricao = nome
                        k = 0
                    } else {
                        descricao = "${descricao}, ${it.nome}"
                    }
                }
            }
            return descricao
        }

        /**
         * Same joining over response Accompaniment objects, reading name instead of nome.
         */
        fun extractDescriptionByAccompaniments1(accompaniments: List<Accompaniment>): String {
            var descricao = ""
            var k = 1
            accompaniments.forEach {
                it.name?.also { nome ->
                    if (k == 1) {
                        descricao = nome
                        k = 0
                    } else {
                        descricao = "${descricao}, ${it.name}"
                    }
                }
            }
            return descricao
        }

        fun extractQuantityAndValue(product: PedidoItemViewModel): Pair<String, String> {

            var precoTotal = 0.0
            var precoMedia = 0.0
            var precoMaior = 0.0
            var cont = 0

            // Only items with a positive quantity count; a null list leaves all sums at zero.
            product.acompanhamentos?.forEach {
                if (it.quantidade > 0) {
                    // A null calculation type is compared as 0; any type other than MEDIA or MAIOR
                    // is summed in full.
                    when (it.tipoCalculoCustomizacao ?: 0) {
                        TipoCalculoCustomizacaoEnum.MEDIA.value -> {
                            precoMedia += it.preco
                            cont += 1
                        }
                        TipoCalculoCustomizacaoEnum.MAIOR.value -> {
                            if (it.preco > precoMaior) {
                                precoMaior = it.preco
                            }
                        }
                        else -> {
                            precoTotal += it.preco
                        }
                    }
                }
            }

            // The average covers only MEDIA items, one entry per unit as the order line holds
            // them; cont is positive here because only quantities above zero were counted.
            if (precoMedia > 0) {
                val media = precoMedia / cont
                precoTotal += media
            }
            if (precoMaior > 0) {
                precoTotal += precoMaior
            }

            // Example: unit price 10, MEDIA items 4 and 6, a MAIOR item 5 and another item 2 give
            // 2 + 5 + 5 = 12; with quantity 2 the pair is 2x and (12 + 10) × 2 = 44 in reais.
            return if (!product.quantidadeFracionada) {
                Pair(
                    "${product.quantidade}x",
                    ((precoTotal + product.preco) * product.quantidade).formatCurrency()
                )
            } else {
                // Fractional quantities are held in thousandths, so 1500 becomes 1.5x.
                val quantity = product.quantidade / 1000.0
                Pair(
                    "${quantity}x",
                    ((precoTotal + product.preco) * quantity).formatCurrency()
                )
            }
        }
    }
}
