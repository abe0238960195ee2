/*
 * Runs the screen that scans check-in QR codes with the camera and hands each decoded text to the
 * presenter. On a start flagged as coming from the splash screen, it loads a banner and an update
 * notice, then asks for camera and fine location permission one after the other before sending the
 * user's last known location to the presenter. Presenter callbacks drive the UI: the banner, the
 * update overlay, error toasts, opening the establishment check-in, and a rating bottom sheet. The
 * rating sheet is shown only for a signed-in user whose registration status is 1.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode_checkin

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torromex.flowsensesdk.TorromexSDK
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.zxing.Result

import kotlinx.android.synthetic.main.activity_qrcode_checkin.*

import me.dm7.barcodescanner.zxing.ZXingScannerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoAcaoBannerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoAcaoMobileBannerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.NavigationBaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView.HomeWebViewActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.PromotionalVouchersActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurante_checkin.RestauranteCheckinActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildRateBar
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show
import ralvirix.voceqpad.com.br.ralvirix.views.CustomRateStar

/**
 * Acts as the scanner's result handler, the presenter's view and the rating bar's star listener,
 * so scan results, presenter callbacks and star taps all land in this one activity.
 */
class QRCodeCheckinActivity : NavigationBaseActivity(), ZXingScannerView.ResultHandler, QRCodeCheckinContract.QrCodeView, CustomRateStar.StarListener {
    /**
     * Built and initialised on first use, which is when the presenter is first touched; that
     * presenter is the only user of the client shown here.
     */
    private val apiClient: ApiClient by lazy {
        ApiClient().apply {
            init(baseContext)
        }
    }
    /**
     * Set from the intent in onCreate, and only read there to start the splash-only loads. Closing
     * the banner, tapping it, or showing the update overlay resets it to false.
     */
    private var splash = false
    private var user: CadastroUsuarioRequest? = null
    /**
     * The cached registration drives two branches: statusCadastro 1 triggers loading ratings in
     * onCreate, and statusCadastro 2 sends a coupon request to the phone-number screen first.
     */
    private var user_cadastro: CadastroUsuarioResponse? = null
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null
    private var userLocation: Location? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Distinct request codes that onActivityResult uses to tell the login result apart from the
     * phone-number result.
     */
    private val REQUEST_LOGIN_CUPOM = 380
    private val REQUEST_CUPOM = 401
    /**
     * Shared with buildRateBar. It starts as Expand(false, 0), and each star tap posts
     * Expand(true, index) so the rating sheet can expand for the tapped star.
     */
    private val expandRate = MutableLiveData<HomeDeliveryActivity.State>()
    private val LOCATION_PERMISSION_REQUEST_DADOS_FLOW = 1002
    private lateinit var bottomSheet: View
    private var estabelecimento: Estabelecimento? = null
    /**
     * Resolves bottomSheet on first access, so nothing may touch it before bottomSheet is assigned
     * in onCreate; an earlier access fails on the uninitialised lateinit.
     */
    private val bottomDialog by lazy { BottomSheetBehavior.from(bottomSheet) }

    /**
     * Created lazily with this activity as the view, so the presenter can call back into the show
     * methods below.
     */
    private val presenter: QRCodeCheckinContract.ActionsListener<QRCodeCheckinContract.QrCodeView> by lazy  {
        QRCodeCheckinPresenter(this, apiClient)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag stays false when the extra is absent, and then the banner, the update check and
        // the permission chain are all skipped.
        if (intent.hasExtra("SPLASH")) {
            splash = intent.getBooleanExtra("SPLASH", false)
        }
        // The location client is needed by the permission chain below, which reads the location
        // at once when both permissions are already granted.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The permission chain here leads to getUserLocation, which uses fusedLocationClient; that
        // is why the client must be assigned just above.
        if (splash) {
            presenter.loadBanner()
            presenter.loadAtualizacao()
            checkCameraPermission()
        }


        // The ratings request is made only for a signed-in user whose cached registration has
        // statusCadastro 1; a missing registration skips it silently.
        user = AutenticacaoHelper.obterUsuario(this)
        if (user != null) {
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            user_cadastro?.let {
                if (it.statusCadastro == 1) {
                    presenter.loadAvaliacoes()
                }
            }

        }

        // The synthetic view references used by setup and the later steps resolve only after the
        // layout is set.
        setContentView(R.layout.activity_qrcode_checkin)

        initDrawer(findViewById(R.id.toolbar))

        setup()

        // bottomSheet must be assigned before setupBottomSheetAvaliacao or hide touch
        // bottomDialog, because the lazy delegate reads it.
        bottomSheet = findViewById(R.id.bottom_sheet_avaliacao)
        expandRate.value = HomeDeliveryActivity.State.Expand(false,0)
        setupBottomSheetAvaliacao()
        hide(bottomDialog)

    }

