/*
 * Shows the user's loyalty card (cartela) and its list of prizes. onCreate hooks a RecyclerView to
 * a PremioItemAdapter and asks the presenter to load data. The presenter answers through the
 * UserView callbacks: showProgress, showEmpty, showSenakBarTop and showFidelidades.
 * showFidelidades stores the first Cartela in the cartela field and fills the texts, the "missing
 * selos" and expiry frames and the progress ring before handing the list to the adapter.
 * setupProgress starts timerSelos, which counts the shown selos up through the shared count field
 * and plays the full-card animation when that count reaches the card limit.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade

import android.animation.Animator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cartela
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.adapter.PremioItemAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.stringToDate

class FidelidadeActivity : BaseActivity(), FidelidadeContract.UserView {

    /**
     * Built on first use in onCreate. The ApiClient is initialised with this activity before it is
     * given to the presenter.
     */
    private val presenter: FidelidadeContract.UserActionsListener<FidelidadeContract.UserView> by lazy {
        FidelidadePresenter(this, this, ApiClient().apply { init(this@FidelidadeActivity) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fidelidade)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.recycler_recompensas).layoutManager = LinearLayoutManager(this)
        // Starts with an empty list. showFidelidades fills it later through replaceData.
        adapter = PremioItemAdapter(mutableListOf(), this, findViewById<RecyclerView>(R.id.recycler_recompensas))
        findViewById<RecyclerView>(R.id.recycler_recompensas).adapter = adapter

        // Runs after the adapter is set, because showFidelidades uses adapter?.replaceData and
        // would drop the list while the adapter is still null.
        presenter.loadFidelidades()
    }

    private var adapter: PremioItemAdapter? = null
    /**
     * Set only by showFidelidades. Every setup method reads it through safe calls, so a null card
     * gives zero counts and hidden frames.
     */
    var cartela: Cartela? = null

    private fun setupTextFields() {
        // limitePontos is a Double and is truncated for display, so 10.0 shows as "10". If the
        // card or the limit is null, the Kotlin null.toString() yields the text "null".
        findViewById<TextView>(R.id.text_total_selos).text = cartela?.limitePontos?.toInt().toString()
        findViewById<TextView>(R.id.text_selos).text = "SELOS"
        findViewById<TextView>(R.id.text_div).text = "/"
        // Only the first ten characters of dataExpiracao go to stringToDate. With no expiry date,
        // an empty string is shown.
        val data = if (cartela?.dataExpiracao != null) stringToDate(cartela?.dataExpiracao!!.substring(0, 10)) else ""
        findViewById<TextView>(R.id.text_vocetem).text = "VOCÊ TEM"
        // The date, or nothing when absent, follows the fixed prefix inside a bold tag.
        val expiraVocetem : Spanned = Html.fromHtml("*Programa de fidelidade vigente até: <b>$data")
        findViewById<TextView>(R.id.text_data).text = expiraVocetem
        // Opens the rules page in any app that handles ACTION_VIEW for that URI.
        findViewById<TextView>(R.id.bt_ver_regras).setOnClickListener {
            val uri = Uri.parse("http://institucional.example/fidelidade.html")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // A null or empty motivational text hides its view entirely.
        if(cartela?.textoMotivacional.isNullOrEmpty()){
            findViewById<TextView>(R.id.text_motivacional).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.text_motivacional).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_motivacional).text =  cartela?.textoMotivacional

        }
    }

    private fun setupProgress() {
        // Points are truncated to Int, and a missing value counts as 0. They are capped at the
        // total so neither the counter nor the ring goes past a full card.
        var valor = cartela?.pontosUsuario?.toInt() ?: 0
        val nr_total = cartela?.limitePontos?.toInt() ?: 0

        if (valor > nr_total) valor = nr_total
        val circularProgressBar = findViewById<CircularProgressBar>(R.id.circularProgressBar)


        // The counter animation runs alongside the ring, and count returns to 0 when it finishes.
        timerSelos(valor.toLong(), nr_total.toLong())
        // Integer percent of the card filled: 7 of 10 selos gives 70. A limitePontos of 0 or
        // missing makes nr_total 0 and the percent shows as 0.
        val porcentagem = if (nr_total > 0) ((valor*100)/nr_total) else 0
        // The animation length scales with the selos, at 120 ms each, so 7 selos animate over 840
        // ms.
        circularProgressBar.setProgressWithAnimation(
          porcentagem.toFloat(),
          (valor * 120).toLong()
        )

        // The ring's scale is a percentage, so the maximum is 100 whatever limitePontos is.
        circularProgressBar.progressMax = 100f

        circularProgressBar.progressBarColor = ContextCompat.getColor(
                circularProgressBar.context,
                R.color.primaryColor
        )
        circularProgressBar.progressBarColorDirection = CircularProgressBar.GradientDirection.TOP_TO_BOTTOM

        circularProgressBar.backgroundProgressBarColor = ContextCompat.getColor(
                circularProgressBar.context,
                R.color.primaryAlphaColor
        )
        circularProgressBar.backgroundProgressBarColorDirection = CircularProgressBar.GradientDirection.TOP_TO_BOTTOM

        // Set Width
        circularProgressBar.progressBarWidth = 15f
        circularProgressBar.backgroundProgressBarWidth = 15f

        circularProgressBar.roundBorder = true
        circularProgressBar.startAngle = 0f
        circularProgressBar.progressDirection = CircularProgressBar.ProgressDirection.TO_RIGHT
    }

    private fun setupCards() {
        // Works out how many selos the user still needs and which expiry warning to show. Both
        // results go into frames that are hidden when there is nothing to say.
        val seloUser: Double = cartela?.pontosUsuario ?: 0.0
        var selosTotal: Double = cartela?.limitePontos ?: 0.0
        var diasValidos: Int = cartela?.diasParaExpiracao ?: 0
        val pre_premios = cartela?.premiosVitrine?.size ?: 0

        //--- Busca próximo premio
        // With several prizes and none above the user's selos, nothing is missing
        var faltam = 0.0
        // With more than one prize, the target is the first prize in list order whose nivel
        // exceeds the user's selos. For example, a user with 7 and prizes at 5, 10 and 15 lacks 3.
        // With one prize or none, the gap is to limitePontos, so a limit of 10 and 7 selos also
        // gives 3.
        if (pre_premios > 1) {
            for (premio in cartela?.premiosVitrine!!) {
                if (premio.nivel > seloUser) {
                    selosTotal = premio.nivel
                    faltam = (selosTotal - seloUser)
                    break
                }
            }
        } else faltam = (selosTotal - seloUser)

        // faltam is truncated in the text, so 2.5 shows as 2.
        if (faltam > 0) {
            findViewById<TextView>(R.id.text_nr_selos_frame).text =
              Html.fromHtml("Faltam <b>" + faltam.toInt() + " selos</b> para você obter\nsua próxima recompensa!")
            findViewById<RelativeLayout>(R.id.frame_nr_selos).visibility = View.VISIBLE
        } else findViewById<RelativeLayout>(R.id.frame_nr_selos).visibility = View.GONE

        // The frame is shown only when days remain. paraInativar chooses the text warning that the
        // user's selos will expire. The wording is singular for exactly 1 selo and says "hoje"
        // when 1 day is left, otherwise it shows the number of days.
        if (diasValidos > 0) {
                 if (cartela?.paraInativar == true) {
                     if (seloUser.toInt() == 1){
                         if(diasValidos == 1){
                             findViewById<TextView>(R.id.text_validade_selos_frame).text =
                                 Html.fromHtml("Você tem <b>1 selo</b>, mas ele irá <b>expirar hoje!</b> Utilize ou faça uma nova compra para prolongar essa validade.")
                         } else findViewById<TextView>(R.id.text_validade_selos_frame).text =
                             Html.fromHtml("Você tem <b>1 selo</b>, mas ele irá <b>expirar em " + diasValidos + " dias.</b> Utilize ou faça uma nova compra para prolongar essa validade.")
                     } else {
                         if(diasValidos == 1){
                             findViewById<TextView>(R.id.text_validade_selos_frame).text =
                                 Html.fromHtml("Você tem  <b>" + seloUser.toInt() + " selos</b>, mas eles irão <b>expirar hoje!</b> Utilize ou faça uma nova compra para prolongar essa validade.")
                         } else findViewById<TextView>(R.id.text_validade_selos_frame).text =
                             Html.fromHtml("Você tem <b>" + seloUser.toInt() + " selos</b>, mas eles irão <b>expirar em " + diasValidos + " dias!</b> Utilize ou faça uma nova compra para prolongar essa validade.")
                     }
                 } else {
                     if(diasValidos == 1){
                         findViewById<TextView>(R.id.text_validade_selos_frame).text =
                             Html.fromHtml("Não durma no ponto!<br>Seus selos expiram <b>hoje</b>")
                     } else findViewById<TextView>(R.id.text_validade_selos_frame).text =
                         Html.fromHtml("Não durma no ponto!<br>Seus selos expiram em  <b>" + diasValidos + " dias</b>")
                 }

            findViewById<RelativeLayout>(R.id.frame_validade_selos).visibility = View.VISIBLE
        } else findViewById<RelativeLayout>(R.id.frame_validade_selos).visibility = View.GONE
    }

    // Counts the shown selos up one every 100 ms; a full card plays the prize animation
    private fun timerSelos(seloUser: Long, limit: Long) {
        // Each call raises count by one, displays it and posts itself again 100 ms later on a
        // Handler bound to the current thread's looper. 7 selos therefore finish after about 700
        // ms.
        if(count < seloUser) {
            count++
            findViewById<TextView>(R.id.text_nr_selos).text = count.toString()
            Handler().postDelayed({ timerSelos(seloUser, limit) }, 100)
        } else {
            // Only a full card reaches this with count equal to limit. A card with a limit of 0
            // and 0 selos also matches here.
            if(count == limit)
                initLoading(findViewById<LottieAnimationView>(R.id.animation_view_premio))
            // Reset so that a later load counts up from zero again.
            count = 0
        }
    }

    /**
     * The selo value currently displayed, shared across the chained timerSelos calls.
     */
    var count: Long = 0

    /**
     * Replaces the selos box with the prize animation.
     */
    fun initLoading(lottienView: LottieAnimationView){

        findViewById<RelativeLayout>(R.id.box_selos).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.animation_view_premio).visibility = View.VISIBLE
        lottienView.setAlpha(1f)
        lottienView.visibility = View.VISIBLE
        // Clears earlier listeners so that repeated calls do not stack replay handlers.
        lottienView.removeAllAnimatorListeners()
        lottienView.setAnimation(R.raw.cartela_completa)
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // Restarting on end makes the animation loop for as long as the screen is shown.
                lottienView.playAnimation()
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {
                Log.i("LOG","onAnimationRepeat")
            }
        })
        lottienView.playAnimation()
    }

    override fun showEmpty(show: Boolean) {
        if (show) {
            findViewById<RelativeLayout>(R.id.relative_vazio).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.relative_vazio).visibility = View.GONE
        }
    }

    /**
     * The toolbar's up arrow acts as back, and the event still goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {

                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A success message gets the success colour and a check icon. Anything else gets the error
     * colour and icon. Both are shown at the top of main_fidelidade.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(
                    findViewById<RelativeLayout>(
                            R.id.main_fidelidade
                    ), msg, R.color.sucesso, R.drawable.icn_check_white
            )
        } else {
            showSneakBarTop(
                    findViewById<RelativeLayout>(
                            R.id.main_fidelidade
                    ), msg, R.color.erro, R.drawable.iconex
            )
        }
    }

    /**
     * Showing starts the explosion-style loading animation. Hiding removes the loading overlay and
     * finishes that animation.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            val lottie  = findViewById<LottieAnimationView>(R.id.animation_view)
            initLoadingExplosao(lottie)
        } else {
            findViewById<RelativeLayout>(R.id.relative_vazio_loading).visibility = View.GONE
            addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view))
        }
    }

    override fun showFidelidades(list: ArrayList<ListItem>, cartelas: List<Cartela>?) {
        // Only the first card is used. A null list leaves cartela null, and an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        cartela = cartelas?.get(0)
        // All three setup methods read cartela, so they must run after it has been assigned.
        setupTextFields()
        setupCards()
        setupProgress()
        adapter?.replaceData(list)

    }
}
