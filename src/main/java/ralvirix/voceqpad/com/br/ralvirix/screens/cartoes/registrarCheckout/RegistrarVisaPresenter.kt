/*
 * Sends the Visa Checkout call id to the API and maps the reply onto the view. Every path hides
 * progress first. An accepted reply reports success, while a rejected reply shows its message as a
 * toast and then reports failure. An error callback reports failure without a message.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrarCheckout

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarVisaCheckoutRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class RegistrarVisaPresenter(
    var context: Context?,
    override var view: RegistrarVisaCheckoutContract.UserView?,
    private val apiClient: ApiClient
) : RegistrarVisaCheckoutContract.UserActionsListener<RegistrarVisaCheckoutContract.UserView> {
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun cadastrarVisaChekout(aallId: String) {
        val request = CadastrarVisaCheckoutRequest(aallId)
        apiClient.cadastrarVisaCheckout(request, {
            view?.showProgress(false)
            if (it.sucesso) {
                view?.showResult(true)
            } else {
                // This path requires a non-null context and a non-null message in the reply.
                UIUtil(context!!).shortToast(it.mensagem!!)
                view?.showResult(false)
            }
        }, {
            view?.showProgress(false)
            view?.showResult(false)

        })
    }
}
