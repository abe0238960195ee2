/*
 * Turns screen actions into ApiClient calls and passes the outcomes to the attached view. The view
 * may be null, so every view call uses a safe call. Each request takes a success callback and a
 * failure callback. Most success bodies check sucesso first, and several failure callbacks do
 * nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode_checkin

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarRecusarRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.DadosAcessoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class QRCodeCheckinPresenter ( override var view: QRCodeCheckinContract.QrCodeView?,
                               private val apiClient: ApiClient
) : QRCodeCheckinContract.ActionsListener<QRCodeCheckinContract.QrCodeView>{

    private var user :CadastroUsuarioRequest? = null

    private var userCadastro: CadastroUsuarioResponse? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun sendQrCodeCheckin(contentQrCode: String?) {
        // A null QR content returns at once, with no progress shown and no request sent.
        contentQrCode?.let {
            view?.showProgress(true)
            // Progress is turned off in both callbacks, so the spinner ends whether the reply
            // reports failure or the call itself fails.
            apiClient.enviarQrCodeCheckin(contentQrCode, {
                if (it.sucesso) {
                    view?.showEstabelecimentoCheckin(it)
                } else {
                    view?.showError("Código Inválido")

                }
                view?.showProgress(false)

            }, {
                view?.showProgress(false)
                view?.showError("Código Inválido")
            })
        }
    }

    override fun loadBanner() {
        apiClient.obterBanner({
            // The banner is rebuilt from six fields of the reply and shown only on success.
            // Failures leave the screen unchanged.
            if(it.sucesso){
                view?.showBanner(
                    Banner(it.url,it.imagemUrl,it.tipoAcaoId, it.tipoAcaoMobileId, it.estabelecimentoId, it.tipoCardapioId)
                )

            }
        },{

        })
    }

    override fun dadosDeAcesso(latitude: String, longitude:String, tipo: String) {
        // Both outcomes only print to standard output, and nothing reaches the view.
        apiClient.dadosDeAcesso(DadosAcessoRequest(latitude, longitude, tipo), {
            System.out.print("sucess")
        },{

            System.out.print("erro")
        })
    }

    override fun obterEstabelecimento(estabelecimentoId: Int) {
        view?.showProgress(true)
        // Only the progress indicator reacts here; the success branch does nothing with the
        // returned establishment.
        apiClient.obterEstabelecimento("",estabelecimentoId,0,"","",0.0,0.0,{
            view?.showProgress(false)
            if(it.sucesso){

            }
        } ,{

            view?.showProgress(false)
        },false)

    }

    override fun avaliarRecusarApp(comanda: String) {
        // Integer.parseInt throws NumberFormatException for a non-numeric comanda before any
        // request is made. For example, "12" becomes 12.
        apiClient.avaliarRecusarPedido(AvaliarRecusarRequest(Integer.parseInt(comanda)),{
            if(it.sucesso){
                view?.showAppAvaliadoRecusar()
            }else{
                // On a reply with sucesso false, mensagem must be non-null, or the !! throws
                // inside the callback.
                view?.showSenakBarTop(it.mensagem!!, false)
            }

        },{
            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.",false)
        })
    }

    override fun avaliarApp(comentario: String, number: String, comanda: String) {
        // Both number and comanda are parsed as ints, so "5" and "12" give AvaliarPedidoRequest(5,
        // comentario, 12). Either non-numeric string throws before sending.
        apiClient.avaliarPedido(AvaliarPedidoRequest(Integer.parseInt(number),comentario,Integer.parseInt(comanda)),{

                if(it.sucesso){
                    view?.showAppAvaliado()
                }else{
                    view?.showSenakBarTop(it.mensagem!!, false)
                }

        },{
            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.",false)
        })
    }

    /**
     * METODO PARA CADASTRAR NA API O ID DO ONESIGNAL SALVO LOCALMENTE, SE HOUVER.
     * */
    fun verificarIdUsuarioOneSignal(context: Context) {

        val signalUsuario = SharedLocalBD.getIdOneSignalUsuario(context)

        // Registration runs only when an ID is stored locally. Both callbacks are empty, so the
        // outcome is never reported.
        if (signalUsuario.isNotEmpty()) {

            val signal = CadastrarIdOneSignal(
                signalUsuario
            )

            apiClient.cadastroIdOneSignalUsuario(
                signal,
                {
                },
                {

                }
            )
        }
    }

    override fun loadAvaliacoes() {
        apiClient.listarAvaliacao({
            if (it.sucesso) {
                view?.showRateRequest(it)
            }
        }, {

        })
    }

    override fun loadAtualizacao() {
        apiClient.obterAtualizacao({
            // atualizar is nullable, so the prompt appears only when it is true. Null and false
            // both mean no update.
            if (it.sucesso && it.atualizar != null && it.atualizar!!) {
                view?.showAtualizacao()
            }
        }, {

        })
    }
}
