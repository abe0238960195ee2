/*
 * Shows the result screen after an order payment by placing one of several fragments into the
 * comprovante_content container. Which fragment it picks depends on how the activity was started,
 * the payment result string, the pickup modality and the menu type. onCreate reads the intent
 * extras. When the screen is opened from the orders list or with a notification receipt, it first
 * fetches the order through ApiClient.obterComprovante and then routes through showFragments;
 * otherwise it routes at once. Every routing method reads pedidoResponde, which is filled from
 * extras, from that fetch or from the presenter callback. Sticky MensageBus events for the same
 * comanda switch the screen to the receipt view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.notification.model.NotificationResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.contrato.TentarNovamentePedido
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.MensageBus
import ralvirix.voceqpad.com.br.ralvirix.util.replaceFragment

class ComprovanteActivity : BaseActivity(), TentarNovamentePedido, ComprovanteContract.ComprovanteView {
    /**
     * Replaced in onCreate by a safe cast, so it becomes null when the extra is missing or is not
     * an Int. It then serves as the id for the presenter fetch and is passed as text to the kilo
     * fragment.
     */
    var idComanda : Int? = 0
    var tipoCardapio : TipoCardapio = TipoCardapio.NORMAL
    override fun showError(errorMessage: String) {
        Toast.makeText(baseContext,errorMessage,Toast.LENGTH_LONG).show()
    }

    /**
     * Presenter callback for getPedidoResponse, reached from showFragments in the "SUCCESS" case
     * when no order was passed in. It stores the order and routes it like any other.
     */
    override fun setPedidoResponse(pedidoResponse: PedidoResponse) {
        this.pedidoResponde = pedidoResponse
        goToNextStep()
    }

    /**
     * Shared order state read by every routing method. While it is null, goToNextStep,
     * abrirTelaSucessoPagamento and abrirTelaErroPagamento place no fragment.
     */
    private var pedidoResponde : PedidoResponse? = null
    private var comprovante : NotificationResponse? = null

    /**
     * showFragments acts only on "SUCCESS", "COMPROVANTE" and "ERROR". Any other value, including
     * the empty default, leaves the container empty. onBackPressed also checks it for "ERROR".
     */
    private var res_transacao = ""
    var fromPedidos = false
    var fromCarrinho = false
    var kiloIntegrado = false
    var enderecoLocalDB: EnderecoLocalDB? = null

    private val apiClient: ApiClient by lazy {
        ApiClient().apply {
            init(this@ComprovanteActivity)
        }
    }

    private val presenter: ComprovanteContract.ActionsListener<ComprovanteContract.ComprovanteView>
            by lazy { ComprovantePresenter(this, apiClient) }

    /**
     * An order still in progress (emAndamento) gets the approved screen. A finished one gets the
     * receipt view.
     */
    private fun goToNextStep() {
        pedidoResponde?.let {
            if (it.emAndamento) {
                abrirTelaSucessoPagamento()
            } else{
                abrirTelaComprovantePagamento()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comprovante)

        // When the intent carries no extras, none of this runs, and no fragment or loader is
        // shown.
        intent?.extras?.let {
            fromPedidos = it.getBoolean(FROM_PEDIDOS,false)
            fromCarrinho = it.getBoolean(FROM_CARRINHO,false)
            res_transacao = it.getString(RES_PAYMENT,"")
            kiloIntegrado = it.getBoolean(KILO_INTEGRADO,false)
            pedidoResponde = it.getSerializable(PEDIDO_RESPONSE) as PedidoResponse?
            comprovante = it.getSerializable(COMPROVANTE) as NotificationResponse?

            tipoCardapio = it.getSerializable(TIPO_CARDAPIO) as TipoCardapio
            // Unlike the cast on the line above, this one yields null instead of throwing when the
            // extra is missing.
            idComanda = it.getSerializable(IDCOMANDA) as? Int

            // Coming from the orders list takes precedence over a receipt extra. A missing
            // comandaBalcaoId falls back to id 0.
            if (fromPedidos) {
                requestCompeovante(pedidoResponde?.comandaBalcaoId?.toLong() ?: 0)
            } else if (comprovante != null) {
                // Overrides any passed result so that, once the fetch ends, showFragments goes
                // straight to the receipt view.
                res_transacao = "COMPROVANTE"
                requestCompeovante(comprovante?.comandaId ?: 0)
            } else {
                showFragments()
            }
        }
    }

    /**
     * Example: with "SUCCESS" and no order, it calls presenter.getPedidoResponse(idComanda or 0),
     * and the answer comes back through setPedidoResponse. The "COMPROVANTE" case builds the
     * receipt even when pedidoResponde is null.
     */
    private fun showFragments() {
        when (res_transacao) {
            "SUCCESS" -> {
                if (pedidoResponde != null) {
                    goToNextStep()
                } else {
                    presenter.getPedidoResponse(idComanda?.toLong() ?: 0)
                }
            }
            "COMPROVANTE" -> {
                abrirTelaComprovantePagamento()
            }
            "ERROR" -> {
                abrirTelaErroPagamento()
            }
        }
    }

    /**
     * Extra keys that callers must use when building the Intent for this activity.
     */
    companion object {
        val RES_PAYMENT = "RES_PAYMENT"
        val PEDIDO_RESPONSE = "PEDIDO_RESPONSE"
        val COMPROVANTE = "COMPROVANTE"
        val IDCOMANDA = "ID_COMANDA"
        val TIPO_CARDAPIO = "TIPO_CARDAPIO"
        val KILO_INTEGRADO = "KILO_INTEGRADO"
        val FROM_PEDIDOS = "FROM_PEDIDOS"
        val FROM_CARRINHO = "FROM_CARRINHO"
    }

    fun initLottieSelos() {
        showLottieSelos(true)
    }

    /**
     * The delayed posts sit outside the if, so they run after both the show call and the hide
     * call. The "you won" and stamp-count texts are therefore scheduled again 2 and 3 seconds
     * after the overlay hides at animation end.
     */
    private fun showLottieSelos(show: Boolean) {
        if (show) {
            findViewById<RelativeLayout>(R.id.relative_lottie_selos).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view_confetis).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view_confetis).setAnimation(R.raw.confetis)
            findViewById<LottieAnimationView>(R.id.animation_view_confetis).playAnimation()
            findViewById<LottieAnimationView>(R.id.animation_view_selos).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view_selos).setAnimation(R.raw.medalha_selos)
            findViewById<LottieAnimationView>(R.id.animation_view_selos).playAnimation()

            findViewById<LottieAnimationView>(R.id.animation_view_selos).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    showLottieSelos(false)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {
                    Log.i("LOG", "onAnimationRepeat")
                }
            })
        } else {
            findViewById<RelativeLayout>(R.id.relative_lottie_selos).visibility = View.GONE
        }
        // The no-argument Handler binds to the looper of the calling thread, which here is the UI
        // thread, so the views may be touched in the delayed callbacks.
        Handler().postDelayed({ initTextoVoceGanhou() }, 2000)
        Handler().postDelayed({ initTextoSelos() }, 3000)
    }

    private fun initTextoVoceGanhou() {
        findViewById<TextView>(R.id.text_voce_ganhou).visibility = View.VISIBLE
    }

    /**
     * Only a count above 1 is shown as a number, truncated by toInt. For example, 3.7 gives "3
     * SELOS!" and 1.5 gives "1 SELOS!", while 1.0, 0 or a null order give "1 SELO!".
     */
    private fun initTextoSelos() {
        findViewById<TextView>(R.id.text_nr_selos).visibility = View.VISIBLE
        if ((pedidoResponde?.pontosGanhos ?: 0.0) > 1) {
            findViewById<TextView>(R.id.text_nr_selos).text = "${pedidoResponde?.pontosGanhos?.toInt()} SELOS!"
        } else {
            findViewById<TextView>(R.id.text_nr_selos).text = "1 SELO!"
        }

        // Grows the text size from 20 to 45 over 900 ms; TextView.textSize takes the value in sp.
        val animator = ValueAnimator.ofFloat(20.0F, 45.0F)
        animator.duration = 900
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            findViewById<TextView>(R.id.text_nr_selos).textSize = value
        }

        animator.start()
    }

    /**
     * Both callbacks hide the loader and call showFragments. On failure pedidoResponde keeps
     * whatever came from the extras, so routing may find no order and place no fragment.
     */
    private fun requestCompeovante(comandaId: Long) {
        val animationView = findViewById<LottieAnimationView>(R.id.animation_view_comprovante)
        initLoadingExplosao(animationView)
        apiClient.obterComprovante(comandaId, { response ->
            findViewById<LottieAnimationView>(R.id.animation_view_comprovante).visibility = View.GONE
            val animationView = findViewById<LottieAnimationView>(R.id.animation_view_comprovante)
            addFinishLoading(animationView)

            this@ComprovanteActivity.pedidoResponde = response
            showFragments()

        }, {
            findViewById<LottieAnimationView>(R.id.animation_view_comprovante).visibility = View.GONE
            val animationView = findViewById<LottieAnimationView>(R.id.animation_view_comprovante)
            addFinishLoading(animationView)
            showFragments()
        })
    }


    /**
     * Checks in priority order: a delivery modality (ENTREGA or DELIVERY) wins over the menu type.
     * QRCODE and BARCODE share one fragment, and KILO forwards the kiloIntegrado extra.
     */
    private fun abrirTelaSucessoPagamento() {
        pedidoResponde?.run {
            if (modalidadeRetiradaId == ModalidadeRetirada.ENTREGA.value ||
                    modalidadeRetiradaId == ModalidadeRetirada.DELIVERY.value) {
                replaceFragment(R.id.comprovante_content, ComprovanteAprovadoEntregaFragment.newInstance(pedidoResponde, fromCarrinho))
            } else if (tipoCardapio == TipoCardapio.QRCODE || tipoCardapio == TipoCardapio.BARCODE) {
                replaceFragment(R.id.comprovante_content, ComprovanteAprovadoQrCodeFragment.newInstance(pedidoResponde, fromCarrinho))
            } else if (tipoCardapio == TipoCardapio.KILO) {
                replaceFragment(R.id.comprovante_content, ComprovanteKiloFragment.newInstance(pedidoResponde, kiloIntegrado, idComanda.toString(), fromCarrinho))
            } else {
                replaceFragment(R.id.comprovante_content, ComprovanteAprovadoFragment.newInstance(pedidoResponde, fromCarrinho))
            }
        }
    }

    /**
     * Needs an order; with pedidoResponde null the error screen is never shown.
     */
    private fun abrirTelaErroPagamento() {
        pedidoResponde?.let {
            replaceFragment(R.id.comprovante_content, ComprovanteNegadoFragment.newInstance(it))
        }
    }

    /**
     * Loaded on first access, which happens only when the receipt view is built.
     */
    val user: CadastroUsuarioRequest by lazy { AutenticacaoHelper.obterUsuario(this) }

    /**
     * Rebuilds comprovante from the current order, replacing the one read from the extras. The
     * name is "first last" only when both parts are non-null, and is empty otherwise. Delivery
     * modalities still go to the delivery fragment, and only NORMAL menus use the built
     * comprovante.
     */
    private fun abrirTelaComprovantePagamento() {

        var nome = if (user.nome != null && user.sobreNome != null)
            user.nome + " " + user.sobreNome else ""

        // A call number of -1 is stored when neither the order nor setNumeroChamada supplies one.
        comprovante = NotificationResponse(
                2,
                idComanda?.toLong() ?: 0,
                pedidoResponde?.estabelecimento?.nome ?: "",
                numeroChamada = getNumeroChamada() ?: -1,
                usuario = nome,
                dataPedido = pedidoResponde?.dataComprovante ?: "",
                logo = pedidoResponde?.estabelecimento?.urlLogo ?: ""
        )

        if (pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.ENTREGA.value ||
                pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.DELIVERY.value) {
            replaceFragment(R.id.comprovante_content, ComprovanteAprovadoEntregaFragment.newInstance(pedidoResponde, fromCarrinho))
        } else {
            when (tipoCardapio) {
                TipoCardapio.NORMAL -> {
                    comprovante?.let {
                        replaceFragment(R.id.comprovante_content, ComprovanteProntoFragment.newInstance(it, pedidoResponde))
                    }
                }
                TipoCardapio.QRCODE -> {
                    replaceFragment(R.id.comprovante_content, ComprovanteAprovadoQrCodeFragment.newInstance(pedidoResponde, fromCarrinho))
                }
                TipoCardapio.KILO -> {
                    // Here the kilo fragment always receives true for its integration flag,
                    // whereas the approved path passes kiloIntegrado.
                    replaceFragment(R.id.comprovante_content, ComprovanteKiloFragment.newInstance(pedidoResponde, true, idComanda.toString(), fromCarrinho))
                }
                TipoCardapio.BARCODE -> {
                    replaceFragment(R.id.comprovante_content, ComprovanteAprovadoQrCodeFragment.newInstance(pedidoResponde, fromCarrinho))
                }
            }
        }
    }

    /**
     * Example: an order number of 57 gives 57. An order number of -1 after setNumeroChamada(12)
     * gives 12. With no order it gives null, which the caller turns into -1.
     */
    private fun getNumeroChamada(): Int? {
        return if (pedidoResponde != null && pedidoResponde?.numeroChamada == -1) {
            numeroChamada
        } else {
            pedidoResponde?.numeroChamada
        }
    }

    private var numeroChamada : Int? = null
    fun setNumeroChamada(chamada : Int) {
        numeroChamada = chamada
    }

    /**
     * Delegates to the presenter, whose responses come back through the ComprovanteView callbacks
     * of this activity.
     */
    fun jaRetirei(comandaId: Int) {
        presenter.retireiPedido(comandaId)
    }

    fun visualizarComprovante(comandaId: Int) {
        presenter.visualizarComprovante(comandaId)
    }

    /**
     * Prefers the standard WhatsApp package and falls back to WhatsApp Business. If neither is
     * installed, nothing happens. The send link is pinned to the chosen package, and
     * resolveActivity keeps startActivity from running when no handler exists.
     */
    fun chat(number: String) {
        val packageManager = this.packageManager
        val uri = Uri.parse("smsto:$number")
        val whatsappIntent = Intent(Intent.ACTION_VIEW)
        val hasWhatsapp = isAppInstalled("com.whatsapp")
        val hasBusiness = isAppInstalled("com.whatsapp.w4b")

        if (hasWhatsapp) {
            try {
                val url = "https://api.whatsapp.com/send?phone=$number"
                whatsappIntent.setPackage("com.whatsapp")
                whatsappIntent.data = Uri.parse(url)
                if (whatsappIntent.resolveActivity(packageManager) != null) {
                    startActivity(whatsappIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (hasBusiness) {
            try {
                val url = "https://api.whatsapp.com/send?phone=$number"
                whatsappIntent.setPackage("com.whatsapp.w4b")
                whatsappIntent.data = Uri.parse(url)
                if (whatsappIntent.resolveActivity(packageManager) != null) {
                    startActivity(whatsappIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Matched in onRequestPermissionsResult to retry the phone call.
     */
    private val RECORD_REQUEST_CODE = 101
    /**
     * Keeps the last requested number so the call can be placed once permission is granted.
     */
    var telefone = ""

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE; without that permission the call waits for
     * the permission result.
     */
    fun ligarRestaurante(number: String) {
        telefone = number
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:$number")
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent)
        } else {
            requestPermissions()
        }
    }

    /**
     * Asks only when the system says no rationale is needed. In the other case nothing is
     * requested and the call is not placed.
     */
    private fun requestPermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), RECORD_REQUEST_CODE)
        }
    }

    /**
     * Forwarding to Nammu is what triggers the PermissionCallback set up in openCamera. The call
     * is retried only when CALL_PHONE is the first permission and it was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RECORD_REQUEST_CODE) {
            if (permissions.isNotEmpty() && permissions[0] == Manifest.permission.CALL_PHONE &&
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ligarRestaurante(telefone)
            }
        }
    }

    override fun close() {
        onBackPressed()
    }

    /**
     * After an error, or when opened from the orders list, the activity simply finishes. Otherwise
     * it opens HomeDeliveryActivity without finishing itself. The fade transition applies in every
     * case.
     */
    override fun onBackPressed() {

        try {
            if (res_transacao == "ERROR") {
                finish()
            } else if (fromPedidos) {
                finish()
            } else {
                startActivity(Intent(this, HomeDeliveryActivity::class.java))
            }
        } catch (e: ActivityNotFoundException) {
            e.message?.let { Log.d("ErrorActivity", it) }
            finish()
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    }

    /**
     * Retrying after a denied payment leaves the screen by the same rules as back.
     */
    override fun tentarNovamente() {

        onBackPressed()
    }

    /**
     * The first resume registers this activity, and EventBus then delivers any sticky MensageBus
     * to onMessageEvent. Later resumes check the sticky event by hand and remove it once it
     * matches, so it is not handled twice.
     */
    override fun onResume() {
        super.onResume()
        comprovante = intent?.extras?.getSerializable(COMPROVANTE) as NotificationResponse?

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        } else {
            val event = EventBus.getDefault().getStickyEvent(MensageBus::class.java)
            event?.let {

                // A missing comandaBalcaoId compares as 0.
                if (it.comprovante?.comandaId == (pedidoResponde?.comandaBalcaoId ?: 0).toLong()) {
                    abrirTelaComprovantePagamento()
                    EventBus.getDefault().removeStickyEvent(it)
                }
            }
        }
    }

    /**
     * Both camera and storage permissions are required before the chooser opens. A refusal is
     * ignored, and the picked result arrives in onActivityResult.
     */
    fun openCamera() {
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

        if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                storagePermission == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(this, "Escolha a origem", 0)
        } else {
            Nammu.askForPermission(
                    this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                    object : PermissionCallback {
                        override fun permissionRefused() {
                        }

                        override fun permissionGranted() {
                            EasyImage.openChooserWithGallery(this@ComprovanteActivity, "Escolha a origem", 0)
                        }
                    })
        }
    }


    /**
     * Unregisters so that the sticky subscription registered in onResume does not outlive the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Success always uses the success color. Otherwise a non-zero color is used as given. For
     * example, sucess=false with color=0 gives R.color.erro.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int) {

        val icon = if (sucess) R.drawable.icn_check_white else R.drawable.iconex

        val colorId = when {
            sucess -> R.color.sucesso
            color != 0 -> color
            else -> R.color.erro
        }

        showSneakBarTop(findViewById(R.id.main_comprovante), msg, colorId, icon)
    }

    /**
     * Runs on the main thread. As a sticky subscriber it also receives the last posted event at
     * registration, and it acts only when that event names the comanda of the current order.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MensageBus) {
        pedidoResponde?.let {
            if (msg.comprovante.comandaId == it.comandaBalcaoId.toLong()) {
                abrirTelaComprovantePagamento()
            }
        }
    }

    /**
     * Uses the same loader view and helpers as requestCompeovante.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            val animationView = findViewById<LottieAnimationView>(R.id.animation_view_comprovante)
            initLoadingExplosao(animationView)
        } else {
            val animationView = findViewById<LottieAnimationView>(R.id.animation_view_comprovante)
            addFinishLoading(animationView)
        }
    }

    /**
     * EasyImage reads the picker result started by openCamera. Only the first picked file is
     * uploaded, and pedidoResponde must be set with a comandaBalcaoId by then.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyImage.handleActivityResult(requestCode, resultCode, data, this,
                object : DefaultCallback() {
                    override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                        print("ok")
                    }

                    override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int) {
                        presenter.uploadImage(imageFiles.first(), pedidoResponde?.comandaBalcaoId!!)
                    }
                })
    }
}
