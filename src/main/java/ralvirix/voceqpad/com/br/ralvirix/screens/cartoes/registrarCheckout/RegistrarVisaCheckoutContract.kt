/*
 * Declares the Visa Checkout screen contract: the presenter registers a checkout call id, and the
 * view shows progress and reports the outcome.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrarCheckout

import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface RegistrarVisaCheckoutContract {


    interface UserView : View {
        fun showProgress(show: Boolean)
        fun showResult(sucess: Boolean)
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun cadastrarVisaChekout(aallId: String)
    }
}
