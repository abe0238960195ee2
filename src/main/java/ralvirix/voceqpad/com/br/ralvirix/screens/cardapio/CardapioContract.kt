/*
 * Declares the MVP contract for the menu screen. The presenter loads an establishment, the
 * products of one category and search results, and stores a OneSignal id. The view shows what
 * those loads return, along with top snackbar messages.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CardapioContract {

    interface UserActionsListener<T : View> : Presenter<T> {

        /**
         * Takes the same delivery and location arguments as loadEstabelecimento but with no
         * defaults, so each one must be passed.
         */
        fun loadProdutosCategoria(clickItemCategoriaId: Int,
                                  estabelecimentoCompleto: String,
                                  estabelecimentoId: Int,
                                  enderecoDeliveryId: Int,
                                  cep: String,
                                  numero: String,
                                  latitude: Double,
                                  longitude: Double,
                                  ehDelivery: Boolean)

        /**
         * Delivery fields default to 0, empty or 0.0. Because ehDelivery follows them with no
         * default, callers that skip them must pass ehDelivery by name.
         */
        fun loadEstabelecimento(estabelecimentoCompleto: String,
                                estabelecimentoId: Int,
                                enderecoDeliveryId: Int = 0,
                                cep: String = "",
                                numero: String = "",
                                latitude: Double = 0.0,
                                longitude: Double = 0.0,
                                ehDelivery: Boolean)

        fun buscarProduto(produto: String, estabelecimentoId: Int)

        fun saveIdUserOneSignal(oneSignalId: String)

    }

    interface UserView : View {

        fun showTaxaEstabelecimento(data: Estabelecimento)

        fun showEstabelecimento(data: Estabelecimento)

        fun showProdutos(data: CategoriasItem)

        fun showResultadoBusca(data: List<CategoriasItem>)

        /**
         * Unlike the card screen's version, this snackbar call also takes an Int type.
         */
        fun showSenakBarTop(s: String, sucess: Boolean, type: Int)

    }
}
