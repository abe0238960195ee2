/*
 * Defines the contract between the cards screen and its presenter. The view side exposes display
 * operations: progress, shimmer, the list, the empty state, the removal prompt and its result, and
 * top messages. The listener side loads cards, registers a Visa Checkout call id and removes a
 * card. It also extends the adapter's callback interface, so one presenter receives row events
 * too.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.adapter.CartoesAdapterN
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CartoesContract {
    interface UserView : View{
        fun showProgress(show: Boolean)

        fun showSenakBarTop(msg: String, sucess: Boolean)

        fun showShimmer(show: Boolean)

        fun showCartoes (list: ArrayList<ListItem>?)

        fun showEmpty(show: Boolean)

        fun showQuestionRemove(itemCartao: ItemCartao)

        fun showRemovidoSucesso(position: Int)

    }

    interface UserActionsListener<T : View> : Presenter<T>, CartoesAdapterN.OnCartoesListern{
        fun loadCartoes()

        /**
         * Receives the callId from a VisaPaymentSummary whose status is "payment.success".
         */
        fun cadastrarVisaChekout(callid: String)

        fun removeCartao(itemCartao: ItemCartao)
    }

}
