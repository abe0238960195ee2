package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.airbnb.lottie.LottieAnimationView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoFalhaPedidoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

/**
 * Cart screen; it receives order results from the presenter and routes each failure type to a
 * dialog, a status overlay or the declined-receipt screen.
 */
class CarrinhoActivity : BaseActivity(),
    CarrinhoContract.UserView,
    OnAddProdutoByDetalheClick,
    ProdutosAdapter.OnProdutoItemSwipe,
    OnAgendamentoCarrinhoClickListener,
    OnAgendarEntregaBottomSheetClickListener,
    PaymentPixDialogCallbackInterface {

    private var estabelecimento: Estabelecimento? = null
    private var comandaId: Int? = null
    /**
     * Cleared at the end of both result callbacks, success or failure, so that another payment
     * attempt can start once the previous one has finished.
     */
    private var processandoPagamento = false

    /**
     * Handles the final result of placing an order. On success it marks rating as pending, plays
     * the success animation and only then opens the receipt. On failure it branches on
     * response.tipoFalhaPedido.
     */
    override fun finishProgressCompra(sucess: Boolean, request: AdicionarPedidoRequest, response: PedidoResponse) {
        if (sucess) {
            // Set before the animation so the flag is stored even if the animation callback never
            // runs.
            SharedLocalBD.setRateShared(this, true)
            findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoadingExplosaoSucesso(object : BaseActivity.AnimationListern {
                override fun startAnimation() {

                }

                // Navigation waits for the animation to finish. The stored order is deleted and
                // the activity finished only after the receipt has been started, so the cart is
                // never cleared without a receipt screen being launched.
                override fun finishAnimation() {
                    val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                    // Falls back to TipoCardapio.NORMAL when the establishment, or its menu type,
                    // is null, so the receipt always receives a value.
                    intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO,estabelecimento?.tipoCardapio?: TipoCardapio.NORMAL)
                    intent.putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
                    intent.putExtra("FROM_CARRINHO", true)
                    intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                    // A null comandaId is sent as 0. The receipt cannot tell "no comanda" apart
                    // from id 0.
                    intent.putExtra(ComprovanteActivity.IDCOMANDA, comandaId?:0)
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
                    AnimationsCustomUtil.startAnimationFade(findViewById<LottieAnimationView>(R.id.animation_view), 300)

                    SharedLocalBD.excluirPedido(this@CarrinhoActivity)
                    finish()
                }

            })
        } else {
            // The branches are tested in order and compare raw values. A failure value must sit in
            // exactly one branch, because the first match wins.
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
                // All communication failures and closed states of these specific establishments
                // share the SEM_COMUNICACAO overlay rather than FECHADO.
                response.tipoFalhaPedido == TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimento.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasFechado.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.falhaDeComunicaoEstabelecimentoGiraffasDelivery.value
                        || response.tipoFalhaPedido == TipoFalhaPedidoEnum.estabelecimentoGiraffasDeliveryFechado.value -> {
                    logAnalytics_erro_pagamento(false,response)
                    findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.SEM_COMUNICACAO, findViewById<CoordinatorLayout>(R.id.main_layout))
                }
                // These failure values, including nenhum, are treated as payment declines. They
                // are logged with true and lead to the declined receipt, not to an error overlay.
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
                    // This is the only branch that passes true to the analytics call. Every other
                    // failure passes false.
                    logAnalytics_erro_pagamento(true,response)
                    initComprovanteNegado(request, response)
                }

                else -> {
                    // This call is made without the response, unlike the listed branches.
                    logAnalytics_erro_pagamento(false)
                    findViewById<LottieAnimationView>(R.id.animation_view).addFinishLoading(null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout), if (response.mensagem.isNullOrEmpty()) "Desculpe, ocorreu um erro, vamos analisar e entramos em contato o mais rápido possível" else response.mensagem!!)
                }
            }
        }
        processandoPagamento = false
    }

    /**
     * Handles the result after an error analysis. Unlike finishProgressCompra, most branches here
     * log no analytics. kilo selects the kilo variant of the declined receipt.
     */
    override fun finishProgressErroAnalisar(request: AdicionarPedidoRequest, response: PedidoResponse,kilo: Boolean) {
        when {
            // Here nenhum is declined only when erroPagamento is present. Without it, a retry
            // message is shown instead of a receipt.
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
            // There is no Jones-specific unavailable-products branch here. That value falls
            // through to the generic else.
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
                // The same kilo/normal split as the nenhum branch, so both declined paths open the
                // matching receipt screen.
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
        // Reset for every branch, including the dialog branches, so the user can retry after
        // dismissing them.
        processandoPagamento = false
    }

    /**
     * Hides the dimmed background together with the bottom dialog. Both must be hidden, or the
     * overlay stays visible over the cart.
     */
    override fun closeDialogProducts() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        hide(bottomDialog)
    }

}
