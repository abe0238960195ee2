/*
 * Wraps the message in a ContatoRequest, shows progress and sends it through ApiClient. The
 * outcome is routed to the view's success or error callbacks, and every call is skipped once view
 * is null.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.contato

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ContatoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

class ContatoPresenter(
        var context: Context?,
        override var view: ContatoContract.UserView?,
        private val apiClient: ApiClient)
    : ContatoContract.UserActionsListener<ContatoContract.UserView> {

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun enviarContato(msg: String) {

        val contato = ContatoRequest(msg)

        // On success the progress is ended by showSucess's finishing animation. Only the two
        // failure paths call showProgress(false).
        view?.showProgress(true)

        apiClient.enviarContato(contato, { response ->
            if (response.sucesso) {
                view?.showSucess()
            } else {
                view?.showProgress(false)
                // The !! requires a non-null mensagem whenever sucesso is false.
                view?.showSenakBarTop(response.mensagem!!, false)
            }
        },
                { error ->
                    view?.showProgress(false)
                    // Any error gets this fixed text, whatever the error holds.
                    view?.showSenakBarTop("Não foi possível enviar seu contato", false)
                })
    }

}
