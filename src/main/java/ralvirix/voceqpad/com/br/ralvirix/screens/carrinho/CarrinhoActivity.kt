/*
 * Runs the cart checkout screen. It shows the stored order items, totals, pickup or delivery
 * modality, coupon, payment choice, optional scheduling and the privacy and cookie sheets, and it
 * drives the purchase through a presenter. onCreate copies the intent extras into fields and into
 * the presenter, then builds the views. The presenter answers through the view methods
 * (showProdutosCarrinho, showTotalValores, showCartoes, finishProgress*), and those write back
 * into shared fields. Whether the buy button is enabled depends on modalidadeRetirada,
 * cartaoSelecionado, usoCarteira, hasAgendamento and tipoAgendamentoSelecionado, all funnelled
 * through updateComprarButtonState. A kilo comanda purchase instead runs a step machine in
 * loadingKilo, driven by Lottie animation-end callbacks.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.InputType
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_carrinho.*
import sale.clear.behavior.android.Behavior
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.AgendamentoModalidade
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.DataDisponivel
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Horario
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.PoliticaEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoIndisponivel
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoEnderecoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoFalhaPedidoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ModalidadeAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoTipo
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoView
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendarEntregaBottomSheet
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view.ItemModalidade
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.ModalidadeViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho.CarteiraCarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrarCheckout.RegistrarVisaCheckoutActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogInsalataFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.EntregaActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.PaymentPixActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.InfoType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.ScreenType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentOrder
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.ProductUtils
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildCienteBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaCookies
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaPrivacidade
import ralvirix.voceqpad.com.br.ralvirix.util.buildProductsBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildProductsIndisponiveisBar
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Cart screen; it receives order results from the presenter and routes each failure type to a
 * dialog, a status overlay or the declined-receipt screen.
 *
 * Cart screen: shows the stored order items, the unavailable-product and acknowledgement bottom
 * sheets, and sends the user to ComprovanteActivity when an order is denied.
 */
