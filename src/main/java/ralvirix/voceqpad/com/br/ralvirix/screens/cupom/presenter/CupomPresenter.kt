/*
 * Sends the coupon screen's requests through ApiClient and forwards each outcome to a nullable
 * view, so view updates are skipped while it is null. A successful registration shows a message
 * and reloads the list. Validation turns progress on first, then either passes the response with
 * the coupon to validarProdutos or turns progress off and shows the server message.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cupom.presenter

import com.android.volley.Response

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCupomRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AdicionarCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ValidarCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.contract.CupomContract

class CupomPresenter(
    view: CupomContract.CupomView?,
    private val apiClient: ApiClient
) : CupomContract.CupomPresenter<CupomContract.CupomView> {

    override var view: CupomContract.CupomView? = view

    override fun requestCuponsList() {
        apiClient.obterCupons(
            Response.Listener<CupomResponse> { response ->
                if (response.sucesso) {
                    // A null coupon list changes nothing on screen; a failed response or a network
                    // error hides the progress indicator.
                    response.cupons?.let { view?.getCuponsList(it) }
                } else {
                    view?.showProgress(false)
                    // A failed response without mensagem hides progress but shows no snackbar.
                    response.mensagem?.let { view?.showSnackBarTop(it, false) }
                }
            },
            Response.ErrorListener {
                view?.showProgress(false)
            }
        )
    }

    override fun registerCupom(cupomName: String) {
        val request =
            CadastrarCupomRequest(cupomName)

        apiClient.cadastrarCupom(request,
            Response.Listener<AdicionarCupomResponse> { response ->
                if (response.sucesso) {
                    view?.showSnackBarTop("Cupom adicionado com sucesso!", true)
                    // The list is reloaded so the new coupon appears; this call does not turn
                    // progress on.
                    requestCuponsList()
                } else {
                    // A failed response must carry mensagem; if it is null, !! throws
                    // NullPointerException while a view is attached.
                    view?.showSnackBarTop(response.mensagem!!, false)
                }
            },
            Response.ErrorListener {

            })

    }

    override fun validarCupom(item: Cupons) {
        // Progress stays on after a successful response; only the failure and error paths below
        // turn it off.
        view?.showProgress(true)
        // Only cupomId is sent; the whole item goes back to the view with the response.
        apiClient.validarCupom(item.cupomId,
            Response.Listener<ValidarCupomResponse> { response ->
                if (response.sucesso) {
                    view?.validarProdutos(response, item)
                } else {
                    view?.showProgress(false)
                    view?.showSnackBarTop(response.mensagem!!, false)
                }

            },
            Response.ErrorListener {
                view?.showProgress(false)
            })
    }
}
