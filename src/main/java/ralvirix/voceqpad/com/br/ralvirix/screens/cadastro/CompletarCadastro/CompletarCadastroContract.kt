/*
 * Pairs the registration-completion screen with its presenter: the view exposes progress, success
 * and message callbacks, and the presenter takes the birth date and CPF to submit.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro.CompletarCadastro

import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CompletarCadastroContract {

    interface UserView : View {
        fun sucessCompletarCadastro()

        fun showProgress(show: Boolean)

        fun sucessCadastro()

        fun showSenakBarTop(msg: String, sucess: Boolean)
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun completarCadastro(dataNascimento : String , cpf : String)
    }

}
