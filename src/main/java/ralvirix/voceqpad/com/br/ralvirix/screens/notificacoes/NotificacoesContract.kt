/*
 * Pairs the notification screen's view callbacks with the presenter action that drives them; the
 * presenter is typed on the View it reports to.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes

import ralvirix.voceqpad.com.br.ralvirix.data.model.Notificacao
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface   NotificacoesContract {

    interface UserView
        : View {
        fun showNotificacoes(list: MutableList<Notificacao>)
        fun showProgress(show: Boolean)
        fun showSenakBarTop(msg: String, sucess:Boolean)
        fun showEmpty(show : Boolean)
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun loadNotificacoes()


    }
}
