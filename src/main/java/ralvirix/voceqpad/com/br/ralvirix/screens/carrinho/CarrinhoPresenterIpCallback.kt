/*
 * Handles the response of a Fuel request and then runs a two-step order flow. First it stores the
 * response body as the IP in a shared Ref. Next it works out the ad hoc subtotal, the service fee
 * and the wallet use. It sends an analysis request through presenter.apiClient.analisarPedido. If
 * the analysis succeeds, the same order data, the comandaId it returns and a Konduto built from
 * its result go to presenter.efetivarPedido. If the analysis fails, a PedidoResponse holding the
 * failure details goes to the view. If the call itself errors, progress ends and a toast is shown.
 * The ip Ref is written here and read by both requests.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * Implements Function3 so it can be passed to Fuel as a response handler. The constructor values
 * are kept so that the analysis request and efetivarPedido receive the same order data.
 */
internal class CarrinhoPresenterIpCallback internal constructor(private val ip: Ref.ObjectRef<String>, private val presenter: CarrinhoPresenter, private val subtotal: Double?, private val tipoPagamento: Int, private val cvv: String, private val cpf: Boolean, private val produtosItem: ArrayList<ProdutosItemRequest>, private val cartaoId: Int, private val estabelecimentoId: Int, private val modalidadeRetirada: Int, private val enderecoId: Int, private val cupomId: Int, private val modalidadeRetiradaValor: Double, private val modalidadeRetiradaValorSemSubsidio: Double, private val bandeiraId: Int, private val bandeiraAlpeId: Int, private val pagamentoNaEntrega: Boolean, private val troco: Double, private val codigoComanda: String, private val fidelidadeModeloPontosId: Int?, private val cardapioAdHoc: Boolean?, private val agendamento: AgendamentoRequest?, private val isKilo: Boolean) : Function3<Request, Response, Result<ByteArray, FuelError>, Unit> {

