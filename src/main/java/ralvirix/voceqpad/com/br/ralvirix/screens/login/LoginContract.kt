/*
 * Defines how the login screen and its presenter talk to each other. The presenter implements
 * UserActionsListener and takes the user's login and password-recovery actions. It answers only
 * through the UserView callbacks, which show progress and messages, open registration or close the
 * screen.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.login

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface LoginContract {

    interface UserView : View {
        fun showProgress(show: Boolean)
        fun finishScreen(viaMethod: String)
        fun passwordChangeLabel()
        fun showSenakBarTop(msg: String, isSucess: Boolean)
        fun closeProgress()
        fun sendIdToTorromex()
        /**
         * Receives the same CadastroUsuarioRequest the social login started with, so registration
         * can reuse what was already collected.
         */
        fun goCadastroUsuario(usuarioRequest: CadastroUsuarioRequest)
        fun showMsgRecuperarSenhaSucesso()
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun verificarIdUsuarioOneSignal()
        fun enviarErroMundiPaggi(requestErro: MundiPaggiLogErroRequest)
        fun login(email: String, senha: String)
        fun loginGoogle(usuarioRequest: CadastroUsuarioRequest)
        fun loginFacebook(usuarioRequest: CadastroUsuarioRequest)
        fun recuperarSenha(email: String)
    }

}
