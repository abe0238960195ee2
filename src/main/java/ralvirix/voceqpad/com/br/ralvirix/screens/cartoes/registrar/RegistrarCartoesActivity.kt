/*
 * Runs a card registration screen: the user types or scans a card number, the presenter looks up
 * its brand, and the form then reveals the expiry or birth date, CVV, name and CPF fields one step
 * at a time. Text watchers chain these steps. Six digits trigger one brand lookup, showBandeira
 * stores the brand in bandeira_atual, and a complete number collapses the number field into a
 * last-digits field. bandeira_atual is read by the CVV limit, the digit count, the field
 * visibility and the submit dispatch, and it is emptied whenever the number drops below six
 * digits. On submit, Ticket cards go through carastrarTicket and all other brands through
 * cadastrarCartao, and each validates its fields before handing a request to the presenter.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrar

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import io.card.payment.CardIOActivity
import io.card.payment.CreditCard

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import kotlinx.android.synthetic.main.activity_registrar.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.BandeiraEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrMundiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoCartaoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.MaskEditUtil
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * View side of RegistrarCartoesContract: the presenter calls back into showProgress, showBandeira,
 * cadastroSucesso and showSenakBarTop.
 */
class RegistrarCartoesActivity : BaseActivity(), RegistrarCartoesContract.UserView {