    private fun setup() {
        mScannerView.setSquareViewFinder(true)

        // An empty listener still makes the overlay clickable, so taps on the update overlay are
        // consumed instead of reaching the views beneath it.
        view_atualizacao.setOnClickListener { }
        bt_atualizar.setOnClickListener {
            val appPackageName = packageName
            // If no installed app handles the market: scheme, startActivity throws, and the catch
            // opens the same details page over https instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (anfe: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        }
    }


    /**
     * First link of the permission chain. A camera grant already in place, or an API level below M
     * where permissions are granted at install, moves straight on to the location check. Otherwise
     * the request goes out with code 50.
     */
    private fun checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.CAMERA),
                    50
                )
            } else {
                checkLocationPermission()
            }
        } else {
            checkLocationPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant results are not examined, so answering the camera dialog (code 50) always
        // moves on to the location check, and answering the location dialog (code 60) always reads
        // the location.
        when (requestCode) {
            50 -> {
                checkLocationPermission()
            }
            60 -> {
                getUserLocation()
            }
        }
    }

    override fun showAtualizacao() {
        // Making the overlay visible also clears splash, in the same way closing the banner does.
        view_atualizacao.visibility = View.VISIBLE
        splash = false
    }

    private fun setupBottomSheetAvaliacao() {
        bottomDialog.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The dimmed background is removed only when the sheet reaches the hidden state,
                // whether by a swipe or by hide().
                if(newState == BottomSheetBehavior.STATE_HIDDEN){
                    view_background.visibility = View.GONE
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, which stops the camera: the preview is reopened and the result
        // handler re-attached each time the screen returns.
        startCamera()

        // Re-read on each resume so a login or logout done on another screen is reflected in the
        // drawer.
        user = AutenticacaoHelper.obterUsuario(this)
        refreshDrawer()
    }

    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()

    }

    fun startCamera(){
        mScannerView.startCamera()
        mScannerView.setResultHandler(this)

    }

    override  fun handleResult(result: Result?) {
        // Strips the fixed link prefix, so a scanned link reduces to whatever follows it, while
        // any other text passes through unchanged. A null result passes null to the presenter.
        presenter.sendQrCodeCheckin(result?.text?.replace("https://www.checkin-app.example/HonestStore?EstabelecimentoId=", ""))
    }

    private fun checkLocationPermission() {
        // The request uses code 60, which onRequestPermissionsResult routes to getUserLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 60)
        } else {
            getUserLocation()
        }

        val permissions = ""
        if (permissions.isNotEmpty()) {
            startService()
        }
    }

    private fun startService() {
        val hasFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasFineLocationPermission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        TorromexSDK.startMonitoringLocation(applicationContext)
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), LOCATION_PERMISSION_REQUEST_DADOS_FLOW)
                    }
                } else {
                    TorromexSDK.startMonitoringLocation(applicationContext)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), LOCATION_PERMISSION_REQUEST_DADOS_FLOW)
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_DADOS_FLOW)
                }
            }
        } else {
            TorromexSDK.startMonitoringLocation(applicationContext)
        }
    }

    /**
     * Reports the last known location to the presenter with the label "Home". A null location
     * becomes two empty strings, and so does a failed lookup; for example, a fix at -23.5, -46.6
     * is sent as "-23.5" and "-46.6".
     */
    private fun getUserLocation() {
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                userLocation = location
                val latitude = location?.latitude?.toString() ?: ""
                val longitude = location?.longitude?.toString() ?: ""
                presenter.dadosDeAcesso(latitude, longitude, "Home")
            }
            .addOnFailureListener {
                presenter.dadosDeAcesso("", "", "Home")
            }

    }

    override fun showBanner(banner: Banner) {
        view_banner.visibility = View.VISIBLE
        // Closing the banner also clears splash, so the banner is treated as seen.
        close_banner.setOnClickListener {
            view_banner.visibility = View.GONE
            splash = false
        }

        val uiUtil = UIUtil(this)
        // Glide is started only while the context is still usable, which avoids loading into a
        // screen that is going away.
        if (uiUtil.contextIsAvailable(this)) {
            Glide.with(this).load(banner.imagemUrl).apply(RequestOptions().fitCenter()).into(img_banner)
        }

        // The tap is dispatched on tipoAcaoId. For a Mobile action, a Cupom sub-action goes to the
        // coupon flow, menu type 1 opens the vertical menu directly, and any other menu type asks
        // the presenter for the establishment first. For a WebView action, banner.url opens in the
        // web view when it is not null.
        img_banner.setOnClickListener {
            if (banner.tipoAcaoId == TipoAcaoBannerEnum.Mobile.value) {
                if (banner.tipoAcaoMobileId == TipoAcaoMobileBannerEnum.Cupom.value)
                    validateGoToCupons()
                else {
                    if (banner.tipoCardapioId == 1)
                        setCardapioNormalListener(banner.estabelecimentoId)
                    else {
                        presenter.obterEstabelecimento(banner.estabelecimentoId)
                    }
                }
            } else if (banner.tipoAcaoId == TipoAcaoBannerEnum.WebView.value) {
                if (banner.url != null) {
                    val intent = Intent(this, HomeWebViewActivity::class.java)
                    intent.putExtra("url", banner.url)
                    startActivity(intent)
                }
            } else
                view_banner.visibility = View.GONE

            // This runs after every branch, so any tap on the image hides the banner and clears
            // splash.
            view_banner.visibility = View.GONE
            splash = false
        }
    }

    /**
     * Signed-out users go to login for a result and come back through onActivityResult. A
     * signed-in user with statusCadastro 2 must confirm a phone number first. Every other
     * signed-in user goes straight to the vouchers.
     */
    fun validateGoToCupons() {
        this?.apply {
            user = AutenticacaoHelper.obterUsuario(this)
            user?.let {
                user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
                if (user_cadastro?.statusCadastro == 2)
                    showAccountKit(REQUEST_CUPOM)
                else
                    goToCupons()
            } ?: run {
                startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN_CUPOM)
            }
        }
    }

    private fun goToCupons() {
        startActivity(Intent(this, PromotionalVouchersActivity::class.java))
    }

    private fun setCardapioNormalListener(estabelecimentoId: Int) {
        ContextCompat.startActivity(this, CardapioVerticalActivity.startIntent(this, estabelecimentoId), null)
    }

    private fun showAccountKit(tipo: Int) {
        startActivityForResult(Intent(this, NumeroTelefoneActivity::class.java), tipo)
    }

    /**
     * True starts the loading animation and false plays its finishing sequence, so each call with
     * true needs a later call with false to close it.
     */
    override fun showProgress(show: Boolean) {
        if(show) {
            animation_view.apply {
                initLoadingExplosao()
            } }
        else {
            animation_view.apply {
                addFinishLoading()
            } }

    }

    /**
     * The camera is stopped while the error shows and then restarted with the handler re-attached,
     * which leaves the scanner ready for the next code.
     */
    override fun showError(errorMessage: String) {
        mScannerView.stopCamera()
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        startCamera()

    }

    /**
     * Called by the presenter once a scanned code resolves to an establishment, and it opens that
     * establishment's check-in screen.
     */
    override fun showEstabelecimentoCheckin(estabelecimento: Estabelecimento) {
        ContextCompat.startActivity(this, RestauranteCheckinActivity.startIntent(this, estabelecimento), null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After login, the vouchers open unless the result carries btnFechar set to true. Even a
        // missing data intent continues to the vouchers.
        if (requestCode == REQUEST_LOGIN_CUPOM) {
            if (data?.getBooleanExtra("btnFechar", false) != true)
                goToCupons()
        } else if (requestCode == REQUEST_CUPOM) {
            // After the phone-number screen, the vouchers open only when it finishes with
            // RESULT_OK.
            if (resultCode == RESULT_OK)
                goToCupons()
        }
    }

    override fun showAppAvaliadoRecusar() {
    }

    /**
     * Runs after a rating is sent: the sheet and its background are hidden and the rate flag is
     * cleared.
     */
    override fun showAppAvaliado() {

        hide(bottomDialog)
        view_background.visibility = View.GONE

        SharedLocalBD.setRateShared(this, false)

        // The store prompt shows only when the stored value differs from 70. Writing 70 first
        // means it appears once until that stored value changes.
        if (70 != SharedLocalBD.getVersionCode(this)) {
            SharedLocalBD.setVersionCode(this, 70)

            showModalAvaliarStore()
        }
    }

    private fun showModalAvaliarStore() {
        val builder = AlertDialog.Builder(this)
        val title = TextView(this)
        // You Can Customise your Title here
        val appName = "${applicationInfo.loadLabel(packageManager)}?"
        title.text = String.format("Curtindo o %s", appName)
        title.setBackgroundColor(Color.WHITE)
        title.setPadding(10, 20, 10, 0)
        title.setTypeface(null, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        title.setTextColor(
            ContextCompat.getColor(baseContext, R.color.primaryColor)
        )
        title.textSize = 20f
        builder.setCustomTitle(title)
        builder
            .setMessage("Que tal nos avaliar rapidinho na Loja da Play Store para ajudar a divulgar nossa ideia?")
            .setPositiveButton("Avaliar") { _, _ -> avaliarStore() }
            .setNegativeButton("Não quero") { dialog, _ -> dialog.cancel() }

        val dialog = builder.create()
        // The button colours are set in the show listener because getButton returns the buttons
        // only once the dialog has been shown.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(baseContext, R.color.primaryColor)
            )
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(baseContext, R.color.primaryColor)
            )
        }
        dialog.show()
    }

    private fun avaliarStore() {
        val url = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, url)
        // The store page is opened without a history entry and in its own task, so going back
        // returns to this app rather than leaving the store screen stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Passed to buildRateBar as the sheet's callback. For example, value true with number "5" logs
     * analytics and then submits the rating, while "3" only submits it. Value false hides the
     * background and reports the refusal for the comanda.
     */
    fun setAppRate(value: Boolean, comentario: String, number: String, comanda: String, estabelecimento: String, estabelecimentoId: Int) {
        if (value) {
            if (number == "1" || number == "5")
                logAnalytics_avaliacao(number, estabelecimento, estabelecimentoId, comanda)
            presenter.avaliarApp(comentario, number, comanda)
        } else {
            view_background.visibility = View.GONE
            presenter.avaliarRecusarApp(comanda)
        }
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int?) {
        val icon = if (sucess) R.drawable.icn_check_white else R.drawable.iconex
        // Success always uses the success colour. Otherwise the caller's colour wins and the error
        // colour is used when it is null; for example, sucess false with a null colour gives
        // R.color.erro.
        val color = if (sucess) R.color.sucesso else color ?: R.color.erro
        showSneakBarTop(toolbar, msg, color, icon)
    }

    /**
     * Only the first returned evaluation is offered for rating. An empty or null list leaves the
     * sheet hidden.
     */
    override fun showRateRequest(avaliacoes: AvaliacoesResponse) {
        avaliacoes.let {
            if(it.avaliacoes?.any() ?: false){
                bottomSheet.visibility = View.VISIBLE
                view_background.visibility = View.VISIBLE
                bottomDialog.buildRateBar(this, it.avaliacoes!![0].estabelecimento!!, it.avaliacoes!![0].comanda, bottomSheet, this, expandRate, this::setAppRate)
                show(bottomDialog)
            }
        }
    }
    /**
     * Forwards the tapped star index to the rating sheet through expandRate.
     */
    override fun clickStar(index: Int) {
        expandRate.value = HomeDeliveryActivity.State.Expand(true, index)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button behaves like the back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
