/*
 * Declares the MVP contract for the receipt screen. The presenter loads, uploads and marks orders,
 * and the view shows the order, progress, top snackbars and errors, or closes.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import java.io.File
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface ComprovanteContract {

    /**
     * Bound to a View type so each presenter is tied to the view it is attached to.
     */
    interface ActionsListener<T : View> : Presenter<T> {
        fun getPedidoResponse(comandaId: Long)
        fun uploadImage(imageFile: File, comandaId: Int)
        fun visualizarComprovante(comandaId: Int)
        fun retireiPedido(comandaId: Int)
    }

    interface ComprovanteView : View {
        fun setPedidoResponse(pedidoResponse: PedidoResponse)
        fun showProgress(show: Boolean)
        fun showSenakBarTop(msg: String, sucess: Boolean, color: Int)
        fun showError(errorMessage: String)
        fun close()
    }

}