    private lateinit var uiUtil: UIUtil
    /**
     * Loaded in initViews and used by the startAnimation shakes on the CPF and Ticket fields; it
     * is null until initViews runs.
     */
    private var mShakeAnimation: Animation? = null
    private var textWatcherNascimento: TextWatcher? = null
    private var textWatcherVencimento2: TextWatcher? = null
    private var via_carrinho: Boolean = false
    /**
     * Request code sent with the scanner intent and matched again in onActivityResult.
     */
    private val MY_SCAN_REQUEST_CODE = 350
    /**
     * Brand name as reported by showBandeira. Empty means no brand is known, which blocks
     * submission and keeps the number from being treated as complete.
     */
    private var bandeira_atual: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registrar)
        uiUtil = UIUtil(this)
        initViews()
    }

    /**
     * Built lazily on first access, which comes from a watcher or click after onCreate. The
     * activity is passed both as context and as the view.
     */
    private val presenter: RegistrarCartoesContract.UserActionsListener<RegistrarCartoesContract.UserView> by lazy {
        val context = this
        val apiClient = ApiClient()
        apiClient.init(context)
        RegistrarCartoesPresenter(context, this, apiClient)
    }

    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_registrar_cartao))
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake)

        findViewById<EditText>(R.id.edittext_numero).setOnClickListener {
            findViewById<EditText>(R.id.edittext_numero).isCursorVisible = true
        }
        // The cursor stays hidden until the user taps the number field.
        findViewById<EditText>(R.id.edittext_numero).isCursorVisible = false


        findViewById<EditText>(R.id.edittext_numero).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Writes the shared numero field with the mask spaces removed, so length counts
                // digits only.
                numero = edittext_numero.text.toString().replace(" ", "")
                // jaConsultouCartao limits lookups to one each time the number reaches six digits.
                // "411111" queries once, and a seventh digit does not query again.
                if(numero.length>=6 && !jaConsultouCartao){
                    presenter.consultarBandeira(numero)
                    jaConsultouCartao = true
                }
                // Going back below six digits clears the brand and the lock, so typing the digits
                // again starts a new lookup.
                if(numero.length<6){
                    jaConsultouCartao = false
                    bandeira_atual =""
                    imageview_bandeira_atual.setImageDrawable(ContextCompat.getDrawable(this@RegistrarCartoesActivity, R.drawable.icn_cartao))
                }


                // The digit count that counts as complete depends on the brand (totalDigitosBandeira).
                // The CVV limit is reset to 3 on every keystroke and raised to 4 only for American
                // Express.
                val total = totalDigitosBandeira()
                val cvvInput = edittext_cvv
                val maxLengthCvv =3
                // limitLength replaces the whole filter array, so this resets the CVV field to a
                // 3-character limit on every number keystroke.
                cvvInput.limitLength(maxLengthCvv)

                if(getBandeira() == BandeiraEnum.AmericanExpress.value){
                    val maxLengthCvvAmex =4
                    edittext_cvv.limitLength(maxLengthCvvAmex)

                }

                // Completion also needs a known brand. If the lookup answers after the number is
                // already complete, showBandeira runs the same check.
                if (!numero.isNullOrEmpty() && numero.length >= total && !bandeira_atual.isNullOrEmpty()) {
                    verificarPreenchimentodoNumero()

                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        edittext_vencimento.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // The expiry mask "##/##" has five characters, so a length of 5 means month and year
            // are both entered.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (s.length >= 5) {
                    edittext_cvv.requestFocus()


                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        edittext_nascimento.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The "##/##/####" birth date is complete at ten characters, and focus then moves
                // to the CVV.
                val length = edittext_nascimento.text.toString().length
                    if (length >= 10) {
                        edittext_cvv.requestFocus()
                    }

            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        edittext_cvv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Three CVV characters reveal the name and CPF fields. For American Express,
                // showCampoNome holds focus until the fourth digit.
                if (s.length >= 3) {
                    showCampoNome()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        edittext_nome.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Re-checks on every name keystroke whether the register button may be enabled.
                validarCampos()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })


        // Any focus change on the last-digits field, gained or lost, since hasFocus is ignored,
        // returns to full number entry. The typed number is kept.
        edittext_ultimos_numeros.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            hideDetalhesCartao()
        }



        // These masks produce the five- and ten-character texts that the expiry and birth date
        // length checks above depend on.
        textWatcherVencimento2 = MaskEditUtil.mask(edittext_vencimento, "##/##")
        edittext_vencimento.addTextChangedListener(textWatcherVencimento2)
        textWatcherNascimento = MaskEditUtil.mask(edittext_nascimento, "##/##/####")
        edittext_nascimento.addTextChangedListener(textWatcherNascimento)

        edittext_numero.addTextChangedListener(MaskEditUtil.mask(edittext_numero, "#### #### #### ####"))
        edittext_cpf.addTextChangedListener(MaskEditUtil.mask(edittext_cpf, "###.###.###-##"))

        // The button stays disabled and half transparent until validarCampos finds both number and
        // name filled.
        button_cadastrar.isEnabled = false
        button_cadastrar.alpha = 0.5f



        button_cadastrar.setOnClickListener {

            // Dispatches by brand name. Ticket uses its own request, VR and Alelo are registered
            // as voucher (isVr = true), and every other known brand as credit.
            if(bandeira_atual.isNullOrEmpty()){
                Toast.makeText(this@RegistrarCartoesActivity, "Bandeira não autorizada", Toast.LENGTH_SHORT).show()
            }else{
                if(bandeira_atual==BANDEIRA_TICKET){
                    carastrarTicket()
                }else{
                    if(bandeira_atual== BANDEIRA_VR){
                        cadastrarCartao(true)
                    }else{
                        if (bandeira_atual== BANDEIRA_ALELO){
                            cadastrarCartao(true)
                        }else{
                            cadastrarCartao()
                        }
                    }
                }


            }
        }

        textview_ler_cartao.setOnClickListener {
            callCameraScanCard()
        }

    }

    /**
     * Replaces all existing filters of the field with a single length filter.
     */
    fun EditText.limitLength(maxLength: Int) {
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    private fun verificarPreenchimentodoNumero() {
        if(!bandeira_atual.isNullOrEmpty()){
            // Keeps every digit from the thirteenth on: "4111111111111111" gives "1111", and a
            // 15-digit American Express number gives its last three.
            val ultimo = numero.substring(12)
            showDetalhesCartao(ultimo)
        }else{
            Toast.makeText(this, "Bandeira não autorizada", Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Starts or ends the loading animation on animation_view.
     */
    override fun showProgress(show: Boolean) {
        if (show)
            initLoadingExplosao(animation_view)
        else
            addFinishLoading(animation_view)

    }

    /**
     * Checks only that the fields are non-empty. Expiry, CVV and CPF are checked at submit time.
     */
    private fun validarCampos() {
        val numeroCartao = edittext_numero.text.toString().replace(" ", "")
        val nome = edittext_nome.text.toString()
        if (!numeroCartao.isNullOrEmpty() && !nome.isNullOrEmpty()) {
            button_cadastrar.isEnabled = true
            button_cadastrar.alpha = 1f
        } else {
            button_cadastrar.isEnabled = false
            button_cadastrar.alpha = 0.5f

        }
    }

    /**
     * Every check runs before the decision, so all invalid fields are marked and shaken together
     * instead of stopping at the first.
     */
    private fun cadastrarCartao(isVr: Boolean = false){
        var cadastrar = true
        var dataIpunt = edittext_vencimento.text.toString()
        if(!verificarData(dataIpunt)){
            edittext_vencimento.error ="Data Inválida"
            animinShake(edittext_vencimento)
            cadastrar  = false
        }
        var nome = edittext_nome.text.toString()
        if(nome.isNullOrEmpty()){
            edittext_nome.error ="Deve preencher nome"
            animinShake(edittext_nome)
            cadastrar  = false
        }

        var cvv = edittext_cvv.text.toString()
        if(cvv.isNullOrEmpty()){
            edittext_cvv.error ="Deve preencher cvv"
            animinShake(edittext_cvv)
            cadastrar  = false
        }

        // The CPF is unmasked through uiUtil before the empty check.
        var cpf= uiUtil.unmaskString(edittext_cpf.text.toString())
        if(cpf.isNullOrEmpty()){
            edittext_cpf.error ="Deve preencher cpf"
            edittext_cpf.startAnimation(mShakeAnimation)
            cadastrar  = false
        }
        var numero = edittext_numero.text.toString().replace(" ","")





        if(cadastrar){


            var bandeira = getBandeira()
            var typeId = if(isVr){ TipoCartaoEnum.Voucher.value}else{ TipoCartaoEnum.Credito.value}

            // Safe to parse because verificarData already required two numeric parts: "07/27"
            // gives month 7 and year 27.
            val data = dataIpunt.split("/")
            // Payment-method request: number, brand code from getBandeira, card type and CPF, with
            // the remaining fields passed as empty strings and zeros.
            val cartaoMetodoPagamento= CadastrarCartaoCreditoEVrRequest(numero,"", "",0,0, bandeira, typeId, cpf)
            // Second request with the full card data: name, CPF, expiry month and year, CVV and
            // the brand name string.
            val cartaoMundiPagg = CadastrarCartaoCreditoEVrMundiRequest(numero, nome,cpf, data[0].toInt(),data[1].toInt(),cvv, bandeira_atual)

            AutenticacaoHelper.obterIdUsuarioMundiPagg(this)

            // Both requests go to the presenter, which continues the registration from here.
            presenter.obterAccessToken(
                cartaoMundiPagg,
                cartaoMetodoPagamento,
                true
            )


        }

    }

    /**
     * Maps the stored brand name to its BandeiraEnum value. Ticket, empty and unknown names give
     * 0, so totalDigitosBandeira treats them as 16 digits.
     */
    private fun getBandeira():Int{
        when(bandeira_atual){
                BANDEIRA_AMEX->{
                return BandeiraEnum.AmericanExpress.value
            }
                BANDEIRA_DINNER->{
                return BandeiraEnum.DinersClub.value
            }
                BANDEIRA_ELO ->{
                return BandeiraEnum.Elo.value
            }
                BANDEIRA_MASTER->{
                return BandeiraEnum.MasterCard.value
            }
                BANDEIRA_VISA ->{
                return BandeiraEnum.Visa.value
            }
                BANDEIRA_VR ->{
                return BandeiraEnum.Vr.value
            }

                BANDEIRA_ALELO ->{
                return BandeiraEnum.Alelo.value
            }

            else -> return 0
        }
    }

    /**
     * Shakes the view for 700 ms. The credit path uses this, while the Ticket path uses
     * mShakeAnimation.
     */
    fun animinShake(view: View){
        YoYo.with(Techniques.Shake)
            .duration(700)
            .playOn(view)
    }

    //ticket
    private fun carastrarTicket() {
        // Only the birth date check can set continuar to true, so a missing date blocks submission
        // whatever the name holds.
        var continuar = false

        var nascido = edittext_nascimento.text.toString()


        // Requires only at least three slash-separated parts. A masked "01/02/2000" passes.
        if (!nascido.isNullOrEmpty() && nascido.split("/").size >= 3) {
            continuar = true
        } else {
            edittext_vencimento.error = "Data Inválida"
            edittext_vencimento.startAnimation(mShakeAnimation)
        }


        val nome = edittext_nome.text.toString()
        if (nome.isNullOrEmpty()) {
            edittext_nome.error = "Deve preencher nome"
            edittext_nome.startAnimation(mShakeAnimation)
            continuar = false
        }


        var numero = edittext_numero.text.toString().replace(" ", "")
        if (continuar) {
            // Strips the slashes, so "01/02/2000" becomes "01022000" before it is passed to
            // CadastrarCartaoTicket.
            var dataVencimento = nascido.replace("/", "")
            val cartao = CadastrarCartaoTicket(dataVencimento, numero, nome)
            presenter.cadastrarTicket(cartao)
        }



    }

    /**
     * Compara a data inserida pelo usuario com a data atual
     * @param validade data de val cartao
     * @return se o cartao esta válido
     */
    private  fun verificarData(validade: String): Boolean {
        // Formats today as yyyy-MM-dd and splits it into year, month and day strings.
        val mDate = System.currentTimeMillis()
        val date = Date(mDate)
        val dateString = SimpleDateFormat("yyyy-MM-dd").format(date)
        val dataAtualLista = dateString.split("-")
        val dataVencimento = validade.split("/")

        // Anything without exactly one "/", or with a part that is not a number, is rejected
        // before the parts are parsed.
        if (dataVencimento.size != 2 || dataVencimento.any { it.toIntOrNull() == null }) {
            return false
        }

        // Compares the two-digit expiry year with the last two digits of the current year.
        // "2025".substring(2) gives 25.
        var avaliaAno = dataVencimento[1].toInt() >= dataAtualLista[0].substring(2).toInt()

        // Within the current year, an earlier month counts as expired. In June 2025, "05/25" fails
        // and "06/25" passes.
        if(dataVencimento[1].toInt() == dataAtualLista[0].substring(2).toInt() && dataVencimento[0].toInt() < dataAtualLista[1].toInt()){
            avaliaAno = false
        }

        var avaliaMes = false
        if (dataVencimento[0].toInt() <= 12) {
            avaliaMes = true
        }


        return (avaliaAno && avaliaMes)
    }




    private fun showCampoNome() {
        // Stays true while an American Express CVV has not yet reached four digits. The name field
        // is shown, but focus stays on the CVV.
        val todosOsDigitos = getBandeira() == BandeiraEnum.AmericanExpress.value && edittext_cvv.text.length!=4

        // The first branch serves credit cards through the expiry field, and the else branch
        // serves Ticket, whose expiry field is hidden and whose birth date is used instead.
        if (!edittext_vencimento.text.toString().isBlank() && !edittext_cvv.text.toString().isBlank()) {
            edittext_nome.visibility = View.VISIBLE
            if(!todosOsDigitos)
                edittext_nome.requestFocus()
        }else
            if (!edittext_nascimento.text.toString().isBlank() && !edittext_cvv.text.toString().isBlank()) {
                edittext_nome.visibility = View.VISIBLE

                if(!todosOsDigitos)
                    edittext_nome.requestFocus()
            }

        // The CPF field is shown whenever this runs, whichever branch was taken.
        edittext_cpf.visibility = View.VISIBLE

    }

    /**
     * Brand names as received in showBandeira. All brand checks compare the strings for equality.
     */
    companion object {
        val BANDEIRA_MASTER = "MasterCard"
        val BANDEIRA_VISA = "Visa"
        val BANDEIRA_DINNER = "DinersClub"
        val BANDEIRA_AMEX = "AmericanExpress"
        val BANDEIRA_ELO = "Elo"
        val BANDEIRA_ALELO = "Alelo"
        val BANDEIRA_TICKET = "Ticket Restaurante"
        val BANDEIRA_VR = "Vr"
    }

    /**
     * Swaps the number input for a last-digits display. Ticket gets the birth date layout instead
     * of the expiry field.
     */
    private fun showDetalhesCartao(ultimosNumeros: String) {
        edittext_vencimento.visibility = View.VISIBLE
        if(bandeira_atual == BANDEIRA_TICKET){
            edittext_vencimento.visibility = View.GONE
            layout_nascimento.visibility = View.VISIBLE

        }
        edittext_numero.visibility = View.GONE
        textview_ler_cartao.visibility = View.GONE
        edittext_ultimos_numeros.setText(ultimosNumeros)
        edittext_ultimos_numeros.visibility = View.VISIBLE
        edittext_cvv.visibility = View.VISIBLE
        edittext_vencimento.requestFocus()

    }

    /**
     * Reverses showDetalhesCartao and hides every detail field, including name and CPF. Text
     * already entered in them is kept, except the last-digits field.
     */
    private fun hideDetalhesCartao() {
        edittext_numero.visibility = View.VISIBLE
        textview_ler_cartao.visibility = View.VISIBLE
        edittext_ultimos_numeros.setText("")
        edittext_ultimos_numeros.visibility = View.GONE
        edittext_vencimento.visibility = View.GONE
        edittext_cvv.visibility = View.GONE
        edittext_nome.visibility = View.GONE
        edittext_cpf.visibility = View.GONE
        layout_nascimento.visibility = View.GONE
        edittext_numero.requestFocus()

    }

    /**
     * Shared by the number watcher and showBandeira: the lookup lock and the unmasked number.
     */
    private var jaConsultouCartao = false
    private var numero=""
    /**
     * Presenter callback with the lookup result. An empty url falls back to the generic card icon.
     */
    override fun showBandeira(bandeira: String, url: String) {
        bandeira_atual = bandeira
        if(!url.isNullOrEmpty()){
            val uiUt = UIUtil(this)
            uiUt.showImageFromPath(imageview_bandeira_atual, url)
        }else{
            imageview_bandeira_atual.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icn_cartao))
        }

        changeAlpha(bandeira)

        // Uses the brand just stored, so a number completed before the answer arrived is collapsed
        // here.
        if(numero.length>=totalDigitosBandeira()){
            verificarPreenchimentodoNumero()
        }
    }

    /**
     * Digits in a complete card number: 16 by default, 15 for American Express, 14 for Diners Club.
     */
    private fun totalDigitosBandeira() = when (getBandeira()) {
        BandeiraEnum.AmericanExpress.value -> 15
        BandeiraEnum.DinersClub.value -> 14
        else -> 16
    }

    /**
     * Dims all eight logos to 0.3 and then raises the matching one to full opacity. An unknown
     * name leaves them all dimmed.
     */
    private fun changeAlpha(bandeira: String) {
        imageview_visa.setAlpha(0.3f)
        imageview_master.setAlpha(0.3f)
        imageview_dinner.setAlpha(0.3f)
        imageview_elo.setAlpha(0.3f)
        imageview_amex.setAlpha(0.3f)
        imageview_alelo.setAlpha(0.3f)
        imageview_vr.setAlpha(0.3f)
        imageview_ticket.setAlpha(0.3f)

        when (bandeira) {
                BANDEIRA_MASTER -> {
                    imageview_master.setAlpha(1f)
                }
                BANDEIRA_VISA -> {
                    imageview_visa.setAlpha(1f)

                }
                BANDEIRA_DINNER -> {
                    imageview_dinner.setAlpha(1f)
                }
                BANDEIRA_AMEX -> {
                    imageview_amex.setAlpha(1f)
                }
                BANDEIRA_ELO -> {
                    imageview_elo.setAlpha(1f)
                }
                BANDEIRA_ALELO -> {
                    imageview_alelo.setAlpha(1f)
                }
                BANDEIRA_TICKET -> {
                    imageview_ticket.setAlpha(1f)
                }
                BANDEIRA_VR -> {
                    imageview_vr.setAlpha(1f)
                }
            }



    }

    override fun cadastroSucesso() {
        // -1 is Activity.RESULT_OK, which tells the caller that registration succeeded.
        setResult(-1)
        finish()
    }


    override fun onBackPressed() {
        // 0 is Activity.RESULT_CANCELED, returned along with the launching intent.
        setResult(0, intent)
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            // The toolbar Up arrow behaves like Back, so it also returns the cancelled result.
            onBackPressed()

        return super.onOptionsItemSelected(item)
    }

    private fun callCameraScanCard() {

        // Opens the card.io scanner with its logo and the confirmation screen hidden.
        val scanIntent = Intent(this, CardIOActivity::class.java)

        scanIntent.putExtra("io.card.payment.useCardIOLogo", false)
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false)
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", false)
        scanIntent.putExtra("io.card.payment.hideLogo", true)

        // hides the manual entry button
        scanIntent.putExtra("io.card.payment.suppressManual", true)
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true)

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only results that carry a scanResult extra. Other results are ignored.
        if (requestCode == MY_SCAN_REQUEST_CODE && data != null && data.hasExtra("io.card.payment.scanResult")) {
            val scanResult = data.getParcelableExtra<CreditCard>("io.card.payment.scanResult")


            // Setting the text runs the number watchers, so a scanned number goes through masking
            // and brand lookup just like typed input.
            edittext_numero.setText(scanResult?.cardNumber)
            // only the last digits of the card number are logged
            var resultDisplayStr = "Payment Number: ${scanResult?.cardNumber?.takeLast(4)}\n"
            // The scanned expiry is only written to the log and is not copied into the expiry
            // field.
            if (scanResult != null && scanResult.isExpiryValid) {
                resultDisplayStr += "Expiration Date: ${scanResult.expiryMonth}/${scanResult.expiryYear}\n"
            }

            Log.i("LOG", "nuMBER: $resultDisplayStr")


        }
    }

    /**
     * Success uses the success color with a check icon, and anything else uses the error color and
     * icon.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(main_cartoes_registrar, msg, R.color.sucesso, R.drawable.icn_check_white)
            return
        }
        showSneakBarTop(main_cartoes_registrar, msg, R.color.erro, R.drawable.iconex)
    }


    /**
     * Builds a socket factory for the protocol named in the first list element. An empty list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    private fun createSocketFactory(mArrayList: List<String>): SSLSocketFactory {
        val sslContext = SSLContext.getInstance(mArrayList.get(0))
        // null trust managers fall back to the platform's default certificate validation
        sslContext.init(null, null, SecureRandom())
        return sslContext.socketFactory
    }

}
