/*
 * Declares the view and presenter interfaces for a card list screen. The view shows rows, the
 * empty state, progress, snackbars and the removal confirmation. The listener loads cards, removes
 * a card and registers a VisaCheckout call. Unlike the CartoesContract methods that
 * CartoesPresenter implements, loading and registration here also take an id and a modalidadeId.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface ListaCartoesContract {

    interface UserView : View {

        fun showSenakBarTop(msg: String, sucess: Boolean)

        fun showEmpty(show: Boolean, listPresencial: ArrayList<ListItem>?)

        fun showProgress(show: Boolean)

        fun showShimmer(show: Boolean)

        fun showQuestionRemove(itemCartao: ItemCartao)

        /**
         * Receives the in-person list separately from the main rows, along with an optional
         * CartoesItem.
         */
        fun showCartoes(
                list: ArrayList<ListItem>?,
                cartao: CartoesItem?,
                listPresencial: ArrayList<ListItem>?)

        /**
         * The position is a row index in the list passed to showCartoes.
         */
        fun showRemovidoSucesso(position: Int)

    }

    interface UserActionsListener<T : View> : Presenter<T> {

        fun loadCartoes(
                id: Int,
                modalidadeId: Int)

        fun removeCartao(itemCartao: ItemCartao)

        fun cadastrarVisaChekout(callId: String, id: Int, modalidadeId: Int)
    }

}
