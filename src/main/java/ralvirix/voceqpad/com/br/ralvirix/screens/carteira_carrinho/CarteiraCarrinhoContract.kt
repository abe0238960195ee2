/*
 * Defines the screen contract between a card-wallet view and its presenter: the presenter loads
 * card lists and edits their selection flags, and pushes results, loading states and messages to
 * the view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CarteiraCarrinhoContract {

    interface UserView : View {
        fun showCartoes(list: ArrayList<CartoesItem>?)
        /**
         * Receives the in-person payment cards and the separate PIX entry even when the main card
         * list is empty.
         */
        fun showEmpty(show: Boolean, listPresencial: ArrayList<CartoesItem>?, pagamentoPix: CartoesItem?)
        fun showShimmer(show: Boolean)
        fun showProgress(show: Boolean)
        fun showSenakBarTop(msg: String, sucess: Boolean)
        fun showCarteira(carteira: CartoesItem?)
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun loadCartoes(id: Int, modalidadeId: Int)
        fun updateCartaoSelecionado(itemCartao: CartoesItem): List<CartoesItem>?
        fun removeCartaoSelecionado(): List<CartoesItem>?
        fun updateCartaoEntregaSelecionado(itemCartao: CartoesItem): List<CartoesItem>?
        fun removeCartaoEntregaSelecionado(): List<CartoesItem>?
    }
}
