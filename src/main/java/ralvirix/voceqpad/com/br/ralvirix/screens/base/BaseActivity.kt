/*
 * Serves as the shared parent for the app's screens. On creation it starts analytics and sets up
 * the toolbar, and it gives subclasses helpers for the keyboard, top snackbars, a progress dialog,
 * analytics events and Lottie loading animations. The loading helpers work in pairs:
 * initLoadingExplosao loops a middle clip by replaying it each time it ends, and one of the
 * addFinishLoading variants then waits for that loop's next end. At that point it clears the
 * listeners, swaps in a closing clip, plays it once and reports to an AnimationListern. The
 * presenter and the local address store are created on first use and then reused.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import android.animation.Animator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.androidadvance.topsnackbar.TSnackbar
import com.torromex.flowsensesdk.TorromexSDK
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.Analytics
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

/**
 * Implements BaseContract.UserView so the presenter built below can call back into whichever
 * screen subclasses it; subclasses reach the helpers directly because they are public or protected
 * members.
 */
open class BaseActivity : AppCompatActivity(), BaseContract.UserView {

    /**
     * Stays null until changeProgressMessage first runs, and is set back to null in onDestroy, so
     * a later message would create a new dialog.
     */
    private var progressDialog: ProgressDialog? = null // ProgressDialog interno local
    protected var localizacaoUsuario: Location? = null
    /**
     * Built lazily, so the ApiClient is created and initialised with this activity only when a
     * presenter method is first called; this activity is passed as both of BasePresenter's first
     * two arguments.
     */
    private val presenter: BaseContract.UserActionsListener<BaseContract.UserView> by lazy {
        BasePresenter(this, this, ApiClient().also { it.init(this) })
    }
    private val analytics = Analytics()
    private var first: Boolean = false
    private var enderecosDb: EnderecoLocalDB? = null

    /**
     * Callbacks for the closing clip: startAnimation fires when the closing clip starts, and
     * finishAnimation fires when it ends (or at once, in finishLoadingExplosao).
     */
    interface AnimationListern {
        fun finishAnimation()
        fun startAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.initAnalytcs(this)
        // The toolbar is looked up by id in whatever layout the window holds at this point.
        setSupportActionBar(findViewById<Toolbar>(br.com.voceqpad.pokeyou.R.id.toolbar))
        // The up arrow is enabled only when an action bar is present after the call above.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    /**
     * Forwards to the presenter; the first call through here also builds the presenter and its
     * ApiClient.
     */
    fun loadConfiguracoesApp() = presenter.loadConfiguracoesApp()