    override fun invoke(
        request: Request,
        response: Response,
        result: Result<ByteArray, FuelError>
    ) {
        // The Ref is overwritten only when the response has a body, decoded as UTF-8. Otherwise it
        // keeps whatever value it held before, and that value is what both requests send.
        if (response.data != null) {
            ip.element = String(response!!.data,
                Charsets.UTF_8)
        }

        val s = ""
        if (s.isNotEmpty()) {
            presenter.view?.clearSale()
        }

        var subTotalAdhoc = subtotal
        var taxaServicoAdhoc: Double? = null

        // Splits a service fee out of the subtotal only for ad hoc orders whose kilo subtotal
        // exceeds valor_total. For example, subtotalKilo 55.0 and valor_total 50.0 give a fee of
        // 5.0, so a subtotal of 55.0 becomes 50.0. A null subtotal counts as 0.0, which gives
        // -5.0. In every other case the fee stays null and the subtotal is unchanged.
        if (presenter.adhoc == true && (presenter.subtotalKilo
                ?: 0.0) > presenter.valor_total
        ) {
            taxaServicoAdhoc = (presenter.subtotalKilo
                ?: 0.0) - presenter.valor_total
            subTotalAdhoc = (subTotalAdhoc ?: 0.0) - (taxaServicoAdhoc ?: 0.0)
        }

        var novoTipoPagamento = tipoPagamento

        var usadoCarteira: Int = 0



        // When usoCarteira is above zero, the wallet id is sent, or 0 if there is no wallet. The
        // payment type switches to CARTEIRA only when no card is selected, so a card used together
        // with the wallet keeps the original type. With usoCarteira at zero or below,
        // usadoCarteira stays 0.
        if (presenter.usoCarteira > 0) {
            usadoCarteira = presenter.carteiraUsuario?.carteiraId ?: 0
            if (presenter.cartaoSelecionado == null) {
                novoTipoPagamento = TipoPagamentoEnum.CARTEIRA.value
            }
        }

        // comandaId 0 and a null konduto are sent because this request is only for analysis.
        val modeloRequest =
            AdicionarPedidoRequest(
                comandaId = 0,
                cvv,
                cpf,
                produtos = produtosItem,
                cartaoId,
                estabelecimentoId,
                tipoPagamento = novoTipoPagamento,
                modalidadeRetirada,
                enderecoId = enderecoId,
                cupomId = cupomId,
                modalidadeRetiradaValor = modalidadeRetiradaValor,
                modalidadeRetiradaValorSemSubsidio,
                bandeiraId,
                bandeiraAlpeId,
                pagamentoNaEntrega,
                troco,
                konduto = null,
                ip = ip.element,
                codigoComanda = codigoComanda,
                fidelidadeModeloPontosId = fidelidadeModeloPontosId,
                subTotal = subTotalAdhoc,
                cardapioAdHoc = cardapioAdHoc,
                sessionId = presenter.sessionId,
                agendamento = agendamento,
                estabelecimentoTaxaServicoId = presenter.estabelecimento?.taxaServico?.taxaId,
                fidelidadeUsuarioMobileId = usadoCarteira,
                valorTaxaServicoAdhoc = taxaServicoAdhoc
            )

        // The first lambda receives the analysis result and the second runs when the call fails.
        presenter.apiClient.analisarPedido(
            modeloRequest,
            { analisar ->
                if (analisar.sucesso) {
                    // Builds the Konduto data from the analysis result, which the analysis request
                    // itself sent as null.
                    val konduto = Konduto(
                        analisar.statusChamada,
                        analisar.statusPedido,
                        analisar.recomendacao,
                        analisar.score,
                        analisar.idPedidoKonduto
                    )

                    // Reuses the adjusted payment type, ad hoc subtotal, service fee and wallet
                    // id, so the final order matches what was analysed. The comanda now comes from
                    // the analysis instead of 0.
                    presenter.efetivarPedido(
                        comanda = analisar.comandaId,
                        cvv = cvv,
                        cpf = cpf,
                        produtosItem = produtosItem,
                        cartaoId = cartaoId,
                        estabelecimentoId = estabelecimentoId,
                        tipoPagamento = novoTipoPagamento,
                        modalidadeRetirada = modalidadeRetirada,
                        enderecoId = enderecoId,
                        cupomId = cupomId,
                        modalidadeRetiradaValor = modalidadeRetiradaValor,
                        bandeiraId = bandeiraId,
                        bandeiraAlpeId = bandeiraAlpeId,
                        pagamentoNaEntrega = pagamentoNaEntrega,
                        troco = troco,
                        konduto = konduto,
                        ip = ip.element,
                        isKilo = isKilo,
                        codigoComanda = codigoComanda,
                        fidelidadeModeloPontosId = fidelidadeModeloPontosId,
                        modalidadeRetiradaValorSemSubsidio = modalidadeRetiradaValorSemSubsidio,
                        cardapioAdHoc = cardapioAdHoc,
                        subTotalAdhoc,
                        agendamento,
                        taxaServicoAdhoc,
                        usadoCarteira
                    )
                } else {
                    // Hands the original request back to the view with a PedidoResponse. Only the
                    // comanda (0 when null), the establishment fields, tipoFalhaPedido (0 when
                    // null), produtosIndisponiveis, erroPagamento, sucesso and mensagem carry real
                    // data, and the other fields are zeros, empty strings or false.
                    presenter.view?.finishProgressErroAnalisar(
                        modeloRequest,
                        PedidoResponse(
                            analisar.comandaId ?: 0,
                            null,
                            0,
                            0.0,
                            "",
                            "",
                            "",
                            "",
                            0,
                            false,
                            presenter.estabelecimento!!,
                            presenter.estabelecimento!!.nome,
                            presenter.estabelecimento!!.endereco,
                            0,
                            0.0,
                            0.0,
                            ArrayList(),
                            "",
                            "",
                            "",
                            false,
                            0,
                            0,
                            analisar.tipoFalhaPedido ?: 0,
                            0,
                            analisar.produtosIndisponiveis,
                            analisar.erroPagamento,
                            0.0,
                            0.0,
                        ).apply {
                            // These are set after construction because they are not among the
                            // constructor arguments.
                            this.sucesso = analisar.sucesso
                            this.mensagem = analisar.mensagem
                        },
                        isKilo
                    )
                }
            },
            {
                // Progress is closed first, and the toast appears only when the presenter still
                // has a context.
                presenter.view?.finishProgress()


                presenter.context?.let { context ->
                    UIUtil(context).shortToast("Não foi possivel realizar pedido.")
                }
            }
        )
    }
}
