/*
 * Presents the order receipt screen. Each action calls one ApiClient endpoint with a success
 * callback and a failure callback, and where it reports back, it forwards the outcome to the
 * nullable view. Fetching the receipt passes either the response or an error message to the view.
 * Uploading a transfer receipt photo wraps the request in a progress indicator and closes the view
 * on success. The picked-up and viewed notifications only print their outcome and never touch the
 * view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import java.io.File

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RetirarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

class ComprovantePresenter(view: ComprovanteContract.ComprovanteView?, private val apiClient: ApiClient) :
    ComprovanteContract.ActionsListener<ComprovanteContract.ComprovanteView> {

    /**
     * Every callback uses a safe call on this field, so results are dropped when it is null.
     */
    override var view: ComprovanteContract.ComprovanteView? = null
    private var imageAvatar: File? = null


    init {
        this.view = view
    }


    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Two failures are told apart: sucesso false gives a receipt-specific message, and the error
     * callback gives a generic one.
     */
    override fun getPedidoResponse(comandaId: Long) {
        apiClient.obterComprovante(comandaId,
                { response ->
                    if (response.sucesso) {
                        view?.setPedidoResponse(response)
                    } else {
                        view?.showError("Ocorreu um erro ao obter seu comprovante.")
                    }
                },
                {
                    view?.showError("Ocorreu um erro inesperado")
                })
    }

    /**
     * The outcome goes to standard output only, and a response with sucesso false prints nothing.
     */
    override fun retireiPedido(comandaId: Int) {
        apiClient.retireiPedido(RetirarPedidoRequest(comandaId),
                { response ->
                    if (response.sucesso) {
                        System.out.print("sucesso")
                    }
                },
                {
                    System.out.print("erro")
                })
    }

    override fun visualizarComprovante(comandaId: Int) {
        apiClient.visualizarComprovante(comandaId,
                { response ->
                    if (response.sucesso) {
                        System.out.print("sucesso")
                    }
                },
                {
                    System.out.print("erro")
                })
    }

    override fun uploadImage(imageFile: File, comandaId: Int) {
        // Progress is switched off in both callbacks, so the indicator clears whether the upload
        // succeeds, is rejected or fails.
        view?.showProgress(true)
        imageAvatar = imageFile
        apiClient.enviarComprovanteTransferencia(comandaId, imageFile,
                { response ->
                    view?.showProgress(false)
                    if (response.sucesso) {
                        view?.showSenakBarTop(
                                "Comprovante enviado com sucesso!",
                                true,
                                R.color.sucesso
                        )
                        // The view closes only after a confirmed success; on a rejection it stays
                        // open so the user can try again.
                        view?.close()
                    } else {
                        view?.showSenakBarTop(
                                "Não foi possível enviar a foto. Por favor, tente novamente",
                                false,
                                R.color.erro
                        )
                    }
                },
                {
                    view?.showProgress(false)
                    view?.showSenakBarTop(
                            "Não foi possível enviar a foto. Por favor, tente novamente",
                            false,
                            R.color.erro
                    )
                })
    }
}
