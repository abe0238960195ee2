/*
 * This screen scans products for one establishment. The ZXing camera view reads a QR code or
 * barcode, handleResult normalises the text and hands it to the presenter, and the presenter
 * answers through showProductDetail or showError. The camera runs between onResume and onPause. It
 * is stopped while a product dialog or an error is shown, then restarted by showError or by the
 * dialog's back callback. Items confirmed in the dialog come back through onAddPedidoItem, which
 * stores them only when the establishment status allows it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.androidadvance.topsnackbar.TSnackbar
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_qrcode.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.NavigationBaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.views.ShopCartView
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

class QRCodeProdutoActivity : NavigationBaseActivity(),
    ZXingScannerView.ResultHandler,
    QrCodeContract.QrCodeView,
    OnAddProdutoByDetalheClick,
    OnAddProdutoByDetalheClick.QrCodeResult {

    /**
     * Built on first use and initialised with the base context before any request.
     */
    private val apiClient: ApiClient by lazy { ApiClient().apply { init(baseContext) } }

    /**
     * Null when the intent carries no extra under ESTABELECIMENTO or the extra is not an
     * Estabelecimento; the screen then falls back to defaults.
     */
    private val estabelecimento: Estabelecimento? by lazy {
        intent.getSerializableExtra(ESTABELECIMENTO) as? Estabelecimento
    }

    private val presenter: QrCodeContract.ActionsListener<QrCodeContract.QrCodeView> by lazy {
        QRCodePresenter(this, apiClient)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
        // Permission is only requested here. The camera is still started in onResume, and a
        // refusal closes the screen in onRequestPermissionsResult.
        checkCameraPermission()
        setup()
        img_sair.setOnClickListener { finish() }
        shop_cart_view.setShopClickListener(object : ShopCartView.ShopClickListener {
            override fun click(view: ShopCartView) {
                estabelecimento?.let {
                    startActivity(CarrinhoActivity.startIntent(baseContext,it))
                    overridePendingTransition(R.anim.slide_up_slow, R.anim.hold)
                }
            }
        })
    }

    private fun setup(){
        // A null establishment, or any type other than QRCODE, gets the barcode text and the
        // non-square viewfinder.
        when(estabelecimento?.tipoCardapio){
            TipoCardapio.QRCODE ->{
                textView.text = getString(R.string.str_qrcode_message)
                mScannerView.setSquareViewFinder(true)
            }
            else ->{
                textView.text = getString(R.string.str_barcode_message)
                mScannerView.setSquareViewFinder(false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()
    }

    /**
     * Called from onResume, showError and onBack. Each call also registers this activity again as
     * the scan handler.
     */
    fun startCamera(){
        mScannerView.startCamera()         // Start camera
        mScannerView.setResultHandler(this)
    }

    override fun onResume() {
        super.onResume()
        with(shop_cart_view, { bind() })
        startCamera()
    }

    // Check Permission
    private fun checkCameraPermission(){
        // Below Android M the camera permission is granted at install, so no check is made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // This rechecks the permission directly instead of reading grantResults, so the
            // request code does not matter; a camera permission that is still missing closes the
            // screen.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PERMISSION_GRANTED){
                finish()
            }
        }
    }

    override fun handleResult(rawResult: Result?) {
        // Maps the menu type to the numeric code sent in the request: QRCODE becomes 2 and BARCODE
        // becomes 3. Anything else, including a null establishment, becomes 1.
        val tipoCardapio = when(estabelecimento?.tipoCardapio){
            TipoCardapio.QRCODE -> 2
            TipoCardapio.BARCODE -> 3
            else -> 1
        }

        var rawResultZerado:String? = rawResult?.text

        // Barcodes are left-padded with zeros to 13 digits
        if(rawResultZerado != null && tipoCardapio == 3 && rawResultZerado.length < 13) {

            // Example: an 8-digit scan 12345678 becomes 0000012345678. QR codes, and codes of 13
            // or more characters, are sent unchanged.
            rawResultZerado = rawResultZerado.padStart(13, '0')
        }

        // A missing establishment id is sent as 0.
        presenter.sendQrCode(rawResultZerado, tipoCardapio, estabelecimento?.id ?: 0)
    }

    override fun showProductDetail(produtoDialogFragment: ProdutoDialogFragment) {
        // Stopping the camera keeps further scans from firing while the dialog is open; onBack
        // restarts it.
        mScannerView.stopCamera()
        produtoDialogFragment.listener = this
        produtoDialogFragment.listenerBack = this
        produtoDialogFragment.show(supportFragmentManager,"")
    }

    override fun showError(errorMessage: String) {
        // The camera is restarted right after the toast, so the user can scan again without
        // leaving the screen.
        mScannerView.stopCamera()
        Toast.makeText(this, errorMessage,Toast.LENGTH_LONG).show()
        startCamera()
    }

    override fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        // Only ABERTO and SEM_COMUNICACAO let items into the cart. Any other status, or a null
        // establishment, shows a banner instead.
        when(estabelecimento?.status){
            StatusEstabelecimento.ABERTO, StatusEstabelecimento.SEM_COMUNICACAO -> {
                // Adiciona ao carrinho
                PedidoLocalDB(baseContext).adicionarItemPedido(pedidoItemViewModel)
                shop_cart_view?.bind()
                return
            }
            else ->{

                checaStatusEstabelecimento()
            }
        }

    }

    // Inclui Banner
    private fun checaStatusEstabelecimento(){
        // Each status maps to its own banner. A null establishment, or any status not listed,
        // shows the FECHADO banner.
        when(estabelecimento?.status){
            StatusEstabelecimento.FECHADO ->{
                showBanner(StatusEstabelecimentoView.FECHADO)
                return
            }
            StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_BALCAO -> {
                showBanner(StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE)
                return
            }
            StatusEstabelecimento.MANUTENCAO ->{
                showBanner(StatusEstabelecimentoView.MANUTENCAO)
                return
            }
            StatusEstabelecimento.SEM_COMUNICACAO ->{
                showBanner(StatusEstabelecimentoView.SEM_COMUNICACAO)
                return
            }
            else -> showBanner(StatusEstabelecimentoView.FECHADO)
        }
    }

    fun showBanner(statusEstabelecimentoSnackBar: StatusEstabelecimentoView){
        // The banner's title and background come from the StatusEstabelecimentoView value, as a
        // string resource and a color resource.
        val msg = resources.getString (statusEstabelecimentoSnackBar.titulo)
        showSenakBarTop(msg, false, statusEstabelecimentoSnackBar.corFundo)
    }

    // Exibe banner
    fun showSenakBarTop(msg: String, sucess: Boolean, color: Int){

        // When sucess is true, the check icon and the sucesso color are used and color is ignored.
        // Otherwise color is a color resource id, and 0 falls back to erro.
        val ic = if (sucess) R.drawable.icn_check_white else R.drawable.iconex

        var backgroundColor = color
        if(sucess){
            backgroundColor = R.color.sucesso
        }else if(color == 0){
            backgroundColor = R.color.erro
        }

        if (main != null) {

            val snackbar = TSnackbar
                .make(
                    main,
                    "    $msg",
                    TSnackbar.LENGTH_SHORT)
            snackbar.setIconLeft(ic, 24f)
            val snackbarView = snackbar.view
            val params = snackbarView.getLayoutParams()
            // The snackbar view is forced to a height of 300 pixels.
            params.height = 300
            snackbarView.setLayoutParams(params)

            val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(Color.WHITE)
            snackbarView.setBackgroundColor(ContextCompat.getColor(baseContext,backgroundColor))

            // Tapping the banner dismisses it before its short timeout.
            snackbarView.setOnClickListener{
                if (snackbar.isShown) {
                    snackbar.dismiss()
                }
            }

            snackbar.show()
        }
    }

    /**
     * Called through listenerBack, which is set in showProductDetail. It restarts the camera that
     * was stopped there.
     */
    override fun onBack() {
        startCamera()
    }

    companion object {

        const val ESTABELECIMENTO = "ESTABELECIMENTO"

        /**
         * The establishment is passed as a serializable extra under ESTABELECIMENTO, which the
         * lazy estabelecimento field reads back.
         */
        fun startIntent(context: Context, estabelecimento: Estabelecimento) = Intent(context, QRCodeProdutoActivity::class.java)
                .putExtra(ESTABELECIMENTO, estabelecimento)
    }
}
