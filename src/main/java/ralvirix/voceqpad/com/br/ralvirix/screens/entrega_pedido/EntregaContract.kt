/*
 * Defines the two sides of the delivery-address screen: the view shows progress, a top snackbar
 * message or success, and the presenter sends the entered fields for an establishment.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido

import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEntregaItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface EntregaContract {

    interface UserView: View {
        fun showSucess()
        fun showSenakBarTop(msg: String, sucess: Boolean)
        fun showProgress(show: Boolean)

    }

    interface UserActionsListener<T : View>: Presenter<T> {

        fun enviarEntrega(estabelecimentoId: Int, campos: List<LocalEntregaItem>)

    }
}
