/*
 * Sends the delivery fields to the server and reports the outcome to the view. enviarEntrega shows
 * progress, wraps the establishment id as a Long with the fields in an EntregaRequest, and calls
 * apiClient.enviarEntrega with a response and a failure callback. All view calls go through view?,
 * so a null view skips them.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEntregaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EntregaRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

class EntregaPresenter (

    var context: Context?,
    override var view: EntregaContract.UserView?,
    private val apiClient: ApiClient
) : EntregaContract.UserActionsListener<EntregaContract.UserView> {

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun enviarEntrega(estabelecimentoId: Int, campos: List<LocalEntregaItem>) {
        val entregaRequest = EntregaRequest(estabelecimentoId.toLong(), campos)

        view?.showProgress(true)

        // On a successful response, progress is left for showSucess to close. On an unsuccessful
        // one, progress is hidden and the server's mensagem is shown, which must be non-null. The
        // failure callback shows a fixed message instead.
        apiClient.enviarEntrega(entregaRequest, {

            if (it.sucesso) {
                view?.showSucess()
            } else {
                view?.showProgress(false)

                view?.showSenakBarTop(it.mensagem!!, false)
            }
        }, {
            view?.showProgress(false)
            view?.showSenakBarTop("Não foi possível enviar seu endereço", false)
        })
    }
}
