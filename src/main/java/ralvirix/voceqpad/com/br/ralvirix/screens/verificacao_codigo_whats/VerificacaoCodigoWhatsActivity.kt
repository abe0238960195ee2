/*
 * Runs a screen where the user types a six-digit code sent to the phone number given in the
 * intent. Input goes into the single field text_codigo, and each digit is copied into its own box.
 * The sixth digit sends the code to the presenter. The presenter answers through the UserView
 * callbacks: codigoVerificado closes the screen with RESULT_OK, and erroNaVerificacao paints the
 * boxes red. The resend button stays disabled during a 30-second countdown. Its click handler
 * reads and then advances status, so the order of clicks decides which channel is used next.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo_whats

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import kotlinx.android.synthetic.main.activity_verificacao_codigo_whats.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity

class VerificacaoCodigoWhatsActivity : BaseActivity(), VerificacaoCodigoWhatsContract.UserView {

    var ligacao = false
    /**
     * Built on first use, which is a resend click or a full code, so it only exists after
     * onCreate. The ApiClient is initialised with this activity before the presenter receives it.
     */
    private val presenter : VerificacaoCodigoWhatsContract.UserActionsListener<VerificacaoCodigoWhatsContract.UserView> by lazy {
        VerificacaoCodigoWhatsPresenter(this, this, ApiClient().apply {
            init(this@VerificacaoCodigoWhatsActivity)
        })
    }

    var telefone = ""
    /**
     * Value shown in timer. It drops by one on each tick and goes back to 30 in onFinish, so every
     * countdown starts from the same number.
     */
    var segundos = 30
    /**
     * Keeps the first click in the SMS state from switching to a call, so SMS can be requested
     * twice.
     */
    var primeiroSms = true
    var status = StatusVerificacaoEnum.whats.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verificacao_codigo_whats)
        setSupportActionBar(toolbar_codigo)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // If the extra is missing, getStringExtra returns null and toString() turns it into the
        // text "null" rather than an empty string.
        telefone = intent.getStringExtra("TELEFONE").toString()

        setup()
    }

    private fun setup() {

        // Starts with the default box colours and puts the focus on the real input field, so
        // typing reaches the watcher.
        viewColor(true)
        text_telefone.setText(telefone)
        text_codigo.requestFocus()

        text_codigo.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Mirrors each typed digit into its own box; the sixth digit triggers verification
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each changed index from start onwards is handled, so only the first six positions map
                // to a box; before == 0 means a character was added, otherwise one was deleted and
                // the box is cleared.
                for (pos in start until start + maxOf(count, 1)) if(pos >= 0 && pos < 6) {
                    when (pos) {
                        0 -> codigo1.setText(if(before ==0)s[pos].toString() else "")
                        1 -> codigo2.setText(if(before ==0)s[pos].toString() else "")
                        2 -> codigo3.setText(if(before ==0)s[pos].toString() else "")
                        3 -> codigo4.setText(if(before ==0)s[pos].toString() else "")
                        4 -> codigo5.setText(if(before ==0)s[pos].toString() else "")
                        5 -> {
                            if(before ==0)
                            {
                                codigo6.setText(s[pos].toString())
                                // Sends the whole field text, not just the six boxes.
                                verificarCodigo(s.toString())
                            }
                            else
                            {
                                // Deleting the sixth digit is the only shown way to clear the red
                                // error colour once a verification has failed.
                                viewColor(true)
                                codigo6.setText("")
                            }
                        }
                    }
                }
            }
        })

        // The first resend is locked for the first 30 seconds.
        ativarReenvio(false)

        bt_reenviar.setOnClickListener {
            // Example sequence: the first click resends by WhatsApp and relabels the button to
            // SMS. The second sends an SMS and keeps the SMS state. The third sends another SMS
            // and relabels the button to a call. The fourth requests a call.
            when(status){
                StatusVerificacaoEnum.whats.value->{
                    status = StatusVerificacaoEnum.sms.value
                    bt_reenviar.setText("Reenviar código por SMS")
                    presenter.solicitarCodigo(true, telefone)
                    ativarReenvio(false)
                }
                StatusVerificacaoEnum.sms.value->{
                    text_descricao.setText("Digite o código de confirmação recebido por SMS no celular abaixo. Ele também foi enviado para o e-mail cadastrado")
                    ativarReenvio(false)
                    if(primeiroSms){
                        primeiroSms = false
                    }else{
                        ligacao = true
                        status = StatusVerificacaoEnum.ligacao.value
                        bt_reenviar.setText("Receber Ligação")
                    }
                    presenter.solicitarCodigo(false, telefone)
                }
                StatusVerificacaoEnum.ligacao.value->{
                    text_descricao.setText("Digite o código de confirmação recebido por ligação no celular abaixo. Ele também foi enviado para o e-mail cadastrado")
                    presenter.ligarCodigo()
                    ativarReenvio(false)
                }
            }

        }

    }

    /**
     * Hiding both views ends resending once the call succeeds, even if a countdown is still
     * running.
     */
    override fun ligarCodigoSucesso() {
        esconderContador()
    }

    private fun esconderContador() {
        timer.visibility = (View.GONE)
        bt_reenviar.visibility = (View.GONE)
    }

    private fun verificarCodigo(codigo : String){
        presenter.enviarCodigo(codigo, telefone)
    }

    private fun viewColor(padrao : Boolean){
        if(padrao){
            view1.setBackgroundResource(R.drawable.corner_button_primary)
            view2.setBackgroundResource(R.drawable.corner_button_primary)
            view3.setBackgroundResource(R.drawable.corner_button_primary)
            view4.setBackgroundResource(R.drawable.corner_button_primary)
            view5.setBackgroundResource(R.drawable.corner_button_primary)
            view6.setBackgroundResource(R.drawable.corner_button_primary)
        }else{
            view1.setBackgroundResource(R.drawable.corner_button_error)
            view2.setBackgroundResource(R.drawable.corner_button_error)
            view3.setBackgroundResource(R.drawable.corner_button_error)
            view4.setBackgroundResource(R.drawable.corner_button_error)
            view5.setBackgroundResource(R.drawable.corner_button_error)
            view6.setBackgroundResource(R.drawable.corner_button_error)
        }

    }

    /**
     * Passing false also starts a new countdown, and its onFinish calls this again with true.
     * Every disable is therefore followed by a re-enable 30 seconds later.
     */
    private fun ativarReenvio(ativar : Boolean) {
        bt_reenviar.isEnabled = ativar
        if(ativar){
            timer.visibility = View.GONE
            bt_reenviar.setTextColor(resources.getColor(R.color.primaryColor))
            timer.setTextColor(resources.getColor(R.color.primaryColor))
        }else{
            timer.visibility = View.VISIBLE
            bt_reenviar.setTextColor(resources.getColor(R.color.primaryAlphaColor))
            timer.setTextColor(resources.getColor(R.color.primaryAlphaColor))
            timerReenvio()
        }
    }

    private fun timerReenvio() {
        // 30000 ms total with one tick every 1000 ms.
        val countDown = object : CountDownTimer(30000, 1000){
            override fun onFinish() {
                ativarReenvio(true)
                segundos = 30
            }

            override fun onTick(millisUntilFinished: Long) {
                segundos -= 1
                timer.setText("$segundos")
            }
        }
        countDown.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up arrow acts like Back, and the superclass still receives the item.
            this.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Chooses the success colour and check icon, or the error colour and its icon.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if(sucess)
            showSneakBarTop(main_codigo_sms, msg, R.color.sucesso, R.drawable.icn_check_white)
        else
            showSneakBarTop(main_codigo_sms, msg, R.color.erro, R.drawable.iconex)
    }

    /**
     * true starts the loading animation on animation_view, and false finishes it.
     */
    override fun showProgress(show: Boolean) {
        if(show)
            initLoadingExplosao(animation_view)
        else
            addFinishLoading(animation_view)
    }

    override fun codigoVerificado() {
        // Calls the inherited enviarEnderecosPendentes first, then reports RESULT_OK to the caller
        // and closes the screen.
        enviarEnderecosPendentes()
        setResult(RESULT_OK)
        finish()
    }

    override fun erroNaVerificacao(msg: String) {
        // The boxes stay red until the sixth digit is deleted.
        viewColor(false)
        showSenakBarTop(msg, false)
    }


}
