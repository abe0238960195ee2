/*
 * Declares the base screen's MVP contract: a view with no extra members and a presenter that
 * uploads pending addresses and loads app settings.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface BaseContract {
    interface UserView : View

    interface UserActionsListener<T: View> : Presenter<T> {

        fun enviarEnderecosPendentes(enderecos: ArrayList<Endereco>)

        fun loadConfiguracoesApp()
    }
}
