/*
 * Defines the two sides of the QR check-in screen. One is a view that shows progress, check-in
 * results, banners, errors, rating prompts and update notices. The other is an actions listener
 * whose calls start the requests that feed that view, and it is generic over its view type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode_checkin

import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface QRCodeCheckinContract {

    interface QrCodeView : View {

        fun showProgress(show : Boolean)

        fun showEstabelecimentoCheckin(estabelecimento: Estabelecimento)

        fun showBanner(banner : Banner)

        fun showError(errorMessage : String)

        fun showAppAvaliadoRecusar()

        fun showAppAvaliado()

        fun showRateRequest(avaliacoes: AvaliacoesResponse)

        fun showAtualizacao()

        /**
         * Callers may leave out color, and 0 is passed. Whether the message reads as success is
         * carried by the separate sucess flag.
         */
        fun showSenakBarTop(msg : String, sucess : Boolean, color: Int? = 0)

    }

    interface ActionsListener<T : View> : Presenter<T> {

        fun sendQrCodeCheckin(contentQrCode : String?)

        fun loadBanner()

        fun dadosDeAcesso(latitude: String, longitude: String, tipo: String)

        fun obterEstabelecimento(estabelecimentoId: Int)

        fun avaliarRecusarApp(comanda: String)

        fun avaliarApp(comentario: String, number: String, comanda: String)

        fun loadAvaliacoes()

        fun loadAtualizacao()


    }

}
