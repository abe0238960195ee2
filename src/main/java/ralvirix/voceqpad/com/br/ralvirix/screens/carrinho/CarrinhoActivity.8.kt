package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.text.Html
import android.view.View
import kotlinx.android.synthetic.main.activity_carrinho.*
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentOrder
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView,
    OnAddProdutoByDetalheClick,
    ProdutosAdapter.OnProdutoItemSwipe,
    OnAgendamentoCarrinhoClickListener,
    OnAgendarEntregaBottomSheetClickListener,
    PaymentPixDialogCallbackInterface {

    private val uiUtil = UIUtil()

    private var estabelecimento: Estabelecimento? = null

    private var modalidadeRetirada: Int = 0

    private var _paymentOrderUi: PaymentOrder? = null

    private var usoCarteira: Double = 0.0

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
            // Delivery with no fee displays "GRÁTIS", so the fee used in totals is forced to zero.
            taxaAtual = 0.0
        } else {
            box_modalidade.visibility = View.GONE
            taxaAtual = 0.0
        }

        //Caso tenha desconto nas modalidades, será exibido no TextView
        //A linha "Desconto Taxa de Entrega" ou "Desconto Quero Levar"
        //De acordo com a modalidade que o usuário escolheu
        if (descontoModalidade > 0) {

            // This reads the modalidade label set just above, so it must run after the fee block.
            // The ad hoc rename to "Taxa de serviço" comes later and is not reflected in this
            // title.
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

            // Ad hoc orders show the gap between the per-kilo subtotal and the total as a service
            // fee, e.g. 50.00 - 45.00 = 5.00. That fee then replaces the delivery fee in taxaAtual
            // and in the modalidade row.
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

        // The cashback base excludes the fee in effect, e.g. cart 60.00 with fee 5.00 gives 55.00.
        // The wallet block below can overwrite this.
        valorTotal = valorCarrinho - taxaAtual

        //Lista de Cartoes: escondida quando não há valor a pagar
        if ((valorCarrinho == 0.0) && (usoCarteira == 0.0)) {
            // A modalidade above 0 is required before the buy button is enabled. The initial 0
            // keeps it untouched until a real one arrives.
            if (modalidadeRetirada > 0) {
                updateComprarButtonState(isEnabled = true)
            }
            box_cartoes.visibility = View.GONE
        } else {
            box_cartoes.visibility = View.VISIBLE
        }

        //Verifica os pontos
        if (pontos > 0) {
            // The singular text is kept separate because the plural format only fits counts above
            // one.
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

        // Built from the TextViews rather than the parameters, so it must run after every text
        // above is final. It holds the ad hoc, wallet and "GRÁTIS" variants exactly as displayed.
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

        // Only the first fidelity rule is used. Its pontos value is read as a percentage, e.g.
        // total 40.00 at 5 gives 2.00 cashback.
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

    private fun fillCamposEstabelecimento() {
        text_nome_estabelecimento.text = estabelecimento?.nome

        uiUtil.showImageFromPath(
            iv_icone_estabelecimento,
            estabelecimento?.imagem?.logo
        )

        // A missing location falls back to coordinates 0.0, 0.0 rather than skipping the map
        // image.
        val lat = estabelecimento?.localizacao?.latitude ?: 0.0

        val long = estabelecimento?.localizacao?.longitude ?: 0.0

        uiUtil.showMapsImage(
            latitude = lat,
            longitude = long,
            imageView = iv_mapa
        )

    }

    private fun updateProgressFrete() {
        val subtotalCarrinho = presenter.getSubTotalCarrinho()

        // A missing minimum counts as 0.0, so any subtotal of zero or more takes the free-delivery
        // branch.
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

            // Progress is the share of the free-delivery minimum already reached, e.g. minimum
            // 80.00 and subtotal 60.00 leave 20.00 to go, so 100 - 25 = 75. The result is
            // truncated by toInt.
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

}
