/*
 * Runs the delivery home screen. A presenter fetches highlights, banners, policies, pending
 * ratings, addresses and orders in progress, and hands each result back through the view methods
 * here. Six bottom sheets (rating, privacy, cookies, GPS, loading and pickup modes) are bound in
 * onCreate and share one dimmed background view, whose visibility each open and close path sets by
 * hand. Menu actions check for a signed-in user; anyone else goes to login with a request code,
 * and onActivityResult resumes the chosen screen. While the screen is resumed, a five-second timer
 * pages the highlights back and forth and a repeating subscription polls orders in progress;
 * onPause stops both.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torromex.flowsensesdk.TorromexSDK
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import me.relex.circleindicator.CircleIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.ClusterItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstabelecimentoVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.PedidoAndamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.PoliticaEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoAcaoBannerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoAcaoMobileBannerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaDestaquesViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.NavigationBaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.EnderecoCadastradoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.contato.ContatoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.endereco.CadastroEnderecoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.FidelidadeActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments.CardapioVitrineFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments.LaGuapaFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView.HomeWebViewActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo.HomeKiloActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter.DestaquesDeliveryAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter.PedidoAndamentoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos_delivery.EstabelecimentosDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.manutencao.ManutencaoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes.NotificacoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.PromotionalVouchersActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.RestaurantMapActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.MaskEditUtil
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildGpsBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildLoading
import ralvirix.voceqpad.com.br.ralvirix.util.buildModalidadesBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaCookies
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaPrivacidade
import ralvirix.voceqpad.com.br.ralvirix.util.buildRateBar
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.replaceFragment
import ralvirix.voceqpad.com.br.ralvirix.util.show
import ralvirix.voceqpad.com.br.ralvirix.views.CustomRateStar

/**
 * Implements the presenter's view contract plus the address-swipe and star-click callbacks, so the
 * presenter, EnderecoCadastradoAdapter and the rating bar all call back into this one activity.
 */
class HomeDeliveryActivity : NavigationBaseActivity(), HomeDeliveryContract.HomeDeliveryView, EnderecoCadastradoAdapter.OnEnderecoItemSwipe, CustomRateStar.StarListener {

    override fun showAppAvaliadoRecusar() {
        //Do Nothing
    }

    /**
     * Read from the SPLASH extra. While true, the next onResume loads the banner, the update
     * notice and, for a signed-in user, the policies, then clears it. Closing or tapping the
     * banner and showAtualizacao also clear it.
     */
    private var splash: Boolean = false
    /**
     * Position of the address last chosen in the dialog. dialogEnderecos marks that entry selected
     * when it is within the list, and excluirEnderecoSucesso shifts it so it keeps pointing at the
     * same address.
     */
    private var oldIndex: Int = 0
    private var oldIndexDelivery: Int = 0
    private var tela = "home"

    /**
     * Built on first access, which is the loadDestaques call in onCreate; only then is the
     * ApiClient created and initialised with this activity. The activity is passed to the
     * presenter both as its view and as its context.
     */
    internal val presenter: HomeDeliveryContract.HomeDeliveryListener<HomeDeliveryContract.HomeDeliveryView> by lazy {
        val client = ApiClient()
        client.init(this)
        HomeDeliveryPresenter(this, client, this@HomeDeliveryActivity)
    }
    /**
     * Request codes for the login and phone-number screens. onActivityResult and accountKitBack
     * map each code back to the screen the user asked for, so every value here must differ from
     * the others.
     */
    private val REQUEST_LOGIN_CUPOM = 380
    private val REQUEST_LOGIN_VOUCHER = 3801
    private val REQUEST_LOGIN_FALE_CONOSCO = 390
    private val REQUEST_LOGIN_FIDELIDADE = 391
    private val REQUEST_FALE_CONOSCO = 400
    private val REQUEST_CUPOM = 401
    private val REQUEST_VOUCHER = 4011
    private val REQUEST_LOGIN_NOTIFICACOES = 402
    private val REQUEST_NOTIFICACOES = 403
    private val REQUEST_LOGIN_PEDIDOS = 404
    private val REQUEST_PEDIDOS = 405
    private val REQUEST_CADASTRO_ENDERECO_VITRINE = 406
    /**
     * Extra key under which both the address-edit screen and the delivery list receive the chosen
     * Endereco.
     */
    private val EDICAO_ENDERECO = "EdicaoEndereco"

    /**
     * Assigned in onCreate before checkLocationPermission runs; getUserLocation reads it, so any
     * location read before that assignment would fail on the uninitialised lateinit.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * LOCATION_PERMISSION_REQUEST comes from the map path and reruns checkGPS.
     * LOCATION_PERMISSION_REQUEST_DADOS comes from the startup check and retries the location read
     * for access data. LOCATION_PERMISSION_REQUEST_DADOS_FLOW is requested by startService and has
     * no branch in onRequestPermissionsResult.
     */
    private val LOCATION_PERMISSION_REQUEST = 1000
    private val LOCATION_PERMISSION_REQUEST_DADOS = 1001
    private val LOCATION_PERMISSION_REQUEST_DADOS_FLOW = 1002
    /**
     * Extra sent to the address screen with 1 for adding an address and 2 for editing one.
     */
    private val EDICAO = "IsEdicao"
    private val INDEX = "index"
    /**
     * Delay before order polling starts. It is 0 on the first resume; the first poll start sets it
     * to 10000 ms, so every later resume waits ten seconds before polling again.
     */
    private var delayMin: Long = 0
    private var locationManager: LocationManager? = null
    private lateinit var locationListener: LocationListener
    /**
     * Last known location, written by convertLatLongAndAccessDataFromUser and by the listener
     * built in initLocationListener.
     */
    private var userLocation: Location? = null
    /**
     * Direction of the highlight auto-scroll: false steps right, true steps left.
     * setTimerDestaques flips it when the pager reaches either end.
     */
    private var destaqueEsquerda: Boolean = false
    /**
     * Posts the delayed start of order polling; onPause removes all of its pending posts.
     */
    private val pedidosHandler = Handler()
    /**
     * The current order-polling subscription. It is disposed before each new one and in onPause,
     * so only one poll loop is kept here at a time.
     */
    private var pedidosDisposable: Disposable? = null
    /**
     * Gate for the highlight timer. onResume sets it, onPause clears it, and each timer tick
     * checks it, so the chain of ticks ends while the screen is paused.
     */
    private var rolarDestaque: Boolean = true

    /**
     * Address last accepted by showEnderecoValido; gravarEndereco saves it as the selected
     * address.
     */
    private var endereco: Endereco? = null

    /**
     * Pager position reported by onPageScrolled. The highlight timer steps from this value, not
     * from the pager itself.
     */
    private var posicaoDestaque: Int = 0
    /**
     * Highlight list from the presenter, kept so the timer can read its size.
     */
    private var retorno: ListaDestaquesViewModel? = null
    /**
     * The address dialog. dialogEnderecos builds a new one on each open, and closeDialog,
     * goToCadastroEndereco and goToListaDeliverys dismiss it.
     */
    internal var dialog: Dialog? = null
    private var adapterEnderecos: EnderecoCadastradoAdapter? = null
    /**
     * Local address store. onResume recreates it, and each flow method creates it if it is missing
     * before recording whether the next order is a delivery.
     */
    private var enderecosLocal: EnderecoLocalDB? = null
    /**
     * Addresses shown in the dialog. They come from the server through showEnderecos or are
     * rebuilt from the local store by obterEnderecos.
     */
    private var enderecosList: ArrayList<Endereco>? = null
    /**
     * Restaurant picked in the showcase. showModalModalidades, modalidadeRetirada and
     * showEnderecoValido all force it non-null, so it must be set first by restauranteSelecionado.
     */
    private var estabelecimentoVitrine: EstabelecimentoVitrine? = null

