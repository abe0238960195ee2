/*
 * Runs a screen where the user types a six-digit code sent to a phone number, then hands the code
 * to a presenter for checking. An EditText takes the input, and a TextWatcher copies each
 * character into six separate boxes. Filling the sixth box sends the whole text to the presenter.
 * A resend button stays disabled during a 30-second countdown. Its first tap requests the code
 * again and its next tap asks for a call. The presenter answers through the UserView callbacks,
 * which recolor the boxes, show messages or finish with RESULT_OK.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity

class VerificacaoCodigoActivity : BaseActivity(), VerificacaoCodigoContract.UserView {

    /**
     * Built on first use, which is the first resend tap or the first complete code; the ApiClient
     * is initialized with this activity before the presenter receives it.
     */
    private val presenter: VerificacaoCodigoContract.UserActionsListener<VerificacaoCodigoContract.UserView> by lazy { VerificacaoCodigoPresenter(this, this, ApiClient().apply { init(this@VerificacaoCodigoActivity) }) }
    var telefone: String = ""
    /**
     * False until the first resend tap; after that, the same button asks the presenter for a call
     * instead of a new code.
     */
    var ligacao = false
    /**
     * Countdown value shown in the timer. Each tick lowers it by one, so the first tick shows 29,
     * and it is set back to 30 when the countdown ends.
     */
    var segundos = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verificacao_codigo)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_codigo))
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Phone number from the launching Intent; it is displayed and passed with both the resend
        // request and the code check.
        telefone = intent.getStringExtra("TELEFONE").toString()
        setup()
    }

    private fun setup() {
        viewColor(true)
        findViewById<TextView>(R.id.text_telefone).text = telefone
        findViewById<EditText>(R.id.text_codigo).requestFocus()

        findViewById<EditText>(R.id.text_codigo).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Mirrors each typed digit into its own box; the sixth digit triggers verification
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Typing one digit gives count 1 and before 0, so only that box is filled. A
                // deletion gives count 0, and maxOf still makes one pass, so the box at start is
                // cleared. Pasting six digits gives start 0 and count 6, which fills every box and
                // verifies. Positions past 5 match no branch.
                for (posicao in start until start + maxOf(count, 1)) {
                    when (posicao) {
                        0 -> findViewById<TextView>(R.id.codigo1).text = if (before == 0) charSequence[posicao].toString() else ""
                        1 -> findViewById<TextView>(R.id.codigo2).text = if (before == 0) charSequence[posicao].toString() else ""
                        2 -> findViewById<TextView>(R.id.codigo3).text = if (before == 0) charSequence[posicao].toString() else ""
                        3 -> findViewById<TextView>(R.id.codigo4).text = if (before == 0) charSequence[posicao].toString() else ""
                        4 -> findViewById<TextView>(R.id.codigo5).text = if (before == 0) charSequence[posicao].toString() else ""
                        5 -> if (before == 0) {
                            findViewById<TextView>(R.id.codigo6).text = charSequence[posicao].toString()
                            // Passes the full text rather than the last digit, so the presenter
                            // gets all six characters.
                            verificarCodigo("$charSequence")
                        }else{
                            // Deleting the sixth digit also clears the error background left by a
                            // failed check.
                            viewColor(true)
                            findViewById<TextView>(R.id.codigo6).text = ""
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Resend starts disabled, so the first countdown begins as soon as the screen is set up.
        ativarReenvio(false)
        findViewById<TextView>(R.id.bt_reenviar).setOnClickListener {
            if(ligacao){
                presenter.ligarCodigo()
            }else {
                // Set before the request, so the next enabled tap takes the call path.
                ligacao = true
                findViewById<TextView>(R.id.bt_reenviar).text = "Receber Ligação"
                presenter.solicitarrCodigo(telefone)
                // Disabling again restarts the 30-second countdown before the call option can be
                // used.
                ativarReenvio(false)
            }
        }
    }

    override fun ligarCodigoSucesso() {
        // After the call is placed, both the countdown and the resend button are hidden.
        esconderContador()
    }

    private fun esconderContador() {
        findViewById<TextView>(R.id.timer).visibility = View.GONE
        findViewById<TextView>(R.id.bt_reenviar).visibility = View.GONE
    }

    private fun verificarCodigo(codigo: String) {
        presenter.enviarCodigo(codigo, telefone)
    }

    /**
     * True gives all six boxes the primary background and false gives them the error background.
     */
    private fun viewColor(padrao: Boolean) {
        if (padrao) {
            findViewById<RelativeLayout>(R.id.view1).setBackgroundResource(R.drawable.corner_button_primary)
            findViewById<RelativeLayout>(R.id.view2).setBackgroundResource(R.drawable.corner_button_primary)
            findViewById<RelativeLayout>(R.id.view3).setBackgroundResource(R.drawable.corner_button_primary)
            findViewById<RelativeLayout>(R.id.view4).setBackgroundResource(R.drawable.corner_button_primary)
            findViewById<RelativeLayout>(R.id.view5).setBackgroundResource(R.drawable.corner_button_primary)
            findViewById<RelativeLayout>(R.id.view6).setBackgroundResource(R.drawable.corner_button_primary)
        } else {
            findViewById<RelativeLayout>(R.id.view1).setBackgroundResource(R.drawable.corner_button_error)
            findViewById<RelativeLayout>(R.id.view2).setBackgroundResource(R.drawable.corner_button_error)
            findViewById<RelativeLayout>(R.id.view3).setBackgroundResource(R.drawable.corner_button_error)
            findViewById<RelativeLayout>(R.id.view4).setBackgroundResource(R.drawable.corner_button_error)
            findViewById<RelativeLayout>(R.id.view5).setBackgroundResource(R.drawable.corner_button_error)
            findViewById<RelativeLayout>(R.id.view6).setBackgroundResource(R.drawable.corner_button_error)
        }
    }

    /**
     * Disabling shows the timer, dims both texts and starts a new countdown. Enabling hides the
     * timer and restores the primary color.
     */
    private fun ativarReenvio(ativar: Boolean) {
        findViewById<TextView>(R.id.bt_reenviar).isEnabled = ativar
        if (ativar) {
            findViewById<TextView>(R.id.timer).visibility = View.GONE
            findViewById<TextView>(R.id.bt_reenviar)
                .setTextColor(resources.getColor(R.color.primaryColor))
            findViewById<TextView>(R.id.timer)
                .setTextColor(resources.getColor(R.color.primaryColor))
        } else {
            findViewById<TextView>(R.id.timer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bt_reenviar)
                .setTextColor(resources.getColor(R.color.primaryAlphaColor))
            findViewById<TextView>(R.id.timer)
                .setTextColor(resources.getColor(R.color.primaryAlphaColor))
            timerReenvio()
        }
    }

    private fun timerReenvio() {
        // 30 seconds in total, with one-second ticks.
        object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                segundos--
                findViewById<TextView>(R.id.timer).text = "$segundos"
            }

            override fun onFinish() {
                ativarReenvio(true)
                segundos = 30
            }
        }.start()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Success uses the success color with a check icon, and failure uses the error color with the
     * other icon.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(
                findViewById<RelativeLayout>(R.id.main_codigo_sms),
                msg,
                R.color.sucesso,
                R.drawable.icn_check_white
            )
        } else {
            showSneakBarTop(
                findViewById<RelativeLayout>(R.id.main_codigo_sms),
                msg,
                R.color.erro,
                R.drawable.iconex
            )
        }
    }

    /**
     * True starts the Lottie loading animation through the base class helpers, and false ends it.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(findViewById<LottieAnimationView>(R.id.animation_view))
        } else {
            addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view))
        }
    }

    override fun codigoVerificado() {
        // Pending addresses are sent before RESULT_OK is set and the screen closes.
        enviarEnderecosPendentes()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * A rejected code gives all six boxes the error background and shows the message as a failure.
     */
    override fun erroNaVerificacao(msg: String) {
        viewColor(false)
        showSenakBarTop(msg, false)
    }

}
