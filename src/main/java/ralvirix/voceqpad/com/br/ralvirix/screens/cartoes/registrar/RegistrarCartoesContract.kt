/*
 * Declares the contract between the card registration screen and its presenter. The view shows
 * progress, a success state, a top snackbar message and a card brand with an image URL. The
 * listener takes card requests for several card types, looks up a brand by card number, fetches an
 * access token and reports errors.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrar

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoAlelo
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrMundiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface RegistrarCartoesContract {

    interface UserView : View {
        fun showProgress(show: Boolean)
        fun cadastroSucesso()
        fun showSenakBarTop(msg: String, sucess: Boolean)
        fun showBandeira(bandeira: String, url:String)
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun cadastrarAlelo(cadastrarCartaoAlelo: CadastrarCartaoAlelo)
        fun cadastrarCredito(cadastrarCartaoCreditoEV: CadastrarCartaoCreditoEVrRequest)
        /**
         * This call and obterAccessToken take the same two requests, one gateway-side and one for
         * the app's card record; showProgress defaults to false here but to true for the token
         * call.
         */
        fun cadastrarCartaoMundiPaggi(accessToken: String, cardMundi: CadastrarCartaoCreditoEVrMundiRequest, card: CadastrarCartaoCreditoEVrRequest, showProgress: Boolean = false)
        fun cadastrarTicket(cadastrarCartaoTicket: CadastrarCartaoTicket)
        fun consultarBandeira(numero: String)
        fun obterAccessToken(cardMundi: CadastrarCartaoCreditoEVrMundiRequest, card: CadastrarCartaoCreditoEVrRequest, showProgress: Boolean = true)
        fun enviarErroMundiPaggi(requestErro: MundiPaggiLogErroRequest, bannerMsg: String = "")
        fun cadastrarCartaoAlpe(cardMundi: CadastrarCartaoCreditoEVrMundiRequest, card: CadastrarCartaoCreditoEVrRequest)
    }
}
