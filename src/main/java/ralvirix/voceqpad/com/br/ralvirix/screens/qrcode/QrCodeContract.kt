/*
 * Defines the QR code screen's view and presenter. The view shows either a product dialog or an
 * error message, and the presenter takes the scanned text, menu type code and establishment id.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode

import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface QrCodeContract {

    interface QrCodeView: View {

        fun showProductDetail(produtoDialogFragment: ProdutoDialogFragment)
        fun showError(errorMessage: String)

    }

    interface ActionsListener<T : View> : Presenter<T> {

        fun sendQrCode(contentQrCode: String?, tipoCardapio: Int, estabelecimentoId: Int)
    }
}
