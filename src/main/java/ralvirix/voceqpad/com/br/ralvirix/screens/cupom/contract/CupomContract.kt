/*
 * Declares both sides of the coupon screen: the presenter loads the list, registers a coupon by
 * name and validates a chosen one, and answers through the view's list, validation, snackbar,
 * toast and progress callbacks.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cupom.contract

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ValidarCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CupomContract {
    interface CupomView : View {
        fun showProgress(show: Boolean)
        fun showToast(message: String)
        fun showSnackBarTop(text: String, show: Boolean)
        fun getCuponsList(items: List<Cupons>)
        fun validarProdutos(response: ValidarCupomResponse, item: Cupons)
        fun onError()
    }

    interface CupomPresenter<T : ralvirix.voceqpad.com.br.ralvirix.util.mvp.View> : Presenter<T> {
        fun requestCuponsList()
        fun registerCupom(cupomName: String)
        fun validarCupom(item: Cupons)
    }
}
