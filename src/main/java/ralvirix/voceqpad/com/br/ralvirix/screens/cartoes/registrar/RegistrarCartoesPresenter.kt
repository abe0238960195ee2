/*
 * Drives the card-registration screen: each action calls the API client or posts JSON with Fuel,
 * then reports back to the view through progress, snackbar, toast and success callbacks. Alelo and
 * Ticket cards go straight to their ApiClient calls. Credit cards go through a chain:
 * obterAccessToken fetches a token and customer id, cadastrarCartaoMundiPaggi posts the card to
 * BASE_URL_MUNDI_PAGG, and cadastrarCredito saves the enriched request. cadastrarCartaoAlpe is a
 * parallel chain that posts to BASE_URL_ALPE and always ends in cadastrarCredito. The same card
 * request object is mutated along each chain, so later steps depend on fields set by earlier ones,
 * and gateway errors are routed through enviarErroMundiPaggi, which also clears the progress
 * indicator.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrar

import android.content.Context
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import java.nio.charset.Charset
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.BandeiraAlpeEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.BandeiraEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoAlelo
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoAlpeRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrMundiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterBandeiraCartaoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoCartaoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoErroMobile
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroCartaoAlpeResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroCartaoMundiPaggResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * Toasts and string lookups dereference context with !!, so context must be set whenever a brand
 * lookup fails or a gateway error banner is shown.
 */
