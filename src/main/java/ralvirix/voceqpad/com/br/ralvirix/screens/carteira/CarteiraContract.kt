/*
 * Defines the wallet screen's contract: UserView lists what a presenter can show on screen, and
 * UserActionsListener lists card loading and removal.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesUsuarioItem
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.adapter.CartaoCarteiraAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

class CarteiraContract {
    interface UserView : View {
        fun showCartoes(list: List<CartoesItem>?)
        fun showEmpty(show: Boolean)
        fun showCarteira(carteira: List<CartoesUsuarioItem>?)
        fun showQuestionRemove(itemCartao: CartoesItem)
        fun showProgress(show: Boolean)
        fun showRemovidoSucesso(position: Int)
        fun showSenakBarTop(msg: String, sucess: Boolean)
        fun showShimmer(show: Boolean)
    }

    /**
     * A presenter of this type also acts as the adapter's OnDeleteItemClick, so one object can
     * take delete taps from the list and update the view.
     */
    interface UserActionsListener<T : View> : Presenter<T>, CartaoCarteiraAdapter.OnDeleteItemClick {
        fun loadCartoes()
        fun removeCartao(itemCartao: CartoesItem)
    }
}