    /**
     * Any view attached to the window works, because only its window token is used; flags 0 means
     * no hide conditions.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the soft keyboard up until it is hidden explicitly, for example
        // through hideKeyboard.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Does nothing when view is null. The color argument is a color resource id, not an ARGB
     * value, because it is resolved through ContextCompat.getColor below.
     */
    fun showSneakBarTop(view: View?, text: String, color: Int, icon: Int? = null, duration: Int = 0) {
        if (view != null) {
            // The four leading spaces push the text away from the left icon set just below.
            val snackbar = TSnackbar.make(view, "    $text", duration)
            if (icon != null) {
                snackbar.setIconLeft(icon, 24f)
            }
            // From here on, view shadows the parameter and means the snackbar's own layout, whose
            // height, padding, background and click handling are changed.
            val view = snackbar.view
            val params = view.layoutParams
            // Fixed height of 240 pixels, independent of screen density.
            params.height = 240
            view.layoutParams = params
            val textView = view.findViewById(R.id.snackbar_text) as TextView
            textView.setTextColor(Color.WHITE)
            textView.textSize = 12f
            view.setBackgroundColor(ContextCompat.getColor(baseContext, color))
            view.setPadding(20, 40, 20, -35)
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            // Tapping anywhere on the bar dismisses it before its duration runs out.
            view.setOnClickListener {
                if (snackbar.isShown) {
                    snackbar.dismiss()
                }
            }
            snackbar.show()
        }
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog titled "Aguarde..."; later
     * calls only replace its message. Any exception while showing or updating is printed and
     * swallowed, so callers never see it.
     */
    fun changeProgressMessage(message: String) {
        try {
            if (progressDialog != null) {
                progressDialog?.setMessage(message)
            } else {
                progressDialog = ProgressDialog.show(this, "Aguarde...", message, true, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each assignment to flags replaces the previous value, so only the last one holds: the target
     * starts in a new task and the existing task is cleared.
     */
    fun forceStartActivityContext(intent: Intent) {
        intent.action = Intent.ACTION_MAIN
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Nothing is sent when no user is signed in; otherwise the user id is passed as a string
     * together with the application context rather than the activity.
     */
    fun sendIdTorroMex() {
        val usuario = AutenticacaoHelper.obterUsuario(this)
        usuario?.let {
            TorromexSDK.updatePartnerUserId(
                it.usuarioId.toString(),
                this@BaseActivity.applicationContext
            )
        }
    }

    /**
     * The logAnalytics_ methods are thin forwarders. Each passes its arguments through to the
     * matching Analytics method and adds this activity as the context, placed where that method
     * expects it.
     */
    fun logAnalytics_sucesso_compra(comandaId: Int, valor: Double, pedidos: List<PedidoItem> ) =
        analytics.logAnalytics_sucesso_compra(comandaId, valor, this, pedidos)

    fun logAnalytics_retirar_na_loja(restaurante: String? = null) =
        analytics.logAnalytics_retirar_na_loja(restaurante, this)

    fun logAnalytics_delivery(restaurante: String? = null) =
        analytics.logAnalytics_delivery(restaurante, this)

    fun logAnalytics_view_produto(produto: String) =
        analytics.logAnalytics_view_produto(produto, this)

    fun logAnalytics_contato() = analytics.logAnalytics_contato(this)

    fun logAnalytics_add_endereco() = analytics.logAnalytics_add_endereco(this)

    fun logAnalytics_endereco_selecionado() = analytics.logAnalytics_endereco_selecionado(this)

    fun logAnalytics_scroll_categoria(categoria: String) =
        analytics.logAnalytics_scroll_categoria(categoria, this)

    fun logAnalytics_trocar_pagamento() = analytics.logAnalytics_trocar_pagamento(this)

    fun logAnalytics_erro_pagamento(negado: Boolean, response: PedidoResponse? = null) =
        analytics.logAnalytics_erro_pagamento(negado, this, response)

    fun logAnalytics_trocar_modalidade(modalidade: String) =
        analytics.logAnalytics_trocar_modalidade(modalidade, this)

    fun logAnalytics_tela_comprovante(tela: String) =
        analytics.logAnalytics_tela_comprovante(tela, this)

    fun logAnalytics_cupom_selecionado(cupomId: String) =
        analytics.logAnalytics_cupom_selecionado(cupomId, this)

    fun logAnalytics_menu(item: String? = null) =
        analytics.logAnalytics_menu(item, this)

    fun logAnalytics_login(metodo: String, cadastro: Boolean) =
        analytics.logAnalytics_login(metodo, cadastro, this)

    fun logAnalytics_add_cartao() = analytics.logAnalytics_add_cartao(this)

    fun logAnalytics_add_cart(quantidade: String, itemId: String, valor: Double, nome: String) = analytics.logAnalytics_add_cart( quantidade, itemId, valor, nome, this)

    fun logAnalytics_acesso() = analytics.logAnalytics_acesso(this)


    /**
     * Here the context goes first, unlike most other forwarders, where it comes after the event
     * data.
     */
    fun logAnalytics_clique_comprar(
        produtos: ArrayList<ProdutosItemRequest>,
        estabelecimento: Estabelecimento,
        modalidadeRetirada: Int,
        tipoPagamento: Int,
        bandeira: String
    ) = analytics.logAnalytics_clique_comprar( this, produtos,estabelecimento, modalidadeRetirada, tipoPagamento, bandeira )

    fun logAnalytics_avaliacao( nota: String, estabelecimento: String, estabelecimentoId: Int, comandaId: String ) =
        analytics.logAnalytics_avaliacao(nota, estabelecimento, comandaId, this)

    /**
     * The fade transition is applied after the default back handling, so it replaces the default
     * exit animation of the finishing screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    // The same helpers called on the Lottie view itself.
    @JvmName("initLoadingExplosaoOnView") fun LottieAnimationView.initLoadingExplosao() = initLoadingExplosao(this)
    /**
     * JvmName is needed because each extension compiles to a JVM method whose first parameter is
     * the Lottie view, the same signature as the member it calls; the call resolves to that member
     * because the view is passed explicitly as the first argument.
     */
    @JvmName("addFinishLoadingOnView") fun LottieAnimationView.addFinishLoading(listern: AnimationListern? = null, statusEstabelecimentoSnackBar: StatusEstabelecimentoView? = null, view: View? = null, erroMsg: String = "") = addFinishLoading(this, listern, statusEstabelecimentoSnackBar, view, erroMsg)
    @JvmName("addFinishLoadingExplosaoSucessoOnView") fun LottieAnimationView.addFinishLoadingExplosaoSucesso(listern: AnimationListern? = null) = addFinishLoadingExplosaoSucesso(this, listern)

    /**
     * Starts the looping part of a loading animation. The view is made fully visible, listeners
     * left over from an earlier run are cleared, and the middle clip is loaded and played.
     */
    fun initLoadingExplosao(lottienView: LottieAnimationView) {
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE
        lottienView.removeAllAnimatorListeners()
        lottienView.setAnimation(R.raw.meio)
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                Log.i("LOG", "onAnimationRepeat")
            }

            // Replaying on every end turns the clip into an endless loop; the loop stops only when
            // a finish listener removes this listener.
            override fun onAnimationEnd(animator: Animator) {
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })
        lottienView.playAnimation()
    }

    /**
     * Returns true when the package manager can resolve the package, and false when it throws
     * NameNotFoundException; other exceptions are not caught.
     */
    fun isAppInstalled(packageName: String): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun initLoadingAnimation() {
        // Você pode implementar showLoading de verdade se quiser
    }

    /**
     * Does not stop the loop at once. It adds a listener that fires at the end of the current pass
     * of the middle clip, then plays the normal closing clip once. When that clip ends, it calls
     * finishAnimation, hides the view and, if a status is given, shows an error-style top
     * snackbar. Example: erroMsg "" with a status gives the status title as text, on corFundo.
     */
    fun addFinishLoading(
        lottienView: LottieAnimationView,
        listern: AnimationListern? = null,
        statusEstabelecimentoSnackBar: StatusEstabelecimentoView? = null,
        view: View? = null,
        erroMsg: String = ""
    ) {
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // Removing every listener here also drops the replay listener set by
                // initLoadingExplosao. This stops the loop and keeps this outer listener from
                // firing again when the closing clip ends. Without it the closing clip would
                // restart itself. It comes before setAnimation, whose cancel of the running clip
                // calls the end listeners again.
                lottienView.removeAllAnimatorListeners()
                lottienView.setAnimation(R.raw.final_normal)
                // Rewinding to 0 makes the newly loaded closing clip start from its first frame.
                lottienView.progress = 0f
                lottienView.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        listern?.finishAnimation()
                        lottienView.visibility = View.GONE
                        statusEstabelecimentoSnackBar?.let {
                            var msg = erroMsg
                            // A non-empty erroMsg takes priority, and the status title is only the
                            // fallback.
                            if (erroMsg.isEmpty()) {
                                msg = resources.getString(statusEstabelecimentoSnackBar.titulo)
                            }
                            // sucess is false here, so the error icon is used and corFundo is the
                            // background unless it is 0.
                            showSenakBarTop(msg, false, statusEstabelecimentoSnackBar.corFundo, view)
                        }
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        listern?.startAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                })
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    /**
     * Immediate form of the finish: no closing clip is played. The callback fires, the view is
     * hidden and the status title (never a custom message) is shown at once.
     */
    fun finishLoadingExplosao(
        lottienView: LottieAnimationView,
        listern: AnimationListern? = null,
        statusEstabelecimentoSnackBar: StatusEstabelecimentoView? = null,
        view: View? = null
    ) {
        listern?.finishAnimation()
        lottienView.visibility = View.GONE
        statusEstabelecimentoSnackBar?.let {
            val msg = resources.getString(statusEstabelecimentoSnackBar.titulo)
            showSenakBarTop(msg, false, statusEstabelecimentoSnackBar.corFundo, view)
        }
    }

    /**
     * Picks the background: success always uses R.color.sucesso and ignores color; failure uses
     * color when it is non-zero, else R.color.erro. Example: (msg, false, 0, v) shows msg on
     * R.color.erro with the iconex icon.
     */
    fun showSenakBarTop(msg: String, sucess: Boolean, color: Int, view: View?) {
        var cor: Int = R.color.erro
        if (sucess) {
            cor = R.color.sucesso
        } else {
            if (color != 0) {
                cor = color
            }
        }
        showSneakBarTop(
            view,
            msg,
            cor,
            if (sucess) R.drawable.icn_check_white else R.drawable.iconex
        )
    }

    /**
     * Same two-stage handoff as addFinishLoading, but it plays the failure clip. Afterwards it
     * only calls finishAnimation: the view stays visible and no snackbar is shown.
     */
    fun addFinishLoadingExplosaoErro(lottienView: LottieAnimationView, listern: AnimationListern? = null) {
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // Clearing first drops the loop's replay listener and this one, so the closing
                // clip plays once and this handler does not run again.
                lottienView.removeAllAnimatorListeners()
                lottienView.setAnimation(R.raw.final_falha)
                lottienView.progress = 0f
                lottienView.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        listern?.finishAnimation()
                    }
                    override fun onAnimationStart(animation: Animator?) { listern?.startAnimation() }
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                })
                lottienView.playAnimation()
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    /**
     * Same handoff as addFinishLoadingExplosaoErro, with the success clip; the view also stays
     * visible when it ends.
     */
    fun addFinishLoadingExplosaoSucesso(lottienView: LottieAnimationView, listern: AnimationListern? = null) {
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                lottienView.removeAllAnimatorListeners()
                lottienView.setAnimation(R.raw.final_sucesso)
                lottienView.progress = 0f
                lottienView.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        listern?.finishAnimation()
                    }
                    override fun onAnimationStart(animation: Animator?) { listern?.startAnimation() }
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                })
                lottienView.playAnimation()
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    /**
     * Creates a new UIUtil on each call and returns whatever its showImageFromPath returns.
     */
    fun showImageFromPath(imageView: ImageView, path: String?, enableCorder: Boolean = false) =
        UIUtil(this).showImageFromPath(imageView, path, enableCorder)


