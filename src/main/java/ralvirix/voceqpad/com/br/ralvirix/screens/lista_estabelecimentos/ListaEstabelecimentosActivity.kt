/*
 * Drives the screen that lists Estabelecimento items grouped in ClusterItem rows. It reads its
 * launch extras, gets the user's position from the fused location client, and asks the presenter
 * for pages of clusters. A fresh list comes back through showListaEstabelecimentos and later pages
 * through showMoreListaEstabelecimentos. Scrolling near the end, pull-to-refresh, a search submit
 * and a city picked in CidadesActivity each call loadListaEstabelecimentos again. On a splash
 * launch, onResume also loads a banner, an update notice and, for a logged-in user, the policies,
 * shown as bottom sheets that share one dim background view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.Manifest
import android.animation.Animator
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
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.SearchView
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
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_lista_estabelecimentos.*
import kotlinx.android.synthetic.main.custom_dialog_boas_vindas.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cidade
import ralvirix.voceqpad.com.br.ralvirix.data.model.ClusterItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.PedidoAndamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.PoliticaEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoAcaoBannerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoAcaoMobileBannerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaEstabelecimentosViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.NavigationBaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cidades.CidadesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView.HomeWebViewActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo.HomeKiloActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter.ClustersAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter.DestaquesDeliveryAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter.PedidoAndamentoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.manutencao.ManutencaoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.MensageBus
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaCookies
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaPrivacidade
import ralvirix.voceqpad.com.br.ralvirix.util.buildRateBar
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show
import ralvirix.voceqpad.com.br.ralvirix.views.CustomRateStar
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

/**
 * Acts as the presenter's view, so the presenter calls back into the show* and dialog methods
 * below. It also acts as the star listener for the rating sheet that buildRateBar fills.
 */
class ListaEstabelecimentosActivity : NavigationBaseActivity(), ListaEstabelecimentosContract.ListaEstabelecimentosView, CustomRateStar.StarListener {
    override fun clickStar(index: Int) {
        // expandRate is the same LiveData handed to buildRateBar in showRateRequest, so a tapped
        // star index reaches the rating sheet through it. onCreate seeds it with Expand(false, 0).
        expandRate.value = HomeDeliveryActivity.State.Expand(true, index)
    }


    /**
     * The lazy BottomSheetBehavior fields below wrap these views. They must not be read before
     * onCreate assigns them, or the lateinit access throws.
     */
    private lateinit var bottomSheet: View
    private lateinit var locationListener: LocationListener
    private lateinit var locationManager: LocationManager
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var bottomSheetPrivacidade: View
    private lateinit var bottomSheetCookies: View
    private var posicaoDestaque = 0

    /**
     * Holds the last full list reply. It is replaced only by showListaEstabelecimentos, never by
     * appended pages. setListaCidades, setListaEstabelecimentos and openCidades all read from it.
     */
    private var retorno: ListaEstabelecimentosViewModel? = null
    /**
     * Set only from the launch intent. When it is present, onCreate shows it directly and skips
     * the permission check and the first location-based request.
     */
    private var listaEstabelecimentos: ListaEstabelecimentosViewModel? = null
    private var user: CadastroUsuarioRequest? = null
    private var user_cadastro: CadastroUsuarioResponse? = null
    /**
     * Built on first use, with the activity passed as both context and view, and an ApiClient
     * initialised with this activity.
     */
    private val presenter: ListaEstabelecimentosContract.ListaEstabelecimentosListener<ListaEstabelecimentosContract.ListaEstabelecimentosView> by lazy {
        ListaEstabelecimentosPresenter(this, this, ApiClient().apply { init(this@ListaEstabelecimentosActivity) })
    }
    private var carregando: Boolean = false
    /**
     * Passed to every list request. It is built from userLocation, so its latitude and longitude
     * are null when no fix has arrived yet.
     */
    private var localizacao: Localizacao? = null
    /**
     * Its cidadeId goes into every list request after the first. While it is null the request
     * carries no city.
     */
    private var cidadeSelecionada: Cidade? = null
    private var enderecosLocal: EnderecoLocalDB? = null
    private var splash: Boolean = false
    private var bottomSheetTrigger: Boolean = false
    private var destaqueEsquerda: Boolean = false
    private var delayMin: Long = 0L
    /**
     * Remembers the recycler height at which the last page was requested, so each height triggers
     * at most one paging call.
     */
    private var lastCallScrollY = 0
    private var adapter: ClustersAdapter? = null
    /**
     * Cleared only when a permission result with request code 1001 arrives.
     */
    private var loadUser = true
    /**
     * Written by the fused client's last-location callback and by the GPS listener. It is read
     * when building localizacao and when a banner needs coordinates.
     */
    private var userLocation: Location? = null
    /**
     * Both deep-link ids stay 0 unless the intent carries the deep-link flag.
     * setListaEstabelecimentos resets them after the first list is applied.
     */
    private var deepLinkProdutoId = 0
    private var deepLinkEstabId = 0
    /**
     * REQUEST_CUPOM also serves as the request code for NumeroTelefoneActivity, so that screen's
     * result continues to the coupons screen.
     */
    private val REQUEST_CUPOM = 401
    private val REQUEST_LOGIN_CUPOM = 380
    private val REQUEST_QRCODE = 402
    private val REQUEST_CIDADES = 400
    private val expandRate: MutableLiveData<HomeDeliveryActivity.State> = MutableLiveData<HomeDeliveryActivity.State>()
    private val LOCATION_PERMISSION_REQUEST_DADOS_FLOW = 1002
    private var deepLinkProduto = false
    /**
     * Compared with ModalidadeRetirada.KILO.value in showMenus. It is passed unchanged to every
     * list request and to the adapter.
     */
    private var modalidade = 0

