/*
 * Sends a scanned code to the server through ApiClient. The answer becomes a product dialog for
 * the view, and a failed call becomes an error message instead. The view is nullable, so a
 * callback that arrives after it has been cleared does nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.QrCodeRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment

class QRCodePresenter(override var view: QrCodeContract.QrCodeView?,
                      private val apiClient: ApiClient)
    : QrCodeContract.ActionsListener<QrCodeContract.QrCodeView> {

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun sendQrCode(contentQrCode: String?, tipoCardapio: Int, estabelecimentoId: Int) {
        // A null scan result sends no request and gives the view no feedback.
        contentQrCode?.let {
            apiClient.enviarQrCode(
                QrCodeRequest(
                    result = it,
                    tipoCardapio = tipoCardapio,
                    estabelecimentoId = estabelecimentoId),
                { response ->

                    val produtosItem = ProdutosItem(
                        descricao = response.descricao,
                        acompanhamentos = response.acompanhamentos,
                        id = response.id,
                        nome = response.nome,
                        valor = response.valor,
                        imagem = response.imagem)

                    // The dialog is always opened in QRCODE menu mode, whatever tipoCardapio the
                    // scan was sent with.
                    val produtoDialogFragment =
                            ProdutoDialogFragment.newInstance(produtosItem,
                                    tipoCardapio = TipoCardapio.QRCODE)

                    view?.showProductDetail(produtoDialogFragment)
                },{
                    // Every failure shows the same fixed message, and the failure value passed to
                    // this callback is not used.
                    view?.showError("Código Inválido")
                })
        }

    }



}
