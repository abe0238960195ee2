/*
 * Presenter for the card registration screen, which turns typed card digits into a brand and keeps
 * that brand's display state (background and text colours, brand image, brand name, payment type
 * code) for the view to read through getters. Brand detection first tries a local prefix table and
 * otherwise asks the gateway's BIN endpoint. Credit and VR cards are registered in a chain: obtain
 * an access token from the backend, post the card to the gateway, copy the gateway's card data
 * into the backend request, then register it with the backend. Ticket cards go straight to the
 * backend. The progress indicator shown at the start of a chain is hidden by whichever step ends
 * it, and gateway failures are logged to the backend, which also shows the error banner.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes

import android.content.Context

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson

import java.nio.charset.Charset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.BandeirasEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrMundiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoCartaoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoErroMobile
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroCartaoMundiPaggResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.VerificarBandeiraMundiPaggResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

/**
 * Context and view are nullable and held as vars, so every UI call goes through view?. and does
 * nothing once the view is null.
 */
class CadastroCartoesPresenter(
        var context: Context?,
        override var view: CadastroCartoesContract.UserView?,
        private val apiClient: ApiClient
) : CadastroCartoesContract.UserActionsListener<CadastroCartoesContract.UserView> {

    /**
     * Both gateway base URLs can be overridden through JVM system properties; otherwise the given
     * defaults apply. The core URL is used for card creation and the BIN URL for brand lookup.
     */
    private val BASE_URL_MUNDI_PAGG = System.getProperty("voceqpad.mundipagg.url", "https://api.mundipagg.com/core/v1/")
    private val BASE_URL_MUNDI_PAGG_BIN = System.getProperty("voceqpad.mundipagg.bin.url", "https://api.mundipagg.com/bin/v1/")
    /**
     * This key is sent as the appid query parameter when a card is created, and as the raw
     * Authorization header of the BIN lookup.
     */
    private val AUTHORIZATHION_MUNDI_PAGGI: String = "pk_PLACEHOLDER"
    private val TIPO_CADASTRO_MUNDI : String = "individual"

    private val CADASTRAR_USER_MUNDI_PAGGI: String = "customers"
    /**
     * Format template taking the gateway customer id first and the app id second.
     */
    private val CADASTRAR_CARTAO_MUNDI: String = "customers/%s/cards?appid=%s"
    private val APP: String = "voceqpad"
    private val CONTENT_TYPE = "application/json"

    /**
     * Brand state written only by the set* methods and read back through the getters at the end;
     * tipoBandeira 0 together with an empty bandeira means no brand is chosen.
     */
    private var tipoBandeira: Int = 0
    private var fundoCartao: String = "#E2E2E2"
    private var textoCartao: String = "#545454"
    private var bandeira: String = ""
    private var imgBandeira: Int = R.drawable.card_default

    override fun onDestroy() {
        super.onDestroy()
    }



    // Validade MM/yy ou data dd/MM/yyyy valida -> return true
    override fun verificarData(validade: String): Boolean {
        // Checks an expiry typed as MM/yy, or a dd/MM/yyyy date. Anything else, such as "1/2/3/4"
        // or an empty string, returns false. A part that is not numeric, like "ab/25", also
        // returns false.
        val date = Date(System.currentTimeMillis())

        // Today formatted as yyyy-MM-dd and split on "-" gives [year, month, day]; substring(2) of
        // the year yields the two-digit year that is compared with the yy part.
        val pattern = "yyyy-MM-dd"
        val format = SimpleDateFormat(pattern)
        val todayDate = format.format(date)

        val currentArray = todayDate.split("-")
        val mValidade = validade.split("/")

        // Cartoes digitavel
        if (mValidade.size == 2) {
            // Rejecting non-numeric parts here keeps the toInt() calls below from throwing
            // NumberFormatException.
            if (mValidade.any { it.toIntOrNull() == null }) return false
            // Worked case with current two-digit year 29 and current month 6: "06/29" passes (same
            // year, month 6 >= 6), "05/29" fails, "01/30" passes through the later-year branch,
            // "13/30" fails the month <= 12 check, and "12/28" fails here.
            if (mValidade[1].toInt() >= currentArray[0].substring(2).toInt()) {
                if (mValidade[1].toInt() == currentArray[0].substring(2).toInt()) {
                    if (mValidade[0].toInt() >= currentArray[1].toInt()) {
                        if (mValidade[0].toInt() <= 12) {
                            return true
                        } else {
                            return false
                        }
                    } else {
                        return false
                    }
                } else {
                    if (mValidade[0].toInt() <= 12) {
                        return true
                    } else {
                        return false
                    }
                }
            } else {
                return false
            }
        }
        // Cartoes paypass
        else if (mValidade.size == 3) {
            var mValidadeAux = false
            try {
                // A three-part input is parsed as dd/MM/yyyy and accepted only when the parsed
                // date is not after the current instant, so today or an earlier day gives true;
                // text that cannot be parsed gives false.
                val sdf = SimpleDateFormat("dd/MM/yyyy")
                val strDate = sdf.parse(validade)
                if (!strDate.after(date)) {
                    mValidadeAux = true
                }
            } catch (e: ParseException) {
                mValidadeAux = false
            }

            return mValidadeAux

        } else {
            return false
        }
    }

    /**
     * Banners are shown only on a successful reply; when sucesso is false or the call fails,
     * nothing reaches the view.
     */
    override fun obterBandeirasDisponiveis() {
        apiClient.obterBandeirasDisponiveis({
            if (it.sucesso) {
                view?.showBandeiras(it.bandeiras)
            }
        }, {

        })
    }


    /**
     * The progress indicator is shown only when showProgress is true, and hidden again when the
     * token call fails; on success it stays up for the gateway request, whose every path hides it.
     * Registration with the gateway only starts when the call succeeds and a gateway user id is
     * present.
     */
    override fun obterAccessToken(cardMundi: CadastrarCartaoCreditoEVrMundiRequest,
                                  card: CadastrarCartaoCreditoEVrRequest,
                                  showProgress: Boolean) {
        if (showProgress) {
            view?.showProgress(true)
        }
        apiClient.obterAccessToken(
                { response ->
                    if (response.sucesso && response.usuarioIdMundiPagg != null) {
                        // The gateway customer id is stored on the backend request because
                        // cadastrarCartaoMundiPaggi builds the card URL from
                        // card.usuarioIdMundiPagg.
                        card.usuarioIdMundiPagg = response.usuarioIdMundiPagg

                        // showProgress is omitted, so the default declared in the contract
                        // applies.
                        cadastrarCartaoMundiPaggi(response.accessToken, cardMundi, card)

                    } else {
                        view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, Por favor, tente novamente.", false)
                        if (showProgress)
                            view?.showProgress(false)
                    }
                },
                {
                    view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, tente novamente mais tarde.", false)
                    if (showProgress)
                        view?.showProgress(false)
                }
        )
    }

    override fun cadastrarCartaoMundiPaggi(accessToken: String,
                                           cardMundi: CadastrarCartaoCreditoEVrMundiRequest,
                                           card: CadastrarCartaoCreditoEVrRequest,
                                           showProgress: Boolean) {
        if (showProgress) {
            view?.showProgress(true)
        }

        // The verification flag is forced to false before serialization, so the body sent never
        // asks the gateway to verify the card, whatever the card type.
        cardMundi.options.verify_card = false

        if (card.tipoCartao != TipoCartaoEnum.Credito.value) {
            cardMundi.options.verify_card = false
        }

        val body = Gson().toJson(cardMundi)
        // Example: with customer id cus_1, the URL becomes the core base followed by
        // customers/cus_1/cards?appid= and the key.
        val url = BASE_URL_MUNDI_PAGG + String.format(CADASTRAR_CARTAO_MUNDI, card.usuarioIdMundiPagg, AUTHORIZATHION_MUNDI_PAGGI)

        val request = url.httpPost()
                .header("Content-Type" to CONTENT_TYPE,
                        "Accept" to CONTENT_TYPE,
                        "Authorization" to "Bearer " + accessToken,
                        "user-agent" to (context?.getString(R.string.nome_app_carrinho) ?: "Voceqpad"))

        request
                .jsonBody(body, Charset.forName("UTF-8"))
                .responseObject(CadastroCartaoMundiPaggResponse.Deserializer()) { url, response, result ->
                    if (response.statusCode == 200) {

                        // The gateway's card id, digits, expiry and holder name are copied into
                        // the backend request; digitos and ultimosDigitos both receive the last
                        // four digits.
                        if (result.get() != null) {
                            card.cartaoIdMundiPagg = result.get().id
                            card.ultimosDigitos = result.get().last_four_digits
                            card.primeirosDigitos = result.get().first_six_digits
                            card.digitos = result.get().last_four_digits
                            card.anoValidade = result.get().exp_year
                            card.mesValidade = result.get().exp_month
                            card.portadorCartao = result.get().holder_name

                            // Progress is left on here; cadastrarCredito hides it when the backend
                            // answers.
                            cadastrarCredito(card)
                        } else {
                            view?.showProgress(false)
                            view?.showSenakBarTop(context?.getString(R.string.erro_cadastro_cartao)!!, false)
                        }

                    }
                    // 412 - Could not create credit card. The card verification failed
                    else if (response.statusCode == 412) {
                        // For a 412, the banner shows the explicit bannerMsg instead of the
                        // generic error string; progress is hidden by enviarErroMundiPaggi.
                        enviarErroMundiPaggi(MundiPaggiLogErroRequest(
                                "412 - Could not create credit card. The card verification failed",
                                TipoErroMobile.CadastroCartaoMundiPagg.value),
                                "Dados inválidos do cartão")
                    } else {
                        val err = response.statusCode
                        result.component2()
                        val items = result.component2()
                        // Any other status logs the failure text with Fuel's exception class
                        // prefix removed, and the banner falls back to the generic error string.
                        val msg = items!!.exception.toString()
                                .replace("com.github.kittinunf.fuel.core.HttpException: ", "")

                        enviarErroMundiPaggi(MundiPaggiLogErroRequest(msg, TipoErroMobile.CadastroCartaoMundiPagg.value))
                    }
                }

    }

    /**
     * Sends a gateway error to the backend log and then ends the registration chain on the screen.
     * An empty bannerMsg selects the erro_cadastro_cartao string resource.
     */
    fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest, bannerMsg: String = "") {
        apiClient.enviarErroMundiPagg(
                request,
                {
                    view?.showProgress(false)
                    // Both callbacks do the same work, so the banner appears whether or not the
                    // log call succeeds. Errors of type CadastroCartaoAlpe only hide the progress
                    // indicator and show no banner.
                    if (request.tipoErro != TipoErroMobile.CadastroCartaoAlpe.value) {
                        val erroCadastro: String = context?.getString(R.string.erro_cadastro_cartao)!!
                        view?.showSenakBarTop(if (bannerMsg != "") bannerMsg else erroCadastro, false)
                    }
                },
                {
                    view?.showProgress(false)
                    if (request.tipoErro != TipoErroMobile.CadastroCartaoAlpe.value) {
                        val erroCadastro: String = context?.getString(R.string.erro_cadastro_cartao)!!
                        view?.showSenakBarTop(if (bannerMsg != "") bannerMsg else erroCadastro, false)
                    }
                })
    }

    /**
     * Last step of the credit/VR chain. Every path hides the progress indicator, and a backend
     * refusal shows the backend's own mensagem.
     */
    fun cadastrarCredito(cadastrarCartaoCreditoEV: CadastrarCartaoCreditoEVrRequest) {
        apiClient.cadastrarCartaoCreditoEVr(
                cadastrarCartaoCreditoEV,
                {
                    if (it.sucesso) {
                        view?.cadastroSucesso()
                    } else {
                        view?.showSenakBarTop(it.mensagem!!, false)
                    }
                    view?.showProgress(false)
                },
                {
                    view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, tente novamente mais tarde.", false)
                    view?.showProgress(false)
                })
    }

    /**
     * Ticket cards skip the token and gateway steps and post straight to the backend, so progress
     * is always shown here and hidden by both callbacks.
     */
    override fun cadastrarTicket(cadastrarCartaoTicket: CadastrarCartaoTicket) {
        view?.showProgress(true)
        apiClient.cadastrarCartaoTicket(
                cadastrarCartaoTicket,
                {
                    if (it.sucesso) {
                        view?.cadastroSucesso()
                    } else {
                        view?.showSenakBarTop(it.mensagem!!, false)
                    }
                    view?.showProgress(false)
                },
                {
                    view?.showSenakBarTop("Não conseguimos cadastrar seu cartão, tente novamente mais tarde.", false)
                    view?.showProgress(false)
                })
    }

    /**
     * Maps a brand name returned by the BIN lookup onto a setter, ignoring case, so "visa" and
     * "VISA" both pick setVisa. Only these eight names are recognised; any other name, such as an
     * empty string, resets to the default state. The layout is refreshed afterwards.
     */
    private fun setBandeira(bandeira: String = "") {
        val bandeiraAux = bandeira.toLowerCase()

        if (bandeiraAux == BandeirasEnum.MASTER.value.toLowerCase())
            setMaster()
        else if (bandeiraAux == BandeirasEnum.VISA.value.toLowerCase())
            setVisa()
        else if (bandeiraAux == BandeirasEnum.VR.value.toLowerCase())
            setVr()
        else if (bandeiraAux == BandeirasEnum.HIPERCARD.value.toLowerCase())
            setHiper()
        else if (bandeiraAux == BandeirasEnum.SODEXO.value.toLowerCase())
            setSodexo()
        else if (bandeiraAux == BandeirasEnum.AMEXMUNDI.value.toLowerCase())
            setAmex()
        else if (bandeiraAux == BandeirasEnum.DINERSMUNDI.value.toLowerCase())
            setDiners()
        else if (bandeiraAux == BandeirasEnum.ELO.value.toLowerCase())
            setElo()
        else setDefault()



        view?.setLayout()
    }

    /**
     * The checks run top to bottom and the first match wins. Exact comparisons expect the first
     * six digits typed with a space after the fourth (for example "5227 31"), while the startsWith
     * checks fire on any longer input. Input that matches no rule goes to the gateway BIN lookup.
     */
    override fun verificarBandeira(numero: String) {
        // Tratando controle iniciando da digitação
        if (numero == "6362 97"
                || numero == "6363 68"
                || numero == "6363 69"
                || numero == "4389 35"
                || numero == "5041 75"
                || numero == "4514 16"
                || numero == "6362 97"
                || numero == "5066 99"
                || numero.startsWith("4011")) {
            setElo()
            view?.setLayout()

        } else if (numero == "5227 31") {
            setFlash()
            view?.setLayout()
        } else if (numero.startsWith("301") || numero.startsWith("305") || numero.startsWith("36")) {
            setDiners()
            view?.setLayout()
        } else if (numero.startsWith("34") || numero.startsWith("37")) {
            setAmex()
            view?.setLayout()
        } else if (numero.startsWith("5067")) {
            // "5067" is tested before the generic "5" rule, so "5067 12" is set up as Alelo rather
            // than Master.
            setAlelo()
            view?.setLayout()
        } else if (numero.startsWith("5")) {
            setMaster()
            view?.setLayout()
        } else if (numero.startsWith("4") && !numero.startsWith("4576")) {
            // Numbers starting with "4576" skip Visa and match none of the later rules, so they
            // reach the BIN lookup.
            setVisa()
            view?.setLayout()
        } else if (numero == "6060 71"
                || numero == "6033 89") {
            setSodexo()
            view?.setLayout()
        } else if (numero == "6033 42"
                || numero == "6026 51") {
            setTicket()
            // Ticket is the only brand that shows the birth date field, which only setDefault
            // hides again.
            view?.showDataNascimento()
            view?.setLayout()

        } else if (numero.startsWith("38") || numero.startsWith("60")) {
            // The exact Sodexo and Ticket codes are checked before this rule, so "6060 71" becomes
            // Sodexo while any other input starting with "60" becomes Hipercard.
            setHiper()
            view?.setLayout()
        } else if (numero == "6370 36" || numero == "6274 16") {
            setVr()
            view?.setLayout()
        } else {
            // Consulta a bandeira pelo BIN na Mundipagg
            val numeroAux = numero.replace(" ", "")
            // Spaces are stripped before the number is appended to the BIN URL, so "6500 12"
            // requests the BIN base followed by 650012.
            val urlMp = BASE_URL_MUNDI_PAGG_BIN + numeroAux
            urlMp.httpGet()
                    .header("Content-Type" to CONTENT_TYPE,
                            "Accept" to CONTENT_TYPE,
                            "Authorization" to AUTHORIZATHION_MUNDI_PAGGI,
                            "user-agente" to (context?.getString(R.string.nome_app_carrinho) ?: "Voceqpad"))
                    .responseObject(VerificarBandeiraMundiPaggResponse.Deserializer()) { url, response, result ->
                        if (response.statusCode == 200) {
                            // The brand text from the response is passed to setBandeira, which
                            // chooses the setter by name.
                            if (result.get() != null) {
                                setBandeira(result.get().brand)
                                view?.setLayout()
                            } else {
                                setDefault()
                                view?.setLayout()
                            }
                            // Se der algum erro, zeramos a tipoBandeira
                        } else {
                            // A non-200 reply resets to the default brand state, clearing any
                            // brand picked earlier.
                            setDefault()
                            view?.setLayout()
                        }
                    }
        }
    }

    /**
     * Resets every brand field to its neutral value. It is also the only setter that hides the
     * birth date field, so a card that falls back to default stops asking for it.
     */
    override fun setDefault() {
        fundoCartao = "#E2E2E2"
        textoCartao = "#545454"
        tipoBandeira = 0
        bandeira = ""
        imgBandeira = R.drawable.card_default
        view?.hideDataNascimento()
    }

    /**
     * Each brand setter overwrites all five state fields, so the most recent call fully decides
     * what the getters return. Credit brands share TipoPagamentoEnum.CREDITO as their type code,
     * while Ticket, VR, Sodexo and Alelo carry their own codes.
     */
    override fun setMaster() {
        fundoCartao = "#E2E2E2"
        textoCartao = "#545454"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        bandeira = BandeirasEnum.MASTER.value
        imgBandeira = R.drawable.card_master
    }

    override fun setVisa() {
        fundoCartao = "#10357F"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        bandeira = BandeirasEnum.VISA.value
        imgBandeira = R.drawable.card_visa
    }

    override fun setTicket() {
        fundoCartao = "#FFFFFF"
        textoCartao = "#545454"
        tipoBandeira = TipoPagamentoEnum.TICKET.value
        bandeira = BandeirasEnum.TICKET.value
        imgBandeira = R.drawable.card_ticket

    }

    override fun setVr() {
        fundoCartao = "#949494"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.VR.value
        bandeira = BandeirasEnum.VR.value
        imgBandeira = R.drawable.card_vr
    }

    override fun setHiper() {
        fundoCartao = "#B82126"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        bandeira = BandeirasEnum.HIPERCARD.value
        imgBandeira = R.drawable.card_hiper
    }

    override fun setSodexo() {
        fundoCartao = "#F9F9F9"
        textoCartao = "#545454"
        tipoBandeira = TipoPagamentoEnum.SODEXO.value
        bandeira = BandeirasEnum.SODEXO.value
        imgBandeira = R.drawable.card_sodexo

    }

    override fun setAlelo() {
        fundoCartao = "#C7D540"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.ALELO.value
        bandeira = BandeirasEnum.ALELO.value
        imgBandeira = R.drawable.card_alelo
    }

    override fun setAmex() {
        fundoCartao = "#5F9F84"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        bandeira = BandeirasEnum.AMEXMUNDI.value
        imgBandeira = R.drawable.card_amex
    }

    override fun setBen() {
        fundoCartao = "#F90E40"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        // Unlike the other setters, the brand name here is a string literal rather than a
        // BandeirasEnum value.
        bandeira = "Ben"
        imgBandeira = R.drawable.card_ben

    }

    override fun setDiners() {
        fundoCartao = "#003B87"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        bandeira = BandeirasEnum.DINERSMUNDI.value
        imgBandeira = R.drawable.card_diners
    }

    override fun setElo() {
        fundoCartao = "#231F20"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        bandeira = BandeirasEnum.ELO.value
        imgBandeira = R.drawable.card_elo
    }

    override fun setFlash() {
        fundoCartao = "#fe2b8f"
        textoCartao = "#FFFFFF"
        tipoBandeira = TipoPagamentoEnum.CREDITO.value
        bandeira = BandeirasEnum.FLASH.value
        imgBandeira = R.drawable.card_flash
    }

    /**
     * These getters return the state left by the most recent set* call; before any call they
     * return the default grey colours, 0, an empty name and the default card image.
     */
    override fun getFundoCartao(): String {
        return fundoCartao
    }

    override fun getTextoCartao(): String {
        return textoCartao
    }

    override fun getTipoBandeira(): Int {
        return tipoBandeira
    }

    override fun getBandeira(): String {
        return bandeira
    }

    override fun getImgCartao(): Int {
        return imgBandeira
    }
}
