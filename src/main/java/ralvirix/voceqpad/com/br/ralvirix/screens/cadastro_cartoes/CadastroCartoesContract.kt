/*
 * Declares the MVP contract for the card registration screen: a presenter interface tied to a View
 * type, and the view interface that presenter drives. Presenter calls carry the typed card number,
 * expiry, card requests and access token, while the view gets back progress, success, brand error,
 * the available brand list and top snackbar messages.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrMundiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CadastroCartoesContract {

    interface UserActionsListener<T : View> : Presenter<T> {

        /**
         * Callers may leave out showProgress, which is then false.
         */
        fun cadastrarCartaoMundiPaggi(accessToken: String, cardMundi: CadastrarCartaoCreditoEVrMundiRequest, card: CadastrarCartaoCreditoEVrRequest, showProgress: Boolean = false)

        fun getImgCartao(): Int

        fun getFundoCartao(): String

        fun getTextoCartao(): String

        fun getBandeira(): String

        fun verificarBandeira(numero: String)

        fun setMaster()

        fun setVisa()

        fun setElo()

        fun setHiper()

        fun setDiners()

        fun setAmex()

        fun setAlelo()

        fun setVr()

        fun setTicket()

        fun setBen()

        fun setSodexo()

        fun setFlash()

        fun setDefault()

        fun obterBandeirasDisponiveis()

        fun verificarData(validade: String): Boolean

        fun cadastrarTicket(cadastrarCartaoTicket: CadastrarCartaoTicket)

        fun getTipoBandeira(): Int

        /**
         * Takes the same card request pair as cadastrarCartaoMundiPaggi but gives showProgress no
         * default, so every caller must pass it.
         */
        fun obterAccessToken(cardMundi: CadastrarCartaoCreditoEVrMundiRequest, card: CadastrarCartaoCreditoEVrRequest, showProgress: Boolean)

    }

    interface UserView : View {

        fun setLayout()

        fun hideDataNascimento()

        fun showDataNascimento()

        fun setBandeiraErro()

        fun cadastroSucesso()

        fun showProgress(show: Boolean)

        /**
         * The brand list is nullable, so implementations must handle null.
         */
        fun showBandeiras(bandeiras: ArrayList<String>?)

        fun showSenakBarTop(msg: String, sucess: Boolean)
    }

}