    /**
     * The extras are read before initRecycler, because the adapter is built with the deep-link ids
     * and modalidade. initLocationListener must run before onPause can call removeUpdates on the
     * listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra(SPLASH)) {
            splash = intent.getBooleanExtra(SPLASH, false)
        }
        if (intent.hasExtra(LISTA_ESTABELECIMENTOS)) {
            listaEstabelecimentos = intent.getSerializableExtra(LISTA_ESTABELECIMENTOS) as? ListaEstabelecimentosViewModel
        }
        if (intent.hasExtra(DEEP_LINK_PRODUTO)) {
            deepLinkProduto = intent.getBooleanExtra(DEEP_LINK_PRODUTO, false)
        }
        if (intent.hasExtra(MODALIDADE)) {
            modalidade = intent.getIntExtra(MODALIDADE, 0)
        }
        user = AutenticacaoHelper.obterUsuario(this)
        setContentView(R.layout.activity_lista_estabelecimentos)

        if (deepLinkProduto) {
            if (intent.hasExtra(PRODUTO_DEEP_ID)) {
                deepLinkProdutoId = intent.getIntExtra(PRODUTO_DEEP_ID, 0)
            }
            // Unlike the product id, the estab id is read without a hasExtra check, so it defaults
            // to 0 when absent.
            deepLinkEstabId = intent.getIntExtra(ESTAB_DEEP_ID, 0)
        }

        enderecosLocal = EnderecoLocalDB(this)
        // Marks the local address store as not in delivery mode every time this screen is created.
        this.enderecosLocal?.setDelivery(false)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        initLocationListener()
        expandRate.value = HomeDeliveryActivity.State.Expand(false, 0)

        bottomSheet = findViewById<View>(R.id.bottom_sheet_avaliacao)
        // The rating sheet stays gone until showRateRequest has an avaliacao to show.
        bottomSheet.setVisibility(View.GONE)
        bottomSheetCookies = findViewById<View>(R.id.bottom_sheet_politica_cookies)
        bottomSheetPrivacidade = findViewById<View>(R.id.bottom_sheet_politica_privacidade)

        // The state callbacks are attached before the three sheets are hidden.
        setupBottomSheetPrivacidade()
        setupBottomSheetCookies()
        hide(bottomDialog)
        hide(bottomDialogPrivacidade)
        hide(bottomDialogCookies)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            title = ""
            setDisplayHomeAsUpEnabled(true)
        }
        findViewById<ViewPager>(R.id.pager_pedido_andamento).visibility = View.GONE
        initRecycler()
        initSearchView()
        setPullToRefresh()
        // A list passed in the intent is shown as is. Without one, checkLocationPermission leads
        // to loadScreenInfo, which issues the first request.
        listaEstabelecimentos?.let {
            showListaEstabelecimentos(it)
        } ?: run {
            checkLocationPermission()
        }

        // An optional launchUrl extra opens the in-app web view on top of this screen right away.
        if (intent.hasExtra("launchUrl")) {
            val url: String? = intent.getStringExtra("launchUrl")
            url?.let {
                abrirBrowser(it)
            }
        }
    }

    /**
     * destroyed is set so showRateRequest ignores replies that arrive after teardown. The EventBus
     * unregister pairs with the register in onStart.
     */
    override fun onDestroy() {
        super.onDestroy()
        scrollYHeight = 0
        // Resets the presenter's paging total so the next load starts fresh.
        presenter.cleanTotalRegistros()
        destroyed = true
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    private fun abrirBrowser(url: String) {
        startActivity(
                Intent(this, HomeWebViewActivity::class.java).apply {
                    putExtra("url", url)
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A picked city replaces the current one and resets the paging total. The list then
            // reloads from the first page, with no search text, for that city.
            REQUEST_CIDADES -> if (resultCode == Activity.RESULT_OK) {
                cidadeSelecionada = data?.getSerializableExtra("CIDADES") as Cidade?
                text_cidades.text = cidadeSelecionada?.nome
                carregando = true
                presenter.cleanTotalRegistros()
                presenter.loadListaEstabelecimentos(cidadeSelecionada?.cidadeId, null, localizacao, modalidade)
            }
            REQUEST_LOGIN_CUPOM -> {
                // When data is null, btnFechar is null and the coupons screen still opens. It is
                // skipped only when the extra is explicitly true.
                val btnFechar = data?.getBooleanExtra("btnFechar", false)
                if (btnFechar == null || !btnFechar) goToCupons()
            }
            // Runs whatever the resultCode is, including a cancelled phone-number screen.
            REQUEST_CUPOM -> goToCupons()
            REQUEST_QRCODE -> {
                finish()
            }
        }
    }

    /**
     * These behaviors are created on first access. onCreate touches them only after the three
     * sheet views are found.
     */
    private val bottomDialog: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheet)
    }

