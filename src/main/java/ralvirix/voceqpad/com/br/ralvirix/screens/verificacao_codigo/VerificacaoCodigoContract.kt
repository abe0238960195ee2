/*
 * Defines the two sides of code verification. The presenter offers request, submit and call
 * actions, and the view receives messages, progress, and success or error callbacks.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo

import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface VerificacaoCodigoContract {


    interface UserActionsListener<T : View> : Presenter<T> {
        fun solicitarrCodigo(telefone: String)

        fun enviarCodigo(codigo: String, telefone: String)

        /**
         * Takes no phone number, unlike the other two actions.
         */
        fun ligarCodigo()
    }

    interface UserView : View {
        fun showSenakBarTop(msg: String, sucess: Boolean)

        fun showProgress(show: Boolean)

        fun ligarCodigoSucesso()

        fun codigoVerificado()

        fun erroNaVerificacao(msg: String)

    }
}
