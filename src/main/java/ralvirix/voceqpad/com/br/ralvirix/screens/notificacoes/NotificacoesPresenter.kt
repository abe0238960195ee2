/*
 * Loads notifications through ApiClient and routes the outcome to the view. A spinner runs during
 * the request. On success the view gets the list or an empty state, a server-reported failure
 * becomes a toast, and a network error becomes a top snackbar.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes

import android.content.Context

import com.android.volley.Response

import ralvirix.voceqpad.com.br.ralvirix.data.model.Notificacao
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class NotificacoesPresenter (context: Context?, view: NotificacoesContract.UserView?, private val apiClient: ApiClient) : NotificacoesContract.UserActionsListener<NotificacoesContract.UserView> {
    override var view: NotificacoesContract.UserView? = view
    var context = context
    private var notificacoes: ArrayList<Notificacao>? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * View calls use ?. so a null view is skipped, but context must be non-null when the server
     * reports failure.
     */
    override fun loadNotificacoes() {
        view?.showProgress(true)
        apiClient.obterNotificacoes(Response.Listener { response ->
            view?.showProgress(false)
            if (response.sucesso) {
                // On success the response must carry a list: [a, b] hides the empty state and
                // shows both items, while [] shows only the empty state.
                if(!response.notificacoes!!.isEmpty()) {
                    view?.showEmpty(false)
                    view?.showNotificacoes(response.notificacoes!!.toMutableList())
                } else {
                    view?.showEmpty(true)
                }
            } else {
                val util = UIUtil(context!!)
                util.shortToast(response.mensagem!!)
            }

        }, Response.ErrorListener {
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro", false)
        })
    }


}
