/*
 * Declares both sides of the phone-number step: the view callbacks the presenter drives (progress,
 * top message, opening either verification screen) and the single action of submitting a number.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone

import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface NumeroTelefoneContract {

    interface UserView : View
    {
        fun showProgress(show: Boolean)
        fun showSenakBarTop(msg: String, sucess: Boolean)
        fun showVerificarCodigo()
        fun showVerificarCodigoWhats()
    }

    interface UserActionsListener<T : View>: Presenter<T> {

        fun  enviarTelefone(numero: String)
    }


}
