package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import sale.clear.behavior.android.Behavior
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoIndisponivel
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ModalidadeAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendarEntregaBottomSheet
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentOrder
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import java.util.Date

class CarrinhoActivity : BaseActivity(),
    CarrinhoContract.UserView,
    OnAddProdutoByDetalheClick,
    ProdutosAdapter.OnProdutoItemSwipe,
    OnAgendamentoCarrinhoClickListener,
    OnAgendarEntregaBottomSheetClickListener,
    PaymentPixDialogCallbackInterface {

    private var _paymentOrderUi: PaymentOrder? = null
    private var first: Boolean = false
    private var isMuitoLonge: Boolean = false
    private var mLocationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    private var myLocation: Location? = null
    private var adapterProdutos: ProdutosAdapter? = null
    private var cpf = false
    private var tipoSelecaoCarteira: Int = 0 //Define se carteira ou carteira/cartão
    private var dialogOpen: Boolean = false
    private var clickUpdateCupom: Boolean = false
    private var nrVezesLottie5 = 0
    private var nrVezesLottie3 = 0
    private var lottieSegundaVez: Boolean = false
    private var tipoAgendamentoSelecionado: RetiradaTipo = RetiradaTipo.NONE
    private var adapterModalidade: ModalidadeAdapter? = null
    private var usoCarteira: Double = 0.0
    private var dialog: Dialog? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var cupomSelecionado: Cupons? = null
    private var enderecoSelecionado: EnderecoViewModel? = null
    private var entrega: EntregaViewModel? = null
    private var processandoPagamento: Boolean = false
    private var mBehavior: Behavior? = null
    private var _paymentPixItemUiModelList: List<PaymentPixItemUiModel> = emptyList()

    private var clickUpdateCard: Boolean = false
    private var cartaoSelecionado: CartoesItem? = null

    private var carteiraSelecionada: CartoesItem? = null
    private var subtotalKilo: Double? = null
    private var adHoc: Boolean? = null
    var modalidadeRetirada: Int = 1

    private var showTutorialItemProduto = true

    lateinit var cartoes: ObterCartoesResponse

    lateinit var apiClient: ApiClient

    /**
     * Request codes for result callbacks. Each one must stay unique so that results can be routed
     * to the right handler.
     */
    private val REQUEST_REGISTER_CARD = 350
    private val REQUEST_ACCOUNT_ENTREGA = 352
    private val REQUEST_ACCOUNT_CARTOES = 351
    private val REQUEST_ACCOUNT_COMPRAR = 353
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
     * Replaced in onCreate by the COMANDA_ID extra, which is null when the extra is absent.
     */
    private var comandaId: Int? = 0


    private val uiUtil: UIUtil = UIUtil(this)


    /**
     * Location update timing in milliseconds: the fastest rate is 2 s and the normal interval is
     * 10 * 1000 = 10 s.
     */
    private val FASTEST_INTERVAL: Long = 2000



    private val UPDATE_INTERVAL = (10 * 1000).toLong()


    private var repetirLoading: Boolean = false

    private var tela = "carrinho"

    private var posicaoLoading: Int = 1

    private var checkPoliticas = true

    private lateinit var bottomSheetPrivacidade: View

    /**
     * Each lazy BottomSheetBehavior reads its lateinit view on first access, so it must not be
     * touched before that view is assigned.
     */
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
     * Created when the activity object is built, so one bottom sheet instance is reused for the
     * whole activity.
     */
    var agendarEntregaBottomSheet = AgendarEntregaBottomSheet()

    private var dataAgendamentoSelecionada: Date? = null
    private var horarioIdSelecionado: Int? = null

    private var agendamentoEntregaData: Agendamento? = null

    private var hasAgendamento: Boolean = false

    private var produtosIndisponiveis: MutableList<ProdutoIndisponivel>? = null

    private var pagamentoEmAndamento = false

    private var cartoesList: ArrayList<ListItem>? = null

    /**
     * Built while the activity is being constructed, before onCreate, with this activity passed as
     * its context.
     */
    private var enderecoLocal: EnderecoLocalDB? = EnderecoLocalDB(this)

    private var clickedBuyNotSign = false
    private var troco = 0.0

    private var pagamentoNaEntrega = false


    private var valorModalidade = 0.0




    /**
     * The presenter is created on first use, which here is in onCreate after setContentView. Its
     * ApiClient is initialised with this activity.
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
        setContentView(R.layout.activity_carrinho)


        // Behavior is only created when a non-empty key is configured
        if ("".isNotEmpty()) {
            mBehavior = Behavior.getInstance(this, "")
        }
        // Both extras are read with a safe cast, so a missing or wrongly typed extra leaves the
        // field null instead of throwing.
        estabelecimento = intent.getSerializableExtra(ARGUMENT_ESTABELECIMENTO) as? Estabelecimento
        // A missing or non-Int extra replaces the field's default of 0 with null.
        comandaId = intent.getSerializableExtra(ARGUMENT_COMANDA_ID) as? Int

        // Falls back to 0 when the intent has no "MODALIDADE" extra, overwriting the field default
        // of 1.
        modalidadeRetirada = intent.getIntExtra("MODALIDADE", 0)
        adHoc = intent.getSerializableExtra("ADHOC") as? Boolean
        subtotalKilo = intent.getSerializableExtra("SUBTOTAL_KILO") as? Double
        // Each value reaches the presenter only when its extra was present, so the presenter keeps
        // its own state for any that are absent.
        adHoc?.let { presenter.setAdHoc(it) }
        subtotalKilo?.let { presenter.setSubtotalKilo(it) }
        estabelecimento?.let { presenter.setEstabelecimento(it) }

        // A logged-in user has the policies loaded right away, and checkPoliticas is cleared so
        // the check is not repeated later.
        val user = AutenticacaoHelper.obterUsuario(this)
        // Click listeners are attached before initViews, so the two policy links work whatever
        // happens after this point.
        setupPoliticaPrivacidade()
        if (user != null) {
            presenter.loadPoliticas()
            checkPoliticas = false
        }
        // Views are set up before any presenter load so that callbacks to the view find their
        // widgets in place.
        initViews()
        fillCamposEstabelecimento()
        presenter.loadProdutosCarrinho()
        // The field gets its value at declaration, so this branch runs only if it was set to null
        // in the meantime; the modality setup then takes the else path.
        if (enderecoLocal == null) {
            enderecoLocal = EnderecoLocalDB(this)
        } else {
            // A NORMAL menu lists its pickup modalities; any other menu type, including a null
            // establishment, passes an empty ModalidadesRetiradaItem to the presenter.
            if (estabelecimento?.tipoCardapio == TipoCardapio.NORMAL) {
                fillModalidades()
            } else {
                presenter.setModalidadeRetirada(ModalidadesRetiradaItem())
            }
        }

        // The coupon loads last, after products and modality have been requested.
        presenter.loadCupom()
    }

    private fun setupPoliticaPrivacidade() {
        // Both links open an external viewer with ACTION_VIEW. startActivity throws if no app can
        // handle the intent.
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
     * These keys are read from the launching intent in onCreate, so callers must use the same
     * constants when building it.
     */
    companion object {
        const val ARGUMENT_COMANDA_ID = "COMANDA_ID"
        const val ARGUMENT_ESTABELECIMENTO = "ESTABELECIMENTO"
        const val PIX = "Pix"
    }

}