    /**
     * Sends locally stored addresses to the server through the presenter. The local store is
     * opened on the first call and kept in enderecosDb for later calls.
     */
    fun enviarEnderecosPendentes(){
        if ( enderecosDb == null ) enderecosDb = EnderecoLocalDB( this )

        // Addresses are read and converted only when the store reports pending sends.
        if (enderecosDb?.possuiEnderecosPendentesEnvio()!!) {

            val enderecos = enderecosDb?.retornaEnderecos()

            val enderecosRequest = arrayListOf<Endereco>()

            // Copies each stored address into a request model. Latitude and longitude are sent as
            // strings, and enderecoId fills idEndereco.
            enderecos?.forEach {
                enderecosRequest.add(
                    Endereco(
                        rua = it.rua,
                        numero = it.numero,
                        cep = it.cep,
                        bairro = it.bairro,
                        cidade = it.cidade,
                        estado = it.estado,
                        pais = it.pais,
                        complemento = it.complemento,
                        referencia = it.referencia,
                        tipoEndereco = it.tipoEndereco,
                        latitude = it.latitude.toString(),
                        longitude = it.longitude.toString(),
                        idEndereco = it.enderecoId,
                        isSelected = it.selecionado!!
                    )
                )
            }

            //ENVIA OS ENDEREÇOS SINCRONIZADOS COM A API
            if ( enderecosRequest.any() ) presenter.enviarEnderecosPendentes( enderecosRequest )
        }
    }

    /**
     * Member extension on Context, so it can be called only inside this class or its subclasses. A
     * plain hideKeyboard(view) call there resolves to the member version above; this one needs an
     * explicit Context receiver.
     */
    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
