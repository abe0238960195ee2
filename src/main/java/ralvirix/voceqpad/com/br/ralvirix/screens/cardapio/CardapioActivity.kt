/*
 * An abstract menu screen for one establishment. During onCreate it builds the toolbar, cart view
 * and list, then asks the fused location client for the last known location; on success or failure
 * it calls loadEstabelecimento, which sends address or coordinates to the presenter. The presenter
 * answers through showEstabelecimento, showTaxaEstabelecimento and showResultadoBusca. These
 * rebuild itemDataList through the subclass hook updateItemDataList and push it to the adapter.
 * Cart edits read the list stored by SharedLocalBD, write through PedidoLocalDB and rebind the
 * cart view. List scrolling and category tabs are linked by the scrollForTab and whenScroll flags
 * and by the subclass hooks onScrolled and onCategoryTabSelected.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.tabs.TabLayout
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_cardapio.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.NavigationBaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toPedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogInsalataFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.views.ShopCartView
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

/**
 * Subclasses supply the adapter, the item list, the cart check and the scroll and tab reactions.
 * The activity is also the listener for product detail dialogs, prize clicks and category tab
 * selection.
 */
abstract class CardapioActivity : NavigationBaseActivity(), CardapioContract.UserView,
  OnAddProdutoByDetalheClick, PremioAdapter.OnPremioClick,
  OnCategoryTabSelectedListener {

  companion object {
    /**
     * Intent extra key for the establishment id. loadEstabelecimento reads it with a default of 1.
     */
    const val ESTABELECIMENTO_ID = "ESTABELECIMENTO_ID"
    /**
     * Intent extra flag. When it is true, loadEstabelecimento ignores the saved delivery address
     * and sends device coordinates instead.
     */
    const val FROM_PEDIDOS = "FROM_PEDIDOS"
  }

  /**
   * Assigned in setupRecyclerView. The scroll listener and scrollTo both use it, so it must exist
   * before any scrolling.
   */
  protected lateinit var linearlayoutManager: LinearLayoutManager
  protected lateinit var localDB: PedidoLocalDB
  protected lateinit var enderecoLocal: EnderecoLocalDB
  /**
   * Created by the subclass initAdapter during onCreate. Presenter callbacks then hand it the
   * establishment, the items and the tab selection.
   */
  lateinit var cardapioAdapter: CardapioAdapter
  /**
   * Filled by the subclass in updateItemDataList. The scroll listener forwards positions only
   * while this list is non-empty.
   */
  protected var itemDataList = mutableListOf<ListItem>()

  /**
   * Set from the DEEP_LINK_PRODUTO extra. produtoDeepId stays 0 unless this flag is true and
   * PRODUTO_DEEP_ID is present.
   */
  protected var deepLinkProduto = false
  protected var produtoDeepId = 0

  /**
   * Set to true by scrollTo just before a programmatic scroll starts. It is cleared, together with
   * whenScroll, when scrolling becomes idle.
   */
  protected var scrollForTab = false
  /**
   * True while onScrolled reports vertical movement (dy not 0). It is reset to false when the list
   * goes idle.
   */
  protected var whenScroll = false
  protected var currentTabIndex: Int = 0
  protected var estabelecimento: Estabelecimento? = null
  private var locationManager: LocationManager? = null
  private var locationListener: LocationListener? = null
  /**
   * Written by the location listener and by a successful last-location request.
   * loadEstabelecimento reads localizacaoUsuario, not this field.
   */
  private var userLocation: Location? = null
  private lateinit var fusedLocationClient: FusedLocationProviderClient
  private var fromPedidos: Boolean = false


  /**
   * Built on first access. The presenter gets this activity as both context and view, plus an
   * ApiClient initialised with the same activity.
   */
  protected val presenter: CardapioContract.UserActionsListener<CardapioContract.UserView> by lazy {
    CardapioPresenter(
      this,
      this,
      ApiClient().apply { init(this@CardapioActivity) }
    )
  }

  /**
   * The order matters. The layout must be set before any synthetic view is touched. Intent extras
   * and both local databases must be ready before checkLocationPermission starts the load that
   * reads them. initViews must create the adapter before presenter callbacks reach it.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_cardapio)
    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    initLocationListener()
    getIntentExtras()
    initDB()
    initViews()
    initOneSignalSubscription()
    checkLocationPermission()
  }

  /**
   * Refreshes the drawer and the cart on every return to the screen, so changes made on the cart
   * screen show up here.
   */
  override fun onResume() {
    super.onResume()
    refreshDrawer()
    atualizarCarrinho()
  }

  /**
   * Back first closes the adapter footer if it is showing. Only a second press finishes the
   * activity.
   */
  override fun onBackPressed() {
    if (cardapioAdapter.isShowingFooter()) {
      cardapioAdapter.hideFooter()
    } else finish()
  }

  abstract fun initAdapter() : CardapioAdapter

  fun openMenu() {
    // Toggles the drawer: it closes if any part of it is visible and opens otherwise.
    if (mDrawerLayout!!.isDrawerVisible(GravityCompat.START))
      mDrawerLayout!!.closeDrawer(GravityCompat.START)
    else
      mDrawerLayout!!.openDrawer(GravityCompat.START)
  }

  /**
   * On success it uses the check icon and the sucesso color. On failure it uses the caller's color
   * when nonzero, otherwise erro. For example, showBanner passes sucess false with the status
   * view's corFundo.
   */
  override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int) {
    val icon = if(sucess) R.drawable.icn_check_white else R.drawable.iconex
    val colorBar = if(sucess) R.color.sucesso else if(color != 0) color else R.color.erro
    showSneakBarTop(cardapio_toolbar, msg, colorBar, icon)
  }


  /**
   * The field is stored first because verificaCarrinho, initBackground and
   * checaStatusEstabelecimento all read it. The toolbar and adapter receive the establishment
   * before reloadData rebuilds the list from its categories.
   */
  override fun showEstabelecimento(estabelecimento: Estabelecimento) {
    this.estabelecimento = estabelecimento
    verificaCarrinho()
    initBackground()
    cardapio_toolbar.set(estabelecimento)
    cardapioAdapter.set(estabelecimento)
    reloadData(estabelecimento.categorias)
    setupWhatsapp(estabelecimento)
    checaStatusEstabelecimento()
  }

  override fun showProdutos(categoriasItem: CategoriasItem) {

  }

  /**
   * Refreshes only the toolbar and adapter. The stored establishment and the item list are left
   * unchanged.
   */
  override fun showTaxaEstabelecimento(estabelecimento: Estabelecimento) {
    this.cardapioAdapter.set(estabelecimento)
    this.cardapio_toolbar.set(estabelecimento)
  }


  /**
   * Replaces the items, the adapter tabs and the toolbar tabs with only the matching categories.
   * limparBusca restores the full menu.
   */
  override fun showResultadoBusca(categorias: List<CategoriasItem>) {
    reloadData(categorias)
    cardapioAdapter.updateTabsSearchResult(categorias)
    cardapio_toolbar.setTabs(categorias)
  }

  /**
   * Called by the product detail dialogs. After the add, the list and cart are refreshed without
   * animation.
   */
  override fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
    addPedidoItem(pedidoItemViewModel, index)
    verificarCarrinho()
  }

  /**
   * Mirrors the selection into the toolbar before running the subclass hook. The toolbar's own
   * listener in setupToolbar mirrors into the adapter instead.
   */
  override fun onTabSelected(tab: TabLayout.Tab?) {
    tab?.let {
      cardapio_toolbar.selectTab(tab.position)
      onCategoryTabSelected(tab)
    }
  }


  private fun initViews() {
    setupCarrinho()
    setupToolbar()
    setupRecyclerView()
  }


  /**
   * The INSALATA layout gets its own list background and every other layout gets white. Nothing
   * changes while the establishment is null.
   */
  private fun initBackground() {
    estabelecimento?.let {
      when (it.tipoLayoutCardapio) {
        TipoLayoutCardapio.INSALATA -> {
            cardapio_recycler_view?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg_recycler_insalata))
        }
        else -> {
          cardapio_recycler_view?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }
      }
    }
  }

  private fun setupRecyclerView() {
    linearlayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    cardapio_recycler_view.layoutManager = linearlayoutManager
    // The adapter must exist before it is attached and before the scroll listener can fire.
    cardapioAdapter = initAdapter()
    cardapio_recycler_view.adapter = cardapioAdapter
    cardapio_recycler_view.addOnScrollListener(onScrollListener())
  }

  abstract fun onScrolled(itemPosition: Int)

  private fun setupToolbar() {

    initDrawer(cardapio_toolbar)

    // Routed through onBackPressed, so the footer-first rule also applies to the toolbar button.
    cardapio_toolbar.setOnLeftButtonListener {
      onBackPressed()
    }
    cardapio_toolbar.setOnRightButtonListener {
      openMenu()
    }
    cardapio_toolbar.addOnCategoryTabSelectedListener(object : OnCategoryTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
          onCategoryTabSelected(tab)
          cardapioAdapter.selectTab(tab.position)
        }
      }
    })
  }

  abstract fun onCategoryTabSelected(tab: TabLayout.Tab)

  /**
   * Runs on every onResume. The cart view is rebound without animation.
   */
  private fun atualizarCarrinho() {
    verificaCarrinho()
    updateAdapter()
    updateCarrinho(false)
  }

  abstract fun verificaCarrinho()

  private fun setupCarrinho() {
    cardapio_shop_cart_view?.setShopClickListener(onShopClickListener())
  }

  /**
   * The toolbar shows, with a black back button, once the first visible position is past 0. For
   * example, position 3 shows it, while 0 or -1 (nothing visible) hides it and turns the button
   * white.
   */
  private fun onScrollListener(): RecyclerView.OnScrollListener {
    return object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        whenScroll = dy != 0
        val firstVisibleItemPosition = this@CardapioActivity.linearlayoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition > 0) {
          cardapio_toolbar.show()
          cardapio_toolbar.setLeftButtonColor(ContextCompat.getColor(applicationContext,R.color.black))
        } else {
          cardapio_toolbar.hide()
          cardapio_toolbar.setLeftButtonColor(ContextCompat.getColor(applicationContext,R.color.white))
        }
        Log.d("addOnScrollListener", firstVisibleItemPosition.toString())
        // findFirstVisibleItemPosition returns -1 when no item is visible, so the value is clamped
        // to 0 before it reaches the subclass hook.
        val itemPosition = if (this@CardapioActivity.linearlayoutManager.findFirstVisibleItemPosition() >= 0) this@CardapioActivity.linearlayoutManager.findFirstVisibleItemPosition() else 0
        if (itemDataList.isNotEmpty()) {
          onScrolled(itemPosition)
        }
      }

      /**
       * Idle is the only state that clears both flags. A tab-driven scroll therefore stays marked
       * until its animation ends.
       */
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          scrollForTab = false
          whenScroll = false
        }
      }
    }
  }

  private fun initDB() {
    localDB = PedidoLocalDB(this)
    enderecoLocal = EnderecoLocalDB(this)
  }


  /**
   * fromPedidos falls back to false when the extra is missing.
   */
  private fun getIntentExtras() {
    if (intent.hasExtra("DEEP_LINK_PRODUTO")) {
      deepLinkProduto = intent.getBooleanExtra("DEEP_LINK_PRODUTO", false)
      if (deepLinkProduto && intent.hasExtra("PRODUTO_DEEP_ID")) {
        produtoDeepId = intent.getIntExtra("PRODUTO_DEEP_ID", 0)
      }
    }
    fromPedidos = intent?.getBooleanExtra(FROM_PEDIDOS, false) ?: false
  }


  /**
   * Restores the toolbar tabs from the full category list, if there is one, and resets the adapter
   * tabs.
   */
  private fun resetTabs() {
    estabelecimento?.categorias?.let { categorias ->
      cardapio_toolbar.setTabs(categorias)
    }
    cardapioAdapter.resetTabs()
  }

  /**
   * The subclass rebuilds itemDataList first, so the adapter always receives the new list.
   */
  private fun reloadData(categorias: List<CategoriasItem>?) {
    updateItemDataList(categorias)
    updateAdapter()
  }

  abstract fun updateItemDataList(categorias: List<CategoriasItem>?)

  /**
   * There are three cases. Delivery for a logged-out user sends the selected address as text, cep,
   * number and coordinates, with id 0. Delivery for a logged-in user sends only enderecoId, with
   * blank text and 0.0 coordinates. Otherwise, meaning pickup or coming from orders, it sends
   * device coordinates with delivery false.
   */
  private fun loadEstabelecimento() {

    var estCep = ""
    var estNumero = ""
    var lat = 0.0
    var lng = 0.0
    var estLogradouro = ""
    var id = 0

    var delivery = false

    if (!fromPedidos && enderecoLocal.isDelivery()) {
      delivery = true
      val endereco = enderecoLocal.getEnderecoSelecionado()
      if (AutenticacaoHelper.obterUsuario(this) == null) {
          estCep = endereco?.cep ?: ""
          estNumero = endereco?.numero ?: ""
          lat = endereco?.latitude ?: 0.0
          lng = endereco?.longitude ?: 0.0
          // Missing parts become empty strings. For example, rua A, numero 10, bairro B, cidade C,
          // estado SP, cep 12345 gives "A, 10 - B, C - SP, 12345".
          estLogradouro =
          "${endereco?.rua ?: ""}, $estNumero - ${endereco?.bairro ?: ""}, ${endereco?.cidade ?: ""} - ${endereco?.estado ?: ""}, $estCep"
      } else {
          id = endereco?.enderecoId ?: 0
      }
    } else {
      // lastLocation may succeed with null, in which case both coordinates fall back to 0.0.
      val localizacao = localizacaoUsuario
      lat = localizacao?.latitude ?: 0.0
      lng = localizacao?.longitude ?: 0.0

    }

    // The establishment id defaults to 1 when the extra is absent. The ?: 0 applies only when
    // intent is null.
    presenter.loadEstabelecimento(
        estLogradouro, intent?.getIntExtra(CardapioActivity.ESTABELECIMENTO_ID, 1)
      ?: 0, id, estCep, estNumero, lat, lng, delivery
    )
  }

  /**
   * Forwards the OneSignal user id to the presenter whenever a subscription change reports a
   * non-null one.
   */
  private fun initOneSignalSubscription() {
    subscriptionObserver = OSSubscriptionObserver { stateChanges ->
      stateChanges.to.userId?.let {
        presenter.saveIdUserOneSignal(it)
      }
    }
    OneSignal.addSubscriptionObserver(subscriptionObserver)
  }

  /** OneSignal holds its observers weakly, so the screen keeps this one while it lives. */
  private var subscriptionObserver: OSSubscriptionObserver? = null

  /**
   * The button is wired and made visible only when contato has a WhatsApp number. Otherwise its
   * layout visibility is left as it is.
   */
  private fun setupWhatsapp(estabelecimento: Estabelecimento) {
    estabelecimento.contato?.numeroWhatsapp?.let { numero ->
      cardapio_bt_whats.setOnClickListener {
          openWhats(numero)
      }
      cardapio_bt_whats.visibility = View.VISIBLE
    }
  }

  /**
   * Tries the standard WhatsApp package first and the business package second. It opens the
   * api.whatsapp.com send URL locked to that package, but only if an activity resolves it. When
   * neither app is installed, nothing happens.
   */
  private fun openWhats(number: String?) {
    val pm: PackageManager? = packageManager
    var whatsapp = Uri.parse("smsto:$number")
    val intent = Intent(Intent.ACTION_VIEW)
    var appInstalled = false
    appInstalled = isAppInstalled("com.whatsapp")
    val appInstalled2 = isAppInstalled("com.whatsapp.w4b")

    if (appInstalled) {
      try {
        val url = "https://api.whatsapp.com/send?phone=$number"
        intent.setPackage("com.whatsapp")
        intent.data = Uri.parse(url)
        if (intent.resolveActivity(pm!!) != null) {
          startActivity(intent)
        }
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
      }
    } else if (appInstalled2) {
      try {
        val url = "https://api.whatsapp.com/send?phone=$number"
        intent.setPackage("com.whatsapp.w4b")
        intent.data = Uri.parse(url)
        if (intent.resolveActivity(pm!!) != null) {
          startActivity(intent)
        }
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
      }
    }
  }



  /**
   * Resolves the title string resource and shows it as a failure banner in the status view's
   * background color.
   */
  private fun showBanner(statusEstabelecimentoSnackBar: StatusEstabelecimentoView) {
    val snackBarTitle = resources.getString(statusEstabelecimentoSnackBar.titulo)
    showSenakBarTop(snackBarTitle, false, statusEstabelecimentoSnackBar.corFundo)
  }

  /**
   * Passes a copy of the establishment with categorias set to null, so the cart screen receives
   * the establishment without the product list.
   */
  private fun onShopClickListener(): ShopCartView.ShopClickListener {
    // Does nothing while the establishment is null.
    return object : ShopCartView.ShopClickListener {
      override fun click(view: ShopCartView) {
        estabelecimento?.let {estab ->
          startActivity(CarrinhoActivity.startIntent(
            this@CardapioActivity,
            Estabelecimento(
              desconto = estab.desconto,
              bandeiras = estab.bandeiras,
              listaBandeiras = estab.listaBandeiras,
              contato = estab.contato,
              tipoCardapio = estab.tipoCardapio,
              imagem = estab.imagem,
              urlImagem = estab.urlImagem,
              urlLogo = estab.urlLogo,
              horarioFuncionamentoTexto = estab.horarioFuncionamentoTexto,
              horarioFuncionamento = estab.horarioFuncionamento,
              categoria = estab.categoria,
              localizacao = estab.localizacao,
              endereco = estab.endereco,
              categorias = null,
              id = estab.id,
              estabelecimentoId = estab.estabelecimentoId,
              estimativa = estab.estimativa,
              nome = estab.nome,
              homologacao = estab.homologacao,
              cpfNota = estab.cpfNota,
              aberto = estab.aberto,
              modalidadesRetirada = estab.modalidadesRetirada,
              status = estab.status,
              telefone = estab.telefone,
              numeroWhatsapp = estab.numeroWhatsapp,
              nomeBanco = estab.nomeBanco,
              agenciaBanco = estab.agenciaBanco,
              contaBanco = estab.contaBanco,
              titularBanco = estab.titularBanco,
              documentoBanco = estab.documentoBanco,
              fidelidadeModelosPontos = estab.fidelidadeModelosPontos,
              pontosUsuario = estab.pontosUsuario,
              dataMaximaEntradaFidelidade = estab.dataMaximaEntradaFidelidade,
              diasParaExpiracao = estab.diasParaExpiracao,
              dataExpiracao = estab.dataExpiracao,
              paraInativar = estab.paraInativar,
              paraExpirar = estab.paraExpirar,
              tipoLayoutCardapio = estab.tipoLayoutCardapio,
              taxaServico = estab.taxaServico,
              valorMinimoPedidoFreteGratis = estab.valorMinimoPedidoFreteGratis,
              possuiEntregaGratis = estab.possuiEntregaGratis
            )
          ))
          // Must follow startActivity to replace the default transition with the slide-up
          // animation.
          overridePendingTransition(R.anim.slide_up_slow, R.anim.hold)
        }

      }
    }
  }

  /**
   * Analytics is logged before the status check, so blocked adds are logged too. If the status is
   * neither ABERTO nor SEM_COMUNICACAO, which includes a null establishment, only the status
   * banner is shown. Otherwise the stored list is cleared and re-added in order, and the first
   * stored entry that CartHelper.isEquals to the new item absorbs its quantity. For example,
   * stored X qty 2 plus an equal X qty 1 gives X qty 3 and no new entry.
   */
  private fun addPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int? = null) {
    logAnalytics_add_cart(pedidoItemViewModel.quantidade.toString(),
      pedidoItemViewModel.produtoId.toString(), pedidoItemViewModel.preco,
      pedidoItemViewModel.produtoNome ?: "")
    if (estabelecimento?.status != StatusEstabelecimento.ABERTO
      && estabelecimento?.status != StatusEstabelecimento.SEM_COMUNICACAO) {
      checaStatusEstabelecimento()
    } else {
      this.let {
        val pedidos = SharedLocalBD.retornarPedidos(it)
        if (pedidos == null) {
          adicionaPedidoCarrinho(pedidoItemViewModel)
        } else {
          var add = true
          SharedLocalBD.excluirPedido(it)
          pedidos.forEach { pedido ->
            if (pedido.produtoId == pedidoItemViewModel.produtoId) {
              pedido.nivel?.toDouble()
              // The add flag limits merging to the first matching entry. Later duplicates are
              // re-added unchanged.
              if (add) {
                if (CartHelper.isEquals(pedido, pedidoItemViewModel)) {
                  pedido.quantidade += pedidoItemViewModel.quantidade
                  add = false
                }
              }
            }
            adicionaPedidoCarrinho(pedido)
          }
          // Reached when no stored entry matched, so the new item is appended after the existing
          // ones.
          if (add) adicionaPedidoCarrinho(pedidoItemViewModel)
        }
      }
    }
  }

  private fun adicionaPedidoCarrinho(pedidoItemViewModel: PedidoItemViewModel) {
    localDB.adicionarItemPedido(pedidoItemViewModel)
    updateCarrinho(true)
  }

  /**
   * true animates single cart edits; refreshes pass false.
   */
  protected fun updateCarrinho(animated: Boolean) {
    cardapio_shop_cart_view.bind(animated)
  }


  private fun updateAdapter() {
    cardapioAdapter.updateItems(itemDataList)
  }

  /**
   * Only stores each reported location in userLocation; the status and provider callbacks are left
   * empty.
   */
  private fun initLocationListener() {
    locationListener = object : LocationListener {
      override fun onLocationChanged(location: Location) {
        userLocation = location
      }
      override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
      override fun onProviderEnabled(provider: String) {}
      override fun onProviderDisabled(provider: String) {}
    }
  }

  /**
   * Each branch ends in getUserLocation, so the establishment load starts whatever the permission
   * state.
   */
  private fun checkLocationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          getUserLocation()
      } else {
              getUserLocation()
      }
    } else {
          getUserLocation()
    }
  }

  /**
   * Success and failure both end in loadEstabelecimento, so exactly one load follows each request.
   */
  private fun getUserLocation() {
    fusedLocationClient.lastLocation.addOnSuccessListener { location ->
      userLocation = location
      localizacaoUsuario = location
      loadEstabelecimento()
    }.addOnFailureListener {
      loadEstabelecimento()
    }
  }

  /**
   * Targets the last stored entry with the same produtoId, found through reversed(). Quantity
   * drops only when CartHelper.isEquals, called with true, accepts the pair. At 0 the entry is
   * removed, otherwise it is updated; for example, qty 2 minus 1 leaves 1. With no stored list or
   * no match, nothing changes.
   */
  private fun removePedido(
    pedidoItemViewModel: PedidoItemViewModel
  ) {
    this.let { ctx ->
      val pedidos = SharedLocalBD.retornarPedidos(ctx)
      pedidos?.apply {
        val selected =
          this.reversed().firstOrNull { it.produtoId == pedidoItemViewModel.produtoId }
            ?: return

        if (CartHelper.isEquals(selected, pedidoItemViewModel, true)) {
          selected.quantidade -= pedidoItemViewModel.quantidade
        }

        if (selected.quantidade == 0) removerPedidoCarrinho(selected) else atualizarPedidoCarrinho(
          selected
        )
      }
    }
  }

  /**
   * Refreshes the list and cart count without animation after an add from the detail dialog.
   */
  private fun verificarCarrinho() {
    updateAdapter()
    updateCarrinho(false)
  }

  private fun atualizarPedidoCarrinho(pedidoItemViewModel: PedidoItemViewModel) {
    localDB.atualizarPedidoItem(pedidoItemViewModel)
    updateCarrinho(true)
  }

  private fun removerPedidoCarrinho(pedidoItemViewModel: PedidoItemViewModel) {
    localDB.removerItemPedido(pedidoItemViewModel)
    updateCarrinho(true)
  }

  /**
   * FECHADO, MANUTENCAO and SEM_COMUNICACAO always show a banner. The temporary delivery closure
   * shows only in delivery mode, and the counter closure only when isDelivery is exactly false.
   * ABERTO, null and other statuses show nothing.
   */
  protected fun checaStatusEstabelecimento() {
    when (estabelecimento?.status) {
      StatusEstabelecimento.FECHADO -> {
        showBanner(StatusEstabelecimentoView.FECHADO)
      }
      StatusEstabelecimento.MANUTENCAO -> {
        showBanner(StatusEstabelecimentoView.MANUTENCAO)
      }
      StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_DELIVERY -> {
        if (EnderecoLocalDB(this).isDelivery() ?: false) {
          showBanner(StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE)
        }
      }
      StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_BALCAO -> {
        if (EnderecoLocalDB(this).isDelivery() == false) {
          showBanner(StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE)
        }
      }
      StatusEstabelecimento.SEM_COMUNICACAO -> {
        showBanner(StatusEstabelecimentoView.SEM_COMUNICACAO)
      }
      else -> {

      }
    }
  }

  /**
   * Restores the full tabs and rebuilds the list from the establishment's own categories.
   */
  protected fun limparBusca() {
    resetTabs()
    reloadData(estabelecimento?.categorias)
  }

  /**
   * Converts the product, adds it to the cart, then refreshes the adapter so the new quantity
   * shows.
   */
  protected fun addPedido(produto: ProdutosItem) {
    addPedidoItem(produto?.toPedidoItemViewModel()!!, null)
    updateAdapter()
  }

  protected fun removePedido(produto: ProdutosItem) {
    removePedido(produto?.toPedidoItemViewModel()!!)
    updateAdapter()
  }

  /**
   * The INSALATA layout uses its own detail dialog. Either way this activity is the listener, so
   * adds come back through onAddPedidoItem.
   */
  protected fun showDialogDetalhe(itemProduto: ProdutosItem) {
    if (estabelecimento?.tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) {
      ProdutoDialogFragment.newInstance(itemProduto).apply {
        listener = this@CardapioActivity
      }.show(supportFragmentManager!!, ProdutoDialogFragment::class.java!!.name)
    } else {
      ProdutoDialogInsalataFragment.newInstance(itemProduto).apply {
        listener = this@CardapioActivity
      }.show(supportFragmentManager!!, ProdutoDialogInsalataFragment::class.java!!.name)
    }
  }

  /**
   * Each call builds a new listener with its own isTyping flag.
   */
  protected fun onQueryText() = object : SearchView.OnQueryTextListener {
    private var isTyping = false

    override fun onQueryTextSubmit(query: String?): Boolean {
      isTyping = false
      // Searches only when the query is non-empty and the establishment id is known. Any other
      // submit clears the search. The keyboard is hidden in both cases.
      val idEstabelecimento = if(!query.isNullOrEmpty()) estabelecimento?.id else null
      if (query.isNullOrEmpty() == false && idEstabelecimento != null) presenter.buscarProduto(query, idEstabelecimento)
      else limparBusca()
      hideKeyboard(cardapio_recycler_view)
      return true
    }

    // Clearing the text does not reset the menu immediately. The reset waits 3000 ms and runs only
    // if the box is still empty then: any text typed in between sets isTyping.
    override fun onQueryTextChange(newText: String?): Boolean {
      isTyping = newText?.isEmpty() != true
      if (newText?.isEmpty() == true)
        Handler(Looper.getMainLooper()).postDelayed({
          if (!isTyping) {
            limparBusca()
            hideKeyboard(cardapio_recycler_view)
          }
        }, 3000)
      return true
    }
  }

  /**
   * SNAP_TO_START puts the target item at the top of the list. scrollForTab is set before the
   * scroll starts, so every scroll callback during the animation sees it.
   */
  protected fun scrollTo(position: Int, categoryName: String?) {

    val smoothScroller : LinearSmoothScroller = object : LinearSmoothScroller(this@CardapioActivity) {

      override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
      }
    }
    logAnalytics_scroll_categoria(categoryName ?: "")
    smoothScroller.targetPosition = position

    scrollForTab = true
    linearlayoutManager.startSmoothScroll(smoothScroller)
  }

  /**
   * Keeps the adapter and toolbar tab selection in step at the given position.
   */
  protected fun selectTab(position: Int) {
    cardapioAdapter.selectTab(position)
    cardapio_toolbar.selectTab(position)
  }

}
