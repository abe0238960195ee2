/*
 * Declares the two sides of the cart screen. UserView lists what the screen can display or
 * navigate to. UserActionsListener lists what its controller offers: loading the cart and user
 * data, computing totals, choosing cards and coupons, accepting policies, scheduling and placing
 * orders. Only signatures appear here, so behavior and call order are set by implementers. The
 * order methods comprar, analisarPedido and efetivarPedido share one long positional list of
 * purchase fields, and several set/get pairs carry order values between calls.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import java.util.Date

import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRIntegracao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CarrinhoContract {

    /**
     * Extends the mvp View type imported above, not android.view.View, so it is the display
     * contract that a controller typed on it drives.
     */
    interface UserView : View {

        fun initProgress()
        fun showProdutosCarrinho(list: ArrayList<PedidoItemViewModel>)

        fun limparFormaDePagamento()
        fun showToast(message: String)
        fun initProgressCompra()

        fun signalRSucesso()

        /**
         * Has exactly the same signature as finishProgressCompraKilo, so the implementer can tell
         * the regular path from the kilo path only by which of the two is called.
         */
        fun finishProgressCompra(
            sucess: Boolean,
            request: AdicionarPedidoRequest,
            response: PedidoResponse
        )

        fun clearSale()

        fun analyticsComprar(
            produtos: ArrayList<ProdutosItemRequest>,
            estabelecimento: Estabelecimento,
            modalidadeRetirada: Int,
            tipoPagamento: Int,
            bandeira: String
        )

        fun goAccountKit(tipo: Int)

        fun finishProgressCompraKilo(
            sucess: Boolean,
            request: AdicionarPedidoRequest,
            response: PedidoResponse
        )

        /**
         * Every flag defaults to false, so a bare goLogin() passes five false values and callers
         * name only the flags they need.
         */
        fun goLogin(
            clickedAddCarNotSign: Boolean = false,
            clickedBuyNotSign: Boolean = false,
            clickedDeliveryNotSign: Boolean = false,
            clickedUpdateCard: Boolean = false,
            clickedUpdateCupom: Boolean = false
        )

        fun showErroSelecionarFormaPagamento()

        /**
         * Unlike the two finishProgressCompra variants, one method covers both paths here, and the
         * kilo argument tells them apart.
         */
        fun finishProgressErroAnalisar(
            request: AdicionarPedidoRequest,
            responseKonduto: PedidoResponse,
            kilo: Boolean
        )

        fun showDialogPaymentPix()

        fun showSheetCadastroCartoes()
        fun showSenakBarTop(msg: String, sucess: Boolean)
        /**
         * Delivery products and history products arrive as two separate lists, so the view
         * receives them in distinct collections.
         */
        fun atualizarCarrinho(
            produtosDelivery: ArrayList<PedidoItemViewModel>,
            produtosHistorico: ArrayList<PedidoItemViewModel>
        )

        /**
         * cartaoSelecionado is nullable, so the card list can be shown with no card marked as
         * chosen.
         */
        fun showCartoes(list: ArrayList<ListItem>, cartaoSelecionado: CartoesItem?)
        fun finishCompraKilo()

        fun showPoliticas(politicas: List<Politica>)

        fun finishProgress()

        fun goToPaymentPixActivity()

        /**
         * subtodal and total arrive as String, while discounts, fee, subtotalKilo and usoSaldo are
         * Double and carteira may be null, so the view must handle both forms.
         */
        fun showTotalValores(
            subtodal: String,
            desconto: Double,
            total: String,
            taxa: Double,
            descontoModalidade: Double,
            modalidadeId: Int,
            pontos: Int,
            adHoc: Boolean,
            subtotalKilo: Double,
            usoSaldo: Double,
            carteira: CartoesItem?
        )

        fun goToListaCartoes()

        fun closeDialogProducts()
        /**
         * The callback type (String) -> Unit matches the responde parameter of CvvConfirmListener,
         * which calls it only with non-empty text.
         */
        fun showdialogCvv(responde: (String) -> Unit)
        fun showAgendamento(agendamento: Agendamento)

        /**
         * cpfString has a default, so showCpf(false) can be called without any CPF value.
         */
        fun showCpf(show: Boolean, cpfString: String = "")
        /**
         * endereco defaults to null, so a call with no argument passes no delivery address.
         */
        fun showEnderecoEntrega(endereco: EntregaViewModel? = null)

        /**
         * Takes the same purchase fields as comprar, in the same order, except isKilo,
         * codigoComanda and agendamento.
         */
        fun showLoadingKilo(
            cvv: String,
            cpf: Boolean,
            produtosItem: java.util.ArrayList<ProdutosItemRequest>,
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
            fidelidadeModelosPontos: Int?,
            modalidadeValorSemSubsidio: Double,
            cardapioAdHoc: Boolean?,
            subtotal: Double?
        )

        fun showProgresCartoes(show: Boolean)
        fun setUltimoCupom(cupom: Cupons)

        fun goToListaCupons()
        fun showModalCiente()


    }

    /**
     * T is bound to the mvp View, so through Presenter<T> each controller is typed by the screen
     * interface it works with.
     */
    interface UserActionsListener<T : View> : Presenter<T> {

        fun verificarIdUsuarioOneSignal()

        /**
         * obterStatusAlpe, obterStatusAlelo, obterStatusVisaCheckout and obterStatusTicket all
         * take the same triple: order response, the request that produced it, and the kilo flag.
         */
        fun obterStatusAlpe(
            pedido: PedidoResponse,
            requestAdicionar: AdicionarPedidoRequest,
            isKilo: Boolean
        )

        fun obterStatusAlelo(
            pedido: PedidoResponse,
            requestAdicionar: AdicionarPedidoRequest,
            isKilo: Boolean
        )

        /**
         * Returns null when no SignalR result is available, so callers must check before use.
         */
        fun getSignalRResponse(): SignalRIntegracao?
        fun getKiloIntegrado(): Boolean
        fun getValorCarrinho(): Double
        /**
         * Nullable, so callers must handle a cart with no pickup mode set yet.
         */
        fun getModalidadeRetirada(): ModalidadesRetiradaItem?

        fun comprar(
            cvv: String,
            cpf: Boolean,
            produtosItem: java.util.ArrayList<ProdutosItemRequest>,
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
        )

        fun signalRIntegracao()
        fun registerCupom(cupomName: String)
        fun getOrderCommandId(): Int
        fun loadProdutosCarrinho()

        fun loadDadosUsuario(modalidadeRetirada: Int)
        fun getListaPoliticas(): List<Politica>
        /**
         * Same field order as comprar, except that a bandeira String follows bandeiraId and isKilo
         * and codigoComanda are absent.
         */
        fun analisarPedido(
            cvv: String,
            cpf: Boolean,
            produtosItem: java.util.ArrayList<ProdutosItemRequest>,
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
        )

        fun obterStatusVisaCheckout(
            pedido: PedidoResponse,
            requestAdicionar: AdicionarPedidoRequest,
            isKilo: Boolean
        )

        fun obterStatusTicket(
            pedido: PedidoResponse,
            requestAdicionar: AdicionarPedidoRequest,
            isKilo: Boolean
        )

        fun loadPoliticas()

        /**
         * Unlike getResponseOrder, both kilo getters are non-null, so an implementer must return a
         * value even before any kilo order exists.
         */
        fun getRequestKilo(): AdicionarPedidoRequest

        fun getResponseKilo(): PedidoResponse

        fun getCheckSignalR(): Boolean

        /**
         * Nullable and paired with setResponseOrder, which also accepts null, so a stored response
         * can be cleared.
         */
        fun getResponseOrder(): PedidoResponse?

        fun loadCupom()

        /**
         * Pairs with getOrderCommandId, so a value set here is what that getter is expected to
         * return.
         */
        fun setOrderCommandId(orderCommandId: Int)

        fun setResponseOrder(response: PedidoResponse?)

        /**
         * index is nullable and defaults to -1, so callers may omit it, pass -1 or pass null, and
         * implementers must handle all three.
         */
        fun itemPedidoEditado(pedidoItemViewModel: PedidoItemViewModel, index: Int? = -1)

        fun goToAnalisarPedido()
        fun loadEntregaUsuario()

        /**
         * Takes every comprar field, plus comandaId first, konduto and ip after troco, and
         * taxaAdHoc and carteiraId last; of the added fields, only carteiraId is non-null.
         */
        fun efetivarPedido(
            comandaId: Int?,
            cvv: String,
            cpf: Boolean,
            produtosItem: java.util.ArrayList<ProdutosItemRequest>,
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
            taxaAdHoc: Double?,
            carteiraId: Int
        )

        fun aceitarPoliticas(aceitar: Boolean, tipo: Int)

        fun realizarCompra()

        fun setSessionId(session: String)

        /**
         * cupom is nullable, so the total can be recalculated with no coupon applied.
         */
        fun calcularTotalCupom(cupom: Cupons?)

        fun setEstabelecimento(estabelecimento: Estabelecimento)

        fun setModalidadeRetirada(modalidade: ModalidadesRetiradaItem)

        fun loadAgendamento(estabelecimentoId: Int, modalidadeRetiradaId: Int)

        fun setAgendamentoSelecionado(data: Date, horarioId: Int)

        fun calcularTotal()

        fun clickEditarCartao()
        /**
         * Both item and carteira may be null, so a selection can carry a card, a wallet, both or
         * neither.
         */
        fun clickCartao(
            item: CartoesItem?,
            valorTroco: Double,
            carteira: CartoesItem?,
            tipo: Int,
            usoCarteira: Double
        )

        fun getSubTotalCarrinho(): Double
        fun removeItemCarrinho(item: PedidoItemViewModel)
        fun loadEntrega()
        fun adicionarCupom()
        fun setSubtotalKilo(valor: Double)
        fun calcularTotalEmbalagem(): Double
        fun setAdHoc(valor: Boolean)
        fun setCpfNota(cpf: Boolean)

    }
}