    /**
     * Keeps a second address dialog from being built while one is showing; the dialog's dismiss
     * listener resets it.
     */
    private var dialogOpen = false
    /**
     * Sheet views found in onCreate. The lazy behaviours below read these views on first access,
     * so no behaviour may be touched before the views are assigned.
     */
    private lateinit var bottomSheet: View
    private lateinit var bottomSheetPrivacidade: View
    private lateinit var bottomSheetCookies: View
    private lateinit var bottomSheetGps: View
    private lateinit var bottomSheetLoading: View
    private lateinit var bottomSheetModalidades: View
    /**
     * bottomDialog drives the rating sheet; each of the other behaviours wraps the view of the
     * same suffix.
     */
    private val bottomDialog: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheet) }
    private val bottomDialogPrivacidade: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheetPrivacidade) }
    private val bottomDialogCookies: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheetCookies) }
    private val bottomDialogModalidades: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheetModalidades) }
    private val bottomDialogGps: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheetGps) }
    private val bottomDialogLoading: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheetLoading) }
    /**
     * True while the GPS sheet is expanded; its hidden state resets it to false.
     */
    private var bottomSheetTriggerGps: Boolean = false
    /**
     * Set when the GPS sheet sends the user to system settings, so the next onResume runs checkGPS
     * again and can go on to the map.
     */
    private var openCheckGps: Boolean = false
    /**
     * The signed-in user, or null. It is read again in onCreate, in onResume and before each menu
     * action, because a login elsewhere may change it.
     */
    private var user: CadastroUsuarioRequest? = null
    /**
     * Registration record. A statusCadastro of 1 enables the server paths for addresses, ratings
     * and deletes; a status of 2 sends menu actions to the phone-number screen first.
     */
    private var user_cadastro: CadastroUsuarioResponse? = null

    /**
     * Expansion state for the rating bar: Expand carries whether to expand and the number of the
     * star that was tapped.
     */
    sealed class State {
        data class Expand(val value: Boolean,val number: Int) : State()
    }
    /**
     * Seeded as Expand(false, 0) in onCreate; clickStar posts Expand(true, index), and
     * buildRateBar receives this LiveData to follow.
     */
    private val expandRate = MutableLiveData<State>()
    /**
     * View ids the address dialog uses for the CEP field, the confirm button and the error text.
     * changeIdFromViewToGeolocationFlow swaps them for the ids of the geolocation layout, and
     * dialogEnderecos reads whichever ids are set at the moment it builds.
     */
    var editTextCepId = R.id.text_cep
    var buttonToRegisterCepId = R.id.bt_novo_endereco_cep
    var textViewErrorId = R.id.text_error

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read only when present, so splash stays false for normal launches.
        if(intent.hasExtra("SPLASH")) {
            splash = intent.getBooleanExtra("SPLASH", false)
        }
        setContentView(R.layout.activity_home_delivery)

        // This is the first access to the lazy presenter, so the presenter and its ApiClient are
        // built here, before any other presenter call.
        presenter.loadDestaques()

        // Both location handles must exist before checkLocationPermission, which may read the last
        // location at once.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        checkLocationPermission()

        // Puts LaGuapaFragment into fragment_content and then sets up the drawer on the toolbar.
        setFragment()
        initDrawer(findViewById<Toolbar>(R.id.toolbar))

        // The home screen shows the logo view instead of the text title.
        findViewById<TextView>(R.id.text_titulo).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.view_logo).visibility = View.VISIBLE
        initActions()
        // the TorroMex id is empty in this build, so this never runs
        if("".isNotEmpty()) {
            sendIdTorroMex()
        }
        // expandRate needs a value before the rating bar can be built from it.
        expandRate.value = State.Expand(false,0)
        // All six sheet views must be found before any setup or hide call below, since those calls
        // create the lazy behaviours that wrap them.
        bottomSheet = findViewById(R.id.bottom_sheet_avaliacao)
        bottomSheetCookies = findViewById(R.id.bottom_sheet_politica_cookies)
        bottomSheetPrivacidade = findViewById(R.id.bottom_sheet_politica_privacidade)
        bottomSheetGps = findViewById(R.id.bottom_sheet_localizacao)
        bottomSheetLoading = findViewById(R.id.bottom_sheet_loading)
        bottomSheetModalidades = findViewById(R.id.bottom_sheet_modalidades)
        setupBottomSheetAvaliacao()
        setupBottomSheetGps()
        setupBottomSheetLoading()
        setupBottomSheetPrivacidade()
        setupBottomSheetCookies()
        setupBottomSheetModalidades()
        // Every sheet starts hidden; each open method shows only its own sheet.
        bottomDialogModalidades.hide()
        bottomDialog.hide()
        bottomDialogGps.hide()
        bottomDialogLoading.hide()
        bottomDialogPrivacidade.hide()
        bottomDialogCookies.hide()

        // Read before the links, whose delivery flows take a signed-in user's addresses
        user = AutenticacaoHelper.obterUsuario(this)
        // A path with produtoId opens that product, on the delivery path when the modalidade
        // parameter equals the DELIVERY value and on the pickup path otherwise. Missing parameters
        // default to "0". Example: ?produtoId=12&estabelecimentoId=3 with the DELIVERY modalidade
        // calls abrirProdutoDelivery(12, 3). Otherwise a path containing /balcao opens pickup and
        // one containing /delivery opens delivery, both flagged as deep links so no analytics
        // event is logged.
        if(intent.hasExtra("DEEPLINK") && intent.getBooleanExtra("DEEPLINK", false)) {
            val branchUrl = intent.getStringExtra("DEEPLINKPATH")
            if(branchUrl != null && branchUrl.contains("produtoId")){
                val uri = Uri.parse(branchUrl)
                val produtoId = uri.getQueryParameter("produtoId") ?: "0"
                val estabelecimentoId = uri.getQueryParameter("estabelecimentoId") ?: "0"
                val modalidade = uri.getQueryParameter("modalidade") ?: "0"

                if (modalidade == ModalidadeRetirada.DELIVERY.value.toString()){
                    abrirProdutoDelivery(produtoId.toInt(), estabelecimentoId.toInt())
                }else{
                    abrirProduto(produtoId.toInt(), estabelecimentoId.toInt())
                }
            }else if(branchUrl != null && branchUrl.contains("/balcao")) {
                retirarNaLoja(true)
            }else if(branchUrl != null && branchUrl.contains("/delivery")) {
                pedirDelivery(true)
            }
        }

        // A launchUrl extra opens in the in-app web view after the rest of setup is done.
        if(intent.hasExtra("launchUrl")) {
            val urlBranch = intent.getStringExtra("launchUrl")
            if (urlBranch != null) {
                abrirBrowser(urlBranch)
            }
        }
    }

    /**
     * Stops every repeating task: the presenter's order listing, any pending poll start, the poll
     * subscription itself, and, at its next tick, the highlight timer.
     */
    override fun onPause() {
        super.onPause()
        presenter.setListarPedidosEmAndamento(false)
        pedidosHandler.removeCallbacksAndMessages(null)
        pedidosDisposable?.dispose()
        rolarDestaque = false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, before the timer and polling start again.
        SharedLocalBD.excluirPedido(this)
        rolarDestaque = true
        // Opens the gate and schedules a new five-second highlight tick.
        setTimerDestaques()
        user = AutenticacaoHelper.obterUsuario(this)
        // Runs only on the first resume after a splash launch: policies for a signed-in user, then
        // the banner and the update check. Clearing the flag makes later resumes skip all of them.
        if(splash){
            user?.let {
                setupPoliticaPrivacidade()
                presenter.loadPoliticas()
            }
            presenter.loadBanner()
            presenter.loadAtualizacao()
            splash = false
        }

        // Returning from the system settings opened by showGpsConfig runs the GPS check once more.
        if (openCheckGps){
            openCheckGps = false
            checkGPS()
        }
        // Starts order polling for a signed-in user, after delayMin.
        loadScreenInfo()
        refreshDrawer()
        // A new local store on each resume, so the flow methods below always find one.
        enderecosLocal = EnderecoLocalDB(this)
        SharedLocalBD.getRateShared(this)
        // Pending ratings are requested only for a signed-in user whose statusCadastro is 1.
        user?.let {
           user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
           if (user_cadastro?.statusCadastro == 1){
               presenter.loadAvaliacoes()
           }
        }
    }

    /**
     * Opens the url in HomeWebViewActivity through the url extra. The launchUrl extra and EventBus
     * string messages both use it.
     */
    private fun abrirBrowser(url: String) {
        val intent = Intent(this, HomeWebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * Whenever the GPS sheet reaches the hidden state, by a button, a background tap or a swipe,
     * the shared background and the sheet view are set to gone.
     */
    private fun setupBottomSheetGps() {
        bottomDialogGps.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottomSheetTriggerGps = true
                    }
                    BottomSheetBehavior.STATE_HIDDEN->{
                        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
                        bottomSheetGps.visibility = View.GONE
                        bottomSheetTriggerGps = false
                    }
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                //Do nothing
            }


        })
    }

    /**
     * The privacy sheet takes precedence. Cookies open directly only when no privacy policy is in
     * the list; otherwise the cookie sheet follows once the privacy sheet hides. An empty list
     * opens neither.
     */
    override fun showPoliticas(politicas: List<Politica>) {
        val privacidade = politicas.firstOrNull { it.tipo == PoliticaEnum.Privacidade.value }
        if (privacidade == null){
            val cookie = politicas.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }
            cookie?.let {
                openBottomSheetCookies()
            }
        }else{
            openBottomSheetPolitica()
        }
    }

    /**
     * Hiding the rating sheet by any means clears the shared background.
     */
    private fun setupBottomSheetAvaliacao() {
        bottomDialog.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
                    }
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // do nothing
            }
        })
    }
    /**
     * The loading sheet reacts to no state change; hideLoading closes it directly.
     */
    private fun setupBottomSheetLoading() {
        bottomDialogLoading.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }
    /**
     * Any hide of the privacy sheet, including a swipe, opens the cookie sheet next when the
     * presenter's policy list has a cookie policy, and otherwise clears the background.
     */
    private fun setupBottomSheetPrivacidade() {
        bottomDialogPrivacidade.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        val cookie = presenter.getListaPoliticas()?.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }
                        cookie?.let {
                            openBottomSheetCookies()
                        } ?: run {
                            findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
                        }

                    }
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // do nothing
            }
        })
    }
    /**
     * The cookie sheet needs no state callback, because its accept and refuse handlers clear the
     * background themselves.
     */
    private fun setupBottomSheetCookies() {
        bottomDialogCookies.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }
    private fun setupBottomSheetModalidades() {
        bottomDialogModalidades.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }
    /**
     * The fragment from newInstance is forced non-null before it replaces the contents of
     * fragment_content.
     */
    private fun setFragment(){
        val fragment = LaGuapaFragment.newInstance()
        replaceFragment(R.id.fragment_content, fragment!!)
    }

    /**
     * Hands the categories to the fragment in fragment_content; the cast only succeeds when that
     * fragment is a CardapioVitrineFragment.
     */
    override fun showCardapioVitrine(categorias: ArrayList<CategoriaVitrine>?) {
        (supportFragmentManager.findFragmentById(R.id.fragment_content) as CardapioVitrineFragment).setCategorias(categorias)
    }

    /**
     * Pickup flow. The analytics event is logged only when deepLink is false, and the default is
     * true, so callers must pass false to log it. The local store is marked as not delivery before
     * the establishment list opens with the MODALIDADE extra.
     */
    fun retirarNaLoja(deepLink: Boolean = true, modalidade: Int = 0){
        if (!deepLink)
            logAnalytics_retirar_na_loja()
        enderecosLocal = enderecosLocal ?: EnderecoLocalDB(this)
        enderecosLocal?.setDelivery(false)
        startActivity(Intent(this,ListaEstabelecimentosActivity::class.java).putExtra("MODALIDADE", modalidade))
    }

    private fun setKiloListener(item: Estabelecimento) {
        ContextCompat.startActivity(this, HomeKiloActivity.startIntent(this, item), null)
    }

    /**
     * Ends the Lottie animation and hides the loading sheet that openBottomSheetLoading opened.
     */
    override fun hideLoading() {
        showProgress(false)
        bottomDialogLoading.hide()
    }

    /**
     * Pickup product deep link: marks the store as not delivery and passes the product and
     * establishment ids to the establishment list.
     */
    private fun abrirProduto(produtoId: Int, estabelecimentoId: Int){
        enderecosLocal = enderecosLocal ?: EnderecoLocalDB(this)
        enderecosLocal?.setDelivery(false)
        startActivity(Intent(this,ListaEstabelecimentosActivity::class.java)
            .putExtra("DEEP_LINK_PRODUTO", true)
            .putExtra("PRODUTO_DEEP_ID", produtoId)
            .putExtra("ESTAB_DEEP_ID", estabelecimentoId))
    }

    /**
     * On API 23 and up without fine location it only requests the permission; the location read
     * then happens in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_DADOS.
     * Otherwise it reads the last location now. In every case the presenter gets dadosDeAcesso,
     * with empty coordinates when the read fails.
     */
    private fun checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_DADOS)
            } else {
                getUserLocation(onSuccessListener = { location ->
                    convertLatLongAndAccessDataFromUser(location)
                }, onFailureListener = {
                    presenter.dadosDeAcesso("", "", "Home")
                })
            }
        } else {
            getUserLocation(onSuccessListener = { location ->
                convertLatLongAndAccessDataFromUser(location)
            }, onFailureListener = {
                presenter.dadosDeAcesso("", "", "Home")
            })
        }
        // the TorroMex id is empty in this build, so this never runs
        if("".isNotEmpty()) {
            startService()
        }
    }

    /**
     * A null location, meaning no cached fix, sends empty latitude and longitude strings. Example:
     * a fix at -23.5, -46.6 sends "-23.5" and "-46.6" with the screen name "Home".
     */
    private fun convertLatLongAndAccessDataFromUser(location: Location?) {
        userLocation = location
        val latitude = if (location?.latitude != null) userLocation?.latitude.toString() else ""
        val longitude = if (userLocation?.longitude != null) userLocation?.longitude.toString() else ""
        presenter.dadosDeAcesso(latitude, longitude, "Home")
    }

    /**
     * Starts TorromexSDK location monitoring only when the needed permissions are held: fine
     * location, plus background location on API 29 and up. When one is missing it requests them
     * under LOCATION_PERMISSION_REQUEST_DADOS_FLOW. Below API 23 it starts monitoring directly.
     */
    private fun startService() {
        val permissionStatus = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        TorromexSDK.startMonitoringLocation(applicationContext)
                    } else {
                        ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                            LOCATION_PERMISSION_REQUEST_DADOS_FLOW)
                    }
                } else {
                    TorromexSDK.startMonitoringLocation(applicationContext)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION), LOCATION_PERMISSION_REQUEST_DADOS_FLOW)
                } else {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        LOCATION_PERMISSION_REQUEST_DADOS_FLOW)
                }
            }
        } else{
            TorromexSDK.startMonitoringLocation(applicationContext)
        }
    }

    /**
     * Reads the fused provider's last known location once. The success callback may receive null
     * when no fix is cached, and checking the permission is left to the callers.
     */
    @SuppressLint("MissingPermission")
    private fun getUserLocation(onSuccessListener: (Location?) -> Unit, onFailureListener: () -> Unit) {
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? -> onSuccessListener(location) }
            .addOnFailureListener { onFailureListener() }
    }

     /**
      * Asks for location only the first time, because the stored flag is cleared before the
      * request. The answer comes back to onRequestPermissionsResult, which runs checkGPS. With the
      * permission already granted, or on any later call, it goes straight to checkGPS.
      */
     fun showRestaurantMap() {
             val askPermission = SharedLocalBD.getAskPermission(this)
             if (askPermission) {
                 SharedLocalBD.setAskPermission(this, false)
                 if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                     != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                         this, Manifest.permission.ACCESS_COARSE_LOCATION)
                     != PackageManager.PERMISSION_GRANTED) {

                     if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                         ActivityCompat.requestPermissions(this@HomeDeliveryActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
                     else {
                         ActivityCompat.requestPermissions(this@HomeDeliveryActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
                     }
                 }else{
                     checkGPS()
                 }
             }else{
                 checkGPS()
             }
     }

    /**
     * With GPS on and fine location granted it opens the map. With GPS on but no permission it
     * opens the sheet in app-permission mode (true); with GPS off it opens the sheet in
     * location-settings mode (false).
     */
    private fun checkGPS(){
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if(ContextCompat.checkSelfPermission(this@HomeDeliveryActivity, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED){
                goToMapa()
            }else{
                openBottomSheetGps(true)
            }
        }else{
            openBottomSheetGps(false)
        }
    }

    /**
     * Shows the background and the GPS sheet; buildGpsBar gets permissaoApp and showGpsConfig as
     * the handler for its buttons.
     */
    private fun openBottomSheetGps(permissaoApp: Boolean) {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheetGps.visibility = View.VISIBLE
        bottomDialog.buildGpsBar(
            bottomSheetGps,
            permissaoApp,
            ::showGpsConfig)

        bottomDialogGps.show()
    }
    /**
     * Shows the privacy sheet; its accept action calls aceitarPoliticaPrivacidade.
     */
    private fun openBottomSheetPolitica() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheetPrivacidade.visibility = View.VISIBLE
        bottomDialogPrivacidade.buildPoliticaPrivacidade(
            bottomSheetPrivacidade,
            ::aceitarPoliticaPrivacidade)

        bottomDialogPrivacidade.show()
    }

    /**
     * Shows the cookie sheet with its accept and refuse actions wired to the two handlers below.
     */
    private fun openBottomSheetCookies() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheetCookies.visibility = View.VISIBLE
        bottomDialogPrivacidade.buildPoliticaCookies(
            bottomSheetCookies,
            ::aceitarPoliticaCookies,
            ::recusarPoliticaCookies)

        bottomDialogCookies.show()
    }

    /**
     * Opens the cookie sheet next when the presenter's list has a cookie policy, and otherwise
     * clears the background. Then it hides the privacy sheet and records acceptance. That hide
     * also fires the privacy callback, which runs the same cookie check.
     */
    fun aceitarPoliticaPrivacidade() {
        val cookie = presenter.getListaPoliticas()?.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }
        cookie?.let {
            openBottomSheetCookies()
        } ?: run {
            findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        }
        bottomDialogPrivacidade.hide()
        presenter.aceitarPoliticas(true, PoliticaEnum.Privacidade.value)
    }

    /**
     * Clears the background, hides the sheet and records acceptance of the cookie policy with
     * true.
     */
    fun aceitarPoliticaCookies() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        bottomDialogCookies.hide()
        presenter.aceitarPoliticas(true, PoliticaEnum.Cookie.value)
    }

    /**
     * A refusal also calls SharedLocalBD.removerCookies, then records the refusal with false.
     */
    fun recusarPoliticaCookies() {
        SharedLocalBD.removerCookies(this)
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        bottomDialogCookies.hide()
        presenter.aceitarPoliticas(false, PoliticaEnum.Cookie.value)
    }
    /**
     * Shows the loading sheet and starts the Lottie animation; hideLoading reverses both.
     */
    private fun openBottomSheetLoading() {
        bottomSheetLoading.visibility = View.VISIBLE
        bottomDialogLoading.buildLoading(
            bottomSheetLoading)

        bottomDialogLoading.show()

        showProgress(true)
    }
    /**
     * Opens RestaurantMapActivity.
     */
    private fun goToMapa() {
        startActivity(Intent(this@HomeDeliveryActivity, RestaurantMapActivity::class.java))
    }
    /**
     * With ativar true the user goes to settings, and openCheckGps makes the next onResume check
     * again; permissaoApp picks this app's details page over the location-source settings. With
     * ativar false the map opens without the check. In both cases the GPS sheet and the background
     * close.
     */
    fun showGpsConfig(ativar: Boolean, permissaoApp: Boolean){
        if (ativar) {
            openCheckGps = true
            if (permissaoApp) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            } else {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        } else {
            goToMapa()
        }
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        bottomDialogGps.hide()
    }

    /**
     * Delivery flow. The analytics event is logged unless deepLink is true, and the store is
     * marked as delivery. A signed-in user gets server addresses through loadEnderecos, which
     * leads to showEnderecos; anyone else gets the local list in the address dialog.
     */
    fun pedirDelivery(deepLink: Boolean = false){
        if (!deepLink)
            logAnalytics_delivery()
        enderecosLocal = enderecosLocal ?: EnderecoLocalDB(this)
        enderecosLocal?.setDelivery(true)
        if(user != null){
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            presenter.loadEnderecos()
        }else{
            obterEnderecoLocal()
        }
    }

    /**
     * Needs estabelecimentoVitrine and its list of modes. The sheet's two choices route to
     * modalidadeDelivery and modalidadeRetirada.
     */
    private fun showModalModalidades() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheetModalidades.visibility = View.VISIBLE
        bottomDialogModalidades.buildModalidadesBar(
            this,
            bottomSheetModalidades,
            estabelecimentoVitrine!!.modalidadesRetirada!!,
            ::modalidadeDelivery,
            ::modalidadeRetirada)

        bottomDialogModalidades.show()
    }

    /**
     * Hides only the modes sheet; the background stays until closeDialog or another path clears
     * it.
     */
    internal fun modalidadeDelivery() {
        bottomDialogModalidades.hide()
        pedirDelivery()
    }

    /**
     * Pickup was chosen, so the background clears and the menu opens with delivery off.
     */
    internal fun modalidadeRetirada(){
        bottomDialogModalidades.hide()
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        setCardapioVitrine(estabelecimentoVitrine!!)
    }

    /**
     * Routes by the restaurant's modes. With more than one mode that includes delivery, it asks
     * the user; with exactly one mode that is delivery, it goes to delivery; any list without
     * delivery, including an empty one, opens the menu for pickup. Example: [DELIVERY, pickup]
     * shows the sheet, [DELIVERY] calls pedirDelivery, and [pickup] calls setCardapioVitrine.
     */
    fun restauranteSelecionado(estabelecimento: EstabelecimentoVitrine) {
        estabelecimentoVitrine = estabelecimento
        val modalidades = estabelecimentoVitrine!!.modalidadesRetirada!!
        val delivery = modalidades.filter { item -> item.modalidadeRetirada == ModalidadeRetirada.DELIVERY.value }

        if (modalidades.size > 1){
            if (delivery.isNotEmpty()){
                showModalModalidades()
            }else{
                setCardapioVitrine(estabelecimento)
            }
        }else{
            if (delivery.isNotEmpty()){
                pedirDelivery()
            }else{
                setCardapioVitrine(estabelecimento)
            }
        }
    }

    /**
     * Stores the product and establishment ids in SharedLocalBD, then shows addresses. The server
     * list is used only for a signed-in user with statusCadastro 1; everyone else gets the local
     * list.
     */
    private fun abrirProdutoDelivery(produtoId: Int, estabelecimentoId: Int){
        enderecosLocal = enderecosLocal ?: EnderecoLocalDB(this)
        enderecosLocal?.setDelivery(true)
        SharedLocalBD.setIdProdutoDeepLink(this, produtoId)
        SharedLocalBD.setIdEstabelecimentoDeepLink(this, estabelecimentoId)
        if(user != null){
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if (user_cadastro?.statusCadastro == 1)
                presenter.loadEnderecos()
            else
                obterEnderecoLocal()
        }else {
            obterEnderecoLocal()
        }
    }

    /**
     * A tap on the dim background closes whichever sheet is expanded. The GPS sheet's own callback
     * clears the background; the modes sheet clears it here; the privacy sheet moves on to cookies
     * when a cookie policy exists. The rating and cookie sheets are not closed here.
     */
    private fun initActions(){
        findViewById<RelativeLayout>(R.id.view_background).setOnClickListener {
            if (bottomDialogGps.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomDialogGps.hide()
            }
            if (bottomDialogModalidades.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomDialogModalidades.hide()
                findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
            }
            if (bottomDialogPrivacidade.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomDialogPrivacidade.hide()
                val cookie = presenter.getListaPoliticas()?.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }
                if (cookie != null) {
                    openBottomSheetCookies()
                }else{
                    findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
                }
            }
        }

        // Empty listeners make the banner and update panels take the tap themselves, so the tap
        // does not reach the views below.
        findViewById<LinearLayout>(R.id.view_banner).setOnClickListener {}

        findViewById<LinearLayout>(R.id.view_atualizacao).setOnClickListener {}

        // Opens this app's store page; if no app handles market: links, startActivity throws and
        // the web page opens instead.
        findViewById<Button>(R.id.bt_atualizar).setOnClickListener {
            val appPackage = packageName
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackage")
                    )
                )
            } catch (e: Exception) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackage")
                    )
                )
            }
        }
    }

    /**
     * Scrolls the home content back to the top.
     */
    fun btPedirAgora() {
        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0);
    }

    /**
     * Needs only a signed-in user, with no statusCadastro check. Without one, login opens under
     * REQUEST_LOGIN_FALE_CONOSCO and onActivityResult continues to the contact screen.
     */
    fun faleConosco() {
        user = AutenticacaoHelper.obterUsuario(this@HomeDeliveryActivity)
        if(user != null){
            goToContato()
        }else{
            startActivityForResult(Intent(this@HomeDeliveryActivity, LoginActivity::class.java), REQUEST_LOGIN_FALE_CONOSCO)
        }
    }

    /**
     * Same pattern as faleConosco, continuing to the loyalty screen through
     * REQUEST_LOGIN_FIDELIDADE.
     */
    fun fidelidade() {
        user = AutenticacaoHelper.obterUsuario(this@HomeDeliveryActivity)
        if(user != null){
            goToFidelidade()
        }else{
            startActivityForResult(Intent(this@HomeDeliveryActivity, LoginActivity::class.java), REQUEST_LOGIN_FIDELIDADE)
        }
    }

    /**
     * Binds the two policy text links to external browser pages. onResume calls this only for a
     * signed-in user on a splash resume.
     */
    private fun setupPoliticaPrivacidade() {
        findViewById<TextView>(R.id.txt_politica).setOnClickListener{startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/politicaprivacidade.html")))}
        findViewById<TextView>(R.id.txt_politica_cookies).setOnClickListener{startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/cookies.html")))}
    }

    /**
     * Same pattern for notifications, orders, vouchers and coupons. A signed-in user with
     * statusCadastro 2 goes to the phone-number screen with the follow-up code, which
     * accountKitBack maps to the target. Any other status goes straight to the target, and no user
     * means login first.
     */
    fun notificacoes() {
        user = AutenticacaoHelper.obterUsuario(this@HomeDeliveryActivity)
        if(user != null){
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if(user_cadastro?.statusCadastro == 2){
                showAccountKit(REQUEST_NOTIFICACOES)
            }
            else{
                goToNotificacoes()
            }
        }else{
                startActivityForResult(Intent(this@HomeDeliveryActivity, LoginActivity::class.java), REQUEST_LOGIN_NOTIFICACOES)
        }
    }

    fun meusPedidos() {
        user = AutenticacaoHelper.obterUsuario(this@HomeDeliveryActivity)

        if(user != null){
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if(user_cadastro?.statusCadastro == 2){
                showAccountKit(REQUEST_PEDIDOS)
            }
            else{
                goToPedidos()
            }
        }else{
            startActivityForResult(Intent(this@HomeDeliveryActivity, LoginActivity::class.java), REQUEST_LOGIN_PEDIDOS)
        }
    }

    fun validateGoToVouchers() {
        user = AutenticacaoHelper.obterUsuario(this@HomeDeliveryActivity)

        if(user != null){
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if(user_cadastro?.statusCadastro == 2){
                showAccountKit(REQUEST_VOUCHER)
            }else{
                goToVouchers()
            }
        }else{
            startActivityForResult(Intent(this@HomeDeliveryActivity, LoginActivity::class.java), REQUEST_LOGIN_VOUCHER)
        }
    }

    fun cupons() {
        user = AutenticacaoHelper.obterUsuario(this@HomeDeliveryActivity)

        if(user != null){
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if(user_cadastro?.statusCadastro == 2){
                showAccountKit(REQUEST_CUPOM)
            }else{
                goToCupons()
            }
        }else{
            startActivityForResult(Intent(this@HomeDeliveryActivity, LoginActivity::class.java), REQUEST_LOGIN_CUPOM)
        }
    }

    /**
     * The list must be rebuilt before the dialog opens, because dialogEnderecos reads
     * enderecosList.
     */
    private fun obterEnderecoLocal(){
        obterEnderecos()
        dialogEnderecos()
    }

    /**
     * Copies the local store's rows into Endereco objects, turning the coordinates into strings. A
     * null result from the store leaves an empty list, so enderecosList is never null after this
     * call.
     */
    private fun obterEnderecos(){
        val enderecos = enderecosLocal?.retornaEnderecos()
        enderecosList = ArrayList()
        if (enderecos != null) {
            for (i in enderecos){
                enderecosList?.add(Endereco(i.rua, i.numero, i.cep, i.bairro, i.cidade, i.estado, i.pais, i.complemento, i.referencia, i.tipoEndereco, i.latitude.toString(), i.longitude.toString(), i.enderecoId))
            }
        }
    }
    private fun goToContato() { startActivity(Intent(this@HomeDeliveryActivity, ContatoActivity::class.java)) }
    private fun goToFidelidade() { startActivity(Intent(this@HomeDeliveryActivity, FidelidadeActivity::class.java)) }
    private fun goToNotificacoes() { startActivity(Intent(this@HomeDeliveryActivity, NotificacoesActivity::class.java)) }
    private fun goToPedidos() { startActivity(Intent(this@HomeDeliveryActivity, PedidosActivity::class.java)) }
    private fun goToVouchers() { startActivity(Intent(this@HomeDeliveryActivity, PromotionalVouchersActivity::class.java)) }
    private fun goToCupons() { startActivity(Intent(this@HomeDeliveryActivity, CupomActivity::class.java).putExtra("menu",true)) }

    /**
     * Shows the banner. The close button and any tap on the image hide it and clear splash. A
     * mobile action opens coupons or a menu: menu type 1 opens the vertical menu by establishment
     * id, and any other type asks the presenter for the establishment. A web-view action opens the
     * url when one is set.
     */
    override fun showBanner(banner: Banner) {
        findViewById<LinearLayout>(R.id.view_banner).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.close_banner).setOnClickListener {
            findViewById<LinearLayout>(R.id.view_banner).visibility = View.GONE
            splash = false
        }

        // The image loads only while this context is still available to Glide.
        if(UIUtil(this).contextIsAvailable(this))
        Glide.with(this)
            .load(banner.imagemUrl)
            .apply(RequestOptions().fitCenter())
            .into(findViewById<ImageView>(R.id.img_banner))

        findViewById<ImageView>(R.id.img_banner).setOnClickListener {
            if(banner.tipoAcaoId == TipoAcaoBannerEnum.Mobile.value){
                if(banner.tipoAcaoMobileId == TipoAcaoMobileBannerEnum.Cupom.value){
                    cupons()
                    findViewById<LinearLayout>(R.id.view_banner).visibility = View.GONE
                }else if(banner.tipoAcaoMobileId == TipoAcaoMobileBannerEnum.Cardapio.value){
                    if(banner.tipoCardapioId == 1){
                        setCardapioNormalListener(banner.estabelecimentoId)
                    }else{
                        presenter.obterEstabelecimento(banner.estabelecimentoId)
                    }
                    findViewById<LinearLayout>(R.id.view_banner).visibility = View.GONE
                }
            }else if(banner.tipoAcaoId == TipoAcaoBannerEnum.WebView.value){
                if(banner.url != null){
                    val intent = Intent(this, HomeWebViewActivity::class.java)
                    intent.putExtra("url", banner.url)
                    startActivity(intent)
                }
                findViewById<LinearLayout>(R.id.view_banner).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.view_banner).visibility = View.GONE
            }

            splash = false
        }
    }

    /**
     * estabelecimentoId is copied into id before the intent is built. An open establishment goes
     * to the QR product screen, one in maintenance goes to the maintenance screen, and any other
     * status does nothing.
     */
    override fun setCardapioQRCodeListener(item: Estabelecimento) {
        item.id = item.estabelecimentoId
        when (item.status) {
            StatusEstabelecimento.ABERTO->{
                ContextCompat.startActivity(this, QRCodeProdutoActivity.startIntent(this, item), null)
            }
            StatusEstabelecimento.MANUTENCAO->{
                ContextCompat.startActivity(this, Intent(this, ManutencaoActivity::class.java), null)
            }
            else -> {}
        }
    }

    /**
     * Each result is acted on whether or not the permission was granted. The map code reruns
     * checkGPS, which shows the GPS sheet when access is still missing. The startup code retries
     * the location read.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            checkGPS()
        }else if (requestCode == LOCATION_PERMISSION_REQUEST_DADOS){
            getUserLocation(onSuccessListener = { location ->
                convertLatLongAndAccessDataFromUser(location)
            }, onFailureListener = {
                presenter.dadosDeAcesso("", "", "Home")
            })
        }
    }

    /**
     * Opens the vertical menu for the given establishment id.
     */
    private fun setCardapioNormalListener(estabelecimentoId: Int) {
        ContextCompat.startActivity(this, CardapioVerticalActivity.startIntent(this, estabelecimentoId), null)
    }

    /**
     * Pickup menu with delivery off. cardapioCorredor true picks the horizontal layout, while
     * false or null picks the vertical one; a null id becomes 0.
     */
    private fun setCardapioVitrine(estabelecimento: EstabelecimentoVitrine) {
        enderecosLocal = enderecosLocal ?: EnderecoLocalDB(this)
        enderecosLocal?.setDelivery(false)
        val estabelecimentoId = estabelecimento.id ?: 0
        if (estabelecimento.cardapioCorredor == true){
            ContextCompat.startActivity(this, CardapioHorizontalHorizontalActivity.startIntent(this, estabelecimentoId), null)
        }else{
            ContextCompat.startActivity(this, CardapioVerticalActivity.startIntent(this, estabelecimentoId), null)
        }
    }

    /**
     * Only the first pending rating is shown, and a null or empty list shows nothing. That entry's
     * establishment is forced non-null. The bar reports back through setAppRate and clickStar.
     */
    override fun showRateRequest(avaliacoes: AvaliacoesResponse) {
        avaliacoes.avaliacoes?.let { lista ->
            if (lista.any()){
                findViewById<View>(R.id.bottom_sheet_avaliacao).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
                bottomDialog.buildRateBar(
                    this,
                    lista[0].estabelecimento!!,
                    lista[0].comanda,
                    bottomSheet,
                    this,
                    expandRate,
                    ::setAppRate)

                bottomDialog.show()
            }
        }
    }

    /**
     * After a rating is sent, it hides the sheet and clears the stored rate flag. The store prompt
     * shows only when the stored version code is not 70; writing 70 first keeps it from showing
     * again while that value stays stored.
     */
    override fun showAppAvaliado() {
        bottomDialog.hide()
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        SharedLocalBD.setRateShared(this, false)
        if (70 != SharedLocalBD.getVersionCode(this)){
            SharedLocalBD.setVersionCode(this, 70)
            showModalAvaliarStore()
        }
    }

    /**
     * Copies endereco into an EnderecoViewModel, parsing the coordinates to Double, and saves it
     * as the selected address. When endereco is null, every field passes as null.
     */
    fun gravarEndereco() {
        var endereco_db = EnderecoViewModel(endereco?.rua, endereco?.numero, endereco?.cep
                                             , endereco?.bairro, endereco?.cidade, endereco?.estado
                                             , endereco?.pais, endereco?.complemento
                                             , endereco?.referencia, endereco?.tipoEndereco
                                             , endereco?.latitude?.toDouble(), endereco?.longitude?.toDouble()
                                             , endereco?.idEndereco, endereco?.idLocal)
        enderecosLocal?.setEnderecoSelecionado(endereco_db)
    }

    /**
     * The title puts the app's label into the template, giving "Curtindo o <label>?". The buttons
     * are tinted in the show listener because getButton returns them only once the dialog is
     * shown.
     */
    private fun showModalAvaliarStore() {
        val builder = AlertDialog.Builder(this)

        val title = TextView(this)
        val titleString = "Curtindo o %s?"
        val appName = applicationInfo.loadLabel(packageManager).toString()
        title.text = titleString.format(appName)
        title.setBackgroundColor(Color.WHITE)
        title.setPadding(10, 20, 10, 0)
        title.setTypeface(null, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        title.setTextColor(ContextCompat.getColor(baseContext, R.color.primaryColor))
        title.textSize = 20f
        builder.setCustomTitle(title)
        builder.setMessage("Que tal nos avaliar rapidinho na Loja da Play Store para ajudar a divulgar nossa ideia?")

        builder.setPositiveButton("Avaliar") { dialog, id ->
            avaliarStore()
        }

        builder.setNegativeButton("Não quero") { dialog, id ->
            dialog.cancel()
        }

        val dialog = builder.create()

        dialog.setOnShowListener(DialogInterface.OnShowListener {
            val buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonPositive.setTextColor(ContextCompat.getColor(baseContext, R.color.primaryColor))

            val buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNegative.setTextColor(ContextCompat.getColor(baseContext, R.color.primaryColor))
        })

        dialog.show()
    }

    /**
     * NO_HISTORY keeps the store activity out of the back stack, and NEW_DOCUMENT with
     * MULTIPLE_TASK opens it in its own task. If no app handles market: links, the web page opens
     * instead.
     */
    private fun avaliarStore() {
        val uri = Uri.parse("market://details?id=" + this.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)))
        }
    }

    /**
     * Unregisters from EventBus so no messages arrive while stopped, and hides the loading sheet
     * if it is showing.
     */
    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)

        if (bottomDialogLoading.state != BottomSheetBehavior.STATE_HIDDEN){
            bottomDialogLoading.hide()
        }
    }

    /**
     * Registers so onMessageEvent receives posted strings while the screen is started; the
     * isRegistered check stops a second registration.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun showAtualizacao() {
        findViewById<LinearLayout>(R.id.view_atualizacao).visibility = View.VISIBLE
        splash = false
    }
    /**
     * Opens the phone-number screen with the follow-up code as its request code; accountKitBack
     * maps the same codes to their targets.
     */
    private fun showAccountKit(tipo: Int){
        startActivityForResult(Intent(this@HomeDeliveryActivity, NumeroTelefoneActivity::class.java), tipo)
    }

    /**
     * Builds a listener that only stores each new location in userLocation; the other provider
     * events are ignored.
     */
    private fun initLocationListener() {
        locationListener = object: LocationListener {
            override fun onLocationChanged(location: Location) {
                userLocation = location
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                //Do Nothing
            }

            override fun onProviderDisabled(provider: String) {
                //Do Nothing
            }

            override fun onProviderEnabled(provider: String) {
                //Do Nothing
            }
        }
    }

    /**
     * Runs only for a signed-in user. After delayMin it starts a poll: each response updates the
     * order panel, and each completed call waits 10 seconds and then subscribes again. Example: on
     * the first resume it polls at 0, 10, 20 seconds and so on; later resumes start at 10. An
     * error shows its message in the snackbar and ends the loop until the next resume.
     */
    private fun loadScreenInfo() {
       if(user != null){
           pedidosHandler.postDelayed({
               delayMin = 10000
               presenter.setListarPedidosEmAndamento(true)
               pedidosDisposable?.dispose()
               pedidosDisposable = presenter.loadPedidosEmAndamento()
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .doOnError { t -> t.message?.let { showSenakBarTop(it, false) } }
                   .doOnNext { response -> showPedidosEmAndamento(response.pedidos) }
                   .repeatWhen { completed -> completed.delay(10, TimeUnit.SECONDS) }
                   .subscribe({}, {},{})
           }, delayMin)
        }
    }

    /**
     * A null list changes nothing, and an empty list hides the panel. Otherwise each poll sets a
     * new adapter and binds the indicator to the pager again.
     */
    private fun showPedidosEmAndamento(pedidos: List<PedidoAndamento>?) {
        pedidos?.let {
            if (it.isNotEmpty()){
                findViewById<LinearLayout>(R.id.view_pedido_andamento).visibility = View.VISIBLE
                findViewById<ViewPager>(R.id.pager_pedido_andamento).adapter = PedidoAndamentoAdapter(baseContext, pedidos)
                findViewById<CircleIndicator>(R.id.indicator_pedido_andamento).setViewPager(findViewById<ViewPager>(R.id.pager_pedido_andamento))
            }else{
                findViewById<LinearLayout>(R.id.view_pedido_andamento).visibility = View.GONE
            }
        }
    }

    /**
     * Continues to the target screen for each phone-number follow-up code; any other code does
     * nothing.
     */
    override fun accountKitBack(tipo: Int) {
        when(tipo) {
            REQUEST_CUPOM->{ goToCupons() }
            REQUEST_VOUCHER->{ goToVouchers() }
            REQUEST_FALE_CONOSCO->{ goToContato() }
            REQUEST_PEDIDOS->{ goToPedidos() }
            REQUEST_NOTIFICACOES->{ goToNotificacoes() }
        }
    }

    /**
     * Stores the list for the timer. A non-empty list shows the pager with its indicator and
     * tracks the position through onPageScrolled; a null or empty list hides the section.
     */
    override fun showDestaques(listaDestaques: ListaDestaquesViewModel) {
        retorno = listaDestaques
        findViewById<LinearLayout>(R.id.viewDestaques).apply {
            when {
                retorno?.destaques?.isNotEmpty() == true -> {
                    visibility = View.VISIBLE
                    var adapter = DestaquesDeliveryAdapter(this@HomeDeliveryActivity, retorno?.destaques!!)

                    val indicator = this@HomeDeliveryActivity.findViewById<CircleIndicator>(R.id.indicator)
                    val pager = this@HomeDeliveryActivity.findViewById<ViewPager>(br.com.voceqpad.pokeyou.R.id.viewpager_destaques)
                    pager.adapter = adapter
                    indicator.setViewPager(pager)

                    pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            posicaoDestaque = position
                        }

                        override fun onPageSelected(position: Int) {
                        }

                    })
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Every 5 seconds while rolarDestaque is set, it moves the pager one step in the current
     * direction and schedules the next tick; with fewer than two highlights the chain stops.
     * Example with 4 items from position 0: it steps right to 1, 2 and 3, and the direction flips
     * on the step from 2, since 2+2 equals 4. It then steps left to 2, 1 and 0, flipping back on
     * the step that lands on 0.
     */
    private fun setTimerDestaques(){
        Handler().postDelayed({
            if(rolarDestaque) {
                when {
                    retorno?.destaques?.size ?:0 > 1-> {
                        if(destaqueEsquerda) {
                            findViewById<ViewPager>(R.id.viewpager_destaques).currentItem = (posicaoDestaque - 1)
                            if((posicaoDestaque - 1) == 0){
                                destaqueEsquerda = false
                            }
                        }
                        else
                        {
                            findViewById<ViewPager>(R.id.viewpager_destaques).currentItem = (posicaoDestaque + 1)
                            if((posicaoDestaque + 2) == retorno?.destaques?.size ?:0){
                                destaqueEsquerda = true
                            }
                        }
                        setTimerDestaques()
                    }
                    else -> {

                    }
                }
            }
        }, 5000)
    }
    /**
     * On submit, ratings "1" and "5" are also logged to analytics before presenter.avaliarApp
     * runs. On decline, the background clears and avaliarRecusarApp runs with the order id.
     */
    override fun setAppRate(value: Boolean, comentario: String, number: String, comanda: String, estabelecimento: String, estabelecimentoId: Int){
        if (value){
            if (number == "1" || number == "5"){
                logAnalytics_avaliacao(number, estabelecimento, estabelecimentoId, comanda)
            }
            presenter.avaliarApp(comentario, number, comanda)
        }else{
            findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
            presenter.avaliarRecusarApp(comanda)
        }
    }

    /**
     * Success uses the check icon and the success colour; failure uses the given colour, or erro
     * when none is given.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int?) {
        val image = if (sucess) R.drawable.icn_check_white else R.drawable.iconex
        val corFundo = if(sucess) R.color.sucesso else color ?: R.color.erro
        showSneakBarTop(findViewById<Toolbar>(R.id.toolbar), msg, corFundo, image)
    }

    /**
     * Builds a new dialog unless one is already open. The first view lists the addresses, with an
     * empty-state box when there are none. The new-address button switches to CEP entry, and
     * cl_button reads the location and opens registration with it, or with an empty Endereco when
     * the read fails.
     */
    private fun dialogEnderecos(){
        if (!dialogOpen) {
            dialogOpen = true
            dialog = Dialog(this)
            dialog?.setOnDismissListener {
                dialogOpen = false
            }
            dialog?.setContentView(R.layout.custom_dialog_endereco)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setCancelable(true)
            var wmlp = dialog?.window?.attributes
            wmlp?.windowAnimations = R.style.dialog_animation
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog?.window?.setGravity(Gravity.CENTER)

            //Primeira parte - mostra lista de endereços
            dialog?.findViewById<LinearLayout>(R.id.view_endereco_entrega_dialog)?.visibility = View.VISIBLE
            dialog?.findViewById<LinearLayout>(R.id.view_endereco_cadastro_cep_dialog)?.visibility = View.GONE
            dialog?.findViewById<ConstraintLayout>(R.id.bottomsheet_register_address_geolocation)?.visibility = View.GONE

            // With the pattern #####-###, a complete CEP is 9 characters including the hyphen,
            // which the confirm check below depends on.
            dialog?.findViewById<EditText>(editTextCepId)?.addTextChangedListener(MaskEditUtil.mask(dialog?.findViewById<EditText>(editTextCepId), "#####-###"))

            dialog?.findViewById<Button>(R.id.bt_novo_endereco)?.setOnClickListener {
                dialog?.findViewById<LinearLayout>(R.id.view_endereco_entrega_dialog)?.visibility = View.GONE
                dialog?.findViewById<LinearLayout>(R.id.view_endereco_cadastro_cep_dialog)?.visibility = View.VISIBLE
            }

            // The dialog closes before the location read, so registration opens from the callback
            // once the read finishes.
            dialog?.findViewById<ConstraintLayout>(R.id.cl_button)?.setOnClickListener {
                closeDialog()

                getUserLocation( onSuccessListener = { location ->
                    goToCadastroEndereco(
                        Endereco(
                        latitude = location?.latitude.toString(),
                        longitude = location?.longitude.toString())
                    )
                }, onFailureListener = { goToCadastroEndereco(Endereco()) })

            }

            //Segunda parte - preencher CEP
            dialog?.findViewById<EditText>(editTextCepId)?.addTextChangedListener(object : TextWatcher {
                // Any edit clears an earlier error message.
                override fun afterTextChanged(s: Editable?) {
                    dialog?.findViewById<TextView>(textViewErrorId)?.text = ""
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            dialog?.findViewById<Button>(buttonToRegisterCepId)?.setOnClickListener {

                // Example: "12345-67" has 8 characters and shakes the field and error with "CEP
                // inválido"; "12345-678" passes. The dialog then closes and buscarCep gets the
                // masked text; its result returns through showEnderecoBuscaCep.
                if (dialog?.findViewById<EditText>(editTextCepId)?.text?.length ?:0 < 9){
                    dialog?.findViewById<TextView>(textViewErrorId)?.text = "CEP inválido"
                    animinShake(dialog?.findViewById<EditText>(editTextCepId)!!)
                    animinShake(dialog?.findViewById<TextView>(textViewErrorId)!!)
                }
                else {
                    closeDialog()
                    presenter.buscarCep(dialog?.findViewById<EditText>(editTextCepId)?.text!!.toString())
                }
            }



            // Primeira Parte - se tiver endereços exibir lista
            val recyclerView = dialog?.findViewById(br.com.voceqpad.pokeyou.R.id.recyclerview_enderecos) as RecyclerView?
            recyclerView?.layoutManager = LinearLayoutManager(this)
            recyclerView?.isNestedScrollingEnabled = false

            // The empty-state box shows only when the list is null or empty.
            if (enderecosList != null && enderecosList!!.any()){
                dialog?.findViewById<LinearLayout>(R.id.box_sem_enderecos)?.visibility = View.GONE
            }else{
                dialog?.findViewById<LinearLayout>(R.id.box_sem_enderecos)?.visibility = View.VISIBLE
            }
            // The last chosen address is pre-selected only when oldIndex is still inside the list.
            enderecosList?.let {
                if (it.size > oldIndex){
                    it[oldIndex].isSelected = true
                }
            }
            // enderecosList must be set by obterEnderecos or showEnderecos before the dialog is
            // built.
            adapterEnderecos = EnderecoCadastradoAdapter(enderecosList!!, this, this)
            recyclerView?.adapter = adapterEnderecos
            // The final gravity is bottom, replacing the center set earlier.
            dialog?.window?.setGravity(Gravity.BOTTOM)
            dialog?.show()
        }
    }

    /**
     * Hides the keyboard from the CEP field, clears the background and dismisses the dialog; the
     * dismiss listener then resets dialogOpen.
     */
    private fun closeDialog(){
        hideKeyboard(dialog?.findViewById<TextView>(editTextCepId)!!)
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        dialog?.dismiss()
    }

    /**
     * The server list opens the dialog first; then the local store is overwritten with it and
     * setEnderecosDBLocal(false) is recorded.
     */
    override fun showEnderecos(listaEnderecos: ArrayList<Endereco>) {
        enderecosList = listaEnderecos
        //Abrir dialog
        dialogEnderecos()
        enderecosLocal?.atualizarEnderecos(listaEnderecos)
        enderecosLocal?.setEnderecosDBLocal(false)
    }

    /**
     * When edicao is true it sends type 2 with the address under EDICAO_ENDERECO. Otherwise it
     * sends type 1 with the address and the showcase restaurant. The result comes back under
     * REQUEST_CADASTRO_ENDERECO_VITRINE.
     */
    private fun goToCadastroEndereco(item: Endereco? = null, edicao: Boolean = false){
        val intent = Intent(this, CadastroEnderecoActivity::class.java)
        val requestTipo = if (edicao) 2 else 1
        if(requestTipo == 2)
            intent.putExtra(EDICAO_ENDERECO, item)
        else {
            intent.putExtra("adicao_endereco", item)
            intent.putExtra("EstabelecimentoVitrine", estabelecimentoVitrine)
        }
        intent.putExtra(EDICAO, requestTipo)
        startActivityForResult(intent, REQUEST_CADASTRO_ENDERECO_VITRINE)
        dialog?.dismiss()
    }

    /**
     * Passes the chosen address and its index. A list of establishments, when one is given,
     * travels wrapped in ClusterItem.restaurante.
     */
    private fun goToListaDeliverys(item: Endereco? = null, index: Int, listaEstabelecimentos: List<Estabelecimento>? = null){
        val intent = Intent(this, EstabelecimentosDeliveryActivity::class.java)
        intent.putExtra(EDICAO_ENDERECO, item)
        intent.putExtra(INDEX, index)
        if(listaEstabelecimentos != null) {
            var cluster = ClusterItem()
            cluster.restaurante = listaEstabelecimentos
            intent.putExtra("LISTA_ESTABELECIMENTO", cluster)
        }
        startActivity(intent)

        dialog?.dismiss()
    }

    /**
     * true starts the loading animation on animation_view and false runs its finish step.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            val view = findViewById<LottieAnimationView>(R.id.animation_view)
            initLoadingExplosao(view)
        } else {
            val view = findViewById<LottieAnimationView>(R.id.animation_view)
            addFinishLoading(view)
        }
    }

    /**
     * A star tap expands the rating bar and carries the star's index.
     */
    override fun clickStar(index: Int) {
        expandRate.value = State.Expand(true,index)
    }

    /**
     * Back closes the screen only when the loading sheet is hidden; while loading is shown, back
     * is ignored.
     */
    override fun onBackPressed() {
        if (bottomDialogLoading.state == BottomSheetBehavior.STATE_HIDDEN){
            finish()
        }
    }

    override fun showEstabelecimentosVitrine(estabelecimentos: ArrayList<EstabelecimentoVitrine>?) {

    }

    /**
     * A valid address is stored, saved as selected and opens the menu for estabelecimentoVitrine
     * in delivery mode; that restaurant must already be set. An invalid address shows the
     * not-served message.
     */
    override fun showEnderecoValido(valido: Boolean, endereco: Endereco) {
        if (valido){
            val estabelecimento = estabelecimentoVitrine
            this.endereco = endereco
            gravarEndereco()
            setCardapioNormalListener(estabelecimento!!)
        }else{
            showSenakBarTop("Desculpe, não atendemos esse endereço.", false)
        }
    }

    /**
     * A CEP lookup result opens address registration prefilled with the address found.
     */
    override fun showEnderecoBuscaCep(endereco: Endereco) { goToCadastroEndereco(endereco) }

    /**
     * Same layout choice as setCardapioVitrine, but with delivery on.
     */
    private fun setCardapioNormalListener(item: EstabelecimentoVitrine) {
        enderecosLocal = enderecosLocal ?: EnderecoLocalDB(this)
        enderecosLocal?.setDelivery(true)
        val estabelecimentoId = item.id ?: 0
        if (item.cardapioCorredor == true){
            ContextCompat.startActivity(this, CardapioHorizontalHorizontalActivity.startIntent(this, estabelecimentoId), null)
        }else{
            ContextCompat.startActivity(this, CardapioVerticalActivity.startIntent(this, estabelecimentoId), null)
        }
    }

    /**
     * A server delete is used only for statusCadastro 1, and excluirEnderecoSucesso then also
     * removes the address locally. Every other case deletes it only from the local store.
     */
    override fun onDeleteClick(item: Endereco, index: Int) {
        if(user != null){
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if (user_cadastro?.statusCadastro == 1)
                presenter.excluirEndereco(item, index)
            else
                deleteEnderecoLocal(item, index)
        }else{
            deleteEnderecoLocal(item, index)
        }
    }

    /**
     * Removes the row built from the item's fields, rebuilds the list from the store, refreshes
     * the adapter and updates the empty-state box.
     */
    private fun deleteEnderecoLocal(item: Endereco, index: Int){
        enderecosLocal?.removerEndereco(EnderecoViewModel(item.rua, item.numero, item.cep
                                            , item.bairro, item.cidade, item.estado
                                            , item.pais, item.complemento
                                            , item.referencia, item.tipoEndereco
                                            , item.latitude?.toDouble(), item.longitude?.toDouble()
                                            , item.idEndereco))
        obterEnderecos()
        adapterEnderecos?.replacedata(enderecosList!!)
        if (enderecosList != null && enderecosList!!.any()){
            dialog?.findViewById<LinearLayout>(R.id.box_sem_enderecos)?.visibility = View.GONE
        }else{
            dialog?.findViewById<LinearLayout>(R.id.box_sem_enderecos)?.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps oldIndex on the same address. Example: with oldIndex 3, deleting index 1 makes it 2,
     * while deleting index 3 or 5 leaves it at 3.
     */
    override fun excluirEnderecoSucesso(item: Endereco, index: Int) {
        if (index < oldIndex && oldIndex > 0)
            oldIndex--
        deleteEnderecoLocal(item, index)
    }

    /**
     * Opens the address screen in edit mode for the tapped address.
     */
    override fun onEditClick(item: Endereco, index: Int) {
        goToCadastroEndereco(item, true)
    }

    /**
     * Remembers the chosen index for the next dialog, then opens the delivery list for that
     * address.
     */
    override fun onSelectItem(item: Endereco, index: Int) {
        logAnalytics_endereco_selecionado()
        oldIndex = index
        goToListaDeliverys(item, index)
    }

    /**
     * Points the CEP lookups at the geolocation layout's views; only dialogs built after this call
     * use them.
     */
    private fun changeIdFromViewToGeolocationFlow() {
        editTextCepId = R.id.et_cep
        buttonToRegisterCepId = R.id.btn_ok
        textViewErrorId = R.id.tv_cep_error
    }

    /**
     * Any non-null String posted on the default EventBus while the screen is started opens in the
     * web view, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: String?) {
        if(msg != null){
            abrirBrowser(msg)
        }
    }

    /**
     * After a login, the requested screen opens unless the login screen returned btnFechar true.
     * With no data intent, voltar is null, which is not true, so the screen also opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            REQUEST_LOGIN_CUPOM -> { val voltar = data?.getBooleanExtra("btnFechar", false)
                                     if (voltar != true) goToCupons()}
            REQUEST_LOGIN_VOUCHER -> { val voltar = data?.getBooleanExtra("btnFechar", false)
                                     if (voltar != true) goToVouchers()}

            REQUEST_LOGIN_FALE_CONOSCO -> {  val voltar = data?.getBooleanExtra("btnFechar", false)
                                             if (voltar != true) goToContato()}

            REQUEST_LOGIN_FIDELIDADE -> {  val voltar = data?.getBooleanExtra("btnFechar", false)
                                             if (voltar != true) goToFidelidade()}

            REQUEST_LOGIN_NOTIFICACOES -> {  val voltar = data?.getBooleanExtra("btnFechar", false)
                                             if (voltar != true) goToNotificacoes()}

            REQUEST_LOGIN_PEDIDOS -> {  val voltar = data?.getBooleanExtra("btnFechar", false)
                                             if (voltar != true) goToPedidos()}

            // RESULT_FIRST_USER from the address screen means the address is not served, and the
            // message says so; other results show nothing.
            REQUEST_CADASTRO_ENDERECO_VITRINE -> { if(resultCode == Activity.RESULT_FIRST_USER) showSenakBarTop("Desculpe, não atendemos esse endereço.",false) }
       }
    }
}
