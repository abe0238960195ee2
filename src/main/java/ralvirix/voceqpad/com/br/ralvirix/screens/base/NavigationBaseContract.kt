/*
 * Pairs the drawer screen's view callbacks with a presenter that checks the user's OneSignal id,
 * in MVP style.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface NavigationBaseContract {
    interface UserView : View {
        fun sucessCadastro()
        fun showSenakBarTop(msg: String, sucess: Boolean)
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun verificarIdUsuarioOneSignal()
    }
}
