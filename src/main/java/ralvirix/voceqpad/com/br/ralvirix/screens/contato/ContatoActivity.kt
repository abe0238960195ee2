/*
 * Runs the contact screen, where the user types a message and sends it through a presenter that
 * reports back through the UserView callbacks. The send button rejects empty text with an error
 * banner. Otherwise it disables the field and hands the text to presenter.enviarContato.
 * editTextMensagem is shared between that click handler and showProgress(false), which re-enables
 * the field after a failed send. On success, showSucess waits for the loading animation to end,
 * then restyles and locks the button.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.contato

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.openLink

class ContatoActivity : BaseActivity(), ContatoContract.UserView {

    /**
     * Built on first use, normally the first valid send, with a freshly initialised ApiClient and
     * this activity as both context and view.
     */
    private val presenter: ContatoContract.UserActionsListener<ContatoContract.UserView> by lazy {
        val api = ApiClient().also { it.init(this) }
        ContatoPresenter(this, this, api)
    }

    /**
     * Assigned only inside the send click handler, so it stays null until the first click and the
     * null-safe calls below do nothing before then.
     */
    private var editTextMensagem: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contato)
        initViews()
    }

    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_contato))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val usuario = AutenticacaoHelper.obterUsuario(this)
        // If obterUsuario returns null, Kotlin's string template renders the name as the text
        // "null".
        findViewById<TextView>(R.id.user_title).text = "E aí, ${usuario?.nome}!"
        findViewById<Button>(R.id.enviar_contato).setOnClickListener {
            logAnalytics_contato()
            editTextMensagem = findViewById(br.com.voceqpad.pokeyou.R.id.mensagem)
            val mensagem = editTextMensagem?.text.toString()
            // isEmpty checks length only, so a message of just spaces is sent.
            if (mensagem.isEmpty()) {
                showSenakBarTop("Digite uma mensagem.", false)
            } else {
                // Stays disabled after a successful send because only showProgress(false)
                // re-enables it.
                editTextMensagem?.isEnabled = false
                presenter.enviarContato(mensagem)
            }
        }

        findViewById<ImageView>(R.id.imageView_insta).setOnClickListener {
            openLink("https://www.instagram.com/lojaexemplo/")
        }
        findViewById<ImageView>(R.id.imageView_face).setOnClickListener {
            openLink("https://www.facebook.com/lojaexemplo/")
        }
    }

    /**
     * The presenter passes true before the request and false only on its failure paths.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            val animation: LottieAnimationView = findViewById(R.id.animation_view)
            initLoadingExplosao(animation)
        } else {
            val animation: LottieAnimationView = findViewById(R.id.animation_view)
            addFinishLoading(animation)
            editTextMensagem?.isEnabled = true
        }
    }

    override fun showSucess() {
        val animation: LottieAnimationView = findViewById(R.id.animation_view)
        // The button changes run in finishAnimation so they appear after the loading animation
        // completes.
        addFinishLoading(animation, object : BaseActivity.AnimationListern {
            override fun finishAnimation() {
                findViewById<Button>(R.id.enviar_contato)
                        .setBackgroundResource(R.drawable.corner_adicionar_selecionado)
                findViewById<Button>(R.id.enviar_contato).setTextColor(Color.WHITE)
                findViewById<Button>(R.id.enviar_contato).text = "MENSAGEM ENVIADA!"
                findViewById<TextView>(R.id.textview_msg_sucesso).visibility = View.VISIBLE
                // Disabling and making it unclickable stops a second send from this screen
                // instance.
                findViewById<Button>(R.id.enviar_contato).isEnabled = false
                findViewById<Button>(R.id.enviar_contato).isClickable = false
            }

            override fun startAnimation() {

            }
        })
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(findViewById<RelativeLayout>(R.id.contato_main), msg, R.color.sucesso, R.drawable.icn_check_white)
        } else {
            showSneakBarTop(findViewById<RelativeLayout>(R.id.contato_main), msg, R.color.erro, R.drawable.iconex)
        }
    }

    /**
     * The Up arrow triggers onBackPressed and then still falls through to super, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