    private val bottomDialogPrivacidade: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheetPrivacidade)
    }

    private val bottomDialogCookies: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheetCookies)
    }

    /**
     * Only onCreate calls this, before any location callback can run, so userLocation is still
     * null and the adapter receives false for updateLocation.
     */
    private fun initRecycler() {
        recyclerview_estabelecimentos.layoutManager = LinearLayoutManager(this)
        recyclerview_estabelecimentos.setHasFixedSize(true)
        val list = mutableListOf<ClusterItem>()
        val updateLocation = userLocation != null && userLocation!!.latitude != 0.0
        adapter = ClustersAdapter(list, this, updateLocation, deepLinkEstabId, deepLinkProdutoId, modalidade, 0)
        recyclerview_estabelecimentos.adapter = adapter
        recyclerview_estabelecimentos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward swipe in mid-list scrolls instead of refreshing.
                swipe_layout.setEnabled((recyclerView.getLayoutManager() as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() == 0)
                // Stores the recycler's measured height, which the scroll listener below uses as
                // the end of the content.
                scrollYHeight = recyclerView.measuredHeight
            }
        })
        // Paging trigger. With a height of 5000, diffY is 3000, so scrolling to 3000 or beyond
        // requests the next page once and records 5000. No further call happens until an appended
        // page changes the height. While both values are still 0, nothing fires.
        scrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val diffY: Int = scrollYHeight - 2000
            if (scrollY >= diffY && lastCallScrollY != scrollYHeight) {
                lastCallScrollY = scrollYHeight
                progressbar_restaurantes.visibility = View.VISIBLE
                carregando = true
                // Unlike a fresh load, this does not reset the paging total, and it passes false
                // as the extra argument so the presenter appends.
                presenter.loadListaEstabelecimentos(cidadeSelecionada?.cidadeId, null, localizacao, modalidade, false)
            }
        }
    }

    private var scrollYHeight = 0

    /**
     * Items with a null id are ignored. Otherwise the route depends on tipoCardapio, then on
     * modalidade, layout or status.
     */
    override fun showMenus(restaurant: Estabelecimento) {
        restaurant.id?.let {
            val id = it
            when (restaurant.tipoCardapio) {
                TipoCardapio.NORMAL -> {
                    // In KILO modalidade, even a NORMAL menu goes through the status checks in
                    // setKiloListener.
                    if (modalidade == ModalidadeRetirada.KILO.value) {
                        setKiloListener(restaurant)
                    } else {
                        when (restaurant.tipoLayoutCardapio) {
                            TipoLayoutCardapio.CORREDOR, TipoLayoutCardapio.INSALATA -> {
                                // This screen is finished before the menu starts, so back from the
                                // menu does not return here.
                                finish()
                                startActivity(CardapioHorizontalHorizontalActivity.startIntent(this, id))
                            }
                            TipoLayoutCardapio.TRADICIONAL -> {
                                finish()
                                startActivity(CardapioVerticalActivity.startIntent(this, id))
                            }
                            else -> {}
                        }
                    }
                }
                TipoCardapio.QRCODE, TipoCardapio.BARCODE -> {
                    // Without braces, this if guards only finish(). This screen closes only for
                    // the two statuses that setCardapioQRCodeListener opens a screen for, while
                    // other statuses do nothing there.
                    if (restaurant.status == StatusEstabelecimento.ABERTO || restaurant.status == StatusEstabelecimento.MANUTENCAO)
                        finish()
                    setCardapioQRCodeListener(restaurant)
                }
                TipoCardapio.KILO -> setKiloListener(restaurant)
                else -> {}
            }
        }
    }


    /**
     * Only ABERTO and MANUTENCAO leave this screen. The closed and no-communication statuses show
     * a coloured top bar through showBanner and stay here.
     */
    private fun setKiloListener(item: Estabelecimento) {
        when (item.status) {
            StatusEstabelecimento.ABERTO -> {
                finish()
                startActivity(HomeKiloActivity.startIntent(this, item))
            }
            StatusEstabelecimento.MANUTENCAO -> {
                finish()
                startActivity(Intent(this, ManutencaoActivity::class.java))
            }
            StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_BALCAO -> showBanner(StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE)
            StatusEstabelecimento.FECHADO -> showBanner(StatusEstabelecimentoView.FECHADO)
            StatusEstabelecimento.SEM_COMUNICACAO ->  showBanner(StatusEstabelecimentoView.SEM_COMUNICACAO)
            else -> {}
        }
    }

    /**
     * Below API 23 the permission is granted at install, so the code goes straight to
     * getUserLocation. Without fine location it loads the list with null coordinates instead of
     * asking for the permission.
     */
    private fun checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                loadScreenInfo()
            } else {
                getUserLocation()
            }
        } else {
            getUserLocation()
        }
        if ("".isNotEmpty()) {
            startService()
        }
    }


    private fun checkLocationPermissionCallback() {
        if (loadUser)
            loadScreenInfo()
    }

    private fun startService() {
        val fineLocationPermissionStatus = ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fineLocationPermissionStatus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val backgroundLocationPermissionStatus = ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                    if (backgroundLocationPermissionStatus == PackageManager.PERMISSION_GRANTED) {
                        TorromexSDK.startMonitoringLocation(applicationContext)
                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf<String>(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                ),
                                LOCATION_PERMISSION_REQUEST_DADOS_FLOW
                        )
                    }
                } else {
                    TorromexSDK.startMonitoringLocation(applicationContext)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(
                            this,
                            arrayOf<String>(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            ),
                            LOCATION_PERMISSION_REQUEST_DADOS_FLOW
                    )
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                            LOCATION_PERMISSION_REQUEST_DADOS_FLOW
                    )
                }
            }
        } else {
            TorromexSDK.startMonitoringLocation(applicationContext)
        }
    }

    /**
     * The first two Localizacao arguments are fixed at 0.0 and 0.0f. The request carries no city
     * and no query, and userLocation may be null, giving null coordinates.
     */
    private fun loadScreenInfo() {
        localizacao = Localizacao(0.0, 0.0f, userLocation?.latitude, userLocation?.longitude)
        carregando = true

        presenter.loadListaEstabelecimentos(null, null, localizacao, modalidade)
    }

    private fun startPedidosPolling() {
        delayMin = 10000
        presenter.setListarPedidosEmAndamento(true)
        presenter.loadPedidosEmAndamento().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError({ error -> error.message?.let { showSenakBarTop(it, false) } })
                .doOnNext({ pedido ->
                    showPedidosEmAndamento(pedido.pedidos)
                })
                .repeatWhen { completed -> completed.delay(10, TimeUnit.SECONDS) }
                .subscribe({ getProductResponse -> }, { }, {})

    }

    /**
     * These listeners are set again on every resume.
     */
    override fun onResume() {
        super.onResume()
        // Closing the banner also clears splash, so later resumes do not load the banner, update
        // notice and policies again.
        x_banner.setOnClickListener {
            view_banner.visibility = View.GONE
            splash = false
        }
        // A tap on the dim background only acts while the privacy sheet is expanded. It then moves
        // on to the cookie sheet when a Cookie policy is listed, and otherwise removes the
        // background.
        view_background.setOnClickListener {
            if (bottomDialogPrivacidade.state == BottomSheetBehavior.STATE_EXPANDED) {
                hide(bottomDialogPrivacidade)
                presenter.listaPoliticas.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }?.let {
                    openBottomSheetCookies()
                } ?: run {
                    view_background.visibility = View.GONE
                }
            }
        }
        // The empty listeners make these overlays clickable, so taps on them are consumed instead
        // of reaching the list underneath.
        view_banner.setOnClickListener {

        }
        view_atualizacao.setOnClickListener {

        }
        bt_atualizar.setOnClickListener {
            val appPackageName = packageName
            // The first intent targets the store app. When starting it throws, for example with no
            // app to handle it, the web page for the same package opens instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
            }
        }
        setupBottomSheetAvaliacao()

        // The splash-only loads run on every resume while splash is true. showAtualizacao or
        // closing the banner sets it to false. Policies load only when a user was found in
        // onCreate.
        if (splash) {
            if (user != null) {
                setupPoliticaPrivacidade()
                presenter.loadPoliticas()
            }
            presenter.loadBanner()
            presenter.loadAtualizacao()
        }
        presenter.limpaPedido(baseContext)
        refreshDrawer()
        SharedLocalBD.getRateShared(this)
        // Re-allows the destaques auto-scroll that onPause turns off.
        rolarDestaque = true
    }

    private fun setupPoliticaPrivacidade() {
        txt_politica.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/politicaprivacidade.html")))
        }
        txt_politica_cookies.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/cookies.html")))
        }
    }

    /**
     * Stops the GPS updates that requestUpdate may have started, and tells the presenter to stop
     * listing running orders.
     */
    override fun onPause() {
        super.onPause()
        locationManager.removeUpdates(locationListener)
        presenter.setListarPedidosEmAndamento(false)
        rolarDestaque = false
    }

    private fun setPullToRefresh() {
        swipe_layout.setColorSchemeColors(ContextCompat.getColor(baseContext, R.color.primaryColor))
        // Refresh clears the paging total, the chosen city and the search text, then reloads
        // through getUserLocation. requestUpdate also starts GPS updates, or asks for the
        // permission under request code 1, which onRequestPermissionsResult does not handle.
        swipe_layout.setOnRefreshListener {
            presenter.cleanTotalRegistros()
            resetCidadesView()
            resetStatusSearchView()
            getUserLocation()
            requestUpdate()

        }
    }

    // The next list's reply picks the city again, as on the first load.
    private fun resetCidadesView() {
        // Also makes the next showListaEstabelecimentos attach the click listener on
        // linear_cidades again.
        cidadeSelecionada = null
    }

    /**
     * When both policies are listed, privacy is shown first. The cookie sheet follows once privacy
     * is accepted, hidden or dismissed through the background. When only Cookie is listed it is
     * shown directly, and with neither, nothing is shown.
     */
    override fun showPoliticas(politicas: List<Politica>) {
        politicas.firstOrNull { it.tipo == PoliticaEnum.Privacidade.value }?.let {
            openBottomSheetPolitica()
        } ?: run {
            politicas.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }?.let {
                openBottomSheetCookies()
            }
        }
    }

    /**
     * Hiding the privacy sheet, whether by accept, swipe or background tap, hands over to the
     * cookie sheet when a Cookie policy is listed. Otherwise it clears the dim background.
     */
    private fun setupBottomSheetPrivacidade() {
        bottomDialogPrivacidade.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        presenter.listaPoliticas.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }?.let {
                            openBottomSheetCookies()
                        } ?: run {
                            view_background.visibility = View.GONE
                        }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * The dim background and the sheet view are made visible before the content is built and the
     * sheet is expanded. Accepting calls aceitarPoliticaPrivacidade.
     */
    private fun openBottomSheetPolitica() {
        view_background.visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_politica_privacidade).visibility = View.VISIBLE
        bottomDialogPrivacidade.buildPoliticaPrivacidade(bottomSheetPrivacidade, ::aceitarPoliticaPrivacidade)
        show(bottomDialogPrivacidade)
    }

    /**
     * Shows the dim background and the cookie sheet view, wiring its accept and refuse actions to
     * the two handlers below.
     */
    private fun openBottomSheetCookies() {
        view_background.visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_politica_cookies).visibility = View.VISIBLE
        bottomDialogPrivacidade.buildPoliticaCookies(bottomSheetCookies, ::aceitarPoliticaCookies, ::recusarPoliticaCookies)
        show(bottomDialogCookies)
    }

    /**
     * The next sheet, or the removal of the background, is decided before the privacy sheet is
     * hidden. The acceptance is then sent to the presenter with the Privacidade type.
     */
    fun aceitarPoliticaPrivacidade() {
        presenter.listaPoliticas.firstOrNull { it.tipo == PoliticaEnum.Cookie.value }?.let {
            openBottomSheetCookies()
        } ?: run {
            view_background.visibility = View.GONE
        }
        hide(bottomDialogPrivacidade)
        presenter.aceitarPoliticas(true, PoliticaEnum.Privacidade.value)
    }

    /**
     * Accepting closes the cookie sheet and its background and records true for the Cookie type.
     */
    fun aceitarPoliticaCookies() {
        view_background.visibility = View.GONE
        hide(bottomDialogCookies)
        presenter.aceitarPoliticas(true, PoliticaEnum.Cookie.value)
    }

    fun recusarPoliticaCookies() {
        // Refusing first clears stored cookies through SharedLocalBD, then records false for the
        // Cookie type.
        SharedLocalBD.removerCookies(this)
        view_background.visibility = View.GONE
        hide(bottomDialogCookies)
        presenter.aceitarPoliticas(false, PoliticaEnum.Cookie.value)
    }

    private fun setupBottomSheetCookies() {
        bottomDialogCookies.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * The caller's request code is passed through, so onActivityResult can tell which flow the
     * phone-number screen came from.
     */
    private fun showAccountKit(accountKit: Int) {
        val intent = Intent(this, NumeroTelefoneActivity::class.java)
        startActivityForResult(intent, accountKit)
    }

    private fun goToCupons() {
        val intent = Intent(this, CupomActivity::class.java).apply {
            putExtra("menu", false)
        }
        startActivity(intent)
    }

    /**
     * There are three paths. With no user, LoginActivity starts under REQUEST_LOGIN_CUPOM. With a
     * user whose statusCadastro is 2, the phone-number screen starts under REQUEST_CUPOM. Any
     * other user goes straight to coupons.
     */
    private fun validateGoToCupons() {
        AutenticacaoHelper.obterUsuario(this)?.let {
            val cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if (cadastro != null && cadastro.statusCadastro == 2) {
                showAccountKit(REQUEST_CUPOM)
            } else {
                goToCupons()
            }
        } ?: run {
            val intent = Intent(this, LoginActivity::class.java)
            startActivityForResult(intent, REQUEST_LOGIN_CUPOM)
        }
    }

    private var destroyed = false

    /**
     * Only the first avaliacao is used, and it is expected to carry an estabelecimento. setAppRate
     * is passed in as the callback for the sheet's submit or decline.
     */
    override fun showRateRequest(avaliacoes: AvaliacoesResponse) {
        if (!destroyed) {
            if (avaliacoes.avaliacoes != null && avaliacoes.avaliacoes?.any() == true) {
                bottomSheet.visibility = View.VISIBLE
                view_background.visibility = View.VISIBLE

                val item = avaliacoes.avaliacoes!![0].estabelecimento!!
                val comanda = avaliacoes.avaliacoes!![0].comanda
                bottomDialog.buildRateBar(this, item, comanda, bottomSheet, this, expandRate, ::setAppRate)
                show(bottomDialog)
            }
        }
    }

    /**
     * When the rating sheet is hidden, the dim background goes with it.
     */
    private fun setupBottomSheetAvaliacao() {
        bottomDialog.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        view_background.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * The flag stored by setRateShared is cleared, and the store prompt is shown at most once per
     * stored version value. The first time the stored value differs from 70, it is set to 70 and
     * the modal opens; later calls skip it.
     */
    override fun showAppAvaliado() {
        hide(bottomDialog)
        view_background.visibility = View.GONE
        SharedLocalBD.setRateShared(this, false)

        if (70 != SharedLocalBD.getVersionCode(this)) {
            SharedLocalBD.setVersionCode(this, 70)
            showModalAvaliarStore()
        }
    }

    override fun showAppAvaliadoRecusar() {}

    /**
     * Clearing splash keeps later resumes from repeating the banner, update and policy loads.
     */
    override fun showAtualizacao() {
        view_atualizacao.visibility = View.VISIBLE
        splash = false
    }

    override fun showBanner(banner: Banner) {
        view_banner.visibility = View.VISIBLE
        // The image is loaded only while the context is usable. The click handler is attached
        // either way.
        if (UIUtil(this).contextIsAvailable(this)) {
            Glide.with(this).load(banner.imagemUrl).apply(RequestOptions().fitCenter()).into(img_banner)
        }
        img_banner.setOnClickListener {
            when (banner.tipoAcaoId) {
                TipoAcaoBannerEnum.Mobile.value -> {
                    // A coupon action goes through the login and phone checks in
                    // validateGoToCupons.
                    if (banner.tipoAcaoMobileId == TipoAcaoMobileBannerEnum.Cupom.value) {
                        validateGoToCupons()
                    } else {
                        // A tipoCardapioId of 1 opens the vertical menu directly. Any other value
                        // asks the presenter for the Estabelecimento, sending 0.0 coordinates when
                        // no fix exists.
                        if (banner.tipoCardapioId == 1) {
                            setCardapioNormalListener(banner.estabelecimentoId)
                        } else {
                            val latitude = userLocation?.latitude ?: 0.0
                            val longitude = userLocation?.longitude ?: 0.0
                            presenter.obterEstabelecimento(banner.estabelecimentoId, latitude, longitude)
                        }

                    }
                }
                TipoAcaoBannerEnum.WebView.value -> {
                    banner.url?.let {
                        val intent = Intent(this, HomeWebViewActivity::class.java)
                        intent.putExtra("url", it)
                        startActivity(intent)
                    }
                }
                else -> {
                    // Any other action type only hides the banner.
                    view_banner.visibility = View.GONE
                }
            }
        }
    }

    override fun setCardapioQRCodeListener(item: Estabelecimento) {
        // The id is overwritten with estabelecimentoId before it is used for the QR screen's
        // intent. Statuses other than the two handled here do nothing.
        item.id = item.estabelecimentoId
        when (item.status) {
            StatusEstabelecimento.ABERTO -> startActivity(QRCodeProdutoActivity.startIntent(this, item))
            StatusEstabelecimento.MANUTENCAO -> startActivity(Intent(this, ManutencaoActivity::class.java))
            else -> {}
        }
    }

    /**
     * Opens the vertical menu scrolled to the given product. setListaEstabelecimentos calls it
     * when a deep link is pending.
     */
    fun setCardapioProdutoNormalListener(estabelecimentoId: Int, produtoId: Int) {
        startActivity(CardapioVerticalActivity.startIntent(this, estabelecimentoId, deepLinkProduto = true, produtoId = produtoId))
    }

    private fun setCardapioNormalListener(estabelecimentoId: Int) {
        startActivity(CardapioVerticalActivity.startIntent(this, estabelecimentoId))
    }

    /**
     * The title is a custom TextView so it can be bold, centred and coloured. The dialog text uses
     * the app's label from its ApplicationInfo.
     */
    private fun showModalAvaliarStore() {
        val builder = AlertDialog.Builder(this)
        val title = TextView(this)
        val packageManager = applicationInfo
        val appName = packageManager.loadLabel(getPackageManager()).toString()
        val text = String.format("Curtindo o %s?", appName)
        title.text = text
        title.setBackgroundColor(Color.WHITE)
        title.setPadding(10, 20, 10, 0)
        title.setTypeface(null, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        title.setTextColor(ContextCompat.getColor(baseContext, R.color.primaryColor))
        title.setTextSize(20f)
        builder.setCustomTitle(title)
        builder.setMessage("Que tal nos avaliar rapidinho na Loja da Play Store para ajudar a divulgar nossa ideia?")
        builder.setPositiveButton("Avaliar") { dialog, which ->
            avaliarStore()
        }
        builder.setNegativeButton("Não quero") { dialog, which ->
            dialog.cancel()
        }

        val alertDialog = builder.create()
        // Buttons exist only once the dialog is shown, so they are recoloured in the show listener
        // instead of right after create().
        alertDialog.setOnShowListener(DialogInterface.OnShowListener {
            val positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setTextColor(ContextCompat.getColor(baseContext, R.color.primaryColor))
            val negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negative.setTextColor(ContextCompat.getColor(baseContext, R.color.primaryColor))
        })
        alertDialog.show()
    }

    private fun avaliarStore() {
        val uri = Uri.parse("market://details?id=" + packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // These flags open the store page as a separate document and task that is not kept in
        // history, so it does not stack on this screen.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
        }
    }

    /**
     * A submitted rating is logged to analytics only when it is "1" or "5", then sent with its
     * comment and comanda. A decline clears the background and sends only the comanda.
     */
    override fun setAppRate(value: Boolean, comentario: String, number: String, comanda: String, estabelecimento: String, estabelecimentoId: Int) {
        if (value) {
            if (number == "1" || number == "5")
                logAnalytics_avaliacao(number, estabelecimento, estabelecimentoId, comanda)
            presenter.avaliarApp(comentario, number, comanda)
        } else {
            view_background.visibility = View.GONE
            presenter.avaliarRecusarApp(comanda)
        }
    }

    private var rolarDestaque = true

    /**
     * Updates come from GPS every 5000 ms with no minimum distance. They only refresh
     * userLocation; the list is not reloaded on each fix.
     */
    private fun requestUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0f, locationListener)
            }
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0f, locationListener)
        }
    }

    private fun initLocationListener() {
        locationListener = object : LocationListener {
            // Only a new fix does anything: it replaces userLocation. Provider and status changes
            // are ignored.
            override fun onLocationChanged(location: Location) {
                userLocation = location
            }

            override fun onStatusChanged(name: String?, p2: Int, p3: Bundle?) {

            }

            override fun onProviderEnabled(provider: String) {

            }

            override fun onProviderDisabled(provider: String) {

            }
        }
    }

    private fun resetStatusSearchView() {
        // Passing false clears the text without calling onQueryTextSubmit.
        sv_busca.setQuery("", false)
        sv_busca.clearFocus()
    }

    /**
     * The view scrolls back to the top, the reply becomes retorno, and a city is chosen only when
     * none is selected. After a city is picked, replies do not override it.
     */
    override fun showListaEstabelecimentos(listaEstabelecimentos: ListaEstabelecimentosViewModel) {
        swipe_layout.isRefreshing = false
        recyclerview_estabelecimentos.scrollToPosition(0)
        if (swipe_layout.isRefreshing) {
            swipe_layout.isRefreshing = false
        }
        retorno = listaEstabelecimentos
        if (cidadeSelecionada == null)
            setListaCidades()
        setListaEstabelecimentos()
    }

    /**
     * The orders and destaques blocks are hidden while the placeholder rows show.
     */
    override fun showShimmer() {
        view_pedido_andamento.visibility = View.GONE
        viewDestaques.visibility = View.GONE
        recyclerview_estabelecimentos.showShimmerAdapter()
    }

    override fun hideShimmer() {
        recyclerview_estabelecimentos.hideShimmerAdapter()
    }

    private fun showPedidosEmAndamento(pedidos: List<PedidoAndamento>?) {
        pedidos?.let {
            if (it.isNotEmpty()) {
                view_pedido_andamento.visibility = View.VISIBLE
                pager_pedido_andamento.adapter = PedidoAndamentoAdapter(baseContext, it)
                indicator_pedido_andamento.setViewPager(pager_pedido_andamento)
            } else {
                view_pedido_andamento.visibility = View.GONE
            }
        }
    }

    /**
     * The colour is chosen as follows. Success always uses sucesso. A failure with color 0 uses
     * erro, and a failure with any other value uses that colour.
     */
    fun showSenakBarTopStatus(msg: String, sucess: Boolean, color: Int) {
        val icon = if (sucess) R.drawable.icn_check_white else R.drawable.iconex
        val colorView = if (sucess) R.color.sucesso else if (color != 0) color else R.color.erro

        showSneakBarTop(toolbar, msg, colorView, icon)
    }

    /**
     * Same choice as above, but a null color, not 0, falls back to erro.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int?) {
        val icon = if (sucess) R.drawable.icn_check_white else R.drawable.iconex
        val colorView = if (sucess) R.color.sucesso else color ?: R.color.erro

        showSneakBarTop(toolbar, msg, colorView, icon)
    }

    private fun initSearchView() {
        sv_busca.setOnQueryTextFocusChangeListener { _, _ ->
        }
        sv_busca.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every submit resets the paging total and reloads with the query and current city.
            // When localizacao was never built, it is first built from userLocation, with null
            // coordinates if no fix exists.
            override fun onQueryTextSubmit(query: String?): Boolean {
                localizacao?.run {
                    carregando = true
                    presenter.cleanTotalRegistros()
                    presenter.loadListaEstabelecimentos(cidadeSelecionada?.cidadeId, query, this, modalidade)
                } ?: run {
                    localizacao = Localizacao(0.0, 0.0f, userLocation?.latitude, userLocation?.longitude)
                    carregando = true
                    presenter.cleanTotalRegistros()
                    presenter.loadListaEstabelecimentos(cidadeSelecionada?.cidadeId, query, localizacao, modalidade)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Clearing the box, whether empty or null, reloads the unfiltered list through a
                // submit with a null query. Other edits wait for a submit.
                if (newText.isNullOrEmpty()) {
                    onQueryTextSubmit(null)
                }
                return false
            }
        })
    }

    private fun openCidades() {
        // The last full reply is handed to the city screen, and its result comes back under
        // REQUEST_CIDADES.
        startActivityForResult(CidadesActivity.startIntent(this, retorno), REQUEST_CIDADES)
    }

    private fun setListaCidades() {
        // Takes the first city of the reply, or null when the reply or its cidades is null. Until
        // the first reply, linear_cidades has no click listener.
        cidadeSelecionada = retorno?.run { cidades?.first() }
        text_cidades.text = cidadeSelecionada?.nome

        linear_cidades.setOnClickListener { openCidades() }
    }

    fun showBanner(statusEstabelecimentoSnackBar: StatusEstabelecimentoView) {
        // Shows the status's titulo string on a red-styled bar, coloured with corFundo unless that
        // is 0.
        showSenakBarTopStatus(resources.getString(statusEstabelecimentoSnackBar.titulo), false, statusEstabelecimentoSnackBar.corFundo)
    }

    override fun showMoreListaEstabelecimentos(listaEstabelecimentos: ListaEstabelecimentosViewModel) {
        // Items are appended with the page's ultimo, which defaults to 0. A null or empty page
        // leaves the adapter as it is, but the bottom progress bar is hidden in both cases.
        listaEstabelecimentos.clusters.itens?.let {
            if (it.size > 0) {
                adapter?.addData(it, listaEstabelecimentos.clusters.ultimo ?: 0)
                carregando = false
            }
        }
        progressbar_restaurantes.visibility = View.GONE
    }

    private fun setListaEstabelecimentos() {

        // The adapter's data is replaced with the reply's items and ultimo.
        carregando = false

        retorno?.let { r ->
                adapter?.updateData(r.clusters?.itens!!, r.clusters?.ultimo ?: 0)
        }

        // Every restaurante in every cluster whose id equals deepLinkEstabId opens the product
        // menu. An estab listed in two clusters therefore starts it twice.
        if (deepLinkProduto) {
            retorno?.let {
                it.clusters?.let {
                    it.itens?.let {
                        for (item in it) {
                            item.restaurante?.let { lista ->
                                for (estab in lista) {
                                    estab.id?.let { id ->
                                        if (id == deepLinkEstabId) {
                                            this.setCardapioProdutoNormalListener(deepLinkEstabId, deepLinkProdutoId)
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

            }

        }
        // The deep-link state is cleared even when nothing matched, so only the first applied list
        // can trigger it.
        deepLinkProdutoId = 0
        deepLinkProduto = false
        deepLinkEstabId = 0
    }

    private fun setListaDestaques() {
        if (retorno?.destaques?.itens != null && retorno?.destaques?.itens!!.isNotEmpty()) {
            viewDestaques.visibility = View.VISIBLE
            viewDestaques.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.lightGray))
            retorno?.destaques?.itens?.let {
                DestaquesDeliveryAdapter(this, it)
            }.let {
                viewpager_destaques.adapter = it
                indicator.setViewPager(viewpager_destaques)
                viewpager_destaques.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float,
                                                positionOffsetPixels: Int) {
                        posicaoDestaque = position
                    }

                    override fun onPageSelected(position: Int) {}
                })
            }
        } else {
            viewDestaques.visibility = View.GONE
        }
    }

    private fun setTimerDestaques() {
        Handler().postDelayed(
                {
                    if (rolarDestaque) {
                        if ((retorno?.destaques?.itens?.size ?: 0) > 1) {
                            if (destaqueEsquerda) {
                                viewpager_destaques.setCurrentItem(posicaoDestaque - 1)
                                if (posicaoDestaque - 1 == 0) {
                                    destaqueEsquerda = false
                                }
                            } else {
                                viewpager_destaques.setCurrentItem(posicaoDestaque + 1)
                                if (posicaoDestaque + 2 == (retorno?.destaques?.itens?.size ?: 0)) {
                                    destaqueEsquerda = true
                                }
                            }
                            setTimerDestaques()
                        }
                    }
                }, 5000)
    }


    override fun onStart() {
        super.onStart()
        // The register is guarded because onStart runs on every return to the foreground, while
        // onDestroy unregisters only once.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    private fun getUserLocation() {
        // Both outcomes load the list. A successful call can still deliver a null location, which
        // gives null coordinates. On failure, dadosDeAcesso is sent with empty values and "Home"
        // before the load.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            userLocation = location
            localizacaoUsuario = location
            loadScreenInfo()
        }.addOnFailureListener {
            presenter.dadosDeAcesso("", "", "Home")
            loadScreenInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MensageBus?) {
        msg?.run {
            // Matching orders are marked estaPronto. Reassigning the adapter redraws the pager but
            // moves it, so the page shown before is restored afterwards.
            val position = pager_pedido_andamento.currentItem
            val adapter = (pager_pedido_andamento.adapter as? PedidoAndamentoAdapter)
            adapter?.let {
                it.list.filter { it.comandaId == msg.comprovante.comandaId }.forEach {
                    it.estaPronto = true
                }
                pager_pedido_andamento.adapter = it
                pager_pedido_andamento.currentItem = position
                it.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: String?) {
        // Any non-null String posted on the bus opens in the in-app web view.
        msg?.run {
            abrirBrowser(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1001 is acted on. It stops checkLocationPermissionCallback from
        // loading and fetches the last location again, which triggers a load.
        if (requestCode == 1001) {
            loadUser = false
            getUserLocation()
        }
    }

    override fun dialogBoasVindas() {
        // The synthetic views below resolve against the Dialog receiver of apply, so they work
        // only after setContentView has run. Closing dismisses the dialog, and the main button
        // opens LoginActivity before dismissing.
        val dialog = Dialog(this, R.style.Theme_Dialog).apply {
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setContentView(R.layout.custom_dialog_boas_vindas)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(true)

            window?.attributes?.windowAnimations = R.style.dialog_animation

            imageview_fechar.setOnClickListener {
                dismiss()
            }

            initLoading(animation_view_icon)

            btn_bora_la.setOnClickListener {
                startActivity(Intent(this@ListaEstabelecimentosActivity, LoginActivity::class.java))
                dismiss()
            }

            window?.setGravity(Gravity.TOP)
            show()
        }
    }

    /**
     * Old listeners are removed first, so repeated calls do not stack them, and the added listener
     * removes itself when the animation ends.
     */
    fun initLoading(lottienView: LottieAnimationView) =
            with(lottienView) {
                alpha = 1F
                visibility = View.VISIBLE
                removeAllAnimatorListeners()
                setAnimation(R.raw.cara_nova)
                addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        lottienView.removeAnimatorListener(this)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                playAnimation()
            }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow behaves like back, and the item is still passed to the superclass
            // afterwards.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * These are the intent extra keys that onCreate reads. ESTAB_DEEP_ID and PRODUTO_DEEP_ID are
     * read only when DEEP_LINK_PRODUTO is true.
     */
    companion object {
        const val LISTA_ESTABELECIMENTOS = "LISTA_ESTABELECIMENTOS"
        const val MODALIDADE = "MODALIDADE"
        const val SPLASH = "SPLASH"
        const val DEEP_LINK_PRODUTO = "DEEP_LINK_PRODUTO"
        const val PRODUTO_DEEP_ID = "PRODUTO_DEEP_ID"
        const val ESTAB_DEEP_ID = "ESTAB_DEEP_ID"
    }
}
