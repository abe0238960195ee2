package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import android.os.Handler
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import io.reactivex.Single
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.Carteira
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.FidelidadeModeloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModeloPontosFidelidadeEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.RegraDisclaimerEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRIntegracao
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusPagamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TaxaServico
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCupomRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.SignalRResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.TipoCalculoCustomizacaoEnum
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Listens to user actions from the cart screen, retrieves the data and updates the
 * UI as required.
 */
class CarrinhoPresenter(
    context: Context?,
    view: CarrinhoContract.UserView?,
    apiClient: ApiClient
) : CarrinhoContract.UserActionsListener<CarrinhoContract.UserView> {

    /**
     * UI updates go through view?., so while this is null the calls are skipped rather than
     * failing; init copies the constructor argument in.
     */
    override var view: CarrinhoContract.UserView? = null
    internal val apiClient: ApiClient
    /**
     * Cart items as last read from SharedLocalBD by loadProdutosCarrinho; null until then, and
     * calcularTotal, calcularTotalEmbalagem and realizarCompra treat null as an empty cart.
     */
    private var produtosCarrinho: ArrayList<PedidoItemViewModel>? = null
    internal var estabelecimento: Estabelecimento? = null
    /**
     * Logged-in user from AutenticacaoHelper; only loadDadosUsuario, loadCupom and loadEntrega
     * refresh it, while clickEditarCartao, adicionarCupom, registerCupom and realizarCompra read
     * whatever those calls last stored.
     */
    private var user: CadastroUsuarioRequest? = null
    /**
     * Registration record, re-read before each gated action; a statusCadastro of 2 sends the view
     * to goAccountKit instead of continuing.
     */
    private var userCadastro: CadastroUsuarioResponse? = null
    private var tipoSelecaoCarteira: Int = 0
    /**
     * Payment method chosen in clickCartao. loadProdutosCarrinho clears it when cash on delivery
     * no longer covers the total, and realizarCompra replaces it with a synthetic FIDELIDADE or
     * PROMOCIONALCUPOM item when valor_total is exactly 0.0.
     */
    internal var cartaoSelecionado: CartoesItem? = null
    /**
     * Wallet entry from clickCartao; calcularTotal tries to raise usoCarteira to its
     * valorDesconto, and in the no-discount branch its usoSaldoTaxaEntrega flag decides whether
     * fees may be paid from the wallet.
     */
    private var carteira: CartoesItem? = null
    /**
     * Wallet amount applied to this order. calcularTotal raises it toward carteira.valorDesconto,
     * capped at totalCarrinho; only the no-discount branch can lower it again by taking fees out.
     * realizarCompra accepts a missing card when this covers valor_total.
     */
    internal var usoCarteira: Double = 0.0
    /**
     * First wallet in the user's statement, filled in the background by loadCarteira; a failed or
     * unsuccessful reply leaves the previous value.
     */
    internal var carteiraUsuario: Carteira? = null
    private var cartoesResponde: ObterCartoesResponse? = null
    private var cartoes: java.util.ArrayList<ListItem>? = null
    /**
     * Amount to charge after discounts and with the service fee included; set by calcularTotal and
     * returned by getValorCarrinho.
     */
    private var totalCarrinho = 0.0
    /**
     * True when at least one cart item has a fidelidadeProdutoPremioId above zero; reset at the
     * start of each calcularTotal.
     */
    private var produtoPremio = false
    /**
     * Subtotal shown to the user: the items sum, or subtotalKilo (0.0 when null) when adhoc is
     * true. It is also the amount compared with valorMinimoPedidoFreteGratis for free delivery.
     */
    private var subTotalCarrinho = 0.0
    /**
     * Order total as computed by calcularTotal before taxaServico is added to form totalCarrinho;
     * realizarCompra treats exactly 0.0 as a fully discounted order.
     */
    internal var valor_total: Double = 0.toDouble()
    /**
     * Items sum plus delivery fee. calcularTaxaServico takes its percentage of this value, and the
     * success analytics report it; the no-discount branch of calcularTotal overwrites it with the
     * total after free delivery.
     */
    private var valor_total_sem_descontos: Double = 0.toDouble()
    /**
     * Set by setCpfNota and sent as the cpf flag of each order.
     */
    private var useCPF: Boolean = true
    /**
     * cupomId and enderecoId are recomputed by realizarCompra on each attempt and stay 0 when no
     * coupon or saved address exists.
     */
    private var cupomId: Int = 0
    private var enderecoId: Int = 0
    /**
     * Chosen pickup or delivery mode. Its valor is the delivery fee in calcularTotal, and it must
     * hold a non-null valor before goToAnalisarPedido, which reads it with !!.
     */
    private var modalidadesRetiradaItem: ModalidadesRetiradaItem? = null
    private var cupomSelecionado: Cupons? = null
    private var entrega: EntregaViewModel? = null
    /**
     * Cash-on-delivery choice and its change amount, both from clickCartao; goToAnalisarPedido
     * sends such orders without a CVV.
     */
    private var pagamentoNaEntrega: Boolean = false
    private var troco: Double = 0.toDouble()
    /**
     * Id of the establishment's first loyalty model, written by realizarCompra and sent with the
     * order; 0 when there is none.
     */
    private var fidelidadeModelo: Int = 0
    /**
     * When true, calcularTotal shows subtotalKilo instead of the items sum, and the view gets the
     * flag with every total.
     */
    internal var adhoc: Boolean? = null
    /**
     * Copied into every AdicionarPedidoRequest built by efetivarPedido.
     */
    internal var sessionId: String? = null
    internal var subtotalKilo: Double? = null
    private val REQUEST_ACCOUNT_ENTREGA: Int
    private val REQUEST_ACCOUNT_CARTOES: Int
    private val REQUEST_ACCOUNT_COMPRAR: Int
    private val REQUEST_LISTA_CARTAO: Int
    private val REQUEST_ADD_CUPOM: Int
    /**
     * Lets validateSignalR arm its 50000 ms timeout only once for the lifetime of this presenter.
     */
    private var firstTime: Boolean = false
    private val BASE_URL: String
    private val INTEGRACAO: String
    /**
     * Assigned only when signalRIntegracao gets a 200 reply; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hubConnection: HubConnection
    /**
     * Starts true and is set true again when the hub message arrives; exposed through
     * getCheckSignalR.
     */
    private var checkSignalR: Boolean = false
    private var checkIntegrationSignalR: Boolean = false
    private var signalRIntegrou: Boolean = false
    private var signalRRetornou: Boolean = false
    /**
     * Policies from the last successful loadPoliticas; an empty list until then.
     */
    private var listaPoliticas: List<Politica> = ArrayList()

    private val CONTENT_TYPE: String
    private var kiloIntegrado = false
    /**
     * Last approved order and its request, stored on approval by efetivarPedido and the status
     * pollers; getResponseKilo and getRequestKilo use !! and throw until an approval has happened.
     */
    private var responseKilo: PedidoResponse? = null
    private var requestKilo: AdicionarPedidoRequest? = null
    private var produtosItem: ArrayList<ProdutosItemRequest>? = null
    /**
     * Last integracao message from the hub; null until one arrives.
     */
    private var signalRResponse: SignalRIntegracao? = null
    private var dataPagamentoKilo: Date? = null
    /**
     * comandaBalcaoId of an order that came back pending with PIX, stored together with
     * responseOrder and read through getOrderCommandId.
     */
    private var orderCommandId = 0
    private var responseOrder: PedidoResponse? = null
    var context: Context? = null
    /**
     * Coupon code parked by registerCupom while the user still has to log in or confirm the
     * account; loadDadosUsuario replays it.
     */
    private var cupomPendente: String = ""

    /**
     * Flipped to true by the timer armed in validateSignalR and never set back to false.
     */
    private var timeOut = false

    /**
     * Scheduled slot from setAgendamentoSelecionado, passed unchanged with the order; null for an
     * unscheduled order.
     */
    private var agendamentoSelecionado: AgendamentoRequest? = null

    /**
     * Stores the constructor arguments; the REQUEST_ constants are the codes the gated actions
     * hand to goAccountKit.
     */
    init {
        this.apiClient = apiClient
        this.context = context
        this.view = view
        this.useCPF = true
        this.REQUEST_ACCOUNT_ENTREGA = 352
        this.REQUEST_ACCOUNT_CARTOES = 351
        this.REQUEST_ACCOUNT_COMPRAR = 353
        this.REQUEST_LISTA_CARTAO = 354
        this.REQUEST_ADD_CUPOM = 355
        firstTime = true
        // The order service base URL can be overridden through the voceqpad.orders.url system
        // property; signalRIntegracao appends INTEGRACAO directly, so the value must end with a
        // slash.
        BASE_URL = System.getProperty("voceqpad.orders.url", "https://orders-api.example/api/")
        INTEGRACAO = "negotiate/integracao"

        CONTENT_TYPE = "application/json"
        checkSignalR = true
        checkIntegrationSignalR = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }



    override fun getOrderCommandId(): Int {
        return orderCommandId
    }

    override fun setOrderCommandId(orderCommandId: Int) {
        this.orderCommandId = orderCommandId
    }

    override fun getResponseOrder(): PedidoResponse? {
        return this.responseOrder
    }

    override fun setResponseOrder(responseOrder: PedidoResponse?) {
        this.responseOrder = responseOrder
    }

    /**
     * Reloads the cart from SharedLocalBD, shows it and reprices it; a null cart leaves the screen
     * and totals untouched.
     */
    override fun loadProdutosCarrinho() {
        produtosCarrinho = SharedLocalBD.retornarPedidos(this.context)
        if (produtosCarrinho != null) {
            view?.showProdutosCarrinho(produtosCarrinho!!)
            calcularTotal()
            // Cash on delivery is kept only while the change amount still covers the new total:
            // with troco 50.0 and valor_total 62.0, the payment choice, change and card are
            // cleared and the view resets its payment form.
            if (pagamentoNaEntrega && valor_total > troco) {
                troco = 0.0
                pagamentoNaEntrega = false
                cartaoSelecionado = null
                this.view?.limparFormaDePagamento()
            }
        }
    }

    override fun setAdHoc(valor: Boolean) {
        this.adhoc = valor
    }

    override fun setSessionId(session: String) {
        this.sessionId = session
    }

    /**
     * Weighed subtotal used in place of the items sum when adhoc is true; setting it does not
     * rerun calcularTotal.
     */
    override fun setSubtotalKilo(valor: Double) {
        this.subtotalKilo = valor
    }

    override fun getKiloIntegrado(): Boolean {
        return kiloIntegrado
    }

    override fun getSignalRResponse(): SignalRIntegracao? {
        return signalRResponse
    }

    override fun getModalidadeRetirada(): ModalidadesRetiradaItem? {
        return modalidadesRetiradaItem
    }

    /**
     * Stores the coupon (null removes it) and reprices; calcularTotal takes its coupon branches
     * whenever cupomSelecionado is non-null.
     */
    override fun calcularTotalCupom(cupom: Cupons?) {
        cupomSelecionado = cupom
        calcularTotal()
    }

    override fun getCheckSignalR(): Boolean {
        return checkSignalR
    }

    override fun getRequestKilo(): AdicionarPedidoRequest {
        return this.requestKilo!!
    }

    override fun getResponseKilo(): PedidoResponse {
        return responseKilo!!
    }

    /**
     * Loads the user and, when one exists, shows the CPF option, starts the wallet fetch and
     * replays a parked coupon; with no user the CPF option is shown off.
     */
    override fun loadDadosUsuario(modalidadeRetirada: Int) {
        this.user = AutenticacaoHelper.obterUsuario(this.context)
        if (user != null) {
            var cpf = false
            // The CPF switch starts from the establishment's cpfNota and is forced off when the
            // stored CPF has 1 to 10 characters.
            if (estabelecimento?.cpfNota != null) {
                cpf = estabelecimento?.cpfNota!!
            }

            var encryptedCpf = ""
            // Masking keeps characters 6-8 and 9-10 of an 11-digit CPF, so a stored 12345678901
            // shows as ***.***.789-01. A null or empty CPF leaves the mask empty and keeps the
            // establishment flag.
            if (user?.cpf != null && user?.cpf!!.length > 0) {
                if (user?.cpf!!.length > 10) {
                    encryptedCpf = "***.***." + user?.cpf!!.substring(6, 9) + "-" + user?.cpf!!.substring(9, 11)
                } else {
                    cpf = false
                }
            }

            this.view?.showCpf(cpf, encryptedCpf)
            // The wallet is fetched in the background; the coupon step below does not wait for it.
            loadCarteira()

            // A coupon typed while logged out or before account confirmation was parked by
            // registerCupom and is registered now that a user exists.
            if (!cupomPendente.isEmpty()) {
                registerCupom(cupomPendente)
            }

        } else {
            this.view?.showCpf(false)
        }
    }

    /**
     * Keeps the first wallet of a successful statement reply; an unsuccessful reply or a failed
     * call changes nothing.
     */
    private fun loadCarteira() {
        apiClient.loadExtrato({response ->
            if (response != null && response.sucesso) {
                carteiraUsuario = response.carteiras?.firstOrNull()
            }
        },{})
    }

    /**
     * Requires estabelecimento to be set, since its id is read with !!. The server's last coupon
     * for this establishment is shown and applied through calcularTotalCupom; a failure or a
     * missing coupon changes nothing.
     */
    override fun loadCupom() {
        user = AutenticacaoHelper.obterUsuario(this.context)
        if (user != null) {
            apiClient.obterUltimoCupom(estabelecimento?.id!!, { response ->
                if (response != null && response.sucesso) {
                    if (response.ultimoCupom != null) {
                        view?.setUltimoCupom(response.ultimoCupom!!)
                        calcularTotalCupom(response.ultimoCupom!!)
                    }
                }
            }, {

            })
        }
    }

    /**
     * Routes by account state: no user opens login, a statusCadastro of 2 goes to goAccountKit
     * with REQUEST_ACCOUNT_ENTREGA, and otherwise the delivery instructions load.
     */
    override fun loadEntrega() {
        this.user = AutenticacaoHelper.obterUsuario(this.context)
        this.userCadastro = AutenticacaoHelper.obterUsuarioCadastro(this.context)
        if (this.user != null) {
            if (this.userCadastro != null && userCadastro!!.statusCadastro == 2) {
                this.view?.goAccountKit(REQUEST_ACCOUNT_ENTREGA)
            } else {
                loadEntregaUsuario()
            }
        } else {
            this.view?.goLogin(false, false, true, false, false)
        }
    }

    /**
     * Fetches delivery instructions under a progress indicator. On a successful reply entrega is
     * rebuilt and validarEntrega fills missing texts; on an unsuccessful reply entrega keeps its
     * previous value, possibly null, and that is what the view receives. A failed call shows
     * default texts from string resources without touching entrega.
     */
    override fun loadEntregaUsuario() {
        this.view?.initProgress()
        estabelecimento?.id
        this.apiClient.obterEntrega(
            estabelecimento?.id!!,
            { entregaResponse ->

                if (entregaResponse != null && entregaResponse.sucesso) {
                    entrega = EntregaViewModel(
                        entregaResponse.orientacao,
                        entregaResponse.exemplo,
                        entregaResponse.atencao,
                        entregaResponse.campos
                    )
                }

                validarEntrega()
                view?.finishProgress()
                this.view?.showEnderecoEntrega(entrega)
            },
            {
                view?.finishProgress()
                this.view?.showEnderecoEntrega(
                    EntregaViewModel(
                        this.context?.getString(R.string.descricao_entrega),
                        this.context?.getString(R.string.texto_exemplo),
                        this.context?.getString(R.string.texto_entrega)
                    )
                )
            })
    }

    /**
     * Replaces each null text with its string resource; when entrega itself is null every line
     * does nothing.
     */
    fun validarEntrega() {
        if (entrega?.orientacao == null) {
            entrega?.orientacao = this.context?.getString(R.string.descricao_entrega)
        }
        if (entrega?.exemplo == null) {
            entrega?.exemplo = this.context?.getString(R.string.texto_exemplo)
        }
        if (entrega?.atencao == null) {
            entrega?.atencao = this.context?.getString(R.string.texto_entrega)
        }
    }

    /**
     * Reprices because the mode supplies the delivery fee and decides whether the service fee and
     * free delivery apply.
     */
    override fun setModalidadeRetirada(modalidade: ModalidadesRetiradaItem) {
        modalidadesRetiradaItem = modalidade
        calcularTotal()
    }

    override fun setEstabelecimento(estabelecimento: Estabelecimento) {
        this.estabelecimento = estabelecimento
    }

    override fun setCpfNota(cpf: Boolean) {
        this.useCPF = cpf
    }

    override fun setAgendamentoSelecionado(data: Date, horarioId: Int) {
        agendamentoSelecionado = AgendamentoRequest(horarioId, data)
    }

    /**
     * Three-way gate: no user opens login, a statusCadastro of 2 goes to goAccountKit, and
     * otherwise the card list opens. Only the registration record is re-read here; user is
     * whatever the last loading call stored.
     */
    override fun clickEditarCartao() {
        this.userCadastro = AutenticacaoHelper.obterUsuarioCadastro(this.context)
        if (this.user != null) {
            if (this.userCadastro != null && userCadastro!!.statusCadastro == 2) {
                this.view?.goAccountKit(REQUEST_LISTA_CARTAO)
            } else {
                this.view?.goToListaCartoes()
            }
        } else {
            this.view?.goLogin(false, false, false, true, false)
        }
    }

    /**
     * Gated like clickEditarCartao, and it passes the same REQUEST_LISTA_CARTAO code to
     * goAccountKit before opening the coupon list.
     */
    override fun adicionarCupom() {
        this.userCadastro = AutenticacaoHelper.obterUsuarioCadastro(this.context)
        if (this.user != null) {
            if (this.userCadastro != null && userCadastro!!.statusCadastro == 2) {
                this.view?.goAccountKit(REQUEST_LISTA_CARTAO)
            } else {
                this.view?.goToListaCupons()
            }
        } else {
            this.view?.goLogin(false, false, false, true, false)
        }
    }

    /**
     * Registers a typed coupon code. On success the progress stays up while obterCupom loads and
     * applies the coupon and then closes it; a refusal shows the server message, and a failed call
     * shows a generic message.
     */
    private fun cadastrarCupom(cupom: String) {
        val cupomRequest = CadastrarCupomRequest(cupom)
        view?.initProgress()
        apiClient.cadastrarCupom(cupomRequest, { response ->
            if (response.sucesso) {
                obterCupom(response.cupomId)
            } else {
                view?.finishProgress()
                view?.showSenakBarTop(response.mensagem!!, false)
            }
        }, {
            view?.finishProgress()
            view?.showSenakBarTop("Ocorreu um erro, tente novamente", false)
        })
    }

    /**
     * Clears any parked code first and parks cupomName again only on the two paths that leave the
     * screen (login or account confirmation), so loadDadosUsuario can replay it; a ready user
     * registers it at once.
     */
    override fun registerCupom(cupomName: String) {
        cupomPendente = ""
        this.userCadastro = AutenticacaoHelper.obterUsuarioCadastro(this.context)
        if (this.user != null) {
            if (this.userCadastro != null && userCadastro!!.statusCadastro == 2) {
                cupomPendente = cupomName
                this.view?.goAccountKit(REQUEST_LISTA_CARTAO)
            } else {
                cadastrarCupom(cupomName)
            }
        } else {
            cupomPendente = cupomName
            this.view?.goLogin(false, false, false, true, false)
        }
    }

    /**
     * Loads the registered coupon by id, shows it and reprices with it. Any non-empty server
     * message is shown after the outcome, so a success can be followed by a second snackbar; each
     * path closes the progress opened by cadastrarCupom.
     */
    private fun obterCupom(cupomId: Int) {
        apiClient.obterCupom(cupomId, { response ->
            if (response.sucesso) {
                view?.finishProgress()
                val cupom = response.cupom
                view?.setUltimoCupom(cupom!!)
                calcularTotalCupom(cupom!!)
                view?.showSenakBarTop("Cupom aplicado com sucesso!", true)

            } else {
                view?.finishProgress()
            }

            if(response.mensagem != null && response.mensagem!!.isNotEmpty() )
            {
                view?.showSenakBarTop(response.mensagem!!, false)
            }
        }, { view?.finishProgress() })
    }

    /**
     * Removes the item from the stored cart only; produtosCarrinho and the totals change only
     * after loadProdutosCarrinho reads the store again.
     */
    override fun removeItemCarrinho(item: PedidoItemViewModel) {
        SharedLocalBD.removerPedidoItem(this.context, item)
    }

    /**
     * Records every part of the payment choice at once and reprices. pagamentoNaEntrega is true
     * only when tipo equals TipoSelecaoCarteira.Entrega.value, and the passed usoCarteira replaces
     * the current wallet amount before calcularTotal adjusts it.
     */
    override fun clickCartao(
        item: CartoesItem?,
        valorTroco: Double,
        carteira: CartoesItem?,
        tipo: Int,
        usoCarteira: Double
    ) {
        this.usoCarteira = usoCarteira
        cartaoSelecionado = item
        troco = valorTroco
        pagamentoNaEntrega = tipo == TipoSelecaoCarteira.Entrega.value
        this.carteira = carteira
        tipoSelecaoCarteira = tipo
        calcularTotal()
    }

    /**
     * Sums quantidade × precoEmbalagem over the cart and skips items where either is null: two
     * items at 1.50 and one at 2.00 give 5.00. Returns 0.0 when the cart has not been loaded.
     */
    override fun calcularTotalEmbalagem(): Double {
        var total = 0.0
        if (this.produtosCarrinho != null) {
            for (carrinhoViewModel in this.produtosCarrinho!!) {
                val quantidade = carrinhoViewModel.quantidade
                val preco = carrinhoViewModel.precoEmbalagem

                if(quantidade != null && preco != null) {
                    total += quantidade * preco
                }
            }
        }
        return total
    }

    // Com somenteValoresPositivos, o mínimo e o máximo da taxa só valem quando maiores que zero
    private fun calcularTaxaServico(somenteValoresPositivos: Boolean = false): Double {
        // A fee applies only when the establishment has a taxaServico with valor above zero;
        // otherwise the result is 0.0. valor is a percentage of valor_total_sem_descontos, so that
        // field must already hold the current base when this runs.
        val taxa: TaxaServico? = estabelecimento?.taxaServico
        if(taxa != null && (taxa.valor ?: 0.0) > 0.0) {
            val valor = taxa.valor!!
            val min = taxa.minimo
            val max = taxa.maximo
            var imposto = valor * this.valor_total_sem_descontos / 100.0
            // The minimum is added on top of the percentage and the maximum caps the sum: valor
            // 10, base 80.0, minimo 2.0 and maximo 9.0 give 8.0 + 2.0 = 10.0, cut to 9.0.
            if(min != null && (!somenteValoresPositivos || min > 0.0)) {
                imposto += min
            }
            if (max != null && (!somenteValoresPositivos || max > 0.0)) {
                if (imposto > max){
                    imposto = max
                }
            }

            return imposto
        }
        else{
            return 0.0
        }
    }

    /**
     * Reprices the cart from scratch: item totals, coupon or card discount, free delivery, service
     * fee, wallet use and loyalty points. Exactly one of four branches runs (fixed coupon,
     * percentage coupon, discounting card, or none), and each ends with a single
     * view.showTotalValores call after setting valor_total, totalCarrinho and usoCarteira. A
     * selected coupon takes precedence, so a card's own discount is ignored while a coupon is set.
     */
    override fun calcularTotal() {
        totalCarrinho = 0.0
        var desconto = 0.0
        var valor_total_preco = 0.0
        var valorCupom = 0.0
        produtoPremio = false
        var pontuacao = 0.0
        // Only the establishment's first loyalty model counts; with none, modelo stays null and
        // modeloPontos is 0.
        val listaModelos = estabelecimento?.fidelidadeModelosPontos
        var modelo: FidelidadeModeloPontos? = null
        if (listaModelos != null && listaModelos!!.size > 0) {
            modelo = listaModelos!!.first()
        }

        val modeloPontos = modelo?.modeloPontos ?: 0


        if (produtosCarrinho != null) {
            for (produto in produtosCarrinho!!) {

                var quantidade = produto.quantidade

                var valorProduto = produto.preco
                var valorAcompanhamentoMedia = 0.0
                var valorAcompanhamentoMaior = 0.0
                var quantidadeAcompanhamentoMedia = 0

                // Side items are priced by tipoCalculoCustomizacao (null counts as 0): MEDIA
                // divides the summed prices by the summed quantities, MAIOR adds only the highest
                // price, and any other type adds each price. Base 20.0 with MEDIA 4.0 and 6.0 (one
                // each) and MAIOR 3.0 and 7.0 gives 20 + 5 + 7 = 32.0.
                produto.acompanhamentos?.let {
                    for (acompanhamento in it) {

                        val tipoCalculoCustomizacao = acompanhamento.tipoCalculoCustomizacao ?: 0
                        if (tipoCalculoCustomizacao == TipoCalculoCustomizacaoEnum.MEDIA.value) {
                            valorAcompanhamentoMedia += acompanhamento.preco
                            quantidadeAcompanhamentoMedia += acompanhamento.quantidade

                        } else if (tipoCalculoCustomizacao == TipoCalculoCustomizacaoEnum.MAIOR.value) {
                            if (acompanhamento.preco > valorAcompanhamentoMaior) {
                                valorAcompanhamentoMaior = acompanhamento.preco
                            }
                        } else {
                            valorProduto += acompanhamento.preco
                        }
                    }
                }

                // The average is added only when some MEDIA price was summed, so carts without
                // MEDIA items never reach the division.
                if (valorAcompanhamentoMedia > 0.0) {
                    valorProduto += valorAcompanhamentoMedia / quantidadeAcompanhamentoMedia
                }

                if (valorAcompanhamentoMaior > 0.0) {
                    valorProduto += valorAcompanhamentoMaior
                }

                // aplica quantidade decimal
                var valor_produto = quantidade.toDouble()
                // For fractional items quantidade is in thousandths: 500 becomes 0.5, so a 40.0
                // price contributes 20.0.
                val quantidadeFracionada = produto.quantidadeFracionada
                if (quantidadeFracionada) {
                    valor_produto /= 1000
                }
                valor_total_preco += valorProduto * valor_produto

                // Under the PRODUTO model each item adds pontos × quantidade, using the raw
                // quantidade without the thousandths scaling; items with null or non-positive
                // pontos add nothing.
                if (modeloPontos == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    val pontoProduto = produto.pontos
                    pontoProduto?.let {
                        if (it > 0.0) {
                            pontuacao += (it * produto.quantidade)
                        }
                    }
                }

               // A single reward item marks the whole cart, and realizarCompra then pays a zero
               // total as FIDELIDADE instead of PROMOCIONALCUPOM.
               produto.fidelidadeProdutoPremioId?.let {
                    if (it > 0) {
                        produtoPremio = true
                    }
                }
            }
        }
        // The delivery fee is the selected mode's valor: 0.0 with no mode, and the !! throws for a
        // mode whose valor is null.
        var taxaEntrega = 0.0
        if (modalidadesRetiradaItem != null) {
            taxaEntrega = modalidadesRetiradaItem!!.valor!!
        }

        // valorCupom starts as the items sum; only the card branch lowers it (by the card discount
        // and free-delivery amount), while the other branches keep it as the items sum.
        valorCupom = valor_total_preco

        if(adhoc == true){
            subTotalCarrinho = subtotalKilo ?: 0.0
        }else {
            subTotalCarrinho = valor_total_preco
        }

        // Base for the service-fee percentage: items plus delivery fee, before any discount.
        val valor_total_sem_desconto = valor_total_preco + taxaEntrega
        this.valor_total_sem_descontos = valor_total_preco + taxaEntrega
        var taxaServico = 0.0
        var desconto_taxa_entrega = 0.0

        // The service fee applies only to modes numbered above ModalidadeRetirada.VIAGEM; with no
        // mode, 0 is compared.
        if((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) > ModalidadeRetirada.VIAGEM.value) {
            taxaServico = calcularTaxaServico()
        }


        // Coupon path: the coupon can discount the items through tipoValor and valor, and the
        // mode's fees through the ModalidadeRetirada fields below.
        if (this.cupomSelecionado != null) {
            // Desconto do cupom sobre a taxa de entrega somada à taxa de serviço
            val taxaModalidade = taxaEntrega + taxaServico
            val cupom = this.cupomSelecionado!!
            // The fee discount needs a positive fee, a tipoValorCupomModalidadeRetirada above 0
            // and a minimum below the fee. Type 2 takes a percentage of the fee and any other
            // positive type a fixed amount: fee 10.0 with type 2 and value 30 gives 3.0, which a
            // maximum of 2.0 cuts to 2.0. The result never exceeds the fee.
            if (taxaModalidade > 0.0 && (cupom.tipoValorCupomModalidadeRetirada ?: 0) > 0
                && (cupom.valorMinimoCupomModalidadeRetirada ?: 0.0) < taxaModalidade) {
                if (cupom.tipoValorCupomModalidadeRetirada != 2) {
                    desconto_taxa_entrega = cupom.valorCupomModalidadeRetirada ?: 0.0
                } else {
                    desconto_taxa_entrega = (cupom.valorCupomModalidadeRetirada ?: 0.0) * taxaModalidade / 100
                }
                val valorMaximoModalidade = cupom.valorMaximoCupomModalidadeRetirada
                if (valorMaximoModalidade != null && desconto_taxa_entrega > valorMaximoModalidade) {
                    desconto_taxa_entrega = valorMaximoModalidade
                }
                if (desconto_taxa_entrega > taxaModalidade) {
                    desconto_taxa_entrega = taxaModalidade
                }
            }

            // tipoValor 1 takes valor as a fixed amount, capped first by valorMaximo when that is
            // positive and then by the items sum: valor 15.0 with valorMaximo 10.0 and items 8.0
            // gives 8.0.
            if (this.cupomSelecionado!!.tipoValor == 1) {
                var cupomValor = this.cupomSelecionado!!.valor!!
                if (this.cupomSelecionado!!.valorMaximo > 0 && this.cupomSelecionado!!.valorMaximo < cupomValor) {
                    cupomValor = this.cupomSelecionado!!.valorMaximo
                }

                if(cupomValor > valor_total_preco)
                {
                    cupomValor = valor_total_preco
                }

                var cupomValorDecrementadoDes = valorCupom - cupomValor

                /**
                 * Desconto em cima da modalidade de retirada
                 */
                if ((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) == ModalidadeRetirada.DELIVERY.value) {
                    // Free delivery overrides the coupon's fee discount with the whole fee
                    // (delivery plus service) when the establishment offers it and
                    // subTotalCarrinho reaches valorMinimoPedidoFreteGratis; a null minimum counts
                    // as 0.0.
                    if (estabelecimento?.possuiEntregaGratis == true && subTotalCarrinho >= (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)) {
                        desconto_taxa_entrega = taxaModalidade
                    }
                }

                // Delivery fee plus items after the coupon, minus the fee discount, floored at
                // zero; the service fee is added only afterwards. Items 50.0, coupon 10.0,
                // delivery 8.0, no fee discount and service 5.0 give valor_total 48.0 and
                // totalCarrinho 53.0.
                var valorTotalParcial = taxaEntrega + cupomValorDecrementadoDes - desconto_taxa_entrega
                if (valorTotalParcial < 0) {
                    valorTotalParcial = 0.0
                }

                valor_total = valorTotalParcial

                // VALORMINIMO awards pontos for each whole valorMinimo in the items after the
                // coupon: 47.0 with valorMinimo 10.0 and pontos 2.0 gives 4 × 2.0 = 8.0 points.
                // Below the minimum the count stays 0.
                if (modeloPontos == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                    val valorMinimo = modelo?.valorMinimo ?: 0.0
                    if (cupomValorDecrementadoDes >= valorMinimo) {

                        var quantidadePontos = cupomValorDecrementadoDes / valorMinimo
                        var numPontos = quantidadePontos.toInt()

                        pontuacao = numPontos.toDouble() * (modelo?.pontos ?: 0.0)
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.COMANDA.value) {
                    // COMANDA awards a flat pontos once the items sum, before any discount,
                    // reaches valorMinimo.
                    if (valor_total_preco >= (modelo?.valorMinimo ?: 0.0)) {
                        pontuacao = modelo?.pontos ?: 0.0
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    // PRODUTO keeps the per-item points summed in the loop above; any other model
                    // gives 0 points.
                    print(pontuacao)
                } else {
                    pontuacao = 0.0
                }

                totalCarrinho = valorTotalParcial + taxaServico
                // Wallet use is raised toward the wallet's valorDesconto but never past
                // totalCarrinho: totalCarrinho 30.0, usoCarteira 0.0 and valorDesconto 50.0 give
                // usoCarteira 30.0. An amount already at or above the total is left as it is.
                if(usoCarteira < totalCarrinho){
                    if((carteira?.valorDesconto ?: 0.0) > usoCarteira){
                        usoCarteira = carteira?.valorDesconto ?: 0.0
                        if(usoCarteira > totalCarrinho){
                            usoCarteira = totalCarrinho
                        }
                    }
                }

                // In this branch the fee figure sent to the view is taxaModalidade, delivery plus
                // service fee, and pontuacao is truncated to Int.
                view?.showTotalValores(
                    formatCurrency(subTotalCarrinho),
                    cupomValor,
                    formatCurrency((totalCarrinho)),
                    taxaModalidade,
                    desconto_taxa_entrega,
                    modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                    pontuacao.toInt(),
                    adhoc ?: false,
                    subtotalKilo ?: 0.0,
                    usoCarteira,
                    carteira
                )
            } else {

                // Percentage coupon: valor percent of the items sum, capped by valorMaximo
                // whenever that is below the result and then by the items sum. 20 on items 60.0
                // gives 12.0; a valorMaximo of 10 lowers it to 10.0.
                var cupomValor = this.cupomSelecionado!!.valor
                cupomValor = cupomValor!! / 100
                var cupomFinal = cupomValor * valor_total_preco

                if (this.cupomSelecionado!!.valorMaximo < cupomFinal) {
                    cupomFinal = this.cupomSelecionado!!.valorMaximo.toDouble()
                }

                if(cupomFinal > valor_total_preco)
                {
                    cupomFinal = valor_total_preco
                }

                var cupomValorDecrementadoDes = valorCupom - cupomFinal

                /**
                 * Desconto em cima da modalidade de retirada
                 */
                if ((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) == ModalidadeRetirada.DELIVERY.value) {
                    if (estabelecimento?.possuiEntregaGratis == true && subTotalCarrinho >= (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)) {
                        desconto_taxa_entrega = taxaModalidade
                    }
                }

                // Same formula as the fixed-coupon branch: items after the coupon plus delivery
                // fee minus the fee discount, floored at zero.
                var valorTotalParcial = cupomValorDecrementadoDes + taxaEntrega - desconto_taxa_entrega
                if (valorTotalParcial < 0) {
                    valorTotalParcial = 0.0
                }

                valor_total = valorTotalParcial
                this.valor_total_sem_descontos = valor_total_sem_desconto

                if (modeloPontos == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                    val valorMinimo = modelo?.valorMinimo ?: 0.0
                    if (cupomValorDecrementadoDes >= valorMinimo) {

                        var quantidadePontos = cupomValorDecrementadoDes / valorMinimo
                        var numPontos = quantidadePontos.toInt()

                        pontuacao = numPontos.toDouble() * (modelo?.pontos ?: 0.0)
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.COMANDA.value) {
                    if (valor_total_preco >= (modelo?.valorMinimo ?: 0.0)) {
                        pontuacao = modelo?.pontos ?: 0.0
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    print(pontuacao)
                } else {
                    pontuacao = 0.0
                }

                // The service fee is computed again from the same base, so it equals the value
                // used above for the fee discount.
                if((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) > ModalidadeRetirada.VIAGEM.value) {
                    taxaServico = calcularTaxaServico()
                }

                totalCarrinho = valorTotalParcial + taxaServico
                if(usoCarteira < totalCarrinho){
                    if((carteira?.valorDesconto ?: 0.0) > usoCarteira){
                        usoCarteira = carteira?.valorDesconto ?: 0.0
                        if(usoCarteira > totalCarrinho){
                            usoCarteira = totalCarrinho
                        }
                    }
                }

                view?.showTotalValores(
                    formatCurrency(subTotalCarrinho),
                    cupomFinal,
                    formatCurrency(totalCarrinho),
                    taxaEntrega + taxaServico,
                    desconto_taxa_entrega,
                    modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                    pontuacao.toInt(),
                    adhoc ?: false,
                    subtotalKilo ?: 0.0,
                    usoCarteira,
                    carteira
                )
            }
        } else {

            // Card path, reached only without a coupon: a card flagged desconto takes
            // valorDesconto percent of the items, capped by valorMaximo and by the items sum. 10
            // on items 80.0 gives 8.0; valorMaximo 5 lowers it to 5.0.
            if (cartaoSelecionado != null && cartaoSelecionado!!.desconto) {
                val porcentagem = cartaoSelecionado!!.valorDesconto.toDouble() / 100
                desconto = valor_total_preco * porcentagem

                if (cartaoSelecionado!!.valorMaximo < desconto) {
                    desconto = cartaoSelecionado!!.valorMaximo.toDouble()
                }

                if(desconto > valor_total_preco) {
                    desconto = valor_total_preco
                }

                valorCupom = valorCupom - desconto

                // Free delivery here removes delivery plus service fee, subject to the same
                // subtotal minimum.
                if ((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) == ModalidadeRetirada.DELIVERY.value) {
                    if (estabelecimento?.possuiEntregaGratis == true) {
                        if (subTotalCarrinho >= (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)) {
                            desconto_taxa_entrega = taxaEntrega + taxaServico
                        }
                    }
                }

                // valorCupom now holds items minus card discount minus free-delivery amount, and
                // it is the base for VALORMINIMO points in this branch.
                valorCupom -= desconto_taxa_entrega

                // This branch does not floor valor_total: items plus delivery, minus card discount
                // and free-delivery amount.
                valor_total = valor_total_sem_desconto - desconto - desconto_taxa_entrega
                this.valor_total_sem_descontos = valor_total_sem_desconto

                if (modeloPontos == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                    val valorMinimo = modelo?.valorMinimo ?: 0.0
                    if (valorCupom >= valorMinimo) {

                        var quantidadePontos = valorCupom / valorMinimo
                        var numPontos = quantidadePontos.toInt()

                        pontuacao = numPontos.toDouble() * (modelo?.pontos ?: 0.0)
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.COMANDA.value) {
                    if (valor_total_preco >= (modelo?.valorMinimo ?: 0.0)) {
                        pontuacao = modelo?.pontos ?: 0.0
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    print(pontuacao)
                } else {
                    pontuacao = 0.0
                }

                if((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) > ModalidadeRetirada.VIAGEM.value) {
                    taxaServico = calcularTaxaServico()
                }

                // The fees are added back onto valorCupom: items 80.0, discount 5.0, delivery 6.0,
                // service 4.0 and no free delivery give 6 + 75 + 4 = 85.0.
                totalCarrinho = taxaEntrega + valorCupom + taxaServico
                if(usoCarteira < totalCarrinho){
                    if((carteira?.valorDesconto ?: 0.0) > usoCarteira){
                        usoCarteira = carteira?.valorDesconto ?: 0.0
                        if(usoCarteira > totalCarrinho){
                            usoCarteira = totalCarrinho
                        }
                    }
                }

                if ((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) == ModalidadeRetirada.DELIVERY.value) {
                    if (estabelecimento?.possuiEntregaGratis == true) {
                        if (subTotalCarrinho >= (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)) {
                            desconto_taxa_entrega =
                                (taxaEntrega + taxaServico)
                        }
                    }
                }

                view?.showTotalValores(
                    formatCurrency(subTotalCarrinho),
                    desconto,
                    formatCurrency(totalCarrinho),
                    (taxaEntrega + taxaServico),
                    desconto_taxa_entrega,
                    modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                    pontuacao.toInt(),
                    adhoc ?: false,
                    subtotalKilo ?: 0.0,
                    usoCarteira,
                    carteira
                )
            } else {


                // No coupon and no discounting card: only free delivery can lower the total.
                if ((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) == ModalidadeRetirada.DELIVERY.value) {
                    if (estabelecimento?.possuiEntregaGratis == true) {
                        if (subTotalCarrinho >= (estabelecimento?.valorMinimoPedidoFreteGratis ?: 0.0)) {
                            desconto_taxa_entrega = taxaEntrega + taxaServico
                        }
                    }
                }

                // Items plus delivery fee minus any free-delivery amount.
                val valorFinal = valor_total_sem_desconto - desconto_taxa_entrega

                // subTotalExibido is filled only when valorFinal differs from the items sum, as
                // when a delivery fee is charged; otherwise the view receives it empty.
                var subTotalExibido = ""
                if (valorFinal != valor_total_preco) {
                    subTotalExibido = formatCurrency(subTotalCarrinho)
                }

                // Both fields take valorFinal, so the service-fee base below is the total after
                // free delivery.
                valor_total = valorFinal
                valor_total_sem_descontos = valorFinal

                var valorTemp = valorFinal

                if (modeloPontos == ModeloPontosFidelidadeEnum.VALORMINIMO.value) {
                    val valorMinimo = modelo?.valorMinimo ?: 0.0
                    // VALORMINIMO points here use valorCupom, which in this branch is the plain
                    // items sum.
                    if (valorCupom >= valorMinimo) {
                        var quantidadePontos = valorCupom / valorMinimo
                        var numPontos = quantidadePontos.toInt()

                        pontuacao = numPontos.toDouble() * (modelo?.pontos ?: 0.0)
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.COMANDA.value) {
                    if (valor_total_preco >= (modelo?.valorMinimo ?: 0.0)) {
                        pontuacao = modelo?.pontos ?: 0.0
                    }
                } else if (modeloPontos == ModeloPontosFidelidadeEnum.PRODUTO.value) {
                    print(pontuacao)
                } else {
                    pontuacao = 0.0
                }

                if((modalidadesRetiradaItem?.modalidadeRetirada ?: 0) > ModalidadeRetirada.VIAGEM.value) {
                    // With true, calcularTaxaServico applies minimo and maximo only when they are
                    // above zero.
                    taxaServico = calcularTaxaServico(true)
                }

                // Total to charge: valorFinal plus the service fee.
                totalCarrinho = valorTemp + taxaServico

                if(usoCarteira < totalCarrinho){
                    if((carteira?.valorDesconto ?: 0.0) > usoCarteira){
                        usoCarteira = carteira?.valorDesconto ?: 0.0
                        if(usoCarteira > totalCarrinho){
                            usoCarteira = totalCarrinho
                        }
                    }
                }

                // When the wallet may not pay fees (usoSaldoTaxaEntrega false), delivery and
                // service fee are taken out of the wallet amount, floored at 0: usage 40.0 with
                // fees 12.0 drops to 28.0. With no wallet entry the check is false and nothing
                // changes.
                if(usoCarteira > 0 && carteira?.usoSaldoTaxaEntrega == false) {
                    usoCarteira -= taxaEntrega + taxaServico

                    if(usoCarteira < 0){
                        usoCarteira = 0.0
                    }
                }

                // No coupon or card discount applies here, so the discount sent to the view is
                // 0.0.
                view?.showTotalValores(
                    subTotalExibido, 0.0, formatCurrency(totalCarrinho),
                    (taxaEntrega + taxaServico), desconto_taxa_entrega, modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                    pontuacao.toInt(), adhoc ?: false, subtotalKilo ?: 0.0, usoCarteira, carteira
                )
            }
        }
    }

    override fun getValorCarrinho(): Double {
        return totalCarrinho
    }

    override fun getSubTotalCarrinho(): Double {
        return subTotalCarrinho
    }

    /**
     * Replaces the edited item in memory, rewrites the whole stored cart in list order and reloads
     * it, which reprices. A null or -1 index is ignored; any other index outside the list makes
     * ArrayList.set throw.
     */
    override fun itemPedidoEditado(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        if (index == null || index == -1)
            return
        produtosCarrinho?.set(index, pedidoItemViewModel)
        SharedLocalBD.excluirPedido(this.context)
        produtosCarrinho?.forEach { produtoItem ->
            SharedLocalBD.adicionarPedidoItem(this.context, produtoItem)
        }
        loadProdutosCarrinho()
    }

    /**
     * Validates before ordering: a statusCadastro of 2 goes to goAccountKit, a missing user to
     * login, and a missing payment method to an error unless usoCarteira covers valor_total. It
     * then builds produtosItem and the loyalty, coupon and address ids, and either shows the
     * disclaimer modal or moves on to goToAnalisarPedido.
     */
    override fun realizarCompra() {

        this.userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        if (this.userCadastro != null && userCadastro!!.statusCadastro == 2) {
            this.view?.goAccountKit(REQUEST_ACCOUNT_COMPRAR)
        } else if (this.user == null) {
            this.view?.goLogin(false, true, false, false, false)
        } else {

            // A total of exactly 0.0 is paid with a synthetic card item of type FIDELIDADE when a
            // reward product is in the cart, and PROMOCIONALCUPOM otherwise.
            if (valor_total == 0.0) {
                if (produtoPremio) {
                    this.cartaoSelecionado = CartoesItem(
                        "",
                        TipoPagamentoEnum.FIDELIDADE.value
                    )
                } else {
                    this.cartaoSelecionado = CartoesItem(
                        "",
                        TipoPagamentoEnum.PROMOCIONALCUPOM.value
                    )
                }
            } else if (cartaoSelecionado == null) {
                // Without a card the order continues only when the wallet covers the total;
                // cartaoSelecionado then stays null, and when not paying on delivery
                // goToAnalisarPedido falls through to its last branch.
                if(usoCarteira < valor_total) {
                    view?.showErroSelecionarFormaPagamento()
                    return
                }
            }

            // Rebuilt on every attempt; goToAnalisarPedido reads it with !!, so this method must
            // run first. Each side item is copied into an AcompanhamentoRequest, with its codigo
            // turned into a string.
            produtosItem = ArrayList()
            if (produtosCarrinho != null) {
                for (carrinhoViewModel in produtosCarrinho!!) {
                    val acompanhamentoRequestList =
                        ArrayList<AcompanhamentoRequest>()

                    carrinhoViewModel.acompanhamentos?.let {
                        for (acompanhamentoItemViewModel in it) {
                            val acompanhamento = AcompanhamentoRequest(
                                acompanhamentoItemViewModel.codigo.toString(),
                                acompanhamentoItemViewModel.nomeAcompanhamento,
                                acompanhamentoItemViewModel.preco,
                                acompanhamentoItemViewModel.precoDelivery,
                                acompanhamentoItemViewModel.delivery,
                                acompanhamentoItemViewModel.nomeAcompanhamento,
                                grupoId = acompanhamentoItemViewModel.grupoId
                            )
                            acompanhamentoRequestList.add(acompanhamento)
                        }
                    }

                    // produtoId is passed twice, the second time with null mapped to 0; a missing
                    // produtoCodigoKilo and missing loyalty ids are sent as an empty code and 0.
                    produtosItem!!.add(
                        ProdutosItemRequest(
                            carrinhoViewModel.produtoId,
                            carrinhoViewModel.observacao,
                            carrinhoViewModel.produtoId ?: 0,
                            carrinhoViewModel.produtoCodigoKilo ?: "",
                            carrinhoViewModel.quantidade,
                            acompanhamentoRequestList,
                            carrinhoViewModel.preco,
                            carrinhoViewModel.precoEmbalagem,
                            carrinhoViewModel.delivery,
                            carrinhoViewModel.produtoNome,
                            carrinhoViewModel.quantidadeFracionada,
                            cupomId = carrinhoViewModel.cupomId,
                            fidelidadeModeloPontosId = carrinhoViewModel.fidelidadeModeloPontosId ?: 0,
                            fidelidadeProdutoPremioId = carrinhoViewModel.fidelidadeProdutoPremioId ?: 0
                        )
                    )
                }
            }

            // The first loyalty model's id is sent; 0 when the establishment has none.
            fidelidadeModelo = 0
            val listaModelos = estabelecimento?.fidelidadeModelosPontos
            if (listaModelos?.size ?: 0 > 0) {
                fidelidadeModelo = listaModelos!![0].fidelidadeModeloPontosId
            }

            // Reset before each attempt so ids from an earlier attempt are not sent after the
            // coupon or address is gone; a selected coupon must carry a non-null cupomId.
            cupomId = 0
            enderecoId = 0
            if (this.cupomSelecionado != null) {
                this.cupomId = this.cupomSelecionado!!.cupomId!!
            }

            // The address id comes from the address saved in SharedLocalBD and must be non-null
            // when an address exists.
            val enderecoSelecionado =
                SharedLocalBD.getEnderecoSelecionado(this.context)
            if (enderecoSelecionado != null) {
                this.enderecoId = enderecoSelecionado!!.enderecoId!!
            }

            // When the mode asks for a disclaimer, the RAIO rule shows showModalCiente only if the
            // establishment's raio is greater than distancia and otherwise proceeds directly; any
            // other rule value always shows the modal, and a null rule counts as 0.
            if (this.modalidadesRetiradaItem != null && modalidadesRetiradaItem!!.exibirDisclaimer == true) {

                var regraDisclaimer = 0
                if (modalidadesRetiradaItem?.regraDisclaimer != null) {
                    regraDisclaimer = modalidadesRetiradaItem!!.regraDisclaimer!!
                }

                if (regraDisclaimer == RegraDisclaimerEnum.RAIO.value) {
                    val raio = estabelecimento?.localizacao?.raio ?: 0.0
                    val distancia = estabelecimento?.localizacao?.distancia ?: 0.0f
                    if (raio > distancia) {
                        this.view?.showModalCiente()
                    } else {
                        goToAnalisarPedido()
                    }
                } else {
                    this.view?.showModalCiente()
                }
            } else {
                goToAnalisarPedido()
            }
        }
    }

     /**
      * Decides how the card security code is collected before analisarPedido. Cash on delivery
      * sends none; a bandeiraAlpeId above zero, pedirCvv true, or a TICKET, ALELO, VR or SODEXO
      * card opens showdialogCvv and continues in its callback; anything else, including no card,
      * continues at once with an empty code. Each path needs produtosItem from realizarCompra and
      * a mode with a non-null valor.
      */
     override fun goToAnalisarPedido() {

         if(pagamentoNaEntrega) {
             analisarPedido(
                 "",
                 useCPF,
                 produtosItem!!,
                 cartaoSelecionado!!.cartaoId!!,
                 estabelecimento?.id ?: 0,
                 cartaoSelecionado?.tipoCartao ?: 0,
                 modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                 enderecoId,
                 cupomId,
                 modalidadesRetiradaItem!!.valor!!,
                 cartaoSelecionado!!.bandeiraId!!,
                 cartaoSelecionado!!.bandeira!!,
                 cartaoSelecionado?.bandeiraAlpeId ?: 0,
                 pagamentoNaEntrega,
                 troco,
                 fidelidadeModelo,
                 modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0,
                 adhoc,
                 subtotalKilo,
                 agendamentoSelecionado
             )
         }
         else if (cartaoSelecionado?.bandeiraAlpeId != null && (cartaoSelecionado?.bandeiraAlpeId ?: 0) > 0) {
             // The dialog lambda runs later and reads cartaoSelecionado and the other fields as
             // they are when the code is entered, not as they were when the dialog opened.
             view?.showdialogCvv(
                 { cvv: String ->

                     this.analisarPedido(
                         cvv,
                         useCPF,
                         produtosItem!!,
                         cartaoSelecionado!!.cartaoId!!,
                         estabelecimento?.id ?: 0,
                         cartaoSelecionado?.tipoCartao ?: 0,
                         modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                         enderecoId,
                         cupomId,
                         modalidadesRetiradaItem!!.valor!!,
                         cartaoSelecionado!!.bandeiraId!!,
                         cartaoSelecionado!!.bandeira!!,
                         cartaoSelecionado!!.bandeiraAlpeId!!,
                         pagamentoNaEntrega,
                         troco,
                         fidelidadeModelo,
                         modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0,
                         adhoc,
                         subtotalKilo,
                         agendamentoSelecionado
                     )
                 }
             )
         } else {
             // Reaching this branch means bandeiraAlpeId is null or not above zero; null is sent
             // as 0.
             val bandeira = cartaoSelecionado?.bandeiraAlpeId ?: 0
             // A card flagged pedirCvv asks for the code even without a bandeiraAlpeId; tipoCartao
             // is read with !! here.
             if (cartaoSelecionado?.pedirCvv == true) {
                 view?.showdialogCvv(
                     { cvv: String ->

                         this.analisarPedido(
                             cvv,
                             useCPF,
                             produtosItem!!,
                             cartaoSelecionado!!.cartaoId!!,
                             estabelecimento?.id ?: 0,
                             cartaoSelecionado!!.tipoCartao!!,
                             modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                             enderecoId,
                             cupomId,
                             modalidadesRetiradaItem!!.valor!!,
                             cartaoSelecionado!!.bandeiraId!!,
                             cartaoSelecionado!!.bandeira!!,
                             bandeira,
                             pagamentoNaEntrega,
                             troco,
                             fidelidadeModelo,
                             modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0,
                             adhoc,
                             subtotalKilo,
                             agendamentoSelecionado
                         )
                     }
                 )
             } else if (cartaoSelecionado?.tipoCartao == TipoPagamentoEnum.TICKET.value || cartaoSelecionado?.tipoCartao == TipoPagamentoEnum.ALELO.value ||
                 cartaoSelecionado?.tipoCartao == TipoPagamentoEnum.VR.value || cartaoSelecionado?.tipoCartao == TipoPagamentoEnum.SODEXO.value) {
                 view?.showdialogCvv(
                     { cvv: String ->

                         this.analisarPedido(
                             cvv,
                             useCPF,
                             produtosItem!!,
                             cartaoSelecionado!!.cartaoId!!,
                             estabelecimento?.id ?: 0,
                             cartaoSelecionado!!.tipoCartao!!,
                             modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                             enderecoId,
                             cupomId,
                             modalidadesRetiradaItem!!.valor!!,
                             cartaoSelecionado!!.bandeiraId!!,
                             cartaoSelecionado!!.bandeira!!,
                             bandeira,
                             pagamentoNaEntrega,
                             troco,
                             fidelidadeModelo,
                             modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0,
                             adhoc,
                             subtotalKilo,
                             agendamentoSelecionado
                         )
                     }
                 )
             } else {
                 // No code is requested; null card fields fall back to 0 and an empty brand, which
                 // lets a wallet-only order with no card through.
                 this.analisarPedido(
                     "",
                     useCPF,
                     produtosItem!!,
                     cartaoSelecionado?.cartaoId ?: 0,
                     estabelecimento?.id ?: 0,
                     cartaoSelecionado?.tipoCartao ?: 0,
                     modalidadesRetiradaItem?.modalidadeRetirada ?: 0,
                     enderecoId,
                     cupomId,
                     modalidadesRetiradaItem!!.valor!!,
                     cartaoSelecionado?.bandeiraId ?: 0,
                     cartaoSelecionado?.bandeira ?: "",
                     bandeira,
                     pagamentoNaEntrega,
                     troco,
                     fidelidadeModelo,
                     modalidadesRetiradaItem?.valorSemSubsidio ?: 0.0,
                     adhoc,
                     subtotalKilo,
                     agendamentoSelecionado
                 )
             }
         }

     }

    /**
     * Polls the payment status of a pending order by comandaBalcaoId. APROVADO logs the sale,
     * stores the pair for getResponseKilo and getRequestKilo, and for kilo orders starts
     * integration checks 5 s later; NEGADO and TIMEOUT copy erroPagamento into the order and
     * report failure; PENDENTE asks again. A failed call closes the progress and shows a toast.
     */
    override fun obterStatusVisaCheckout(
        pedido: PedidoResponse,
        requestAdicionar: AdicionarPedidoRequest,
        isKilo: Boolean
    ) {
        apiClient.obterStatusVisaCheckout(
            pedido.comandaBalcaoId!!,
            { response ->

                if (response.sucesso) {

                    if (response.statusPagamento == StatusPagamento.APROVADO.value) {

                        // The context must be a CarrinhoActivity, or this cast throws.
                        val activity = context as CarrinhoActivity
                        activity.logAnalytics_sucesso_compra(
                            pedido.comandaBalcaoId!!,
                            this.valor_total_sem_descontos,
                            pedido.pedidoItems
                        )

                        responseKilo = pedido
                        requestKilo = requestAdicionar
                        if(isKilo)
                        {
                            // Handler() binds to the Looper of the thread running this callback,
                            // so validateSignalR is posted back to that thread after 5000 ms.
                            val handler = Handler()

                            handler.postDelayed({
                                validateSignalR(pedido.comandaBalcaoId!!)
                            }, 5000)
                            // The view closes its kilo flow right away while the integration
                            // checks continue in the background.
                            view?.finishCompraKilo()
                        } else {
                            view?.finishProgressCompra(true, requestAdicionar, pedido)
                        }


                    } else if (response.statusPagamento == StatusPagamento.NEGADO.value) {
                        pedido.erroPagamento = response.erroPagamento
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    } else if (response.statusPagamento == StatusPagamento.TIMEOUT.value) {
                        pedido.erroPagamento = response.erroPagamento
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    } else if (response.statusPagamento == StatusPagamento.PENDENTE.value) {
                        // Each PENDENTE reply starts a new request immediately, with no delay
                        // between polls.
                        this.obterStatusVisaCheckout(pedido, requestAdicionar, isKilo)
                    }
                } else {
                    if(isKilo) {
                        view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                }
            },
            {
                view?.finishProgress()
                if (context != null) {
                    val uiUtil = UIUtil(context!!)
                    uiUtil.shortToast("Não foi possivel realizar pedido.")
                }
            })
    }

    /**
     * Same reply handling as the other status pollers, with kilo orders reporting failures through
     * finishProgressCompraKilo; the status request itself carries no order id.
     */
    override fun obterStatusAlelo(
        pedido: PedidoResponse,
        requestAdicionar: AdicionarPedidoRequest,
        isKilo: Boolean
    ) {
        apiClient.obterStatusAlelo({ response ->

            if (response.sucesso) {

                if (response.statusPagamento == StatusPagamento.APROVADO.value) {

                    val activity = context as CarrinhoActivity
                    activity.logAnalytics_sucesso_compra(
                        pedido.comandaBalcaoId!!,
                        this.valor_total_sem_descontos,
                        pedido.pedidoItems
                    )

                    responseKilo = pedido
                    requestKilo = requestAdicionar
                    if(isKilo)
                    {
                        val handler = Handler()

                        handler.postDelayed({
                            validateSignalR(pedido.comandaBalcaoId!!)
                        }, 5000)
                        view?.finishCompraKilo()
                    } else {
                        view?.finishProgressCompra(true, requestAdicionar, pedido)
                    }


                } else if (response.statusPagamento == StatusPagamento.NEGADO.value) {
                    pedido.erroPagamento = response.erroPagamento
                    if(isKilo) {
                        view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                } else if (response.statusPagamento == StatusPagamento.TIMEOUT.value) {
                    pedido.erroPagamento = response.erroPagamento
                    if(isKilo) {
                        view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                } else if (response.statusPagamento == StatusPagamento.PENDENTE.value) {
                    this.obterStatusAlelo(pedido, requestAdicionar, isKilo)
                }
            } else {
                if(isKilo) {
                    view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                } else {
                    view?.finishProgressCompra(false, requestAdicionar, pedido)
                }
            }


        },
        {
            view?.finishProgress()
            if (context != null) {
                val uiUtil = UIUtil(context!!)
                uiUtil.shortToast("Não foi possivel realizar pedido.")
            }
        })
    }

    /**
     * Status poller for the TICKET payment type, with the same handling as obterStatusAlelo;
     * PENDENTE re-polls with no delay.
     */
    override fun obterStatusTicket(
        pedido: PedidoResponse,
        requestAdicionar: AdicionarPedidoRequest,
        isKilo: Boolean
    ) {
        apiClient.obterStatusTicket(
            { response ->
                if (response.sucesso) {

                    if (response.statusPagamento == StatusPagamento.APROVADO.value) {

                        val activity = context as CarrinhoActivity
                        activity.logAnalytics_sucesso_compra(
                            pedido.comandaBalcaoId!!,
                            this.valor_total_sem_descontos,
                            pedido.pedidoItems
                        )

                        responseKilo = pedido
                        requestKilo = requestAdicionar
                        if(isKilo)
                        {
                            val handler = Handler()

                            handler.postDelayed({
                                validateSignalR(pedido.comandaBalcaoId!!)
                            }, 5000)
                            view?.finishCompraKilo()
                        } else {
                            view?.finishProgressCompra(true, requestAdicionar, pedido)
                        }


                    } else if (response.statusPagamento == StatusPagamento.NEGADO.value) {
                        pedido.erroPagamento = response.erroPagamento
                        if(isKilo) {
                            view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                        } else {
                            view?.finishProgressCompra(false, requestAdicionar, pedido)
                        }
                    } else if (response.statusPagamento == StatusPagamento.TIMEOUT.value) {
                        pedido.erroPagamento = response.erroPagamento
                        if(isKilo) {
                            view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                        } else {
                            view?.finishProgressCompra(false, requestAdicionar, pedido)
                        }
                    } else if (response.statusPagamento == StatusPagamento.PENDENTE.value) {
                        this.obterStatusTicket(pedido, requestAdicionar, isKilo)
                    }
                } else {
                    if(isKilo) {
                        view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                }


            },
            {
                view?.finishProgress()
                if (context != null) {
                    val uiUtil = UIUtil(context!!)
                    uiUtil.shortToast("Não foi possivel realizar pedido.")
                }
            })
    }

    /**
     * Poller that efetivarPedido uses for any pending payment type other than ALELO, VISACHECKOUT,
     * TICKET or PIX; its handling mirrors obterStatusAlelo.
     */
    override fun obterStatusAlpe(
        pedido: PedidoResponse,
        requestAdicionar: AdicionarPedidoRequest,
        isKilo: Boolean
    ) {
        apiClient.obterStatusAlpe({ response ->
            if (response.sucesso) {

                if (response.statusPagamento == StatusPagamento.APROVADO.value) {

                    val activity = context as CarrinhoActivity
                    activity.logAnalytics_sucesso_compra(
                        pedido.comandaBalcaoId!!,
                        this.valor_total_sem_descontos,
                        pedido.pedidoItems
                    )

                    responseKilo = pedido
                    requestKilo = requestAdicionar
                    if(isKilo)
                    {
                        val handler = Handler()

                        handler.postDelayed({
                            validateSignalR(pedido.comandaBalcaoId!!)
                        }, 5000)
                        view?.finishCompraKilo()
                    } else {
                        view?.finishProgressCompra(true, requestAdicionar, pedido)
                    }


                } else if (response.statusPagamento == StatusPagamento.NEGADO.value) {
                    pedido.erroPagamento = response.erroPagamento
                    if(isKilo) {
                        view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                } else if (response.statusPagamento == StatusPagamento.TIMEOUT.value) {
                    pedido.erroPagamento = response.erroPagamento
                    if(isKilo) {
                        view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                    } else {
                        view?.finishProgressCompra(false, requestAdicionar, pedido)
                    }
                } else if (response.statusPagamento == StatusPagamento.PENDENTE.value) {
                    this.obterStatusAlpe(pedido, requestAdicionar, isKilo)
                }
            } else {
                if(isKilo) {
                    view?.finishProgressCompraKilo(false, requestAdicionar, pedido)
                } else {
                    view?.finishProgressCompra(false, requestAdicionar, pedido)
                }
            }


        }, {
            view?.finishProgress()
            if (context != null) {
                val uiUtil = UIUtil(context!!)
                uiUtil.shortToast("Não foi possivel realizar pedido.")
            }
        })
    }

    /**
     * Builds the AdicionarPedidoRequest from the arguments plus sessionId and the establishment's
     * service-fee id, then posts it. A kilo order always goes out as ModalidadeRetirada.KILO,
     * whatever mode was passed. The reply's statusPagamento decides the rest: approval finishes
     * the purchase, denial or timeout reports failure, and a pending payment goes to the poller
     * for tipoPagamento.
     */
    override fun efetivarPedido(
        comanda: Int?,
        cvv: String,
        cpf: Boolean,
        produtosItem: ArrayList<ProdutosItemRequest>,
        cartaoId: Int,
        estabelecimentoId: Int,
        tipoPagamento: Int,
        modalidadeRetirada: Int,
        enderecoId: Int,
        cupomId: Int,
        modalidadeRetiradaValor: Double,
        bandeiraId: Int,
        bandeiraAlpeId: Int,
        pagamentoNaEntrega: Boolean,
        troco: Double,
        konduto: Konduto?,
        ip: String?,
        isKilo: Boolean,
        codigoComanda: String,
        fidelidadeModeloPontosId: Int?,
        modalidadeRetiradaValorSemSubsidio: Double,
        cardapioAdHoc: Boolean?,
        subtotal: Double?,
        agendamento: AgendamentoRequest?,
        taxaAdhoc: Double?,
        carteiraId: Int
    ) {

        var modalidade = modalidadeRetirada
        if (isKilo) {
            modalidade = ModalidadeRetirada.KILO.value
        }

        val request = AdicionarPedidoRequest(
            comanda,
            cvv,
            cpf,
            produtosItem,
            cartaoId,
            estabelecimentoId,
            tipoPagamento,
            modalidade,
            enderecoId,
            cupomId,
            modalidadeRetiradaValor,
            modalidadeRetiradaValorSemSubsidio,
            bandeiraId,
            bandeiraAlpeId,
            pagamentoNaEntrega,
            troco,
            konduto,
            ip,
            codigoComanda,
            fidelidadeModeloPontosId,
            subtotal,
            cardapioAdHoc,
            this.sessionId,
            agendamento,
            this.estabelecimento?.taxaServico?.taxaId,
            carteiraId,
            taxaAdhoc
        )

        apiClient.adicionarPedido(request, { response ->

            if (response.sucesso) {
                if (response.statusPagamento == StatusPagamento.APROVADO.value) {

                    // The approved pair is stored before the view is told, so getResponseKilo and
                    // getRequestKilo are non-null by the time the view callbacks run.
                    this.responseKilo = response
                    this.requestKilo = request
                    if(isKilo)
                    {
                        val handler = Handler()

                          handler.postDelayed({
                            validateSignalR(response.comandaBalcaoId!!)
                        }, 5000)
                        view?.finishCompraKilo()
                    } else {
                        view?.finishProgressCompra(true, request, response)
                    }

                    // Analytics run after the view callback and need the context to be a
                    // CarrinhoActivity.
                    val activity = context as CarrinhoActivity
                    activity.logAnalytics_sucesso_compra(
                        response.comandaBalcaoId!!,
                        this.valor_total_sem_descontos,
                        response.pedidoItems
                    )

                } else if (response.statusPagamento == StatusPagamento.NEGADO.value || response.statusPagamento == StatusPagamento.TIMEOUT.value) {
                    if(isKilo) {
                        view?.finishProgressCompraKilo(false, request, response)
                    } else {
                        view?.finishProgressCompra(false, request, response)
                    }
                } else if (response.statusPagamento == StatusPagamento.PENDENTE.value) {

                    // PIX saves the order id and response, closes the progress and shows the PIX
                    // dialog instead of polling; every type not listed falls through to
                    // obterStatusAlpe.
                    if(tipoPagamento == TipoPagamentoEnum.ALELO.value){
                        this.obterStatusAlelo(response, request,isKilo)
                    }
                    else if(tipoPagamento == TipoPagamentoEnum.VISACHECKOUT.value){
                        this.obterStatusVisaCheckout(response, request,isKilo)
                    }
                    else if(tipoPagamento == TipoPagamentoEnum.TICKET.value){
                        this.obterStatusTicket(response, request,isKilo)
                    }
                    else if(tipoPagamento == TipoPagamentoEnum.PIX.value){
                        setOrderCommandId(response.comandaBalcaoId!!)
                        setResponseOrder(response)
                        view?.finishProgress()
                        view?.showDialogPaymentPix()
                    }
                    else{
                        this.obterStatusAlpe(response, request,isKilo)
                    }

                }
            } else {
                if(isKilo) {
                    view?.finishProgressCompraKilo(false, request, response)
                } else {
                    view?.finishProgressCompra(false, request, response)
                }
            }
        },
        {
            view?.finishProgress()
            if (context != null) {
                val uiUtil = UIUtil(context!!)
                uiUtil.shortToast("Não foi possivel realizar pedido.")
            }
        })

        val gson = Gson()
        val teste = gson.toJson(request)
    }

    /**
     * Waits for the server to report the kilo order's comanda as integrated, retrying every 5000
     * ms after a negative reply or a failed call. The first call arms a 50000 ms timer; once it
     * fires, the next check reports signalRSucesso with kiloIntegrado false instead of querying.
     * firstTime and timeOut are never reset, so that window covers every kilo order this presenter
     * handles; with the 5 s first delay, at most about ten checks run.
     */
    private fun validateSignalR(comanda: Int){

        if (firstTime) {
            val handler = Handler()

            handler.postDelayed({
                timeOut = true
            }, 50000)
            firstTime = false
        }

        if (timeOut) {
            kiloIntegrado = false
            view?.signalRSucesso()
        } else {
            apiClient.verificarComanda(comanda, { response ->
                if(response.sucesso && response.comandaIntegrada) {
                    kiloIntegrado = true
                    view?.signalRSucesso()
                }
                else{
                    val handler = Handler()

                    handler.postDelayed({
                        validateSignalR(comanda)
                    }, 5000)
                }

            }, {

                val handler = Handler()

                handler.postDelayed({
                    validateSignalR(comanda)
                }, 5000)
            })
        }
    }

    /**
     * Sends the error log and ignores both the reply and any failure.
     */
    fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest){
        apiClient.enviarErroMundiPagg(request,{_ ->},{})
    }

    /**
     * Stores a moment 30 seconds from now in dataPagamentoKilo.
     */
    private fun setData() {
        val currentTime = Calendar.getInstance()
        currentTime.add(Calendar.SECOND, 30)
        dataPagamentoKilo = currentTime.time
    }

    /**
     * Logs the purchase attempt (estabelecimento must be set) and splits by mode: a kilo order
     * hands the fields to showLoadingKilo, which gets no agendamento, and any other mode goes
     * straight to comprar as a non-kilo order with an empty comanda code.
     */
    override fun analisarPedido(
        cvv: String,
        cpf: Boolean,
        produtosItem: ArrayList<ProdutosItemRequest>,
        cartaoId: Int,
        estabelecimentoId: Int,
        tipoPagamento: Int,
        modalidadeRetirada: Int,
        enderecoId: Int,
        cupomId: Int,
        modalidadeRetiradaValor: Double,
        bandeiraId: Int,
        bandeira: String,
        bandeiraAlpeId: Int,
        pagamentoNaEntrega: Boolean,
        troco: Double,
        fidelidadeModeloPontosId: Int?,
        modalidadeRetiradaValorSemSubsidio: Double,
        cardapioAdHoc: Boolean?,
        subtotal: Double?,
        agendamento: AgendamentoRequest?
    ) {

        view?.analyticsComprar(
            produtos = produtosItem,
            estabelecimento = estabelecimento!!,
            modalidadeRetirada = modalidadeRetirada,
            tipoPagamento = tipoPagamento,
            bandeira = bandeira
        )

        if (modalidadeRetirada == ModalidadeRetirada.KILO.value) {
            this.view?.showLoadingKilo(
                cvv,
                cpf,
                produtosItem,
                cartaoId,
                estabelecimentoId,
                tipoPagamento,
                modalidadeRetirada,
                enderecoId,
                cupomId,
                modalidadeRetiradaValor,
                bandeiraId,
                bandeiraAlpeId,
                pagamentoNaEntrega,
                troco,
                fidelidadeModeloPontosId,
                modalidadeRetiradaValorSemSubsidio,
                cardapioAdHoc,
                subtotal
            )
        } else {

            this@CarrinhoPresenter.comprar(
                cvv,
                cpf,
                produtosItem,
                cartaoId,
                estabelecimentoId,
                tipoPagamento,
                modalidadeRetirada,
                enderecoId,
                cupomId,
                modalidadeRetiradaValor,
                bandeiraId,
                bandeiraAlpeId,
                pagamentoNaEntrega,
                troco,
                false,
                "",
                fidelidadeModeloPontosId,
                modalidadeRetiradaValorSemSubsidio,
                cardapioAdHoc,
                subtotal,
                agendamento
            )
        }
    }

    /**
     * Opens the purchase progress only for non-kilo orders, then hands everything to getIpAddress,
     * which continues once the public IP request answers.
     */
    override fun comprar(
        cvv: String,
        cpf: Boolean,
        produtosItem: ArrayList<ProdutosItemRequest>,
        cartaoId: Int,
        estabelecimentoId: Int,
        tipoPagamento: Int,
        modalidadeRetirada: Int,
        enderecoId: Int,
        cupomId: Int,
        modalidadeRetiradaValor: Double,
        bandeiraId: Int,
        bandeiraAlpeId: Int,
        pagamentoNaEntrega: Boolean,
        troco: Double,
        isKilo: Boolean,
        codigoComanda: String,
        fidelidadeModeloPontosId: Int?,
        modalidadeRetiradaValorSemSubsidio: Double,
        cardapioAdHoc: Boolean?,
        subtotal: Double?,
        agendamento: AgendamentoRequest?
    ) {

        if (!isKilo)
            view?.initProgressCompra()


        getIpAddress(
            cvv,
            cpf,
            produtosItem,
            cartaoId,
            estabelecimentoId,
            tipoPagamento,
            modalidadeRetirada,
            enderecoId,
            cupomId,
            modalidadeRetiradaValor,
            bandeiraId,
            bandeiraAlpeId,
            pagamentoNaEntrega,
            troco,
            isKilo,
            codigoComanda,
            fidelidadeModeloPontosId,
            modalidadeRetiradaValorSemSubsidio,
            cardapioAdHoc,
            subtotal,
            agendamento
        )
    }

    /**
     * Registers the device id stored in SharedLocalBD when it is non-empty; success and failure
     * are both ignored.
     */
    override fun verificarIdUsuarioOneSignal() {
        val id = SharedLocalBD.getIdOneSignalUsuario(context)
        if (id.isNotEmpty()) {
            val cadastroID = CadastrarIdOneSignal(id)
            apiClient.cadastroIdOneSignalUsuario(cadastroID, {}, {})
        }
    }

    private fun getIpAddress(
        cvv: String,
        cpf: Boolean,
        produtosItem: ArrayList<ProdutosItemRequest>,
        cartaoId: Int,
        estabelecimentoId: Int,
        tipoPagamento: Int,
        modalidadeRetirada: Int,
        enderecoId: Int,
        cupomId: Int,
        modalidadeRetiradaValor: Double,
        bandeiraId: Int,
        bandeiraAlpeId: Int,
        pagamentoNaEntrega: Boolean,
        troco: Double,
        isKilo: Boolean,
        codigoComanda: String,
        fidelidadeModeloPontosId: Int?,
        modalidadeRetiradaValorSemSubsidio: Double,
        cardapioAdHoc: Boolean?,
        subtotal: Double?,
        agendamento: AgendamentoRequest?
    ) {
        // The public IP is fetched before the order is built. CarrinhoPresenterIpCallback receives
        // every order field plus this presenter so it can continue the purchase when the reply arrives.
        val ip = kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = "" }
        // The service URL can be overridden with the voceqpad.ipify.url system property; Fuel runs
        // the GET asynchronously and calls the handler later, so this method returns before the
        // order is sent.
        System.getProperty("voceqpad.ipify.url", "https://api.ipify.org").httpGet().response(
            CarrinhoPresenterIpCallback(
                ip,
                this,
                subtotal,
                tipoPagamento,
                cvv,
                cpf,
                produtosItem,
                cartaoId,
                estabelecimentoId,
                modalidadeRetirada,
                enderecoId,
                cupomId,
                modalidadeRetiradaValor,
                modalidadeRetiradaValorSemSubsidio,
                bandeiraId,
                bandeiraAlpeId,
                pagamentoNaEntrega,
                troco,
                codigoComanda,
                fidelidadeModeloPontosId,
                cardapioAdHoc,
                agendamento,
                isKilo
            )
        )
    }

    /**
     * Asks the integration endpoint for a hub URL and access token, sending the user id in the
     * x-ms-client-principal-id header; with no registration record, Kotlin's toString on null
     * makes that header the text null. Only a 200 reply builds and starts the hub connection, and
     * other replies are dropped without telling the view.
     */
    override fun signalRIntegracao() {
        val url = BASE_URL + INTEGRACAO

        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(this.context)

        val headers = mapOf(
            "Content-Type" to CONTENT_TYPE,
            "Accept" to CONTENT_TYPE,
            "x-ms-client-principal-id" to userCadastro?.usuarioId.toString()
        )

        url.httpPost().header(headers).responseObject(
            SignalRResponse.Deserializer(),
            { request, response, result ->
                if (response.statusCode == 200) {
                    // result.get() throws if Fuel reports a failure, and the !! calls throw if the
                    // reply lacks url or accessToken.
                    val hubUrl = result.get().url!!
                    val accessToken = result.get().accessToken!!
                    // The token provider always yields the token captured from this reply.
                    hubConnection = HubConnectionBuilder.create(hubUrl)
                        .withAccessTokenProvider(Single.defer {
                            Single.just(
                                accessToken
                            )
                        }).build()

                    // The first integracao message sets the flags, keeps the payload for
                    // getSignalRResponse and stops the connection, so at most one message is
                    // handled per call.
                    hubConnection.on(
                        "integracao",
                        { integracao ->
                            signalRIntegrou = true
                            signalRRetornou = true
                            signalRResponse = integracao
                            checkSignalR = true
                            hubConnection.stop()
                        }, SignalRIntegracao::class.java
                    )

                    hubConnection.start()
                }
            })
    }

    /**
     * Success passes the schedule to showAgendamento; an unsuccessful reply and a failed call both
     * close the progress and show the same error toast.
     */
    override fun loadAgendamento(estabelecimentoId: Int, modalidadeRetiradaId: Int) {
        apiClient.obterAgendamentos(
            estabelecimentoId,
            modalidadeRetiradaId,
            { agendamento ->
                if (agendamento.sucesso) {
                    view?.showAgendamento(agendamento)
                } else {
                    this.view?.finishProgress()
                    this.view?.showToast("Erro ao obter a dados para o agendamento")
                }
            },
            {
                this.view?.finishProgress()
                this.view?.showToast("Erro ao obter a dados para o agendamento")
            })
    }

    /**
     * Only a successful, non-empty list replaces listaPoliticas and is shown; otherwise the
     * previous list stays, and failures are ignored.
     */
    override fun loadPoliticas() {
        apiClient.obterPoliticas({response ->
            if(response.sucesso && response.politicas != null && response.politicas!!.size > 0) {
                listaPoliticas = response.politicas!!
                view?.showPoliticas(response.politicas!!)
            }
        }, {})
    }

    /**
     * Sends the acceptance for policy type tipo; the reply only prints to standard output, and
     * failures are ignored.
     */
    override fun aceitarPoliticas(aceitar: Boolean, tipo: Int) {
        apiClient.aceitarPolitica(aceitar, tipo, {response -> System.out.print("sucesso") }, {})
    }

    override fun getListaPoliticas(): List<Politica> {
        return this.listaPoliticas
    }
}