class CarrinhoActivity : BaseActivity(),
    CarrinhoContract.UserView,
    OnAddProdutoByDetalheClick,
    ProdutosAdapter.OnProdutoItemSwipe,
    OnAgendamentoCarrinhoClickListener,
    OnAgendarEntregaBottomSheetClickListener,
    PaymentPixDialogCallbackInterface {

    /* ------------------------------------------------------------------------------------------ */
    /* VARIAVEIS */

    private var _paymentOrderUi: PaymentOrder? = null
    /**
     * Set by fillModalidades once it has added its first modality item. While true, later rebuilds
     * of the list do not push that first item to the presenter again. showComerAqui resets it so a
     * rebuild can push LOCAL.
     */
    private var first: Boolean = false
    /**
     * Written by calcularDistanciadoEstabelecimento. True only while the last measured distance
     * exceeds 5 and the modality is not 3, which is also when the distance banner is shown.
     */
    private var isMuitoLonge: Boolean = false
    /**
     * Built in startLocationUpdates and reused by registerLocationListner. After a permission
     * grant, registration therefore expects this request to exist already.
     */
    private var mLocationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    /**
     * Last position delivered by the location callback. calcularDistanciadoEstabelecimento does
     * nothing while it is null.
     */
    private var myLocation: Location? = null
    private var adapterProdutos: ProdutosAdapter? = null
    private var cpf = false
    private var tipoSelecaoCarteira: Int = 0 //Define se carteira ou carteira/cartão
    private var dialogOpen: Boolean = false
    private var clickUpdateCupom: Boolean = false
    /**
     * Number of times the sync clip (loading step 5) has started in the current kilo run. Step 6
     * sends the chain back to step 5 until this reaches 2. finishProgressCompraKilo resets it to
     * 0.
     */
    private var nrVezesLottie5 = 0
    /**
     * Number of times the payment clip (loading step 3) has started in the current kilo run. Step
     * 4 sends the chain back to step 3 until this reaches 2. finishProgressCompraKilo resets it to
     * 0.
     */
    private var nrVezesLottie3 = 0
    /**
     * Toggles between loading steps 1 and 2 so that each of those clips plays exactly twice before
     * the chain moves on (traced in loadingKilo).
     */
    private var lottieSegundaVez: Boolean = false
    /**
     * Read by updateComprarButtonState only while hasAgendamento is true. NONE keeps the buy
     * button disabled, PADRAO enables it, and AGENDADA enables it only once schedule data has
     * arrived.
     */
    private var tipoAgendamentoSelecionado: RetiradaTipo = RetiradaTipo.NONE
    private var adapterModalidade: ModalidadeAdapter? = null
    /**
     * Wallet balance applied to this order. It comes from showTotalValores or from the wallet
     * screen result. A positive value adds the balance line, lowers the shown total and can by
     * itself allow buying.
     */
    private var usoCarteira: Double = 0.0
    private var dialog: Dialog? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var cupomSelecionado: Cupons? = null
    private var enderecoSelecionado: EnderecoViewModel? = null
    private var entrega: EntregaViewModel? = null
    /**
     * True from initProgressCompra until a finish callback runs. While it is true, onBackPressed
     * ignores the back press so the screen cannot be left mid-payment.
     */
    private var processandoPagamento: Boolean = false
    /**
     * May stay null. Every use goes through a safe call, so clearSale, onResume and onStop skip
     * their work while it is null.
     */
    private var mBehavior: Behavior? = null
    /**
     * Rebuilt from the cart items each time showProdutosCarrinho runs.
     */
    private var _paymentPixItemUiModelList: List<PaymentPixItemUiModel> = emptyList()

    /**
     * Stored by goLogin together with the other pending-action flags, so the choice survives the
     * trip through LoginActivity.
     */
    private var clickUpdateCard: Boolean = false
    private var cartaoSelecionado: CartoesItem? = null

    private var carteiraSelecionada: CartoesItem? = null
    /**
     * Both read from the intent in onCreate and forwarded to the presenter only when present. Note
     * that initLoading receives these fields, not the matching loadingKilo parameters.
     */
    private var subtotalKilo: Double? = null
    private var adHoc: Boolean? = null
    /**
     * Current modality code. It starts as 1, is replaced by the MODALIDADE extra (0 when the extra
     * is missing), and is overwritten again by showTotalValores, by a modality tap and by
     * showComerAqui. Scheduling, fee labels and the distance banner all read it.
     */
    var modalidadeRetirada: Int = 1

    private var showTutorialItemProduto = true

    lateinit var cartoes: ObterCartoesResponse

    lateinit var apiClient: ApiClient

    /**
     * Request codes for startActivityForResult. Each value must stay distinct, because
     * onActivityResult dispatches on them with independent if-blocks.
     */
    private val REQUEST_REGISTER_CARD = 350
    private val REQUEST_ACCOUNT_ENTREGA = 352
    private val REQUEST_ACCOUNT_CARTOES = 351
    private val REQUEST_ACCOUNT_COMPRAR = 353
    /**
     * Extra keys shared with the wallet and coupon screens. They must match the keys those screens
     * use in their result intents.
     */
    private val CARTAO_SELECIONADO = "CartaoSelecionado"
    private val CUPOM_SELECIONADO = "CupomSelecionado"
    private val PAGAMENTO_NA_ENTREGA = "PagamentoNaEntrega"
    private val TROCO = "Troco"
    private val TOTAL_CARRINHO = "TotalCarrinho"
    private val REQUEST_REGISTER_CARD_VISA_CHECKOUT = 360
    private val REQUEST_LISTA_CARTAO = 354
    private val REQUEST_ADD_CUPOM = 355
    private val REQUEST_EDITAR_CARTAO = 390
    private val REQUEST_LISTA_CUPONS = 391
    private val REQUEST_ENTREGA = 370
    private val REQUEST_LOGIN = 380

    /**
     * Read from the intent. The kilo payment step sends it as text through a non-null assertion,
     * so a kilo purchase needs it set. The receipt screens fall back to 0.
     */
    private var comandaId: Int? = 0


    private val uiUtil: UIUtil = UIUtil(this)


    /**
     * Values are in milliseconds: updates at most every 2000 ms here, and the normal interval
     * below is 10 * 1000 = 10000 ms.
     */
    private val FASTEST_INTERVAL: Long = 2000



    private val UPDATE_INTERVAL = (10 * 1000).toLong()


    /**
     * When true, the current loading step does not advance after its clip is started, so the same
     * step runs again at the next animation end.
     */
    private var repetirLoading: Boolean = false

    /**
     * Becomes carrinho_delivery when the locally stored address marks the order as delivery.
     */
    private var tela = "carrinho"

    /**
     * Current step of the kilo loading chain, from 1 to 6. finishCompraKilo increments it,
     * signalRSucesso jumps it to 6, and finishProgressCompraKilo puts it back to 1.
     */
    private var posicaoLoading: Int = 1

    /**
     * Stays true until policies have been requested once. A logged-in user triggers the request in
     * onCreate. Otherwise the first successful login does it, and later logins skip it.
     */
    private var checkPoliticas = true

    /**
     * Sheet views are assigned in initViews. Each behavior below resolves its view lazily, so
     * touching a behavior before initViews has run throws for the uninitialised lateinit.
     */
    private lateinit var bottomSheetPrivacidade: View

    private val bottomDialogPrivacidade: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(
            bottomSheetPrivacidade
        )
    }

    private lateinit var bottomSheetCookies: View

    private val bottomDialogCookies: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(
            bottomSheetCookies
        )
    }



    /**
     * Sheet used by both unavailable-product dialogs. Both builders run on its behavior
     * (bottomDialog), and closeDialogProducts hides it.
     */
    private lateinit var bottomSheet: View

    private val bottomDialog: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(
            bottomSheet
        )
    }

    private lateinit var bottomSheetProdutosIndisponiveis: View

    private val bottomDialogProdutosIndisponiveis: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(
            bottomSheetProdutosIndisponiveis
        )
    }

    private lateinit var bottomSheetCiente: View

    private val bottomDialogCiente: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(
            bottomSheetCiente
        )
    }

    /**
     * Created once with the activity. setupAgendamento registers this activity as its listener,
     * and showAgendamento reuses the same instance for each display.
     */
    var agendarEntregaBottomSheet = AgendarEntregaBottomSheet()

    //Bottom sheet Agendamento
    private var dataAgendamentoSelecionada: Date? = null
    /**
     * Together with the date above, turned into an AgendamentoRequest by the kilo payment step
     * only when both are non-null. Otherwise the purchase is sent without a schedule.
     */
    private var horarioIdSelecionado: Int? = null

    /**
     * Last schedule data received from the presenter. Besides being shown, it gates the AGENDADA
     * case of updateComprarButtonState: no data means the button stays off.
     */
    private var agendamentoEntregaData: Agendamento? = null

    /**
     * Set by setupAgendamento when the current modality offers scheduling. A modality tap clears
     * it before the totals are recomputed.
     */
    private var hasAgendamento: Boolean = false

    /**
     * Held only so removerItemCarrinho can match stored items by product id after the sheet's
     * remove action.
     */
    private var produtosIndisponiveis: MutableList<ProdutoIndisponivel>? = null

    /**
     * Guard that makes the kilo chain call presenter.comprar only once, although loading step 3
     * replays several times. Reset in finishProgressCompraKilo.
     */
    private var pagamentoEmAndamento = false

    private var cartoesList: ArrayList<ListItem>? = null

    /**
     * Local address store. isDelivery decides between the delivery layout and the pickup layout,
     * and getEnderecoSelecionado supplies the address text.
     */
    private var enderecoLocal: EnderecoLocalDB? = EnderecoLocalDB(this)

    /**
     * Pending-action flags set by goLogin. showCartoes consumes clickedBuyNotSign (opens card
     * registration when the list is empty) and clickedDeliveryNotSign (loads delivery).
     */
    private var clickedBuyNotSign = false
    /**
     * Change amount returned by the wallet screen. setCartao passes it to the presenter with every
     * card choice, and limparFormaDePagamento zeroes it.
     */
    private var troco = 0.0

    private var pagamentoNaEntrega = false


    /**
     * Fee of the modality the user last tapped. showEnderecoEntrega shows it as the delivery fee,
     * and a variable-value item replaces it with the packaging total.
     */
    private var valorModalidade = 0.0




    /**
     * Created on first access, with this activity as both context and view. The ApiClient is
     * initialised before the presenter receives it. onCreate reaches it first only after
     * setContentView.
     */
    private val presenter: CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> by lazy {
        CarrinhoPresenter(
            this,
            this,
            ApiClient().apply {
                init(this@CarrinhoActivity)
            }
        )
    }

    private var clickedDeliveryNotSign = false
    private var estabelecimento: Estabelecimento? = null

    private var clickedAddCarNotSign = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before anything else runs, because initViews and the
        // synthetic view properties read its widgets.
        setContentView(R.layout.activity_carrinho)


        // Behavior is only created when a non-empty key is configured
        if ("".isNotEmpty()) {
            mBehavior = Behavior.getInstance(this, "")
        }
        // Safe casts yield null when an extra is missing or has another type. The keys match those
        // written by startIntent.
        estabelecimento = intent.getSerializableExtra(ARGUMENT_ESTABELECIMENTO) as? Estabelecimento
        comandaId = intent.getSerializableExtra(ARGUMENT_COMANDA_ID) as? Int

        modalidadeRetirada = intent.getIntExtra("MODALIDADE", 0)
        adHoc = intent.getSerializableExtra("ADHOC") as? Boolean
        subtotalKilo = intent.getSerializableExtra("SUBTOTAL_KILO") as? Double
        // Values are pushed into the presenter before initViews and loadProdutosCarrinho, so the
        // first totals already account for them.
        adHoc?.let { presenter.setAdHoc(it) }
        subtotalKilo?.let { presenter.setSubtotalKilo(it) }
        estabelecimento?.let { presenter.setEstabelecimento(it) }

        // Policies are fetched now only for a logged-in user. Otherwise checkPoliticas stays true
        // and the login result fetches them.
        val user = AutenticacaoHelper.obterUsuario(this)
        setupPoliticaPrivacidade()
        if (user != null) {
            presenter.loadPoliticas()
            checkPoliticas = false
        }
        // Order matters: initViews needs the extras read above, and fillCamposEstabelecimento
        // fills views that initViews has just configured.
        initViews()
        fillCamposEstabelecimento()
        presenter.loadProdutosCarrinho()
        if (enderecoLocal == null) {
            enderecoLocal = EnderecoLocalDB(this)
        } else {
            // A NORMAL menu lists its pickup modalities; any other menu type, including a null
            // establishment, passes an empty ModalidadesRetiradaItem to the presenter, except a kilo
            // comanda, which keeps the KILO item that initViews gave it.
            if (estabelecimento?.tipoCardapio == TipoCardapio.NORMAL) {
                fillModalidades()
            } else if (modalidadeRetirada != ModalidadeRetirada.KILO.value) {
                presenter.setModalidadeRetirada(ModalidadesRetiradaItem())
            }
        }

        // Asks the presenter for a coupon. An answer arrives through setUltimoCupom, which fills
        // the coupon box.
        presenter.loadCupom()
    }

    /**
     * Both texts open a web page in a browser through ACTION_VIEW. Only the listeners are attached
     * here, so this can run before initViews.
     */
    private fun setupPoliticaPrivacidade() {
        findViewById<TextView>(R.id.txt_politica).setOnClickListener {
            val internetIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://info.shop.example/politicaprivacidade.html"))
            startActivity(internetIntent)
        }

        findViewById<TextView>(R.id.txt_politica_cookies).setOnClickListener {

            val internetIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://info.shop.example/cookies.html"))
            startActivity(internetIntent)

        }
    }

    /**
     * Sets up every view, sheet and listener of the cart screen. Reads comandaId,
     * modalidadeRetirada, estabelecimento and enderecoLocal, so those must hold their values
     * before this runs.
     */
    private fun initViews() {

        if ("131" == AppEnum.Giraffas.value.toString()) {
            text_cupom.setText("adicionar código promocional")
        }

        // A kilo comanda shows its number, hides the map, address and estimate boxes, and gives
        // the presenter a modality item before any other code can set one.
        if (modalidadeRetirada == ModalidadeRetirada.KILO.value) {
            linear_nr_comanda.visibility = View.VISIBLE
            if (comandaId != null) {
                txt_nr_comanda.text = comandaId.toString()
            }
             view_mapa.visibility = View.GONE
            box_endereco_entrega.visibility = View.GONE
            box_previsao.visibility = View.GONE
            var modalidadeRetiradaNova = ModalidadesRetiradaItem(5)
            presenter.setModalidadeRetirada(modalidadeRetiradaNova)
        } else {
            linear_nr_comanda.visibility = View.GONE
        }

        // Both unavailable-product sheets start GONE. The show methods make them visible before
        // building their content.
        bottomSheet = findViewById(R.id.bottom_sheet_produtos_indisp_jones)
        bottomSheet.visibility = View.GONE

        bottomSheetProdutosIndisponiveis = findViewById(R.id.bottom_sheet_produtos_indisponiveis)
        bottomSheetProdutosIndisponiveis.visibility = View.GONE

        // The acknowledgement button starts disabled and half transparent. Only the switch
        // listener below enables it.
        habilitarBotaoCiente(false)
        // The sheet views must be assigned before the setup calls, because those calls touch the
        // lazy behaviors that wrap these views.
        bottomSheetCookies = findViewById(R.id.bottom_sheet_politica_cookies)
        bottomSheetPrivacidade = findViewById(R.id.bottom_sheet_politica_privacidade)
        setupBottomSheetPrivacidade()
        setupBottomSheetCookies()
        bottomDialogPrivacidade.hide()
        bottomDialogCookies.hide()


        bottomSheetCiente = findViewById(R.id.bottom_sheet_ciente_pedido)
        bottomSheetCiente.visibility = View.GONE

        // Tapping the dim background closes the acknowledgement sheet without going on to order
        // analysis.
        view_background_ciente.setOnClickListener {
            view_background_ciente.visibility = View.GONE
            bottomDialogCiente.hide()
        }
        view_background.setOnClickListener {
            // Verifica se a BottomSheet de Privacidade está aberta
            if (bottomDialogPrivacidade.state == BottomSheetBehavior.STATE_EXPANDED) {
                // Fecha a BottomSheet de Privacidade
                bottomDialogPrivacidade.hide()

                // Verifica se a lista de políticas contém Cookie
                val containsCookie = presenter.getListaPoliticas().any { it.tipo == PoliticaEnum.Cookie.value }

                if (containsCookie) {
                    // Se contiver Cookie, abre a BottomSheet de Cookies
                    openBottomSheetCookies()
                } else {
                    // Se não contiver Cookie, apenas oculta o view_background
                    view_background.visibility = View.GONE
                }
                return@setOnClickListener
            }

            // Caso contrário, não faz nada
        }



        // The toolbar id comes from another package's R class, so the layout must contain a view
        // with that id.
        setSupportActionBar(findViewById<Toolbar>(br.com.voceqpad.pokeyou.R.id.toolbar))
        box_cupom.visibility = View.VISIBLE
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        enderecoSelecionado = enderecoLocal?.getEnderecoSelecionado()

        // The estimate box appears only when the establishment has a non-empty estimate. The
        // delivery branch below relabels it.
        val estimativa = estabelecimento?.estimativa
        if (estimativa.isNullOrEmpty()) {
            box_previsao.visibility = View.GONE
        } else {
            box_previsao.visibility = View.VISIBLE
            txt_tempo_entrega.text = estabelecimento?.estimativa
            texto_estimativa_retirada.text = "tempo estimado para retirada na loja"
        }

        // A delivery order shows the stored address and hides the modality picker, because the
        // modality is forced to delivery.
        if (enderecoLocal?.isDelivery() == true) {
            tela = "carrinho_delivery"

            texto_estimativa_retirada.text = "estimativa de entrega"

            box_endereco_entrega.visibility = View.VISIBLE
            linear_endereco.visibility = View.VISIBLE

            linear_modalidade.visibility = View.GONE

            val rua_endereco = enderecoSelecionado?.rua
            val numero_endereco = enderecoSelecionado?.numero
            val tipoEndereco = enderecoSelecionado?.tipoEndereco

            // Maps the stored address type to a suffix label; an unknown or null type gives an
            // empty suffix.
            val tipoEnderecoText = when (tipoEndereco) {
                TipoEnderecoEnum.CASA.value -> "(CASA)"
                TipoEnderecoEnum.FAVORITO.value -> "(FAVORITO)"
                TipoEnderecoEnum.TRABALHO.value -> "(TRABALHO)"
                else -> ""
            }

            text_endereco.text = "$rua_endereco, $numero_endereco $tipoEnderecoText"

            box_editar_entrega.visibility = View.GONE

            box_modalidade.visibility = View.GONE


            var modalidadeSelect = ModalidadesRetiradaItem()

            // Every DELIVERY entry is pushed to the presenter; if there are several, the last one
            // pushed wins.
            estabelecimento?.modalidadesRetirada?.forEach {
                if (it.modalidadeRetirada == ModalidadeRetirada.DELIVERY.value) {
                    presenter.setModalidadeRetirada(it)
                }
            }

        } else {
            // On a pickup order, only a kilo comanda also hides the modality picker.
            if (modalidadeRetirada == ModalidadeRetirada.KILO.value) {
                linear_modalidade.visibility = View.GONE
            }
            box_endereco_entrega.visibility = View.GONE
            linear_endereco.visibility = View.GONE
        }

        box_entrega.visibility = View.GONE

        iv_banner_distancia.setOnClickListener {
            iv_banner_distancia.visibility = View.GONE
        }
        box_modalidade.visibility = View.GONE

        // Card editing and coupon listing are delegated to the presenter, which decides whether
        // login is needed first.
        bt_editar_cartao.setOnClickListener {
            presenter.clickEditarCartao()
        }

        text_ver_cupons.setOnClickListener {
            presenter.adicionarCupom()
        }

        bt_editar_entrega.setOnClickListener {
            goCadastroEntrega(true, entrega)
        }

        // The button is disabled before the purchase starts, so a second tap cannot start another
        // purchase. finishProgress, showErroSelecionarFormaPagamento and the totals logic turn it
        // back on.
        bt_comprar.setOnClickListener {
            if (cupomSelecionado != null) {
                val cupomId = cupomSelecionado?.cupomId!!.toInt()
            }
            updateComprarButtonState(false) // Bloqueia o botão
            presenter.realizarCompra()
        }

        // Each tap flips the flag, the presenter's CPF choice and the check icon together, so all
        // three stay in sync.
        box_cpf.setOnClickListener {
            if (cpf) {
                cpf = false
                presenter.setCpfNota(false)
                iv_check.visibility = View.INVISIBLE
            } else {
                cpf = true
                presenter.setCpfNota(true)
                iv_check.visibility = View.VISIBLE
            }
        }

        list_produtos.layoutManager = LinearLayoutManager(this)
        list_produtos.setNestedScrollingEnabled(false)

        // Kilo carts use the adapter's kilo mode and never show the item tutorial.
        val isModalidadeRetiradaKilo = modalidadeRetirada == ModalidadeRetirada.KILO.value

        if (isModalidadeRetiradaKilo) {
            showTutorialItemProduto = false
        }

        adapterProdutos = ProdutosAdapter(ArrayList(), this, this, showTutorialItemProduto, isModalidadeRetiradaKilo)
        list_produtos.adapter = adapterProdutos


        // One button both applies and removes a coupon, depending on cupomSelecionado. An empty
        // code only shakes the box, and a code is sent to the presenter after the keyboard is
        // hidden.
        bt_cupom.setOnClickListener {
            if (cupomSelecionado != null) {
                removerCupom()
            } else {
                if (text_cupom.text.toString().isEmpty()) {
                    YoYo.with(Techniques.Shake).duration(700).delay(200).playOn(box_linear_cupom)
                } else {
                    hideKeyboard(text_cupom)
                    presenter.registerCupom(text_cupom.text.toString())
                }
            }
        }

        swith_ciente.setOnCheckedChangeListener { button, isChecked ->
            onCienteCheckedChanged(button, isChecked)
        }

    }

    /**
     * The switch state is mirrored straight onto the acknowledgement button.
     */
    private fun onCienteCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        habilitarBotaoCiente(isChecked)
    }

    /**
     * Called from showTotalValores on every recalculation. When the modality offers scheduling,
     * the first change of hasAgendamento from false to true disables buying until the user picks
     * standard or scheduled time. The required or optional mode is applied only when obrigatorio
     * is non-null.
     */
    private fun setupAgendamento() {
        val modalidade = getAgendamentoModalidade()
        if(modalidade != null) {
            if(!hasAgendamento)
                updateComprarButtonState(false)
            hasAgendamento = true
            findViewById<LinearLayout>(R.id.box_previsao).visibility = View.GONE
            modalidade.obrigatorio?.let { carrinhoAgendamentoObrigatorio ->
                if(carrinhoAgendamentoObrigatorio)
                    findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoMode.REQUIRED)
                else
                    findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoMode.OPTIONAL)
            }
            findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).visibility = View.VISIBLE

            // Delivery and the two pickup codes choose the view's type. Any other modality hides
            // the view, yet hasAgendamento stays true.
            when(modalidadeRetirada) {
                ModalidadeRetirada.DELIVERY.value -> findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(AgendamentoCarrinhoTipo.DELIVERY)
                ModalidadeRetirada.LOCAL.value, ModalidadeRetirada.VIAGEM.value -> findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(AgendamentoCarrinhoTipo.RETIRADA)
                else -> findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).visibility = View.GONE
            }
            findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(this)

            agendarEntregaBottomSheet.set(this)
        } else {
            // Without scheduling, a modality of 0 (none chosen yet) keeps the buy button disabled.
            if(modalidadeRetirada == 0)
                updateComprarButtonState(false)
            findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).visibility = View.GONE
            hasAgendamento = false
        }
    }

    /**
     * Returns the schedule settings of the first establishment modality whose code equals
     * modalidadeRetirada. It returns null when there is no establishment, no matching modality, or
     * no settings.
     */
    private fun getAgendamentoModalidade() : AgendamentoModalidade? {
        val res = estabelecimento?.modalidadesRetirada?.firstOrNull { it.modalidadeRetirada == modalidadeRetirada }?.agendamento
        return res
    }

    /**
     * Disabling always applies directly. Enabling applies directly only without scheduling;
     * otherwise the scheduling choice decides. Example: hasAgendamento true, AGENDADA chosen, no
     * schedule data yet, so a request to enable still leaves the button disabled.
     */
    private fun updateComprarButtonState(isEnabled: Boolean) {
        if(!hasAgendamento || !isEnabled)
            findViewById<Button>(R.id.bt_comprar).isEnabled = isEnabled
        else {
            when(tipoAgendamentoSelecionado) {
                RetiradaTipo.PADRAO -> findViewById<Button>(R.id.bt_comprar).isEnabled = true
                RetiradaTipo.AGENDADA -> findViewById<Button>(R.id.bt_comprar).isEnabled = agendamentoEntregaData!=null
                RetiradaTipo.NONE -> findViewById<Button>(R.id.bt_comprar).isEnabled = false
            }
        }
    }

    override fun analyticsComprar(produtos: ArrayList<ProdutosItemRequest>, estabelecimento: Estabelecimento, modalidadeRetirada: Int, tipoPagamento: Int, bandeira: String) {
        logAnalytics_clique_comprar(produtos, estabelecimento, modalidadeRetirada, tipoPagamento, bandeira)
    }

    /**
     * A disabled button is shown at 0.5 alpha, an enabled one at full alpha.
     */
    private fun habilitarBotaoCiente(show: Boolean) {
        findViewById<Button>(R.id.bt_comprar_ciente).alpha = if (show) 1f else 0.5f
        findViewById<Button>(R.id.bt_comprar_ciente).isEnabled = show
    }

    /**
     * Called by the presenter during a kilo purchase. It removes the stored order, moves the chain
     * one step on (from the payment step 3 to its closing step 4) and runs that step with default
     * arguments.
     */
    override fun finishCompraKilo() {
        SharedLocalBD.excluirPedido(this)
        posicaoLoading++
        loadingKilo()
    }

    /**
     * Jumps straight to the closing step 6. If the sync clip has started fewer than twice, step 6
     * sends the chain back to 5 first.
     */
    override fun signalRSucesso() {
        posicaoLoading = 6
        loadingKilo()
    }

    override fun showModalCiente() {
        showDialogCiente()
    }

    override fun showAgendamento(agendamento: Agendamento) {
        agendamentoEntregaData = agendamento
        showAgendamento()
    }

    /**
     * Does nothing while no schedule data has been received.
     */
    fun showAgendamento() {
        agendamentoEntregaData?.let { agendamentoEntregaData ->
            agendarEntregaBottomSheet.show(agendamentoEntregaData, supportFragmentManager)
        }
    }

    override fun showToast(message: String) {
        UIUtil(this).shortToast(message)
    }

    /**
     * Shows the loading overlay and starts the step chain at the current posicaoLoading. The
     * purchase data travels along so the payment step can call presenter.comprar with it.
     */
    override fun showLoadingKilo(cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double, fidelidadeModeloPontos: Int?, modalidadeValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?) {
        findViewById<RelativeLayout>(R.id.view_loading).visibility = View.VISIBLE
        loadingKilo(cvv,cpf,produtosItem,cartaoId,estabelecimentoId,tipoPagamento,modalidadeRetirada,enderecoId,cupomId,modalidadeRetiradaValor,bandeiraId, bandeiraAlpeId,pagamentoNaEntrega,troco,fidelidadeModeloPontos,modalidadeValorSemSubsidio,cardapioAdHoc,subtotal)
    }

    /**
     * The privacy sheet takes priority. Cookies are opened here only when no privacy policy is
     * pending; otherwise they follow once the privacy sheet is accepted or hidden.
     */
    override fun showPoliticas(politicas: List<Politica>) {
        if(politicas.firstOrNull{it.tipo==PoliticaEnum.Privacidade.value}!=null) {
            openBottomSheetPolitica()
        }
        else if(politicas.firstOrNull{it.tipo==PoliticaEnum.Cookie.value}!=null) {
            openBottomSheetCookies()
        }
    }

    /**
     * When the privacy sheet becomes hidden, the cookie sheet is opened next if the presenter's
     * list has a cookie policy; otherwise the dim background is removed.
     */
    private fun setupBottomSheetPrivacidade() {
        bottomDialogPrivacidade.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        if(presenter.getListaPoliticas().firstOrNull{it.tipo==PoliticaEnum.Cookie.value}!=null)
                            openBottomSheetCookies()
                        else
                            findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * The background and sheet must be visible before the sheet is built and expanded; acceptance
     * goes to aceitarPoliticaPrivacidade.
     */
    private fun openBottomSheetPolitica() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_politica_privacidade).visibility = View.VISIBLE
        bottomDialogPrivacidade.buildPoliticaPrivacidade(bottomSheetPrivacidade,
            { aceitarPoliticaPrivacidade() })
        show(bottomDialogPrivacidade)
    }

    private fun openBottomSheetCookies() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_politica_cookies).visibility = View.VISIBLE
        bottomDialogPrivacidade.buildPoliticaCookies(bottomSheetCookies,
            { aceitarPoliticaCookies() },
            { recusarPoliticaCookies() })
        show(bottomDialogCookies)
    }

    /**
     * The cookie sheet is opened or the background cleared before the privacy sheet is hidden, and
     * the presenter records the acceptance.
     */
    fun aceitarPoliticaPrivacidade() {
        if(presenter.getListaPoliticas().firstOrNull{it.tipo==PoliticaEnum.Cookie.value}!=null)
            openBottomSheetCookies()
        else
            findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE

        hide(bottomDialogPrivacidade)
        presenter.aceitarPoliticas(true, PoliticaEnum.Privacidade.value)
    }

    fun aceitarPoliticaCookies() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        hide(bottomDialogCookies)
        presenter.aceitarPoliticas(true, PoliticaEnum.Cookie.value)
    }

    /**
     * Declining removes the stored cookies locally, closes the sheet and reports the refusal
     * (false) for the cookie policy.
     */
    fun recusarPoliticaCookies() {
        SharedLocalBD.removerCookies(this)
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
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
     * Example for steps 1 and 2: on the first call lottieSegundaVez is false, so repetirLoading
     * becomes true and step 1 replays. On the replay repetirLoading becomes false and the chain
     * advances. Step 2 mirrors this, so each clip plays twice.
     */
    private fun loadingKilo(cvv: String = "", cpf: Boolean = false, produtosItem: ArrayList<ProdutosItemRequest> = ArrayList(),
                            cartaoId: Int = 0, estabelecimentoId: Int = 0, tipoPagamento: Int = 0,
                            modalidadeRetirada: Int = 0, enderecoId: Int = 0, cupomId: Int = 0,
                            modalidadeRetiradaValor: Double = 0.0, bandeiraId: Int = 0, bandeiraAlpeId: Int = 0,
                            pagamentoNaEntrega: Boolean = false, troco: Double = 0.0, fidelidadeModeloPontos: Int? = null,
                            modalidadeValorSemSubsidio: Double = 0.0, cardapioAdHoc: Boolean? = null, subtotal: Double? = null) {
        // Steps through a chain of loading animations, one per value of posicaoLoading: 1 and 2
        // check the order, 3 and 4 process the payment, 5 and 6 sync with the store. Each
        // animation end calls back in here through initLoading, so the animations play one after
        // another. setAnimation cancels a clip still playing (the payment's answer comes mid-clip),
        // and Lottie reports that cancel as an end: the listener goes first so it does not re-enter.
        findViewById<LottieAnimationView>(R.id.animation_view_loading).removeAllAnimatorListeners()
        when (posicaoLoading) {
            1 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.verificando_comanda)
                repetirLoading = !lottieSegundaVez
                lottieSegundaVez = true
            }
            2 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.verificando_comanda_check)
                repetirLoading = lottieSegundaVez
                lottieSegundaVez = false
            }
            // Step 3 keeps replaying, because repetirLoading is true, until finishCompraKilo moves
            // the chain to 4. Only the first pass sends the purchase, thanks to
            // pagamentoEmAndamento.
            3 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.processando_pagamento)
                repetirLoading = true

                if (!pagamentoEmAndamento) {
                    pagamentoEmAndamento = true

                    var agendamento: AgendamentoRequest? = null
                    if (dataAgendamentoSelecionada != null && horarioIdSelecionado != null)
                        agendamento = AgendamentoRequest(horarioIdSelecionado!!, dataAgendamentoSelecionada!!)

                    presenter.comprar(cvv, cpf, produtosItem,
                            cartaoId, estabelecimentoId, tipoPagamento,
                            modalidadeRetirada, enderecoId, cupomId,
                            modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                            pagamentoNaEntrega, troco, true, comandaId!!.toString(),
                            fidelidadeModeloPontos, modalidadeValorSemSubsidio, cardapioAdHoc, subtotal,
                            agendamento = agendamento
                    )
                }
                nrVezesLottie3++
            }
            // If the payment clip has started fewer than 2 times, the chain goes back to step 3
            // with default arguments, which is enough because the purchase was already sent.
            // Otherwise the closing clip plays once.
            4 -> {
                if (nrVezesLottie3 < 2) {
                    posicaoLoading = 3
                    loadingKilo()
                } else {
                    findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.processando_pagamento_check)
                    repetirLoading = false
                }
            }
            // Step 5 replays until signalRSucesso sets step 6.
            5 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.sincronizando_loja)
                repetirLoading = true
                nrVezesLottie5++
            }
            // Step 6 plays no clip. It either returns to step 5 until that clip has started twice,
            // or it hands the kept request and response to finishProgressCompraKilo.
            6 -> {
                if (nrVezesLottie5 < 2) {
                    posicaoLoading = 5
                    repetirLoading = true
                    loadingKilo()
                } else {
                    repetirLoading = false
                    finishProgressCompraKilo(true, presenter.getRequestKilo(), presenter.getResponseKilo())
                }
            }
            else -> return
        }
        // Each step below 6 re-arms the end listener with the current arguments and plays its
        // clip. That clip's end calls back into this method.
        if (posicaoLoading < 6) {
            initLoading(findViewById<LottieAnimationView>(R.id.animation_view_loading), cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
                    modalidadeRetirada, enderecoId, cupomId,
                    modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                    pagamentoNaEntrega, troco, fidelidadeModeloPontos,
                    modalidadeValorSemSubsidio, adHoc, subtotalKilo)

            findViewById<LottieAnimationView>(R.id.animation_view_loading).playAnimation()
        }
        if (!repetirLoading)
            posicaoLoading++
    }

    /**
     * Polls the presenter every 4000 ms on the thread that called it. The Handler is built without
     * a looper argument, so that thread needs a Looper. It signals success as soon as a response
     * is present.
     */
    private fun waitSignalR() {
        if (presenter.getSignalRResponse() == null) {
            val handler = Handler()
            handler.postDelayed(Runnable {
                waitSignalR()
            }, 4000)
        } else signalRSucesso()
    }


    /**
     * Replaces any previous listener, so exactly one end callback re-enters loadingKilo with these
     * arguments. Cancel and start do nothing here.
     */
    fun initLoading(lottienView: LottieAnimationView, cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>,
                    cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int,
                    modalidadeRetirada: Int, enderecoId: Int, cupomId: Int,
                    modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
                    pagamentoNaEntrega: Boolean, troco: Double, fidelidadeModeloPontos: Int?,
                    modalidadeValorSemSubsidio: Double, adHoc: Boolean?, subtotalKilo: Double?) {
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE
        lottienView.removeAllAnimatorListeners()
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                Log.i("LOG", "onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator) {
                loadingKilo(cvv, cpf, produtosItem,
                        cartaoId, estabelecimentoId, tipoPagamento,
                        modalidadeRetirada, enderecoId, cupomId,
                        modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                        pagamentoNaEntrega, troco, fidelidadeModeloPontos,
                        modalidadeValorSemSubsidio, adHoc, subtotalKilo)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**********
     * PAYMENT
     */

    override fun showSheetCadastroCartoes() {
        // The presenter asks for the add-card sheet, for example after a phone check.
        showSheetCadastroCartao()
    }

    /**
     * Stores which action the user had tried, so the login result and showCartoes can resume it.
     * The login screen returns under REQUEST_LOGIN.
     */
    override fun goLogin(clickedAddCarNotSign: Boolean, clickedBuyNotSign: Boolean,
                         clickedDeliveryNotSign: Boolean, clickedUpdateCard: Boolean, clickedUpdateCupom: Boolean) {
        this.clickedAddCarNotSign = clickedAddCarNotSign
        this.clickedBuyNotSign = clickedBuyNotSign
        this.clickedDeliveryNotSign = clickedDeliveryNotSign
        this.clickUpdateCard = clickedUpdateCard
        this.clickUpdateCupom = clickedUpdateCupom
        startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN)
    }

    /**
     * The caller's tipo is used as the request code, so onActivityResult can hand it back to
     * accountKitBack unchanged.
     */
    override fun goAccountKit(tipo: Int) {
        startActivityForResult(Intent(this, NumeroTelefoneActivity::class.java), tipo)
    }

    /**
     * Resumes the action that required the phone check. REQUEST_ACCOUNT_COMPRAR and
     * REQUEST_ADD_CUPOM are forwarded here too but match no branch, so they do nothing.
     */
    private fun accountKitBack(tipo: Int) {
        if (tipo == REQUEST_ACCOUNT_CARTOES)
            showSheetCadastroCartoes()
        else if (tipo == REQUEST_ACCOUNT_ENTREGA)
            presenter.loadEntrega()
        else if (tipo == REQUEST_LISTA_CARTAO)
            presenter.adicionarCupom()
    }

    /**
     * Opens the delivery-address form. Its result arrives under REQUEST_ENTREGA.
     */
    private fun goCadastroEntrega(edicao: Boolean, entrega: EntregaViewModel?) {
        startActivityForResult(EntregaActivity.startIntent(this, edicao, entrega, estabelecimento), REQUEST_ENTREGA)
    }

    override fun goToListaCupons() {
        startActivityForResult(
                Intent(this, CupomActivity::class.java),
                REQUEST_LISTA_CUPONS
        )
    }

    /**
     * Sends the current card, the cart total and, when a fee is shown, the fee parsed back from
     * its text. Example: R$ 1.234,56 becomes 1234.56. The fee is skipped when the text is empty or
     * reads GRÁTIS; any other text must be a currency string.
     */
    override fun goToListaCartoes() {
        val intent = Intent(this, CarteiraCarrinhoActivity::class.java)
        intent.putExtra(CARTAO_SELECIONADO, cartaoSelecionado)
        intent.putExtra(TOTAL_CARRINHO, presenter.getValorCarrinho())

        if (findViewById<TextView>(R.id.tv_vlModalidade).text != null && findViewById<TextView>(R.id.tv_vlModalidade).text.isNotEmpty() && !(findViewById<TextView>(R.id.tv_vlModalidade).text.contains("GRÁTIS")))

            intent.putExtra("Taxa_Carrinho", findViewById<TextView>(R.id.tv_vlModalidade).text.toString().replace("R$", "").replace(".", "").replace(",", ".").trim().toDouble())

        intent.putExtra("Modalidade", modalidadeRetirada)
        // The establishment id is sent only when an establishment is known.
        estabelecimento?.also {
            intent.putExtra("estabelecimento_id", it.id)
        }
        startActivityForResult(
                intent,
                REQUEST_EDITAR_CARTAO
        )
    }

    /**
     * Shows the add-card options and hides the remove options. Every call is null-aware, so
     * nothing appears unless initBottomSheetCartoes has built the dialog.
     */
    private fun showSheetCadastroCartao() {
        bottomSheetDialog?.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.linearlayout_add_card)?.visibility = View.VISIBLE
        bottomSheetDialog?.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.linearlayout_remove_card)?.visibility = View.GONE
        bottomSheetDialog?.show()
    }

    /**
     * Each option starts its registration screen under its own request code and closes the sheet;
     * the "no" button only closes it.
     */
    private fun initBottomSheetCartoes() {

        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog?.setContentView(R.layout.bottom_sheet_add_cartoes)
        bottomSheetDialog?.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.relative_add_visa_checkout)?.setOnClickListener {
            startActivityForResult(
                    Intent(
                            this,
                            RegistrarVisaCheckoutActivity::class.java
                    ),
                    REQUEST_REGISTER_CARD_VISA_CHECKOUT
            )
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.relative_add_cartoes)?.setOnClickListener {
            startActivityForResult(
                    Intent(
                            this,
                            CadastroCartoesActivity::class.java
                    ),
                    REQUEST_REGISTER_CARD
            )
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.findViewById<Button>(br.com.voceqpad.pokeyou.R.id.button_nao)?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    /**
     * After the item leaves the presenter and the adapter, an empty cart closes the screen;
     * otherwise the total is recomputed. The modality list is then rebuilt and the previous
     * selection restored, or position 0 when none was selected.
     */
    override fun onDeleteClick(item: PedidoItemViewModel, index: Int) {
        updateProgressFrete()
        if (adapterProdutos != null && adapterProdutos!!.itemCount == 1)
            adapterProdutos!!.notifyDataSetChanged()

        presenter.removeItemCarrinho(item)
        adapterProdutos?.removeItem(index)

        if (adapterProdutos != null && adapterProdutos!!.itemCount == 0) {
            onBackPressed()
        } else
            presenter.calcularTotal()

        val model = adapterModalidade?.positionSelected()
        fillModalidades()
        adapterModalidade?.selecionarItem(model ?: 0)

    }

    /**
     * Re-enables buying so the user can retry, colours the payment label red, shakes it and
     * scrolls to the bottom where the payment box is.
     */
    override fun showErroSelecionarFormaPagamento() {
        updateComprarButtonState(true)
        findViewById<TextView>(R.id.textview_text_forma_pagamento).setTextColor(ContextCompat.getColor(this, R.color.erro))
        YoYo.with(Techniques.Shake)
                .duration(700)
                .delay(200)
                .playOn(findViewById<TextView>(R.id.textview_text_forma_pagamento))
        findViewById<NestedScrollView>(R.id.scroll_layout).scrollTo(0, findViewById<NestedScrollView>(R.id.scroll_layout).bottom)
    }

    /**
     * Clears every payment choice kept on screen (change, pay on delivery, card, wallet use) and
     * shows the empty selector.
     */
    override fun limparFormaDePagamento() {
        troco = 0.0
        pagamentoNaEntrega = false
        cartaoSelecionado = null
        usoCarteira = 0.0
        hideCartaoSelecionado()
    }

    override fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        // Passar a posição junto com o item
        presenter.itemPedidoEditado(pedidoItemViewModel, index)
        // As after a delete, the modality list is rebuilt while the selected position is kept,
        // because item changes can alter modality values such as the packaging total.
        adapterProdutos?.notifyDataSetChanged()
        val position = adapterModalidade?.positionSelected()
        fillModalidades()
        adapterModalidade?.selecionarItem(position ?: 0)
        updateProgressFrete()
    }

    /**
     * Items without product data cannot be edited and are ignored.
     */
    override fun onEditClick(item: PedidoItemViewModel, index: Int) {
        if (item.produtoItem != null) {
            showDialogDetalhe(item.produtoItem!!, item, index)
        }
    }

    /**
     * The establishment's menu layout picks the detail dialog. Both dialogs report the edited item
     * back through onAddPedidoItem, because this activity is their listener.
     */
    private fun showDialogDetalhe(itemProduto: ProdutosItem, pedido: PedidoItemViewModel, index: Int?) {
        if (estabelecimento?.tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) {
            val produtoDialogFragment = ProdutoDialogFragment.newInstance(itemProduto, index, pedido, null, true)
            produtoDialogFragment.listener = this
            produtoDialogFragment.show(supportFragmentManager, ProdutoDialogFragment::class.java.name)
        } else {
            val produtoDialogFragment = ProdutoDialogInsalataFragment.newInstance(itemProduto, index, pedido, null, true)
            produtoDialogFragment.listener = this
            produtoDialogFragment.show(supportFragmentManager, ProdutoDialogInsalataFragment::class.java.name)
        }
    }

    /**
     * The field takes a numeric keyboard. responde runs only on OK, with whatever text was typed,
     * which may be empty. Cancel closes the dialog without calling back.
     */
    override fun showdialogCvv(responde: (cvv: String) -> Unit) {
        val textDialog = "Por favor, digite o CVV do cartão"

        val builder = AlertDialog.Builder(this)
        builder.setTitle(textDialog) // Define o título do AlertDialog

        // Configura a entrada de texto
        val inputEditText = EditText(this)
        inputEditText.inputType = InputType.TYPE_CLASS_NUMBER
        builder.setView(inputEditText)

        // Configura o botão de confirmação
        builder.setPositiveButton("OK") { _, _ ->
            // DialogInterface não usado aqui
            responde(inputEditText.text.toString())
        }

        // Configura o botão de cancelamento
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }

        builder.show() // Exibe o AlertDialog
    }


    /**
     * Success plays the final sync clip. When it ends, the receipt opens as a kilo success, the
     * stored order is cleared and this screen finishes. A failure closes the loading views and
     * routes on tipoFalhaPedido; the first matching branch wins.
     */
    override fun finishProgressCompraKilo(sucess: Boolean, request: AdicionarPedidoRequest, response: PedidoResponse) {
        if (sucess) {
            SharedLocalBD.setRateShared(this, true)
            findViewById<LottieAnimationView>(R.id.animation_view_loading).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.view_loading).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.animation_view).alpha = 1f
            findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.animation_view).setAnimation(R.raw.sincronizando_loja_check)
            findViewById<LottieAnimationView>(R.id.animation_view).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                            .putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.KILO) as Intent
                    intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.KILO)
                    intent.putExtra(ComprovanteActivity.KILO_INTEGRADO, presenter.getKiloIntegrado())
                    intent.putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
                    intent.putExtra("FROM_CARRINHO", true)
                    intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                    intent.putExtra(ComprovanteActivity.IDCOMANDA, comandaId ?: 0)
                    startActivity(intent)
                    this@CarrinhoActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    val animation = findViewById<LottieAnimationView>(R.id.animation_view)
                    AnimationsCustomUtil.startAnimationFade(animation, 300)
                    SharedLocalBD.excluirPedido(this@CarrinhoActivity)
                    this@CarrinhoActivity.finish()
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                    Log.i("LOG", "onAnimationRepeat")
                }
            })
            findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
        } else {
            findViewById<RelativeLayout>(R.id.view_loading).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.animation_view_loading).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.animation_view_loading).visibility = View.GONE
            // Product failures open a product sheet, establishment-state failures show a status
            // overlay, and payment or order failures go to the declined-receipt screen. Only that
            // last group logs the failure with true.
            if(response.tipoFalhaPedido == TipoFalhaPedidoEnum.produtoIndisponivelJones.value) {
                logAnalytics_erro_pagamento(false, response)
                showDialogProdutosIndisponiveisJones(response.produtosIndisponiveis)
            } else if(response.tipoFalhaPedido == TipoFalhaPedidoEnum.produtoIndisponivel.value) {
                logAnalytics_erro_pagamento(false, response)
                showDialogProdutosIndisponiveis(response.produtosIndisponiveis)
            } else if(response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoFechado.value) {
                logAnalytics_erro_pagamento(false, response)
                addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view), null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout))
            } else if(response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoBloqueado.value) {
                logAnalytics_erro_pagamento(false, response)
                addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view), null, StatusEstabelecimentoView.MANUTENCAO, findViewById<CoordinatorLayout>(R.id.main_layout))
            } else if(response.tipoFalhaPedido == TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimento.value  || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasFechado .value || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimentoGiraffasDelivery .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasDeliveryFechado .value) {
                logAnalytics_erro_pagamento(false, response)
                addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view), null, StatusEstabelecimentoView.SEM_COMUNICACAO, findViewById<CoordinatorLayout>(R.id.main_layout))
            } else if(response.tipoFalhaPedido == TipoFalhaPedidoEnum.nenhum.value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.adicionarPedidoJones.value
                    || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.valorIncorretoProdutosJones .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.ativarPedidoJones .value
                    || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.erroGenerico .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.usuarioBlackList .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.tipoPagamentoDeliveryPresencialNaoEncontrado .value
                    || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.tipoPagamentoNaoEncontrado .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.cartaoNaoEncontrado .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraCartaoCredito .value
                    || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.estabelecimentoNaoIntegraTicket .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraAlelo .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraVisaCheckout .value
                    || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.pagamentoAlelo .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoTicket .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoVoceQPad .value
                    || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.pagamentoMundiPagg .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoSoftwareExpress .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoTransferenciaBancaria .value
                    || response.tipoFalhaPedido ==TipoFalhaPedidoEnum.pagamentoPresencial .value || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoAcimaValorMaximo .value ) {
                logAnalytics_erro_pagamento(true, response)
                initComprovanteNegadoKilo(request, response)
            } else {
                // Unknown failure types show the server message, or a fixed apology when the
                // message is empty.
                val errorMessage = if (response.mensagem.isNullOrEmpty()) "Desculpe, ocorreu um erro, vamos analisar e entramos em contato o mais rápido possível" else response.mensagem!!
                logAnalytics_erro_pagamento(false)
                addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view_loading), null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout), errorMessage)
            }
        }
        // Resets the chain state so the next kilo purchase starts again at step 1 with zeroed clip
        // counters and no payment in progress.
        posicaoLoading = 1
        pagamentoEmAndamento = false
        nrVezesLottie3 = 0
        nrVezesLottie5 = 0
        processandoPagamento = false
    }

    /**
     * Regular (non-kilo) purchase result. Success plays the success burst and then opens the
     * receipt, using the establishment's menu type or NORMAL. Failures use the same grouping as
     * the kilo handler, drawn on animation_view.
     */
    override fun finishProgressCompra(sucess: Boolean, request: AdicionarPedidoRequest, response: PedidoResponse) {
        if (sucess) {
            SharedLocalBD.setRateShared(this, true)
            findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoadingExplosaoSucesso(object : BaseActivity.AnimationListern {
                override fun startAnimation() {

                }

                override fun finishAnimation() {
                    val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                    intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO,estabelecimento?.tipoCardapio?: TipoCardapio.NORMAL)
                    intent.putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
                    intent.putExtra("FROM_CARRINHO", true)
                    intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                    intent.putExtra(ComprovanteActivity.IDCOMANDA, comandaId?:0)
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
                    AnimationsCustomUtil.startAnimationFade(findViewById<LottieAnimationView>(R.id.animation_view), 300)

                    SharedLocalBD.excluirPedido(this@CarrinhoActivity)
                    finish()
                }

            })
        } else {
            when {
                response.tipoFalhaPedido == TipoFalhaPedidoEnum.produtoIndisponivelJones.value -> {
                    logAnalytics_erro_pagamento(false,response)
                    showDialogProdutosIndisponiveisJones(response.produtosIndisponiveis)
                }
                response.tipoFalhaPedido == TipoFalhaPedidoEnum.produtoIndisponivel.value -> {
                    logAnalytics_erro_pagamento(false,response)
                    showDialogProdutosIndisponiveis(response.produtosIndisponiveis)
                }
                response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoFechado.value -> {
                    logAnalytics_erro_pagamento(false,response)
                    findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout))
                }
                response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoBloqueado.value -> {
                    logAnalytics_erro_pagamento(false,response)
                    findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.MANUTENCAO, findViewById<CoordinatorLayout>(R.id.main_layout))
                }
                response.tipoFalhaPedido == TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimento.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasFechado.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimentoGiraffasDelivery.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasDeliveryFechado.value -> {
                    logAnalytics_erro_pagamento(false,response)
                    findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.SEM_COMUNICACAO, findViewById<CoordinatorLayout>(R.id.main_layout))
                }
                response.tipoFalhaPedido == TipoFalhaPedidoEnum.nenhum.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.adicionarPedidoJones.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.valorIncorretoProdutosJones.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.ativarPedidoJones.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.erroGenerico.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.usuarioBlackList.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.tipoPagamentoDeliveryPresencialNaoEncontrado.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.tipoPagamentoNaoEncontrado.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.cartaoNaoEncontrado.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraCartaoCredito.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraTicket.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraAlelo.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraVisaCheckout.value

                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoAlelo.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoTicket.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoVoceQPad.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoMundiPagg.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoSoftwareExpress.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoTransferenciaBancaria.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoPresencial.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoAcimaValorMaximo.value-> {
                    logAnalytics_erro_pagamento(true,response)
                    initComprovanteNegado(request, response)
                }

                else -> {
                    logAnalytics_erro_pagamento(false)
                    findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout), if (response.mensagem.isNullOrEmpty()) "Desculpe, ocorreu um erro, vamos analisar e entramos em contato o mais rápido possível" else response.mensagem!!)
                }
            }
        }
        // Cleared on every outcome, so the back button works again.
        processandoPagamento = false
    }

    /**
     * Same routing as finishProgressCompra without most analytics. The kilo flag picks which
     * declined receipt opens. A failure of type nenhum opens the declined receipt only when
     * erroPagamento is set; otherwise it shows a retry message. The Jones unavailable-product type
     * is not listed and lands in the generic branch.
     */
    override fun finishProgressErroAnalisar(request: AdicionarPedidoRequest, response: PedidoResponse,kilo: Boolean) {
        when {
            response.tipoFalhaPedido == TipoFalhaPedidoEnum.nenhum.value -> {
                if (response.erroPagamento != null) {
                    if(kilo){
                        initComprovanteNegadoKilo(request, response)
                    } else {
                        initComprovanteNegado(request, response)
                    }
                } else {
                    findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout), if (response.mensagem.isNullOrEmpty()) "Desculpe, ocorreu um erro. Tente novamente!" else response.mensagem!!)
                }
            }
            response.tipoFalhaPedido == TipoFalhaPedidoEnum.produtoIndisponivel.value -> {
                showDialogProdutosIndisponiveis(response.produtosIndisponiveis)
            }
            response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoFechado.value -> {
                findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout))
            }
            response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoBloqueado.value -> {
                findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.MANUTENCAO, findViewById<CoordinatorLayout>(R.id.main_layout))
            }
            response.tipoFalhaPedido == TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimento.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasFechado.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimentoGiraffasDelivery.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasDeliveryFechado.value -> {
                findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.SEM_COMUNICACAO, findViewById<CoordinatorLayout>(R.id.main_layout))
            }
            response.tipoFalhaPedido == TipoFalhaPedidoEnum.adicionarPedidoJones.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.valorIncorretoProdutosJones.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.ativarPedidoJones.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.erroGenerico.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.usuarioBlackList.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.tipoPagamentoDeliveryPresencialNaoEncontrado.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.tipoPagamentoNaoEncontrado.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.cartaoNaoEncontrado.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraCartaoCredito.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraTicket.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraAlelo.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoNaoIntegraVisaCheckout.value

                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoAlelo.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoTicket.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoVoceQPad.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoMundiPagg.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoSoftwareExpress.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoTransferenciaBancaria.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoPresencial.value
                    || response.tipoFalhaPedido == TipoFalhaPedidoEnum.pagamentoAcimaValorMaximo.value -> {
                if(kilo){
                    initComprovanteNegadoKilo(request, response)
                } else {
                    initComprovanteNegado(request, response)
                }
            }
            else -> {
                logAnalytics_erro_pagamento(false)
                findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout), if (response.mensagem.isNullOrEmpty()) "Desculpe, ocorreu um erro, vamos analisar e entramos em contato o mais rápido possível" else response.mensagem!!)
            }
        }
        processandoPagamento = false
    }

    override fun closeDialogProducts() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        hide(bottomDialog)
    }

    private fun closeDialogProductsIndisponiveis() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        hide(bottomDialogProdutosIndisponiveis)
    }

    /**
     * Example: stored items A, B, C with only B unavailable. A keeps index 0 and the index moves
     * to 1. B is deleted at 1. C, now at 1, is kept.
     */
    internal fun removerItemCarrinho() {
        // o índice só avança para itens mantidos, pois cada remoção desloca os seguintes
        var idx = 0
        for (pedido in SharedLocalBD.retornarPedidos(this)) {

            produtosIndisponiveis?.find { produtoIndisponivel ->
                produtoIndisponivel.id == pedido.produtoId
            }?.let {
                onDeleteClick(pedido, idx)
            } ?: run {
                idx++
            }
        }
        closeDialogProductsIndisponiveis()
    }

    /**
     * Drops the whole stored order and the adapter's items, then leaves the screen.
     */
    internal fun limparCarrinho() {
        closeDialogProductsIndisponiveis()
        SharedLocalBD.excluirPedido(this)
        adapterProdutos?.limparItens()
        onBackPressed()
    }

    //fecha o alert dialog de ciente
    internal fun closeDialogCiente() {
        // Closing the sheet through its button goes on to order analysis. A tap on the background
        // only closes it (see initViews).
        findViewById<RelativeLayout>(R.id.view_background_ciente).visibility = View.GONE
        hide(bottomDialogCiente)
        presenter.goToAnalisarPedido()
    }

    /**
     * The two text parts come from the presenter's current modality, and empty strings are used
     * when there is none.
     */
    fun showDialogCiente() {

        findViewById<RelativeLayout>(R.id.view_background_ciente).visibility = View.VISIBLE
        bottomSheetCiente.visibility = View.VISIBLE

        bottomDialogCiente.buildCienteBar(
                bottomSheetCiente,
                presenter.getModalidadeRetirada()?.textoParteUm ?: "",
                presenter.getModalidadeRetirada()?.textoParteDois ?: "",
                this,
                {
                    closeDialogCiente()
                })

        show(bottomDialogCiente)
    }

    /**
     * finishProgress runs first, so the overlay closes and the buy button comes back. The list is
     * kept for removerItemCarrinho and must be non-null when the sheet is built.
     */
    fun showDialogProdutosIndisponiveis(produtos: List<ProdutoIndisponivel>?) {
        finishProgress()

        this.produtosIndisponiveis = produtos?.toMutableList()
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheetProdutosIndisponiveis.visibility = View.VISIBLE
        bottomDialog.buildProductsIndisponiveisBar(
                this,
                bottomSheetProdutosIndisponiveis,
                produtos!!, {
            removerItemCarrinho()
        }, {
            limparCarrinho()
        })
    }

    /**
     * Variant with a single action that only closes the sheet; the cart is left as it is.
     */
    fun showDialogProdutosIndisponiveisJones(produtos: List<ProdutoIndisponivel>?) {
        finishProgress()

        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheet.visibility = View.VISIBLE
        bottomDialog.buildProductsBar(this, bottomSheet, produtos!!, {
            closeDialogProductsIndisponiveis()
        })
    }

    /**
     * Plays the error burst, then opens the receipt as a kilo ERROR with the comanda id. This
     * screen is not finished, so it stays behind the receipt.
     */
    fun initComprovanteNegadoKilo(request: AdicionarPedidoRequest, response: PedidoResponse) {
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        addFinishLoadingExplosaoErro(progress, object : BaseActivity.AnimationListern {
            override fun finishAnimation() {
                val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                intent.putExtra(ComprovanteActivity.RES_PAYMENT, "ERROR")
                intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.KILO)
                intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                intent.putExtra("FROM_CARRINHO", true)
                intent.putExtra(ComprovanteActivity.IDCOMANDA, comandaId ?: 0)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                val view = findViewById<LottieAnimationView>(R.id.animation_view)
                AnimationsCustomUtil.startAnimationFade(view, 300)
            }

            override fun startAnimation() {
            }
        })
    }

    /**
     * Same as the kilo variant, but the receipt gets the establishment's menu type or NORMAL.
     */
    fun initComprovanteNegado(request: AdicionarPedidoRequest, response: PedidoResponse) {
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        addFinishLoadingExplosaoErro(progress, object : BaseActivity.AnimationListern {
            override fun finishAnimation() {
                val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                intent.putExtra(ComprovanteActivity.RES_PAYMENT, "ERROR")
                intent.putExtra("FROM_CARRINHO", true)
                intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, estabelecimento?.tipoCardapio
                        ?: TipoCardapio.NORMAL)
                intent.putExtra(ComprovanteActivity.IDCOMANDA, comandaId ?: 0)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                val view = findViewById<LottieAnimationView>(R.id.animation_view)
                AnimationsCustomUtil.startAnimationFade(view, 300)
            }

            override fun startAnimation() {
                //to nothing
            }
        })
    }


    /**
     * Marks a payment in progress, which blocks the back button, before starting the burst
     * animation.
     */
    override fun initProgressCompra() {
        this.processandoPagamento = true
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        initLoadingExplosao(progress)
    }

    /**
     * Same animation as initProgressCompra, but the back button stays usable.
     */
    override fun initProgress() {
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        initLoadingExplosao(progress)
    }

    /**
     * Ends any progress: enables buying again (subject to scheduling), allows back and closes the
     * animation.
     */
    override fun finishProgress() {
        this.updateComprarButtonState(true)
        this.processandoPagamento = false
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        addFinishLoading(progress)
    }

    /**
     * Replaces the adapter data, turns the item tutorial off and rebuilds the Pix item list from
     * the same items.
     */
    override fun showProdutosCarrinho(list: ArrayList<PedidoItemViewModel>) {
        adapterProdutos?.raplacedata(list)
        showTutorialItemProduto = false
        _paymentPixItemUiModelList = createPaymentPixItemUiModelList(list)
    }

    /**
     * Applies one total calculation from the presenter. It runs setupAgendamento for the new
     * modality, shows each breakdown line only when it has a value, parses the formatted total,
     * adds a service fee for ad hoc menus, applies wallet use and finally updates free shipping
     * and cashback.
     */
    override fun showTotalValores(
        subtotal: String,
        desconto: Double,
        total: String,
        taxa: Double,
        descontoModalidade: Double,
        modalidadeId: Int,
        pontos: Int,
        adHoc: Boolean,
        subtotalKilo: Double,
        usoCarteira: Double,
        carteira: CartoesItem?
    ) {

        this.usoCarteira = usoCarteira
        modalidadeRetirada = modalidadeId

        setupAgendamento()

        //Trigger para esconder informação de total valores caso exista algum dado empty
        var hideInformation = false

        //Indica se o pedido possui algum desconto ou uso de saldo
        var possuiDesconto = false

        var valorTotal = 0.0

        //Taxa considerada no calculo do valor total
        var taxaAtual = taxa

        //Subtotal efetivamente exibido
        var subtotalExibido = subtotal

        //Caso tenha algum desconto, exibe a linha Desconto
        if (desconto > 0) {
            box_desconto.visibility = View.VISIBLE
            hideInformation = false
            possuiDesconto = true
        } else {
            box_desconto.visibility = View.GONE
            hideInformation = true
            possuiDesconto = false
        }

        //Caso tenha Taxa de entrega (valor maior que 0)
        //Será exibido no TextView "Taxa de Entrega" o valor da mesma
        if (taxa > 0) {
            box_modalidade.visibility = View.VISIBLE
            hideInformation = false
            tv_vlModalidade.text = taxa.formatCurrency()

            if (modalidadeRetirada == ModalidadeRetirada.VIAGEM.value) {
                tv_nmModalidade.text = "Quero Levar"
            } else {
                tv_nmModalidade.text = "Taxa de entrega"
            }
        }

        //Caso nao tenha Taxa de Entrega mas o usuário escolheu delivery, exibe GRATIS como valor
        else if (modalidadeRetirada == ModalidadeRetirada.DELIVERY.value) {
            box_modalidade.visibility = View.VISIBLE
            tv_nmModalidade.text = "Taxa de entrega"
            tv_vlModalidade.text = "GRÁTIS"
            taxaAtual = 0.0
        } else {
            box_modalidade.visibility = View.GONE
            taxaAtual = 0.0
        }

        //Caso tenha desconto nas modalidades, será exibido no TextView
        //A linha "Desconto Taxa de Entrega" ou "Desconto Quero Levar"
        //De acordo com a modalidade que o usuário escolheu
        if (descontoModalidade > 0) {

            // The title reuses the current fee label, for example "Desconto Taxa de entrega".
            text_desconto_modalidade_title.text =
                "Desconto ${tv_nmModalidade.text}"

            text_desconto_modalidade.text = "- ${descontoModalidade.formatCurrency()}"
            box_desconto_modalidade.visibility = View.VISIBLE

            hideInformation = false
            possuiDesconto = true
        } else {
            box_desconto_modalidade.visibility = View.GONE
        }

        //Verifica o Valor total atual
        //Se o valor for empty ele irá atribuir o valor como 0
        //Caso sua variavel exista, removemos todos pontos(.) e trocamos as virgulas(,) por pontos
        val valor = if (total.isNotEmpty()) {
            total.replace("R$", "")
                .replace(".", "")
                .replace(",", ".")
                .trim()
                .toDouble()
        } else {
            0.0
        }

        //Verifica se é ah hoc e exibe a taxa de serviço
        if (adHoc && valor > 0 && subtotalKilo > valor) {
            box_modalidade.visibility = View.VISIBLE

            val taxaServico = subtotalKilo - valor
            taxaAtual = taxaServico
            tv_vlModalidade.text = taxaServico.formatCurrency()
            tv_nmModalidade.text = "Taxa de serviço"

            text_total.text = subtotalKilo.formatCurrency()

            hideInformation = false
        } else {
            //Preenche o textView total com o valor calculado
            text_total.text = total
        }

        //Atribui o valor ao textView Desconto
        text_desconto.text = "- ${desconto.formatCurrency()}"

        //Atribui o valor ao TextView Subtotal
        text_subtotal.text = subtotal

        //Se não houver desconto, o desconto do pedido fica vazio
        var tempDesconto = if (desconto == 0.0) "" else text_desconto.text.toString()

        val valorCarrinho = presenter.getValorCarrinho()

        // Cart value without the fee. It is the cashback base unless wallet use replaces it below.
        valorTotal = valorCarrinho - taxaAtual

        //Lista de Cartoes: escondida quando não há valor a pagar
        if ((valorCarrinho == 0.0) && (usoCarteira == 0.0)) {
            if (modalidadeRetirada > 0) {
                updateComprarButtonState(isEnabled = true)
            }
            box_cartoes.visibility = View.GONE
        } else {
            box_cartoes.visibility = View.VISIBLE
        }

        //Verifica os pontos
        if (pontos > 0) {
            if (pontos == 1) {
                text_selos.text = "Você vai ganhar 1 selo nesta compra!\n" +
                        "Acumule e ganhe prêmios!"
            } else {
                text_selos.text = String.format(
                    "Você vai ganhar %d selos nesta compra!\n" +
                            "Acumule e ganhe prêmios!", pontos
                )
            }
            box_selos.visibility = View.VISIBLE
        } else {
            box_selos.visibility = View.GONE
        }

        // Example: cart value 40 with wallet use 15 shows a total of 25 and a balance line of
        // minus 15. The subtotal falls back to the formatted cart value when empty.
        if (usoCarteira > 0) {
            //Valor Total do carrinho
            val total = presenter.getValorCarrinho()

            //Preenche o textView Subotal com o valor do carrinho caso o subtotal esteja vazio
            subtotalExibido = subtotal.ifEmpty { total.formatCurrency() }
            text_subtotal.text = subtotalExibido

            //Preenche o TextView toal com o valor dele menos o valor da carteira
            valorTotal = total - usoCarteira
            text_total.text = valorTotal.formatCurrency()

            tv_valorSaldo.text = "-" + usoCarteira.formatCurrency()

            box_uso_saldo.visibility = View.VISIBLE

            if (modalidadeRetirada > 0) {
                updateComprarButtonState(isEnabled = true)
            }

            hideInformation = false
            possuiDesconto = true
        } else {
            box_uso_saldo.visibility = View.GONE
        }

        //Se existir algum valor empty no subtotal, todas informações serão escondidas inclusive o subtotal
        if (!hideInformation && subtotalExibido.isNotEmpty()) {
            box_subtotal.visibility = View.VISIBLE
        } else {
            box_subtotal.visibility = View.GONE
        }

        // Built from the texts as finally displayed, so the Pix summary matches what the user
        // sees.
        _paymentOrderUi = createPaymentOrder(
            text_subtotal.text.toString(),
            tv_vlModalidade.text.toString(),
            tempDesconto,
            text_total.text.toString()
        )

        //Checa se o estabelecimento possui frete gratis e se o box deve aparecer
        if (estabelecimento?.possuiEntregaGratis == true) {

            updateProgressFrete()

            box_frete_gratis.visibility = View.VISIBLE
        } else {
            box_frete_gratis.visibility = View.GONE
        }

        //Exibe o cashback do pedido, se houver
        checkCashback(valorTotal, possuiDesconto)

    }

    /**
     * Função para inicializar/esconder o Linear Layout de Cashback
     * @param [total] como parâmetro inicial para calcular o cashback
     * @param [desconto] para determinar se o pedido possui algum desconto e então verificamos a visibilidade da legenda do respetivo cashback
     */
    private fun checkCashback(total: Double, desconto: Boolean) {

        // Only the first loyalty model's pontos is used, as a percentage. Example: total 25 and
        // pontos 10 give a cashback of 2.5. The note under it appears only when the order has a
        // discount or wallet use.
        val size = estabelecimento?.fidelidadeModelosPontos?.size ?: 0

        //Verificamos se o estabelecimento possui regras de cashback
        if (size > 0) {
            //pegamos o valor de cashback no estabelecimento
            val percentual = estabelecimento?.fidelidadeModelosPontos?.first()?.pontos ?: 0.0

            //verificamos se o percentual é maior que 0
            if (percentual > 0) {
                //Inicializamos o valor de Cashback
                //Pegamos o Total do carrinho e multiplicamos ele com o percentual
                //O resultado no dividimos por 100 para termos a taxa de cashback
                text_cashback.text =
                    Html.fromHtml("Cashback de <b>${((total * percentual) / 100).formatCurrency()}</b> neste pedido")

                relative_cashback.visibility = View.VISIBLE

                //Exibimos a legenda caso haja desconto
                if (desconto) {
                    text_obs_cash.visibility = View.VISIBLE
                } else {
                    text_obs_cash.visibility = View.GONE
                }
            } else {
                relative_cashback.visibility = View.GONE
            }
        } else {
            relative_cashback.visibility = View.GONE
        }
    }

    /**
     * A missing location is sent to the map as 0.0, 0.0.
     */
    private fun fillCamposEstabelecimento() {
        text_nome_estabelecimento.text = estabelecimento?.nome

        uiUtil.showImageFromPath(
            iv_icone_estabelecimento,
            estabelecimento?.imagem?.logo
        )

        val lat = estabelecimento?.localizacao?.latitude ?: 0.0

        val long = estabelecimento?.localizacao?.longitude ?: 0.0

        uiUtil.showMapsImage(
            latitude = lat,
            longitude = long,
            imageView = iv_mapa
        )

    }

    /**
     * Example: minimum 100 and subtotal 60 leave 40 to go, and the bar shows 100 - (40 / 100) *
     * 100 = 60. A subtotal at or above the minimum shows the reward text and a full bar.
     */
    private fun updateProgressFrete() {
        val subtotalCarrinho = presenter.getSubTotalCarrinho()

        if (subtotalCarrinho >= (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)) {
            text_frete_gratis.text =
                Html.fromHtml("<font color=#737373>Oba! Você ganhou </font><font color=#007141>entrega grátis!</font>")
            progress_frete.setProgress(100, true)
        } else {
            val faltam =
                (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0) - subtotalCarrinho

            text_frete_gratis.text =
                Html.fromHtml(
                    String.format(
                        "<font color=#737373>Faltam apenas </font><font color=#007141>%s</font><font color=#737373> para ganhar </font><font color=#007141>frete grátis!</font>",
                        faltam.formatCurrency()
                    )
                )

            val faltam2 = 100 - (faltam / (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)) * 100


            progress_frete.setProgress(faltam2.toInt(), true)

        }
    }

    private fun createPaymentOrder(
        subtotal: String,
        deliveryRate: String,
        discount: String,
        total: String
    ) = PaymentOrder(
        subtotal,
        deliveryRate,
        discount,
        total
    )

    /**
     * Maps each cart item to a Pix summary line: name (empty when null), a description of its
     * accompaniments and the two values from ProductUtils. Every item must have non-null
     * accompaniments.
     */
    private fun createPaymentPixItemUiModelList(items: ArrayList<PedidoItemViewModel>): List<PaymentPixItemUiModel> {
        val paymentPixItemUiModelList = mutableListOf<PaymentPixItemUiModel>()
        items.forEach { item ->
            val pair = ProductUtils.extractQuantityAndValue(item)
            paymentPixItemUiModelList.add(
                PaymentPixItemUiModel(
                    item.produtoNome.orEmpty(),
                    ProductUtils.extractDescriptionByAccompaniments(item.acompanhamentos!!),
                    pair.second,
                    pair.first,
                ),
            )
        }
        return paymentPixItemUiModelList
    }

    /**
     * Rebuilds the horizontal modality list. For a delivery address only the DELIVERY item is
     * pushed to the presenter and the list stays empty. Otherwise DELIVERY is left out, the value
     * of VIAGEM becomes the packaging total, and the first item is pushed once while a non-kilo
     * modality is set.
     */
    private fun fillModalidades() {
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.list_modalidade).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.list_modalidade).setNestedScrollingEnabled(false)

        val listItens: ArrayList<ItemModalidade> = ArrayList<ItemModalidade>()
        for (item in estabelecimento?.modalidadesRetirada ?: listOf()) {
            if (enderecoLocal?.isDelivery() == true) {
                if (item.modalidadeRetirada == ModalidadeRetirada.DELIVERY.value) {
                    presenter.setModalidadeRetirada(item)
                }
            } else {
                // An establishment with a single modality forces that modality's code, even before
                // the item is checked for delivery.
                if (estabelecimento?.modalidadesRetirada?.size == 1) {
                    modalidadeRetirada = item.modalidadeRetirada
                }
                if (item.modalidadeRetirada == ModalidadeRetirada.DELIVERY.value) {
                    continue
                } else {
                    if (item.modalidadeRetirada == ModalidadeRetirada.VIAGEM.value) {
                        item.valor = presenter.calcularTotalEmbalagem()
                    }
                    if (!first) {
                        first = true
                        listItens.add(ItemModalidade(ModalidadeViewModel(item, false)))

                        if (modalidadeRetirada > 0 && modalidadeRetirada != ModalidadeRetirada.KILO.value) {
                            presenter.setModalidadeRetirada(item)
                        }
                    } else {
                        listItens.add(ItemModalidade(ModalidadeViewModel(item, false)))
                    }
                }
            }
        }

        adapterModalidade = ModalidadeAdapter(listItens, this,
            object : ModalidadeAdapter.ModalidadeSelectListener {
                override fun onSelectModalidade(itemModalidade: ItemModalidade, index: Int) {
                    // Clears scheduling, so that setupAgendamento can disable buying again for the
                    // new modality if it is schedulable.
                    hasAgendamento = false
                    listItens[index].modalidadeViewModel.selecionado =
                        !listItens[index].modalidadeViewModel.selecionado

                    logAnalytics_trocar_modalidade(itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.modalidadeRetirada.toString())

                    modalidadeRetirada =
                        itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.modalidadeRetirada
                    valorModalidade = itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.valor

                    presenter.setModalidadeRetirada(itemModalidade.modalidadeViewModel.modalidadesRetiradaItem)
                    // Each code sets its own fee line. For 2, a variable-value item takes the
                    // packaging total, and a positive value shows the fee. For 3, the delivery
                    // data is loaded, which may open the address form.
                    when (modalidadeRetirada) {
                        1 -> {
                            findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.box_entrega).setVisibility(View.GONE)
                        }
                        2 -> {
                            if (itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.valorVariavel == true) {
                                valorModalidade = presenter.calcularTotalEmbalagem()
                            }
                            if (valorModalidade > 0) {
                                findViewById<TextView>(R.id.tv_nmModalidade).text = "QUERO LEVAR";
                                findViewById<TextView>(R.id.tv_vlModalidade).text = valorModalidade.formatCurrency()
                                findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.VISIBLE)
                            } else {
                                findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.GONE)
                            }
                            findViewById<LinearLayout>(R.id.box_entrega).setVisibility(View.GONE)
                            presenter.calcularTotal()
                        }
                        5 -> {
                            findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.box_entrega).setVisibility(View.GONE)
                        }

                        3 -> {
                            presenter.loadEntrega()

                        }
                    }

                    presenter.calcularTotal()
                    calcularDistanciadoEstabelecimento()

                    val valorCarrinho = presenter.getValorCarrinho()
                    // && binds tighter than ||, so buying is enabled when a card is chosen, or
                    // when wallet use is positive and the cart value is 0, in either case only
                    // while the presenter has a modality.
                    if ((cartaoSelecionado != null || usoCarteira > 0 && valorCarrinho == 0.0) && presenter.getModalidadeRetirada() != null) {
                        updateComprarButtonState(true)
                    }

                }
            })
        findViewById<RecyclerView>(R.id.list_modalidade).setAdapter(adapterModalidade)
        // The adapter was just set, so this null check always passes; it refreshes the list
        // immediately.
        if (findViewById<RecyclerView>(R.id.list_modalidade).getAdapter() != null) {
            findViewById<RecyclerView>(R.id.list_modalidade).getAdapter()!!.notifyDataSetChanged()
        }
    }

    /**
     * First resumes actions saved by goLogin. A purchase tapped before login with no cards opens
     * card registration. The user's current card is kept over the presenter's default; only when
     * neither exists is the selector emptied.
     */
    override fun showCartoes(list: ArrayList<ListItem>, cartao: CartoesItem?) {
        if (clickedDeliveryNotSign) {
            clickedDeliveryNotSign = false
            presenter.loadEntrega()
        }

        if (list.size == 0 && clickedBuyNotSign) {
            clickedBuyNotSign = false
            startActivityForResult(
                Intent(
                    this,
                    CadastroCartoesActivity::class.java,
                ), REQUEST_REGISTER_CARD
            )
        }
        this.cartoesList = list
        // Ajuste do cartão selecionado
        if (cartaoSelecionado == null) {
            cartaoSelecionado = cartao
        }
        if (cartao == null && cartaoSelecionado == null) {
            hideCartaoSelecionado()
        } else {
            this.setCartao(
                this.cartaoSelecionado,
                tipoSelecaoCarteira,
                carteiraSelecionada,
                usoCarteira
            )
        }
    }

    override fun setUltimoCupom(cupom: Cupons) {
        cupomSelecionado = cupom
        setCupom()
    }

    /**
     * Unlocks the code field, re-enables buying and makes the presenter recompute the total
     * without a coupon.
     */
    fun removerCupom() {
        findViewById<EditText>(R.id.text_cupom).setEnabled(true)
        updateComprarButtonState(true)
        cupomSelecionado = null
        presenter.calcularTotalCupom(cupomSelecionado)
        findViewById<Button>(R.id.bt_cupom).setText("Aplicar")
        findViewById<EditText>(R.id.text_cupom).setText("")
        findViewById<TextView>(R.id.text_cupom_titulo).setText("Adicionar cupom de desconto?")
        findViewById<ImageView>(R.id.check_cupom).setVisibility(View.GONE)
    }

    /**
     * Only locks the field and relabels the box. Callers must trigger the recalculation
     * themselves.
     */
    fun setCupom() {
        findViewById<EditText>(R.id.text_cupom).setEnabled(false)
        findViewById<EditText>(R.id.text_cupom).setText(cupomSelecionado?.nome)
        findViewById<TextView>(R.id.text_cupom_titulo).setText("Cupom de desconto aplicado:")
        findViewById<Button>(R.id.bt_cupom).setText("Remover")
        findViewById<ImageView>(R.id.check_cupom).setVisibility(View.VISIBLE)
    }

    /**
     * Shows the chosen payment. Wallet use gets its own line. The card label depends on
     * tipoSelecaoCarteira: delivery cash, delivery card, Pix, or online. Card text shows dados
     * from its fifth character on. Buying is enabled whenever the presenter has a modality.
     */
    fun showCartaoSelecionado() {
        findViewById<Button>(R.id.bt_editar_cartao).setText("Alterar")
        findViewById<RelativeLayout>(R.id.relative_cartoes_selecionados).setVisibility(View.VISIBLE)

        if (usoCarteira > 0) {
            findViewById<RelativeLayout>(R.id.relative_uso_saldo).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_saldo_selecionado).setText(String.format("Uso de saldo: %s", usoCarteira.formatCurrency()))
        } else {
            findViewById<RelativeLayout>(R.id.relative_uso_saldo).setVisibility(View.GONE)
        }

        if (cartaoSelecionado != null) {
            findViewById<RelativeLayout>(R.id.relative_uso_cartao).setVisibility(View.VISIBLE)

            if (tipoSelecaoCarteira == TipoSelecaoCarteira.Entrega.value) {
                if (cartaoSelecionado?.tipoCartao == TipoPagamentoEnum.DINHEIRO.value) {
                    findViewById<TextView>(R.id.tv_cartao_selecionado).setText("Entrega: DINHEIRO")
                } else {
                    findViewById<TextView>(R.id.tv_cartao_selecionado).setText("Entrega:" + cartaoSelecionado?.dados?.substring(
                        4
                    ))

                }

                uiUtil.showImageFromPath(
                    findViewById<ImageView>(R.id.iv_cartao_selecionado),
                    cartaoSelecionado?.imagem,
                )
            } else if (tipoSelecaoCarteira == TipoSelecaoCarteira.Pix.value) {
                findViewById<ImageView>(R.id.iv_cartao_selecionado).setBackgroundResource(R.drawable.ic_pix_icon)
                findViewById<TextView>(R.id.tv_cartao_selecionado).setText("PIX")
            } else {
                findViewById<TextView>(R.id.tv_cartao_selecionado).setText(
                    "Online:" + cartaoSelecionado?.dados?.substring(
                        4
                    ),
                )
                uiUtil.showImageFromPath(
                    findViewById<ImageView>(R.id.iv_cartao_selecionado),
                    cartaoSelecionado?.imagem,
                )
            }
        } else {
            findViewById<RelativeLayout>(R.id.relative_uso_cartao).setVisibility(View.GONE)
        }

        if (presenter.getModalidadeRetirada() != null) {
            updateComprarButtonState(true)
        }
    }

    fun hideCartaoSelecionado() {
        findViewById<Button>(R.id.bt_editar_cartao).setText("Selecionar")
        findViewById<RelativeLayout>(R.id.relative_cartoes_selecionados).setVisibility(View.GONE)
    }

    /**
     * Every card choice is also sent to the presenter, with the current change value, before the
     * selection is shown.
     */
    fun setCartao(
        cartaoSelect: CartoesItem?,
        tipo: Int,
        carteira: CartoesItem?,
        usoCarteira: Double
    ) {
        this.cartaoSelecionado = cartaoSelect
        presenter.clickCartao(this.cartaoSelecionado, this.troco, carteira, tipo, usoCarteira)

        showCartaoSelecionado()

    }

    /**
     * While a payment is processing the press is swallowed. Otherwise the screen closes with a
     * slide-down transition.
     */
    override fun onBackPressed() {
        if (!processandoPagamento) {
            super.onBackPressed()
            overridePendingTransition(0, R.anim.slide_down_slow)
        }
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess)
            showSneakBarTop(findViewById<CoordinatorLayout>(R.id.main_layout), msg, R.color.sucesso, R.drawable.icn_check_white)
        else
            showSneakBarTop(findViewById<CoordinatorLayout>(R.id.main_layout), msg, R.color.erro, R.drawable.iconex)
    }

    /**
     * Each block checks its own request code, so at most the matching blocks run. Most also
     * require RESULT_OK; the delivery form handles a cancelled result too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_LISTA_CUPONS && resultCode == Activity.RESULT_OK) {
            if (data?.hasExtra(CUPOM_SELECIONADO)!!) {
                cupomSelecionado = data?.getSerializableExtra(CUPOM_SELECIONADO) as Cupons
                setCupom()
                presenter.calcularTotalCupom(cupomSelecionado!!)
                logAnalytics_cupom_selecionado(cupomSelecionado!!.cupomId.toString())
            }
        }

        // A result carrying CADASTRO_OK true means a new card was registered, and the selection is
        // cleared. Otherwise the wallet screen must return card, wallet, type, wallet use and
        // change, and these are applied through setCartao.
        if (requestCode == REQUEST_EDITAR_CARTAO && resultCode == Activity.RESULT_OK) {
            if (data?.hasExtra("CADASTRO_OK") != null && data.getBooleanExtra("CADASTRO_OK", false)) {
                showSneakBarTop(findViewById<CoordinatorLayout>(R.id.main_layout), "Cartão cadastrado com sucesso!", R.color.sucesso, R.drawable.icn_check_white)
                cartaoSelecionado = null
            } else {
                cartaoSelecionado = data?.getSerializableExtra(CARTAO_SELECIONADO) as? CartoesItem
                carteiraSelecionada = data?.getSerializableExtra("Carteira") as? CartoesItem
                tipoSelecaoCarteira = data?.getSerializableExtra("TipoSelecaoCarteira") as Int
                usoCarteira = data?.getSerializableExtra("UsoCarteira") as Double
                troco = data?.getSerializableExtra(TROCO) as Double
                setCartao(cartaoSelecionado, tipoSelecaoCarteira, carteiraSelecionada, usoCarteira)
                logAnalytics_trocar_pagamento()
            }
        }

        if (requestCode == REQUEST_REGISTER_CARD && resultCode == Activity.RESULT_OK) {
            showSenakBarTop("Cartão cadastrado com sucesso!", true)
        }

        if (requestCode == REQUEST_REGISTER_CARD_VISA_CHECKOUT && resultCode == Activity.RESULT_OK) {
            showSenakBarTop("VisaCheckout cadastrado com sucesso!", true)
        }

        // Unless the login screen was closed with its close button, login resumes the card flow,
        // loads the policies once and reloads the coupon.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            val btnFechar:Boolean? = data?.getBooleanExtra("btnFechar", false)
            if(btnFechar ==null || !btnFechar){
                presenter.clickEditarCartao()
                if (checkPoliticas) {
                    presenter.loadPoliticas()
                    checkPoliticas = false
                }
                presenter.loadCupom()
            }
        }

        // A saved address is shown. A cancelled form may switch the order back to eating in (see
        // showComerAqui).
        if (requestCode == REQUEST_ENTREGA) {
            if (resultCode == Activity.RESULT_OK) {
                entrega = data?.getSerializableExtra("ENTREGA") as EntregaViewModel?
                showEnderecoEntrega(entrega)
            } else {
                showComerAqui()
            }
        }

        // Phone-check and list codes are handed to accountKitBack, which resumes the matching
        // action.
        if (requestCode == REQUEST_ACCOUNT_CARTOES ||
            requestCode == REQUEST_ACCOUNT_ENTREGA ||
            requestCode == REQUEST_ACCOUNT_COMPRAR ||
            requestCode == REQUEST_LISTA_CARTAO ||
            requestCode == REQUEST_ADD_CUPOM) {
            accountKitBack(requestCode)
        }

    }

    /**
     * Applies only to the ENTREGA modality with no address text. It switches to LOCAL and clears
     * first, so the rebuilt list pushes its first item to the presenter again.
     */
    fun showComerAqui() {
        if (modalidadeRetirada == ModalidadeRetirada.ENTREGA.value) {
            val text = findViewById<TextView>(R.id.endereco_entrega).text.toString()
            if (text.isEmpty()) {
                first = false
                modalidadeRetirada = ModalidadeRetirada.LOCAL.value
                fillModalidades()
            }
        }
    }

    /**
     * Joins the non-null field values with bars. Example: Rua A, null, 10 gives "| Rua A | 10 |".
     * No values at all reopens the address form instead.
     */
    override fun showEnderecoEntrega(endereco: EntregaViewModel?) {
        entrega = endereco
        var txt = ""
        endereco?.campos?.forEach { item ->
            if (item.valor != null) {
                txt = if (txt.isBlank()) {
                    "| ${item.valor}"
                } else {
                    "$txt | ${item.valor}"
                }
            }
        }

        if (!txt.isBlank()) {
            txt = "$txt |"
            findViewById<TextView>(R.id.tv_nmModalidade).text = "Entrega"
            findViewById<TextView>(R.id.tv_vlModalidade).text = valorModalidade.formatCurrency()
            findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.box_entrega).visibility = View.VISIBLE
            findViewById<TextView>(R.id.endereco_entrega).text = txt
        } else {
            goCadastroEntrega(false, endereco)
        }
    }

    /**
     * Showing the CPF box also selects it and checks it on screen; the presenter is not notified
     * here.
     */
    override fun showCpf(show: Boolean, cpfString: String) {
        if (show) {
            findViewById<RelativeLayout>(R.id.box_cpf).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_cpf).text = cpfString
            cpf = true
            findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.box_cpf).visibility = View.GONE
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* GERENCIAMENTO DE LOCALIZACAO DO USUÁRIO */

    /**
     * Start location Updates
     */
    private fun startLocationUpdates() {
        // High-accuracy updates every 10 s, at most every 2 s. The settings check is only started;
        // its result is not read.
        mLocationRequest = LocationRequest.create()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.interval = UPDATE_INTERVAL
        mLocationRequest!!.fastestInterval = FASTEST_INTERVAL

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest!!)
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)

        //noinspection MissingPermission

        registerLocationListner()
    }

    /**
     * Updates are requested only on API 23 and above, and only with fine location granted. Without
     * it, checkPermission asks for it, and onRequestPermissionsResult calls this method again.
     */
    private fun registerLocationListner() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                Log.i("LOCALIZACAO_USUARIO", "${locationResult?.lastLocation?.latitude}${locationResult?.lastLocation?.longitude}")
                onLocationChanged(locationResult!!.lastLocation)

            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                    mLocationRequest,
                    locationCallback,
                    Looper.myLooper()
                )
            }
        }
    }

    /**
     * Each new position is stored and immediately used to re-evaluate the distance banner.
     */
    private fun onLocationChanged(location: Location) {
        // New location has now been determined
        val latitude = location.latitude
        val longitude = location.longitude

        Log.i("LOCAL_USER_CHANGED", latitude.toString() + "" + longitude)

        myLocation = location

        calcularDistanciadoEstabelecimento()
    }

    /**
     * Besides answering, this asks for the permission when it is missing, so a false result means
     * a request is pending.
     */
    private fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            requestPermissions()
        }
        return false
    }

    /**
     * Runs only when the behavior object exists and yields a session id. The device data is
     * collected under that id, and the presenter gets the id for the order.
     */
    override fun clearSale() {
        val requestSessionId = mBehavior?.generateSessionID()
        if (requestSessionId!=null) {
            mBehavior?.collectDeviceInformation(requestSessionId)
            presenter.setSessionId(requestSessionId)
        }
    }

    /**
     * Request code 1 must match the check in onRequestPermissionsResult.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            1
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only register again once the permission was actually granted, otherwise it would be requested again
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
                registerLocationListner()
            }
        }
    }

    /**
     * Exceptions are swallowed, so stopping before any registration does not crash the screen.
     */
    private fun stopLocationUpdates() {
        try {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this) {
                    Log.i("LOG", "Serviço de localização parado")
                }
        } catch (exp: Exception) {
        }
    }

    /**
     * Needs the establishment's coordinates once a user location exists. The banner shows when the
     * distance, in calcularDistanciaEntreDuasCoordenadas units, exceeds 5 and the modality is not
     * 3.
     */
    private fun calcularDistanciadoEstabelecimento() {
        if (myLocation != null) {
            val latitude1 = estabelecimento?.localizacao?.latitude!!
            val longitude1 = estabelecimento?.localizacao?.longitude!!
            val latitude2 = myLocation?.latitude!!
            val longitude2 = myLocation?.longitude!!

            val distancia = uiUtil.calcularDistanciaEntreDuasCoordenadas(
                latitude1,
                longitude1,
                latitude2,
                longitude2
            )

            if (distancia > 5 && (modalidadeRetirada != 3)) {
                findViewById<ImageView>(R.id.iv_banner_distancia).visibility = View.VISIBLE
                isMuitoLonge = true

            } else {
                findViewById<ImageView>(R.id.iv_banner_distancia).visibility = View.INVISIBLE
                isMuitoLonge = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button behaves like back, including the block during payment.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Iniciando clear sale
        if ("".isNotEmpty()) mBehavior?.start()
        // The button is first enabled and then set by the rule. With a shown total, buying needs a
        // modality plus a card, or a zero cart, or wallet use. With no total yet it stays
        // disabled, subject to scheduling in updateComprarButtonState.
        findViewById<Button>(R.id.bt_comprar).isEnabled = true
        val total = findViewById<TextView>(R.id.text_total).text
        if (!total.isNullOrEmpty()) {
            val valorCarrinho = presenter.getValorCarrinho()
            if (((valorCarrinho > 0.0 && cartaoSelecionado !=  null) || valorCarrinho == 0.0 || usoCarteira > 0.0)
                && presenter.getModalidadeRetirada() != null
            )
                updateComprarButtonState(true)
            else
                updateComprarButtonState(false)
        } else
            updateComprarButtonState(false)
        // Update Delivery
        presenter.loadDadosUsuario(modalidadeRetirada)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        if ("".isNotEmpty()) mBehavior?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release what it holds when the screen is destroyed.
        presenter.onDestroy()
    }

    // // // ========================================================== Agendamento

    override fun onPadraoClick() { // Delivery / Retirada - Carrinho - Prazo Padrão
        // Shows the standard estimate, or an empty string when there is none, and picks PADRAO,
        // which enables buying.
        findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).setTempoPadrão(estabelecimento?.estimativa ?: "")
        tipoAgendamentoSelecionado = RetiradaTipo.PADRAO
        updateComprarButtonState(true)
    }

    override fun onAgendarClick() { // Delivery / Retirada - Carrinho - Agendar prazo
        showOrLoadAgendamento()
    }

    /**
     * Both schedule buttons ask the presenter for slots of this establishment and modality (0 id
     * when none). The answer comes back through showAgendamento.
     */
    fun showOrLoadAgendamento() { // Delivery / Retirada - Carrinho
        presenter.loadAgendamento(estabelecimento?.id ?: 0, modalidadeRetirada)
    }

    override fun onSelectClick() {
        showOrLoadAgendamento()
    }

    override fun atualizarCarrinho(produtosDelivery: ArrayList<PedidoItemViewModel>, produtosHistorico: ArrayList<PedidoItemViewModel>) {
    }

    /**
     * horarioPos must index into data.horarios. The chosen date and slot id go to the presenter.
     * The view shows the date with the slot's time, for example 14:30 sets hour 14 and minute 30;
     * other formats keep the date's own time. Buying then follows the AGENDADA rule.
     */
    override fun onAgendarButtonClick(data: DataDisponivel, horarioPos: Int) {
        data.horarios?.let {
            val horario: Horario = it[horarioPos]
            // // // Enviado o horario selecionado
            data.data?.let { date ->
                presenter.setAgendamentoSelecionado(date, horario.id)
            }

            // // // Apresentacao do Horario Selecionado para o usuário
            Calendar.getInstance().let { cal ->
                data.data?.let {
                    cal.time = it

                    horario.horario.split(":").apply {
                        if (size == 2) {
                            cal.set(Calendar.HOUR_OF_DAY, this.first().toInt())
                            cal.set(Calendar.MINUTE,      this.last().toInt())
                        }
                    }

                    // Setando tempo para o usuário
                    findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).setAgendamento(cal.time)
                }

            }
        }

        agendarEntregaBottomSheet.dismiss()
        tipoAgendamentoSelecionado = RetiradaTipo.AGENDADA
        updateComprarButtonState(true)
    }

    override fun onAgendarEntregaDismiss() {
        // Nada
    }

    // // // ========================================================== CALLBACK DE DIALOG PIX FRAGMENT

    private fun isPaymentPix(): Boolean = (cartaoSelecionado?.dados == "Pix" || cartaoSelecionado?.bandeira == "Pix")

    /**
     * Opens the Pix dialog only when the selected card's dados or bandeira equals Pix; other
     * payments do nothing here.
     */
    override fun showDialogPaymentPix() {
        if(isPaymentPix()) {
            val fragment = PaymentPixDialogFragment()
            fragment.arguments = PaymentPixDialogFragment.createArguments(InfoType.FROM_INITIAL_PAYMENT)
            fragment.show(supportFragmentManager, "paymentPixDialogFragment")
        }
    }

    override fun showProgresCartoes(show: Boolean) {}

    /**
     * The Pix dialog's action leads to the Pix screen.
     */
    override fun onClickPaymentPix() { goToPaymentPixActivity() }

    /**
     * Opens the copy-and-paste code screen for the presenter's order id and finishes this screen,
     * so back does not return to the paid cart.
     */
    override fun goToPaymentPixActivity() {
        startActivity(
                PaymentPixActivity
                    .newInstance(
                        this,
                        ScreenType.COPY_PASTE_CODE,
                        presenter.getOrderCommandId(),
                        true
                    )
        )
        finish()
    }

    companion object {
        /**
         * These values equal the literal keys written by startIntent and read in onCreate;
         * changing one requires changing both.
         */
        const val ARGUMENT_COMANDA_ID = "COMANDA_ID"
        const val ARGUMENT_ESTABELECIMENTO = "ESTABELECIMENTO"
        const val PIX = "Pix"

        /**
         * Builds the launch intent. modalidade defaults to 1 and comandaId to 0. Null adHoc or
         * subtotalKilo extras end up as null after the safe casts in onCreate, so the presenter is
         * not told about them.
         */
        fun startIntent(
                context: Context
                , estabelecimento: Estabelecimento? = null
                , comandaId: Int? = 0
                , modalidade: Int = 1
                , adHoc: Boolean? = null
                , subtotalKilo: Double? = null
        ) : Intent
        {
            return Intent(context, CarrinhoActivity::class.java)
                .putExtra("ESTABELECIMENTO", estabelecimento)
                .putExtra("COMANDA_ID", comandaId)
                .putExtra("MODALIDADE", modalidade)
                .putExtra("ADHOC", adHoc)
                .putExtra("SUBTOTAL_KILO", subtotalKilo)
        }
    }

}
