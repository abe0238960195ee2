/*
 * Looks up a kilo-order tab (comanda) from a scanned code or a typed number and acts on the
 * establishment's reply. Both the scan result and the typed number go to buscarComanda, which
 * stops the camera, asks the presenter to negotiate, then polls the presenter's checkSignalR and
 * signalRResponse until a reply arrives or a 2-minute flag is set. The reply's statusFicha picks
 * one of three outcomes: save the items locally and open the cart, show the empty-tab sheet, or
 * show the closed-tab sheet. Each outcome clears the stored reply in both this activity and the
 * presenter, so a later poll cannot reuse it. The camera starts in onResume and closeDialogs, and
 * stops in onPause and before each lookup.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_home_kilo.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoKilo
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRDetalheComanda
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusFichaKiloEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.NavigationBaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.buildKiloComandaFechadaBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildKiloComandaKiloBar
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show

/**
 * Implements ResultHandler so the scanner calls handleResult, and HomeKiloView so the presenter
 * can drive showProgress.
 */
class HomeKiloActivity : NavigationBaseActivity(),
    ZXingScannerView.ResultHandler, HomeKiloContract.HomeKiloView {

    /**
     * Assigned in setup and must be set before the lazy behaviors below are first read. Those
     * behaviors are read only when a sheet is shown or closeDialogs runs.
     */
    private lateinit var bottomSheetComanda: View
    private lateinit var bottomSheetComandaFechada: View
    private lateinit var bottomSheetComandaVazia: View

    /**
     * Copied from the presenter on each poll; a non-null value means the lookup succeeded.
     */
    private var signalRResponse: SignalRDetalheComanda? = null
    /**
     * Set by the espera timer and read only by waitSignalR.
     */
    private var timeOut: Boolean = false
    // Holds the 2 minute wait of the current scan
    private val espera = Handler()

    private val bottomDialogComandaFechada: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheetComandaFechada)
    }

    private val bottomDialogComanda: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheetComanda)
    }

    private val bottomDialogComandaVazia: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheetComandaVazia)
    }

    /**
     * Raw text of the last scan or typed number; showCarrinho later parses it with toInt.
     */
    private var comandaId = ""

    companion object {
        const val ESTABELECIMENTO = "ESTABELECIMENTO"
        const val FROM_PEDIDOS = "FROM_PEDIDOS"
        /**
         * Packs the establishment, which must be Serializable because the lazy property below
         * reads it with getSerializableExtra.
         */
        fun startIntent(
            context: Context,
            estabelecimento: Estabelecimento,
            fromPedidos: Boolean = false
        ) = Intent(context, HomeKiloActivity::class.java)
            .putExtra(ESTABELECIMENTO, estabelecimento)
            .putExtra(FROM_PEDIDOS, fromPedidos)
    }

    /**
     * Null when the extra is missing or of another type.
     */
    private val estabelecimento: Estabelecimento? by lazy {
        intent.getSerializableExtra(ESTABELECIMENTO) as? Estabelecimento
    }

    /**
     * Built on first use, with this activity as both context and view, and an ApiClient
     * initialised with this activity.
     */
    private val presenter: HomeKiloContract.ActionsListener<HomeKiloContract.HomeKiloView>
            by lazy { HomeKiloPresenter(this, this, ApiClient().apply { init(this@HomeKiloActivity) }) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission is requested before the layout is set, and its result is handled in
        // onRequestPermissionsResult.
        checkCameraPermission()
        setContentView(R.layout.activity_home_kilo)
        setup()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, including coming back from the cart opened by
        // showCarrinho, before scanning restarts.
        SharedLocalBD.excluirPedido(this)
        startCamera()
        timeOut = false
        refreshDrawer()
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground.
        mScannerView.stopCamera()
    }

    fun startCamera() {
        mScannerView.startCamera()
        // The result handler is set on every start, so each restart delivers scans to
        // handleResult.
        mScannerView.setResultHandler(this)
    }

    private fun setup() {
        mScannerView.setSquareViewFinder(true)
        img_sair.setOnClickListener {
            finish()
        }
        view_background.setOnClickListener {
            closeDialogs()
        }
        bt_entendi.setOnClickListener {
            showDialogComandaKilo()
        }
        editText_comanda.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps the confirm button enabled only while the field has text; clearing the
                // field to "" disables it.
                bt_confirmar_comanda.isEnabled = s!!.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Starts disabled because the field starts empty.
        bt_confirmar_comanda.isEnabled = false

        bottomSheetComandaFechada = findViewById(R.id.bottom_sheet_comanda_kilo_fechada)
        bottomSheetComandaFechada.visibility = View.GONE
        // The empty listener makes the sheet clickable, so taps on it do not fall through to
        // view_background, whose click closes every dialog.
        bottomSheetComandaFechada.setOnClickListener {}

        bottomSheetComanda = findViewById(R.id.bottom_sheet_comanda_kilo)
        bottomSheetComanda.visibility = View.GONE
        bottomSheetComanda.setOnClickListener {}

        bottomSheetComandaVazia = findViewById(R.id.bottom_sheet_comanda_kilo_vazia)
        bottomSheetComandaVazia.visibility = View.GONE
        bottomSheetComandaVazia.setOnClickListener {}


    }

    override fun handleResult(result: Result?) {
        // A null result becomes an empty id, and the lookup still runs with it.
        val id = if (result != null) result.text else ""
        comandaId = id
        buscarComanda()
    }

    private fun buscarComanda() {
        mScannerView.stopCamera()
        // Throws if the activity was started without an Estabelecimento extra or its id is null,
        // since the lazy property yields null when the extra is missing or of another type.
        // The negotiate goes first, so the presenter has set checkSignalR for this scan before the
        // first poll reads it; the poll can still run before any reply exists.
        presenter.signalRNegotiate(comandaId, estabelecimento?.id!!)
        // The 120000 ms delay sets timeOut after 2 minutes; waitSignalR only reads the flag, so a
        // reply can still be accepted until the next 4-second poll sees it. An earlier scan's
        // timer is cancelled first, so it cannot end this scan's wait.
        timeOut = false
        espera.removeCallbacksAndMessages(null)
        espera.postDelayed({ timeOut = true }, 120000)
        waitSignalR()
    }

    // Polls the presenter every 4 seconds until a SignalR reply arrives or the timeout flag is set
    private fun waitSignalR() {
        // If checkSignalR is false, this ends as a timeout at once without waiting. Example: a
        // reply stored 10 s after the scan is seen by the poll at 12 s, after the checks at 0, 4
        // and 8 s.
        if (presenter.checkSignalR) {
            signalRResponse = presenter.signalRResponse
            if (signalRResponse == null) {
                if (timeOut) {
                    signalRTimeOut()
                } else
                    Handler().postDelayed({ waitSignalR() }, 4000)
            } else {
                signalRSucesso()
            }
        } else {
            signalRTimeOut()
        }

    }

    private fun signalRTimeOut() {
        showProgress(false)
        showSenakBarTop(
            "Desculpe, não conseguimos nos conectar com o estabelecimento. Tente novamente daqui alguns minutos",
            false
        )
        // Reset so the next scan starts a fresh wait; onResume also clears it and starts the camera,
        // so it is started here only while the screen is in front.
        timeOut = false
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) startCamera()
    }

    private fun signalRSucesso() {
        // Only reached when waitSignalR has just found signalRResponse non-null.
        signalRResponse!!.let {
            // Any statusFicha other than Aberta or Vazia, including an unknown value, shows the
            // closed-tab sheet.
            when (it.statusFicha) {
                StatusFichaKiloEnum.Aberta.value -> {
                    showCarrinho(it.produtos, it.cardapioAdHoc, it.valorTotal)
                }
                StatusFichaKiloEnum.Vazia.value -> {
                    showDialogComandaVazia()
                }
                else -> {
                    showDialogComandaFechada()
                }
            }
        }
        // Progress is hidden after whichever sheet or screen was chosen.
        showProgress(false)
    }

    private fun checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 50 is not checked by onRequestPermissionsResult, which re-reads the
            // permission state instead.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA),
                50
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Closes the screen if the camera is still not granted after any permission result. Below
        // Android M the check is skipped, so the screen stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            finish()
        }
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(animation_view)
        } else {
            addFinishLoading(animation_view)
        }
    }

    fun closeDialogs() {
        // Restarts scanning first, so the camera runs again once the sheets are dismissed.
        startCamera()
        view_background.visibility = View.GONE
        bottomDialogComandaFechada.hide()
        bottomDialogComandaVazia.hide()
        bottomDialogComanda.hide()
        // Hides the keyboard that the typed-number sheet may have opened.
        hideKeyboard(bottomSheetComanda)
    }

    fun enviarComanda() {
        closeDialogs()
        // The typed text replaces any scanned id before the same lookup path runs.
        comandaId = editText_comanda.text.toString()
        buscarComanda()
    }

    private fun showDialogComandaVazia() {
        view_background.visibility = View.VISIBLE
        bottomSheetComandaVazia.visibility = View.VISIBLE
        bottomDialogComandaVazia.show()
        // Clearing both copies stops a later waitSignalR poll from finding this reply and showing
        // a result straight away.
        signalRResponse = null
        presenter.signalRResponse = null
    }

    private fun showDialogComandaKilo() {
        view_background.visibility = View.VISIBLE
        bottomSheetComanda.visibility = View.VISIBLE
        // The sheet builder receives enviarComanda as its confirm action.
        bottomDialogComanda.buildKiloComandaKiloBar(bottomSheetComanda) { enviarComanda() }
        bottomDialogComanda.show()
    }

    private fun showDialogComandaFechada() {
        view_background.visibility = View.VISIBLE
        bottomSheetComandaFechada.visibility = View.VISIBLE
        bottomDialogComandaFechada.buildKiloComandaFechadaBar(bottomSheetComandaFechada) {
            closeDialogs()
        }
        bottomDialogComandaFechada.show()
        signalRResponse = null
        presenter.signalRResponse = null
    }

    fun showCarrinho(
        produtos: List<ProdutoKilo>,
        adHoc: Boolean?,
        subtotal: Double?,
    ) {
        // Each product becomes a local order item saved through PedidoLocalDB before the cart
        // opens. A null quantidade or quantidadeFracionada throws.
        produtos.forEach { produto ->
            with(produto) {
                PedidoItemViewModel(
                    nome,
                    descricao,
                    0,
                    id,
                    quantidade!!,
                    arrayListOf(),
                    valor,
                    "",
                    0.0,
                    false,
                    quantidadeFracionada = quantidadeFracionada!!,
                    pontos = pontos,
                    nivel = nivel,
                    fidelidadeModeloPontosId = fidelidadeModeloPontosId,
                    fidelidadeProdutoPremioId = fidelidadeProdutoPremioId
                ).let {
                    // Attaches a ProdutosItem built from the same product fields, with an empty
                    // list and zero values for the rest.
                    it.produtoItem = ProdutosItem(descricao, arrayListOf(), 0, id, cupomId, nome, valor, 0.0)
                    PedidoLocalDB(this@HomeKiloActivity).adicionarItemPedido(it)
                }
            }
        }
        // comandaId.toInt throws for text that is not an integer. Example: "0042" becomes 42,
        // while "12A" throws NumberFormatException.
        startActivity(
            CarrinhoActivity.startIntent(
                this, estabelecimento, comandaId.toInt(), ModalidadeRetirada.KILO.value, adHoc, subtotal
            )
        )
        // The cart slides up while this screen holds in place.
        overridePendingTransition(R.anim.slide_up_slow, R.anim.hold)
        signalRResponse = null
        presenter.signalRResponse = null
    }

}
