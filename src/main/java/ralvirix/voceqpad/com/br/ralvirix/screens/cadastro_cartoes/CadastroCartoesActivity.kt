/*
 * Runs a five-step card registration form that takes the card number, holder name, expiry (or
 * birth date for the ticket type), CVV and CPF one field at a time, and mirrors each entry onto a
 * card preview that flips between steps. The integer position picks the visible field through
 * setEditText. The next and previous buttons, the keyboard Next actions and the auto-advance in
 * the number watcher all move it. Brand detection, card styling and date checks come from the
 * presenter, and when a complete number still has presenter type 0, a picker dialog sets the brand
 * and then calls setLayout and numberNext again. On submit, number, name, date and CVV are read
 * from the preview texts and the CPF from its field, and ticket or credit/voucher requests go to
 * the presenter.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import kotlinx.android.synthetic.main.activity_cadastro_cartoes.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.BandeirasEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.BandeiraEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrMundiRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoCartaoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.adapter.BandeirasDisponiveisAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.adapter.ListaBandeirasAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.MaskEditUtil
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * Serves as the presenter's view and as the picker list's click listener, so the presenter calls
 * back into setLayout, showBandeiras, showDataNascimento, cadastroSucesso and the other overrides
 * here.
 */
class CadastroCartoesActivity : BaseActivity(), CadastroCartoesContract.UserView,
    ListaBandeirasAdapter.OnBandeiraItemClick {


    /**
     * Current wizard step: 0 number, 1 name, 2 date, 3 CVV, 4 CPF; setEditText and the button
     * handlers only handle values 0 to 4.
     */
    private var position = 0
    /**
     * Brand string copied from the presenter each time numberNext runs; the register button
     * branches on it, so it reflects the brand known at the last number check.
     */
    private var bandeira_atual = ""
    /**
     * Masked length the number must reach: 17 for AMEXMUNDI, 16 for DINERSMUNDI, otherwise 19,
     * which matches the digits plus spaces of each mask.
     */
    private var maxLenght = 0
    private lateinit var uiUtil: UIUtil


    var btOk: Button? = null
    /**
     * Keeps numberNext from opening a second picker while one is showing; only the OK button
     * resets it.
     */
    private var dialogIsOpen = false
    /**
     * Index clicked in the picker; it persists across dialog openings and setBandeira maps it to a
     * presenter setter.
     */
    private var positionBandeiraSelecionada: Int? = null
    private var dialog: Dialog? = null
    /**
     * Picker images, whose order must match the index cases in setBandeira (0 Sodexo through 11
     * Flash).
     */
    private val bandeiras = arrayOf(
        R.drawable.card_sodexo,
        R.drawable.card_alelo,
        R.drawable.card_ticket,
        R.drawable.card_vr,
        R.drawable.card_visa,
        R.drawable.card_master,
        R.drawable.card_elo,
        R.drawable.card_amex,
        R.drawable.card_diners,
        R.drawable.card_hiper,
        R.drawable.card_ben,
        R.drawable.card_flash_colorido
    )

    /**
     * Built on first access with an ApiClient initialized against this activity.
     */
    private val presenter : CadastroCartoesContract.UserActionsListener<CadastroCartoesContract.UserView> by lazy {
        CadastroCartoesPresenter(this, this, ApiClient().apply { this.init(this@CadastroCartoesActivity)})
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cadastro_cartoes)

        // Binds toolbar and disabled register button, then step buttons and field watchers, before
        // asking the presenter for the accepted brands.
        initViews()
        initActions()
        initTextListeners()

        presenter.obterBandeirasDisponiveis()

    }

    private fun initActions() {

        // Botão anterior
        bt_previous.setOnClickListener {
            // Stepping back always disables registration, and the previous button stays off until
            // the target step turns it on again.
            enableComprar(false)
            bt_next.isEnabled = true
            bt_previous.isEnabled = false
            position--
            setEditText(position)
            setError("")
            setLineColorDefautl()

            // Returning to steps 2 or 3 flips the preview again; the previous button comes back
            // only after 800 ms, so a quick second tap cannot start another flip.
            when (position) {
                1 -> {
                    text_nome.requestFocus()
                    bt_previous.isEnabled = true
                }
                2 -> {
                    flip.flipTheView()
                    text_data.requestFocus()
                    Handler().postDelayed({ bt_previous.isEnabled = true }, 800)
                }
                3 -> {
                    flip.flipTheView()
                    text_cvv.requestFocus()
                    Handler().postDelayed({ bt_previous.isEnabled = true }, 800)
                }
                else -> {
                    text_number.requestFocus()
                    bt_previous.isEnabled = true
                }
            }
        }


        // Botão próximo
        bt_next.setOnClickListener {
            // Next stays disabled while the step method runs; each of them turns it back on,
            // cvvNext on success only through its 800 ms delayed post.
            bt_previous.isEnabled = true
            bt_next.isEnabled = false

            when (position) {
                1 -> nomeNext()
                2 -> dataNext()
                3 -> cvvNext()
                else -> numberNext()
            }

        }


        // Botão cadastrar
        button_cadastrar.setOnClickListener {

            // The CPF is checked again at submit; ticket gets the ticket request, VR and ALELO are
            // sent as voucher, all other brands as credit.
            if (myValidateCPF(text_cpf.text.toString())) {
                if (bandeira_atual == BandeirasEnum.TICKET.value) {
                    carastrarTicket()
                } else if (bandeira_atual == BandeirasEnum.VR.value) {
                    cadastrarCartao(true)
                } else if (bandeira_atual == BandeirasEnum.ALELO.value) {
                    cadastrarCartao(true)
                } else {
                    cadastrarCartao()
                }
            } else {
                setLineColor(text_cpf, true)
                setError("CPF inválido")
                animinShake(text_cpf)
            }

        }


    }

    private fun initTextListeners() {

        // Número Cartão
        text_number.addTextChangedListener(object : TextWatcher {
            // isUpdating marks the next onTextChanged as a deletion or this watcher's own setText
            // echo, which is skipped; old stores the unmasked text from that skipped call.
            var isUpdating: Boolean = false
            var old = ""

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                // Runs on the length before the edit: at exactly 7 the presenter checks the brand,
                // under 7 brand and styling reset to default, above 7 the check repeats only while
                // the presenter type is not above 0.
                if (s.length == 7) {
                    presenter.verificarBandeira(s.toString())
                } else if (s.length < 7) {
                    setLineColor(text_number)
                    setError("")
                    onSetDefault()
                } else {
                    if (presenter.getTipoBandeira() > 0) {
                        setLineColor(text_number)
                        setError("")
                    } else {
                        presenter.verificarBandeira(s.toString())
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Deletions (count 0) and the callback caused by the setText below return early,
                // which keeps that setText from recursing and leaves deleted separators untouched.
                val str = MaskEditUtil.unmask(s.toString())
                if (count == 0) {
                    isUpdating = true
                }
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }
                // The mask follows the current brand; AMEXMUNDI groups 15 digits as 4-6-5,
                // DINERSMUNDI 14 digits as 4-6-4.
                val mask =
                    if (presenter.getBandeira() == BandeirasEnum.AMEXMUNDI.value) "#### ###### #####" else if (presenter.getBandeira() == BandeirasEnum.DINERSMUNDI.value) "#### ###### ####" else "#### #### #### ####"
                var mascara = ""
                var i = 0
                // Separators are inserted only when str grew against old; when it did not,
                // separator slots take digits too. Digits fill slots until the index exception
                // ends the loop, e.g. old "1234", str "12345" gives "1234 5".
                for (m: Char in mask.toCharArray()) {
                    if (m != '#' && str.length > old.length) {
                        mascara += m
                        continue
                    }
                    try {
                        mascara += str.get(i)
                    } catch (e: Exception) {
                        break
                    }
                    i++
                }
                // Flag set before setText so its own onTextChanged callback returns early; the
                // cursor then goes to the end.
                isUpdating = true
                text_number.setText(mascara)
                text_number.setSelection(mascara.length)

            }

            override fun afterTextChanged(s: Editable) {
                // The preview number changes only once the text is past 6 chars and holds a space,
                // i.e. after the first group.
                if (s.toString().length > 6 && s.toString().contains(" ")) {
                    setNumeroCartao(s.toString())
                }
                // On step 0 every edit tries to advance; numberNext(true) suppresses the error
                // while the number is still short.
                if (position == 0) {
                    numberNext(true)
                }
            }
        })


        // CPF
        text_cpf.addTextChangedListener(object : TextWatcher {
            var isUpdating: Boolean = false
            var old = ""

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Any CPF edit clears the error state before formatting.
                setLineColor(text_cpf)
                setError("")
                val str = MaskEditUtil.unmask(s.toString())
                if (count == 0) {
                    isUpdating = true
                }
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }
                // Example: old "123456789", str "1234567890" yields "123.456.789-0", then the next
                // # slot throws and ends the loop.
                val mask = "###.###.###-##"
                var mascara = ""
                var i = 0
                for (m: Char in mask.toCharArray()) {
                    if (m != '#' && str.length > old.length) {
                        mascara += m
                        continue
                    }
                    try {
                        mascara += str.get(i)
                    } catch (e: Exception) {
                        break
                    }
                    i++
                }
                isUpdating = true
                text_cpf.setText(mascara)
                text_cpf.setSelection(mascara.length)
            }

            override fun afterTextChanged(s: Editable) {
                // Registration is enabled only while the unmasked CPF has 11 chars and passes
                // myValidateCPF; a complete but invalid CPF is flagged at once.
                if (MaskEditUtil.unmask(s.toString()).length == 11) {
                    if (myValidateCPF(text_cpf.text.toString())) {
                        enableComprar(true)
                    } else {
                        setLineColor(text_cpf, true)
                        setError("CPF inválido")
                        animinShake(text_cpf)
                    }
                } else {
                    enableComprar(false)
                }
            }
        })

        // Nome
        text_nome.filters += InputFilter.AllCaps()
        // The AllCaps filter above is appended with +=, keeping existing filters; each edit clears
        // the error and mirrors the text to the preview, whose text is the submitted holder name.
        text_nome.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                setLineColor(text_nome)
                setError("")
            }

            override fun afterTextChanged(s: Editable) {
                text_card_nome.setText(s.toString())
            }
        })


        // Data
        text_data.addTextChangedListener(object : TextWatcher {
            var isUpdating: Boolean = false
            var old = ""
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                setLineColor(text_data)
                setError("")
                val str = MaskEditUtil.unmask(s.toString())
                if (count == 0) {
                    isUpdating = true
                }
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }
                // Ticket cards take a full birth date as ##/##/####, other types a month/year
                // expiry as ##/##.
                val mask =
                    if (presenter.getTipoBandeira() == TipoPagamentoEnum.TICKET.value) "##/##/####" else "##/##"
                var mascara = ""
                var i = 0
                for (m: Char in mask.toCharArray()) {
                    if (m != '#' && str.length > old.length) {
                        mascara += m
                        continue
                    }
                    try {
                        mascara += str.get(i)
                    } catch (e: Exception) {
                        break
                    }
                    i++
                }
                isUpdating = true
                text_data.setText(mascara)
                text_data.setSelection(mascara.length)
            }

            override fun afterTextChanged(s: Editable) {
                // Keeps the preview date current; cadastrarCartao and carastrarTicket read the
                // date from that preview.
                setDataCartao(s.toString())
            }
        })


        // CVV
        text_cvv.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                setLineColor(text_cvv)
                setError("")
            }

            override fun afterTextChanged(s: Editable) {
                // The preview CVV, not this field, is what cadastrarCartao submits.
                text_card_cvv.setText(s.toString())
            }
        })


        // Botão avançar (teclado)
        text_number.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // Keyboard Next on each field does what the next button does for that step.
                EditorInfo.IME_ACTION_NEXT -> {
                    bt_previous.isEnabled = true
                    bt_next.isEnabled = false
                    numberNext()
                    true
                }
                else -> false
            }
        }

        text_nome.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    bt_previous.isEnabled = true
                    bt_next.isEnabled = false
                    nomeNext()
                    true
                }
                else -> false
            }
        }

        text_data.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    bt_previous.isEnabled = true
                    bt_next.isEnabled = false
                    dataNext()
                    true
                }
                else -> false
            }
        }

        text_cvv.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    bt_previous.isEnabled = true
                    bt_next.isEnabled = false
                    cvvNext()
                    true
                }
                else -> false
            }
        }

        // On the CPF step, Next only hides the keyboard when the CPF is valid; submitting still
        // needs the register button.
        text_cpf.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    if (myValidateCPF(text_cpf.text.toString())) {
                        hideKeyboard(text_cpf)
                    } else {
                        setLineColor(text_cpf, true)
                        setError("CPF inválido")
                        animinShake(text_cpf)
                    }
                    true
                }
                else -> false
            }
        }
    }

    override fun onBackPressed() {
        // Hands RESULT_CANCELED and the launching intent back to the caller.
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts as back, and the call still falls through to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A disabled register button is drawn at half alpha.
     */
    private fun enableComprar(boolean: Boolean) {
        button_cadastrar.isEnabled = boolean
        button_cadastrar.alpha = if (boolean) 1.0f else 0.5f
    }

    private fun nomeNext() {
        // The only name check is non-empty; the presenter type decides whether the next step shows
        // birth-date or expiry labels.
        if (text_nome.text.isNotEmpty()) {
            if (presenter.getTipoBandeira() == TipoPagamentoEnum.TICKET.value) {
                showDataNascimento()
            } else {
                hideDataNascimento()
            }
            setLineColor(text_nome)
            setError("")
            position++
            setEditText(position)
            text_data.requestFocus()
        } else {
            setLineColor(text_nome, true)
            setError("Digite o nome igual ao estampado no cartão")
            animinShake(text_nome)
        }
        bt_next.isEnabled = true
    }

    private fun isLetters(string: String): Boolean {
        return string.matches("^[a-zA-Z]*\$".toRegex())
    }



    /**
     * RESULT_OK tells the caller a card was added before the screen closes.
     */
    override fun cadastroSucesso() {
        logAnalytics_add_cartao()
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun dataNext() {
        // Validity of the date comes from presenter.verificarData; on success the preview flips
        // for the CVV step.
        if (text_data.text.isNotEmpty() && presenter.verificarData(text_data.text.toString())) {
            flip.flipTheView()
            Handler().postDelayed({ bt_next.isEnabled = true }, 800)
            position++
            setError("")
            setLineColor(text_data)
            setEditText(position)
            text_cvv.requestFocus()
        } else {
            setLineColor(text_data, true)
            setError("Data inválida")
            animinShake(text_data)
        }
        bt_next.isEnabled = true
    }

    private fun cvvNext() {
        // At least 3 characters; the length filter from setLayout caps the field at 3 or 4.
        if (text_cvv.text.isNotEmpty() && text_cvv.text.length >= 3) {
            flip.flipTheView()
            Handler().postDelayed({ bt_next.isEnabled = true }, 800)
            setLineColor(text_cvv)
            setError("")
            position++
            setEditText(position)
            text_cpf.requestFocus()
            // When the user comes back to the CPF step with a CPF that already validates,
            // registration is enabled at once.
            if (myValidateCPF(text_cpf.text.toString())) {
                enableComprar(true)
            }
        } else {
            setLineColor(text_cvv, true)
            setError("CVV incompleto")
            animinShake(text_cvv)
            bt_next.isEnabled = true
        }
    }

    private fun numberNext(goNext: Boolean = false) {

        // Captures the brand for submission; e.g. "1234 5678 9012 3456" is 19 chars and meets the
        // default length.
        bandeira_atual = presenter.getBandeira()
        maxLenght = if (bandeira_atual == BandeirasEnum.AMEXMUNDI.value) 17
        else if (bandeira_atual == BandeirasEnum.DINERSMUNDI.value) 16
        else 19


        if (text_number.text.length >= maxLenght) {
            // A presenter type of 0 with a full number opens the brand picker instead of
            // advancing; the dialogIsOpen guard keeps it to one dialog.
            if (presenter.getTipoBandeira() == 0) {
                hideKeyboard(text_number)
                if (!dialogIsOpen) {
                    dialogBandeiras()
                }
            } else {
                position++
                setLineColor(text_number)
                setError("")
                setEditText(position)
                text_nome.requestFocus()
            }

        } else {
            // Auto-advance calls pass goNext true, so a short number shows no error while typing.
            if (!goNext) {
                setLineColor(text_number, true)
                setError("Digite todos os números estampados no cartão")
                animinShake(text_number)
            }
        }
        bt_next.isEnabled = true
    }

    /**
     * Exactly one input is visible per step; at step 4 next hides, since the register button ends
     * the flow.
     */
    private fun setEditText(actual: Int) {
        bt_previous.visibility = if (actual > 0) View.VISIBLE else View.GONE
        bt_next.visibility = if (actual == 4) View.GONE else View.VISIBLE
        text_number.visibility = if (actual == 0) View.VISIBLE else View.GONE
        text_nome.visibility = if (actual == 1) View.VISIBLE else View.GONE
        text_data.visibility = if (actual == 2) View.VISIBLE else View.GONE
        text_cvv.visibility = if (actual == 3) View.VISIBLE else View.GONE
        text_cpf.visibility = if (actual == 4) View.VISIBLE else View.GONE
    }


    /**
     * Image and color strings come from the presenter and are applied to both preview faces.
     */
    override fun setLayout() {
        img_card.setBackgroundResource(presenter.getImgCartao())
        card_view_verso.setCardBackgroundColor(Color.parseColor(presenter.getFundoCartao()))
        card_view_frente.setCardBackgroundColor(Color.parseColor(presenter.getFundoCartao()))
        text_card_number.setTextColor(Color.parseColor(presenter.getTextoCartao()))
        text_card_nome.setTextColor(Color.parseColor(presenter.getTextoCartao()))
        text_card_data.setTextColor(Color.parseColor(presenter.getTextoCartao()))
        text_data_nascimento.setTextColor(Color.parseColor(presenter.getTextoCartao()))

        text_card_number.setHintTextColor(Color.parseColor(presenter.getTextoCartao()))
        text_card_nome.setHintTextColor(Color.parseColor(presenter.getTextoCartao()))
        text_card_data.setHintTextColor(Color.parseColor(presenter.getTextoCartao()))
        text_data_nascimento.setHintTextColor(Color.parseColor(presenter.getTextoCartao()))

        if (presenter.getBandeira() == BandeirasEnum.AMEXMUNDI.value) {
            // CVV length is 4 for AMEXMUNDI and 3 for every other brand.
            text_cvv.limitLength(4)
        } else {
            text_cvv.limitLength(3)
        }

    }

    /**
     * Switches labels to birth date; the actual date mask follows getTipoBandeira in the date
     * watcher.
     */
    override fun showDataNascimento() {
        text_data_nascimento.text = "DATA NASCIMENTO"
        text_card_data.hint = "DD/MM/AAAA"
        text_data.hint = "DATA NASCIMENTO"
    }

    /**
     * Restores month/year labels for non-ticket cards.
     */
    override fun hideDataNascimento() {
        text_data_nascimento.text = ""
        text_card_data.hint = "MM/AA"
        text_data.hint = "MM/AA"
    }

    /**
     * Called when the number drops under 7 chars, so presenter state and preview styling return to
     * default together.
     */
    fun onSetDefault() {
        presenter.setDefault()
        setLayout()
    }

    override fun setBandeiraErro() {
        setLineColor(text_number, true)
        setError("Desculpa, o aplicativo não aceita essa bandeira")
    }

    /**
     * Replaces the whole filter array, so any earlier filter on that field is dropped.
     */
    fun EditText.limitLength(maxLength: Int) {
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Pads the typed text with the rest of the hint so the preview shows a full-length number;
     * size is one more than the hint length.
     */
    private fun setNumeroCartao(s: String) {
        var size = 20
        var hint = "0000 0000 0000 0000"
        if (presenter.getBandeira() == BandeirasEnum.AMEXMUNDI.value) {
            size = 18
            hint = "0000 000000 00000"
        } else if (presenter.getBandeira() == BandeirasEnum.DINERSMUNDI.value) {
            size = 17
            hint = "0000 000000 0000"
        }

        // Example: s "1234 56" plus hint chars 7 to 19 ("00 0000 0000") gives "1234 5600 0000
        // 0000"; a text at full hint length adds nothing.
        if (s.length < size) {
            var number = s
            var cutShow: Int = s.length
            var cutHint: Int = hint.length

            number += hint.subSequence(cutShow, cutHint)
            text_card_number.text = number
        }
    }

    /**
     * Same padding for the date preview, e.g. "12/" becomes "12/AA".
     */
    private fun setDataCartao(s: String) {
        var size = 6
        var hint = "MM/AA"
        // Without a slash only texts up to 4 chars are padded, so they stay within the 5-char
        // hint.
        if (!s.contains("/")) {
            size = 5
        }

        // Ticket dates pad against the 10-char "DD/MM/AAAA", so size is 11.
        if (presenter.getTipoBandeira() == TipoPagamentoEnum.TICKET.value) {
            size = 11
            hint = "DD/MM/AAAA"
        }

        if (s.length < size) {
            var number = s
            var cutShow: Int = s.length
            var cutHint: Int = hint.length

            number += hint.subSequence(cutShow, cutHint)
            text_card_data.text = number
        }
    }

    private fun initViews() {
        setSupportActionBar(toolbar_cadastro)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        uiUtil = UIUtil(this)
        enableComprar(false)
    }

    /**
     * An empty message hides the error text; the shake runs in both cases.
     */
    private fun setError(error: String) {
        if (error.isEmpty()) {
            text_erro.visibility = View.GONE
        } else {
            text_erro.visibility = View.VISIBLE
        }
        text_erro.text = error
        animinShake(text_erro)
    }


    fun animinShake(view: View) {
        YoYo.with(Techniques.Shake).duration(700)
            .playOn(view)
    }

    /**
     * Ticket request passes the preview date without slashes, the number without spaces and the
     * preview name; no CVV or CPF is sent.
     */
    private fun carastrarTicket() {
        val dataValidadeTicket = text_card_data.text.toString()
        val nomePortador = text_card_nome.text.toString()
        val numeroCartao = text_card_number.text.toString().replace(" ", "")

        val dataTicket = dataValidadeTicket.replace("/", "")
        val cadastarCartaoTicket = CadastrarCartaoTicket(dataTicket, numeroCartao, nomePortador)
        presenter.cadastrarTicket(cadastarCartaoTicket)
    }

    private fun cadastrarCartao(isVr: Boolean = false) {
        val dataValidade = text_card_data.text.toString()
        // Anything outside A-Z, a-z, digits and space is removed, e.g. "JOÃO" becomes "JOO".
        val nomePortador =
            text_card_nome.text.toString().replace("[^A-Za-z0-9 ]".toRegex(), "")
        val codigoPortador = text_card_cvv.text.toString()
        val numeroCartao = text_card_number.text.toString().replace(" ", "")
        val cpfPortador: String = uiUtil.unmaskString(text_cpf.text.toString())

        val bandeiraEnumInt = getBandeira()

        // Card type is credit by default and voucher for VR/ALELO calls.
        var tipoCartao = TipoCartaoEnum.Credito.value
        if (isVr) {
            tipoCartao = TipoCartaoEnum.Voucher.value
        }

        // Sodexo is sent as voucher even when isVr is false.
        if (bandeiraEnumInt == BandeiraEnum.Sodexo.value) {
            tipoCartao = TipoCartaoEnum.Voucher.value
        }

        // The preview date must contain a slash so that both split parts exist before parseInt.
        val mesValidade = dataValidade.split("/").get(0)
        val anoValidade = dataValidade.split("/").get(1)

        // Carries the full number in primeirosDigitos, blank and zero card fields, the numeric
        // brand code, card type and CPF.
        val createVRCardRequest : CadastrarCartaoCreditoEVrRequest = CadastrarCartaoCreditoEVrRequest(
            primeirosDigitos = numeroCartao,
            ultimosDigitos = "",
            digitos = "",
            mesValidade = 0,
            anoValidade = 0,
            bandeira = bandeiraEnumInt,
            tipoCartao = tipoCartao,
            documento = cpfPortador
            )
        // FLASH is sent as the MASTER brand string here, while the request above keeps the Flash
        // code from getBandeira.
        var bandeira = bandeira_atual;
        if (bandeira_atual == BandeirasEnum.FLASH.value) {
            bandeira = BandeirasEnum.MASTER.value
        }
        val createCardRequest: CadastrarCartaoCreditoEVrMundiRequest =
            CadastrarCartaoCreditoEVrMundiRequest(
                number = numeroCartao,
                holder_name = nomePortador,
                cvv = codigoPortador,
                exp_month = Integer.parseInt(mesValidade),
                exp_year = Integer.parseInt(anoValidade),
                brand = bandeira,
                holder_document = cpfPortador
            )
        AutenticacaoHelper.obterIdUsuarioMundiPagg(this)
        // Both requests are handed to the presenter in one call.
        presenter.obterAccessToken(createCardRequest, createVRCardRequest, true)


    }

    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(animation_view)
        } else {
            addFinishLoading(animation_view)
        }

    }

    /**
     * Maps the presenter brand string to its numeric code for requests.
     */
    private fun getBandeira(): Int {
        val bandeira = presenter.getBandeira()

        var result : Int?;
        result = when (bandeira) {
            BandeirasEnum.AMEXMUNDI.value -> BandeiraEnum.AmericanExpress.value
            BandeirasEnum.DINERSMUNDI.value -> BandeiraEnum.DinersClub.value
            BandeirasEnum.ELO.value -> BandeiraEnum.Elo.value
            BandeirasEnum.MASTER.value -> BandeiraEnum.MasterCard.value
            BandeirasEnum.VISA.value -> BandeiraEnum.Visa.value
            BandeirasEnum.VR.value -> BandeiraEnum.Vr.value
            BandeirasEnum.ALELO.value -> BandeiraEnum.Alelo.value
            BandeirasEnum.SODEXO.value -> BandeiraEnum.Sodexo.value
            BandeirasEnum.HIPERCARD.value -> BandeiraEnum.Hipercard.value
            BandeirasEnum.FLASH.value -> BandeiraEnum.Flash.value

            else -> {
                // Any brand outside the listed cases, such as TICKET, gives 0.
                0
            }
        }
        return result
    }


    /**
     * Success uses the sucesso color with a check icon; failure uses the erro color and its icon.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(
                main_cartoes_registrar,
                msg,
                R.color.sucesso,
                R.drawable.icn_check_white
            )
        } else {
            showSneakBarTop(main_cartoes_registrar, msg, R.color.erro, R.drawable.iconex)
        }
    }


    /**
     * Accepts a CPF with or without dots and hyphen; anything not 11 numeric chars fails.
     */
    fun myValidateCPF(cpf: String): Boolean {
        val teste = cpf.replace(".", "").replace("-", "")

        if (teste.length != 11) {
            return false
        }

        try {
            var teste = teste.toLong()
        } catch (ex: Exception) {
            return false
        }

        // The last two digits are the check digits compared with the computed ones.
        val Digito1 = Integer.parseInt(teste.substring(9, 10))
        val Digito2 = Integer.parseInt(teste.substring(10, 11))

        var soma = 0

        var nums = IntArray(9)
        // Copies the first nine digits into nums[0..8].
        for (n in 9 downTo (9 - 8)) {
            nums[n - 1] = Integer.parseInt(teste.substring(n - 1, n))
        }

        // first digit: weights 10 down to 2
        var mult1 = IntArray(9)
        // Example 111.444.777-35: weighted sum is 162, 162 mod 11 is 8, 11 minus 8 gives 3,
        // matching the first check digit; results 10 or 11 become 0.
        for (n in 10 downTo (10 - 8)) {
            mult1[10 - n] = nums[10 - n] * n
        }
        soma = mult1.sum() % 11
        var digito = 11 - soma
        if (digito > 9) {
            digito = 0
        }

        if (digito != Digito1) {
            return false
        }

        // Second pass appends the verified first check digit as a tenth value.
        nums = IntArray(10)
        for (n in 9 downTo (9 - 8)) {
            nums[n - 1] = Integer.parseInt(teste.substring(n - 1, n))
        }
        nums[9] = Digito1

        // second digit: weights 11 down to 2
        mult1 = IntArray(10)
        // Same example: weighted sum 204, 204 mod 11 is 6, 11 minus 6 gives 5, matching the second
        // check digit.
        for (n in 11 downTo (11 - 9)) {
            mult1[11 - n] = nums[11 - n] * n
        }
        soma = mult1.sum() % 11
        digito = 11 - soma
        if (digito > 9) {
            digito = 0
        }

        if (digito != Digito2) {
            return false
        }
        return true
    }

    /**
     * A null or empty list leaves the brand grid unchanged.
     */
    override fun showBandeiras(bandeirasAceita: ArrayList<String>?) {
        if (bandeirasAceita != null) {
            if (bandeirasAceita.any()){
                val adapter = BandeirasDisponiveisAdapter(this@CadastroCartoesActivity, bandeirasAceita)
                gvBandeiras.adapter = adapter
            }
        }

    }


    /**
     * Error mode tints the field background with a fixed error color; otherwise the tint is
     * cleared.
     */
    private fun setLineColor(edtText: EditText, erro: Boolean = false) {
        if (!erro) {
            edtText.background.clearColorFilter()
        } else {
            edtText.background.setColorFilter(Color.parseColor("#ffcc0000"), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Clears the tint on all five fields when stepping back.
     */
    private fun setLineColorDefautl() {
        text_number.background.clearColorFilter()
        text_nome.background.clearColorFilter()
        text_data.background.clearColorFilter()
        text_cvv.background.clearColorFilter()
        text_cpf.background.clearColorFilter()
    }

    /**
     * Full-screen picker that back and outside taps cannot cancel; the OK button is its only
     * dismiss path here and clears dialogIsOpen.
     */
    private fun dialogBandeiras() {
        dialogIsOpen = true
        dialog = Dialog(this@CadastroCartoesActivity, R.style.Theme_Dialog)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.setContentView(R.layout.custom_dialog_bandeiras)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)
        dialog?.window?.attributes?.windowAnimations = R.style.dialog_animation


        // btOk is looked up again on each opening and starts disabled until an item is clicked.
        btOk = dialog?.findViewById(R.id.bt_ok) as Button?
        btOk?.isEnabled = false
        btOk?.alpha = 0.5f
        btOk?.setOnClickListener {
            setBandeira()
            dialog?.dismiss()
            dialogIsOpen = false
        }


        // Horizontal list over the bandeiras images, with clicks reported to onBandeiraClick.
        val recyclerView = dialog?.findViewById(R.id.recycler_bandeiras) as RecyclerView?
        recyclerView?.layoutManager =
            LinearLayoutManager(this@CadastroCartoesActivity, RecyclerView.HORIZONTAL, false)
        recyclerView?.adapter =
            ListaBandeirasAdapter(bandeiras, this@CadastroCartoesActivity, this@CadastroCartoesActivity)

        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.show()
    }

    /**
     * Any click enables OK and records the chosen index.
     */
    override fun onBandeiraClick(position: Int) {
        btOk?.isEnabled = true
        btOk?.alpha = 1f
        positionBandeiraSelecionada = position
    }


    /**
     * Turns the picker index into a presenter brand; Ticket also switches the date labels to birth
     * date, and a null or unknown index resets to default.
     */
    private fun setBandeira() {
        when (positionBandeiraSelecionada) {
            0-> presenter.setSodexo()
            1-> presenter.setAlelo()
            2-> {
                showDataNascimento()
                presenter.setTicket()
            }
            3-> presenter.setVr()
            4-> presenter.setVisa()
            5-> presenter.setMaster()
            6-> presenter.setElo()
            7-> presenter.setAmex()
            8-> presenter.setDiners()
            9-> presenter.setHiper()
            10-> presenter.setBen()
            11-> presenter.setFlash()
            else -> { presenter.setDefault()
            }
        }
        // Restyles the preview for the new brand, then runs numberNext with errors shown, which
        // advances when the number is long enough and the presenter type is no longer 0.
        setLayout()
        numberNext()
    }
}