class RegistrarCartoesPresenter(var context: Context?, override var view: RegistrarCartoesContract.UserView?, private val apiClient: ApiClient):
    RegistrarCartoesContract.UserActionsListener<RegistrarCartoesContract.UserView> {

    /**
     * Either base URL can be replaced by the matching JVM system property, with the literal as
     * fallback; endpoint paths are appended directly, so the value needs its trailing slash.
     */
    private val BASE_URL_MUNDI_PAGG = System.getProperty("voceqpad.mundipagg.url", "https://api.mundipagg.com/core/v1/")
    private val AUTHORIZATHION_MUNDI_PAGGI = "YOUR_MUNDIPAGG_PUBLIC_KEY"

    private val BASE_URL_ALPE = System.getProperty("voceqpad.alpe.url", "https://gateway.alpenet.com.br/wallet-api/v1/")
    private val AUTHORIZATHION_ALPE = "YOUR_ALPE_API_KEY"

    private val TIPO_CADASTRO_MUNDI = "individual"
    private val APP = "voceqpad"
    private val CADASTRAR_USER_MUNDI_PAGGI = "customers"
    /**
     * The first slot takes the customer id and the second the app id; both are filled in
     * cadastrarCartaoMundiPaggi.
     */
    private val CADASTRAR_CARTAO_MUNDI = "customers/%s/cards?appid=%s"

    private val CADASTRAR_CARTAO_ALPE = "card"

    private val CONTENT_TYPE = "application/json"

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Works from the partial number typed so far, so the brand can be shown before the number is
     * complete.
     */
    override fun consultarBandeira(numero: String) {
        // the typed prefix is padded with zeros before the brand lookup
        val request = ObterBandeiraCartaoRequest(numero + "0000000000")

        // For example, a typed "5123" is sent as the 14-character "51230000000000".
        apiClient.obterBandeiraCartao(request, { response ->
            if (response.sucesso){
                view?.showBandeira(response.bandeira, response.url)
            } else {
                // On a rejected lookup the view is given blank brand and url so no stale brand
                // stays on screen, then the server's message is toasted.
                view?.showBandeira("", "")

                UIUtil(context!!).shortToast(response.mensagem!!)
            }
        }, {
            UIUtil(context!!).shortToast("Ocorreu um erro")
        })
    }

    /**
     * Does not turn progress on itself; it is the last step of both credit chains, which showed
     * progress earlier, and it hides progress on success, rejection and failure alike.
     */
    override fun cadastrarCredito(cadastrarCartaoCreditoEV: CadastrarCartaoCreditoEVrRequest) {
        apiClient.cadastrarCartaoCreditoEVr(cadastrarCartaoCreditoEV, {response ->
            if (response.sucesso){
                view?.cadastroSucesso()
            } else {
                view?.showSenakBarTop(response.mensagem!!, false)
            }

            view?.showProgress(false)
        }, {
            view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, tente novamente mais tarde.", false)
            view?.showProgress(false)
        })
    }

    /**
     * Owns its progress indicator from start to finish, unlike the credit chain.
     */
    override fun cadastrarAlelo(cadastrarCartaoAlelo: CadastrarCartaoAlelo) {
        view?.showProgress(true)
        apiClient.cadastrarCartaoAlelo(cadastrarCartaoAlelo, {response ->
            if (response.sucesso){
                view?.cadastroSucesso()
            } else {
                view?.showSenakBarTop(response.mensagem!!, false)
            }

            view?.showProgress(false)
        }, {
            view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, tente novamente mais tarde.", false)
            view?.showProgress(false)
        })
    }

    override fun obterAccessToken(cardMundi: CadastrarCartaoCreditoEVrMundiRequest, card : CadastrarCartaoCreditoEVrRequest, showProgress: Boolean) {
       // Progress is shown and hidden here only when showProgress is true. On success it stays up
       // for the Mundipagg request, whose every path hides it.
       if (showProgress) view?.showProgress(true)
        apiClient.obterAccessToken({
            response ->
                if (response.sucesso) {
                    // Must be stored before the next call, because cadastrarCartaoMundiPaggi
                    // builds its URL from card.usuarioIdMundiPagg.
                    card.usuarioIdMundiPagg = response.usuarioIdMundiPagg
                    cadastrarCartaoMundiPaggi(response.accessToken, cardMundi, card)
                } else {
                    view?.showSenakBarTop(response.mensagem!!, false)
                    if (showProgress) view?.showProgress(false)
                }
        }, {
            view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, tente novamente mais tarde.", false)
            if (showProgress) view?.showProgress(false)
        })
    }

    override fun cadastrarCartaoMundiPaggi(accessToken: String, cardMundi: CadastrarCartaoCreditoEVrMundiRequest, card : CadastrarCartaoCreditoEVrRequest, showProgress: Boolean) {
        if (showProgress) view?.showProgress(true)
        // Only the credit type keeps card verification on; any other tipoCartao sends verify_card
        // as false.
        if (card.tipoCartao != TipoCartaoEnum.Credito.value)
            cardMundi.options.verify_card = false

        val data = Gson().toJson(cardMundi)
        // With a customer id "abc", the path becomes "customers/abc/cards?appid=" followed by
        // AUTHORIZATHION_MUNDI_PAGGI.
        val url = String.format(CADASTRAR_CARTAO_MUNDI, card.usuarioIdMundiPagg, AUTHORIZATHION_MUNDI_PAGGI)
        (BASE_URL_MUNDI_PAGG + url).httpPost().header("Content-Type" to CONTENT_TYPE, "Accept" to CONTENT_TYPE, "Authorization" to "Bearer " + accessToken)
            .jsonBody(data, Charset.forName("UTF-8"))
            .responseObject(CadastroCartaoMundiPaggResponse.Deserializer()) { _, response, result ->
                if (response.statusCode == 200) {
                    if (result.get() != null) {
                        // The gateway's card id, digits, expiry and holder overwrite the request
                        // so the backend stores what the gateway returned rather than what was
                        // typed.
                        card.cartaoIdMundiPagg = result.get().id
                        card.ultimosDigitos = result.get().last_four_digits
                        card.primeirosDigitos = result.get().first_six_digits
                        card.anoValidade = result.get().exp_year
                        card.mesValidade = result.get().exp_month
                        card.portadorCartao = result.get().holder_name
                        cadastrarCredito(card)
                    } else {
                        // Progress is hidden here because cadastrarCredito, which would otherwise
                        // hide it, is not reached on this path.
                        view?.showProgress(false)
                        view?.showSenakBarTop(context?.getString(R.string.erro_cadastro_cartao)!!, false)
                    }
                } else if (response.statusCode == 412) {
                    // The second argument replaces the default error string, so the user sees that
                    // the card data was invalid.
                    enviarErroMundiPaggi(MundiPaggiLogErroRequest("412 - Could not create credit card. The card verification failed", TipoErroMobile.CadastroCartaoMundiPagg.value), "Dados inválidos do cartão")
                }
                else {
                    response.statusCode.toString()
                    var (_, error) = result
                    // Removes the Fuel exception class prefix so the logged message starts at the
                    // HTTP error text.
                    var msg =error!!.exception.toString().replace("com.github.kittinunf.fuel.core.HttpException: ", "")
                    enviarErroMundiPaggi(MundiPaggiLogErroRequest(msg, TipoErroMobile.CadastroCartaoMundiPagg.value))
                }

        }
    }

    /**
     * Unlike the other gateway, this one uses a fixed API-KEY header and no token step, and every
     * outcome calls cadastrarCredito, so this gateway never blocks registration.
     */
    override fun cadastrarCartaoAlpe(cardMundi: CadastrarCartaoCreditoEVrMundiRequest,  card : CadastrarCartaoCreditoEVrRequest) {
        view?.showProgress(true)
        var cardAlpe = convertToCardAlpe(cardMundi)

        val data = Gson().toJson(cardAlpe)
        val url = String.format(CADASTRAR_CARTAO_ALPE)
        (BASE_URL_ALPE + url).httpPost().header("Content-Type" to CONTENT_TYPE, "Accept" to CONTENT_TYPE, "API-KEY" to AUTHORIZATHION_ALPE)
            .jsonBody(data, Charset.forName("UTF-8"))
            .responseObject(CadastroCartaoAlpeResponse.Deserializer()) { _, response, result ->
                if (response.statusCode == 200) {
                    if (result.get() != null) {
                        card.cartaoIdAlpe = result.get().cardId!!
                        // The brand is translated into the Alpe numbering only once the gateway
                        // has returned a card id.
                        card.bandeiraAlpe = getBandeiraIdAlpe(card)
                        cadastrarCredito(card)
                    } else {
                        // A 200 with no parsed body still saves the card, just without
                        // cartaoIdAlpe or bandeiraAlpe being set here.
                        cadastrarCredito(card)
                    }
                }
                else {
                    // the card is still registered when the Alpe call fails; the error is only logged
                    cadastrarCredito(card)
                    response.statusCode.toString()
                    var (_, error) = result
                    var msg =error!!.exception.toString().replace("com.github.kittinunf.fuel.core.HttpException: ", "")
                    // Logging with the CadastroCartaoAlpe type makes enviarErroMundiPaggi skip its
                    // banner, since cadastrarCredito already reports the outcome to the user.
                    enviarErroMundiPaggi(MundiPaggiLogErroRequest(msg, TipoErroMobile.CadastroCartaoAlpe.value))

                }

            }
    }


    /**
     * The expiry is packed as exp_year * 100 + exp_month, so year 31 with month 5 gives 3105 and
     * month 12 gives 3112; the month lands in the last two digits.
     */
    private fun convertToCardAlpe(card: CadastrarCartaoCreditoEVrMundiRequest): CadastrarCartaoCreditoAlpeRequest {
        return CadastrarCartaoCreditoAlpeRequest(card.number, card.holder_name, card.holder_document, card.exp_year * 100 + card.exp_month)
    }

    /**
     * The success and failure callbacks do the same thing, so whether the log call succeeds does
     * not change the UI; the banner uses bannerMsg and falls back to the string resource when it
     * is empty.
     */
    override fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest, bannerMsg: String) {
        apiClient.enviarErroMundiPagg(request, {
            view?.showProgress(false)
            if (request.tipoErro != TipoErroMobile.CadastroCartaoAlpe.value) {
                val msg = context?.getString(R.string.erro_cadastro_cartao)!!
                view?.showSenakBarTop(if (bannerMsg == "") msg else bannerMsg, false)
            }
        }, {
            view?.showProgress(false)
            if (request.tipoErro != TipoErroMobile.CadastroCartaoAlpe.value) {
                val msg = context?.getString(R.string.erro_cadastro_cartao)!!
                view?.showSenakBarTop(if (bannerMsg == "") msg else bannerMsg, false)
            }
        })

    }

    /**
     * Follows the same pattern as cadastrarAlelo: progress is on for the call and hidden on every
     * outcome.
     */
    override fun cadastrarTicket(cadastrarCartaoTicket: CadastrarCartaoTicket) {
        view?.showProgress(true)
        apiClient.cadastrarCartaoTicket(cadastrarCartaoTicket, {response ->
            if (response.sucesso){
                view?.cadastroSucesso()
            } else {
                view?.showSenakBarTop(response.mensagem!!, false)
            }

            view?.showProgress(false)
        }, {
            view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, tente novamente mais tarde.", false)
            view?.showProgress(false)
        })
    }

    /**
     * Compares card.bandeira with BandeiraEnum values and returns the matching BandeiraAlpeEnum
     * value; anything not matched, Visa included, falls through to BandeiraAlpeEnum.Visa.
     */
    fun getBandeiraIdAlpe(card: CadastrarCartaoCreditoEVrRequest): Int{
        var bandeira = card.bandeira

        if (bandeira == BandeiraEnum.AmericanExpress.value) return BandeiraAlpeEnum.AmericanExpress.value
        else if (bandeira == BandeiraEnum.MasterCard.value) return BandeiraAlpeEnum.MasterCard.value
        else if (bandeira == BandeiraEnum.DinersClub.value) return BandeiraAlpeEnum.DinersClub.value
        else if (bandeira == BandeiraEnum.Elo.value) return BandeiraAlpeEnum.Elo.value
        else if (bandeira == BandeiraEnum.Hipercard.value) return BandeiraAlpeEnum.Hipercard.value
        else return BandeiraAlpeEnum.Visa.value
    }
}
