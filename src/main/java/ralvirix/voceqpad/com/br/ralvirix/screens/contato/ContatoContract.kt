/*
 * Pairs the contact screen's view callbacks with a presenter that takes the message to send.
 * ContatoActivity implements UserView and ContatoPresenter implements the listener.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.contato

import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface ContatoContract {

    interface UserView : View {
        fun showProgress(show: Boolean)
        fun showSenakBarTop(msg: String, sucess: Boolean)
        fun showSucess()
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun enviarContato(msg: String)
    }
}
