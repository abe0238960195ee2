/*
 * Defines the view–presenter pair for code verification: the screen forwards user actions through
 * UserActionsListener, and the presenter reports results back through UserView.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo_whats

import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface VerificacaoCodigoWhatsContract {

    interface UserActionsListener<T : View>: Presenter<T> {

        /**
         * The screen passes true for WhatsApp and false for SMS.
         */
        fun solicitarCodigo(whats : Boolean,telefone : String)

        fun enviarCodigo(codigo : String, telefone: String)

        fun ligarCodigo()
    }

    interface UserView : View {

        fun codigoVerificado()

        fun erroNaVerificacao(msg : String)

        fun showSenakBarTop(msg: String, sucess: Boolean)

        fun ligarCodigoSucesso()

        fun showProgress(show : Boolean)

    }


}
