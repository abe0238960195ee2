package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.animation.Animator
import android.content.Intent
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoFalhaPedidoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ModalidadeAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogInsalataFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView, OnAddProdutoByDetalheClick, ProdutosAdapter.OnProdutoItemSwipe, OnAgendamentoCarrinhoClickListener, OnAgendarEntregaBottomSheetClickListener, PaymentPixDialogCallbackInterface {

    private var estabelecimento: Estabelecimento? = null
    private var adapterProdutos: ProdutosAdapter? = null
    private var adapterModalidade: ModalidadeAdapter? = null
    private var cartaoSelecionado: CartoesItem? = null
    private var pagamentoNaEntrega = false
    private var troco = 0.0
    private var usoCarteira = 0.0
    private var processandoPagamento = false
    private var comandaId: Int? = null

    private var posicaoLoading = 0

    /**
     * Shown when no payment method was chosen. The buy button is re-enabled and the payment label
     * is turned red and shaken after 200 ms. The scroll is then moved toward the bottom, where
     * that label sits.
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
     * Resets every payment choice together: card, pay-on-delivery, change amount and wallet use.
     * This keeps a stale card or wallet value out of the next order.
     */
    override fun limparFormaDePagamento() {
        troco = 0.0
        pagamentoNaEntrega = false
        cartaoSelecionado = null
        usoCarteira = 0.0
        hideCartaoSelecionado()
    }

    /**
     * The edit is applied in the presenter before the lists are refreshed. The selected delivery
     * mode position is read first, because fillModalidades rebuilds the adapter. It is then
     * reselected, falling back to position 0 when no adapter exists.
     */
    override fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        // Passar a posição junto com o item
        getPresenter().itemPedidoEditado(pedidoItemViewModel, index)
        adapterProdutos?.notifyDataSetChanged()
        val position = adapterModalidade?.positionSelected()
        fillModalidades()
        adapterModalidade?.selecionarItem(position ?: 0)
        // The freight progress depends on the updated item total, so it runs last.
        updateProgressFrete()
    }

    override fun onEditClick(item: PedidoItemViewModel, index: Int) {
        if (item.produtoItem != null) {
            showDialogDetalhe(item.produtoItem!!, item, index)
        }
    }

    /**
     * Menus with the INSALATA layout use their own detail dialog. Every other layout, including an
     * unknown establishment, uses ProdutoDialogFragment. Both dialogs open in edit mode and report
     * back through this activity.
     */
    private fun showDialogDetalhe(itemProduto: ProdutosItem, pedido: PedidoItemViewModel, index: Int?) {
        if (estabelecimento?.tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) {
            val produtoDialogFragment = ProdutoDialogFragment.newInstance(itemProduto, index, pedido, null, true)
            produtoDialogFragment.setListener(this)
            produtoDialogFragment.show(supportFragmentManager, ProdutoDialogFragment::class.java.name)
        } else {
            val produtoDialogFragment = ProdutoDialogInsalataFragment.newInstance(itemProduto, index, pedido, null, true)
            produtoDialogFragment.setListener(this)
            produtoDialogFragment.show(supportFragmentManager, ProdutoDialogInsalataFragment::class.java.name)
        }
    }

    /**
     * The typed CVV is passed to the callback as entered. It may be empty, and the callback is
     * never called when the user cancels.
     */
    override fun showdialogCvv(responde: (cvv: String?) -> Unit) {
        val textDialog = "Por favor, digite o CVV do cartão"

        val builder = AlertDialog.Builder(this)
        builder.setTitle(textDialog) // Define o título do AlertDialog

        // Configura a entrada de texto
        val inputEditText = EditText(this)
        // TYPE_CLASS_NUMBER keeps the keyboard numeric. It does not limit the length.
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
     * Called when a kilo order submission finishes. On success it plays a check animation and
     * opens the receipt; on failure it routes on response.tipoFalhaPedido to a specific dialog or
     * status screen. In both cases the loading state is reset at the end.
     */
    override fun finishProgressCompraKilo(sucess: Boolean, request: AdicionarPedidoRequest, response: PedidoResponse) {
        if (sucess) {
            SharedLocalBD.setRateShared(this, true)
            findViewById<LottieAnimationView>(R.id.animation_view_loading).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.view_loading).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
            // Listeners are cleared before a new one is added, because the same view is reused
            // across attempts. Otherwise an earlier onAnimationEnd could launch the receipt a
            // second time.
            findViewById<LottieAnimationView>(R.id.animation_view).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.animation_view).alpha = 1f
            findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animation_view).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.animation_view).setAnimation(R.raw.sincronizando_loja_check)
            findViewById<LottieAnimationView>(R.id.animation_view).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                // The receipt is only opened after the check animation ends, so the user sees the
                // confirmation first. The saved order is deleted after startActivity, and this
                // activity finishes so that going back does not return to a cart that was already
                // submitted.
                override fun onAnimationEnd(p0: Animator) {
                    val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                            .putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.KILO) as Intent
                    intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.KILO)
                    intent.putExtra(ComprovanteActivity.KILO_INTEGRADO, getPresenter().kiloIntegrado)
                    intent.putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
                    intent.putExtra("FROM_CARRINHO", true)
                    intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                    // When no comanda is set, 0 is passed to the receipt screen in place of an id.
                    intent.putExtra(ComprovanteActivity.IDCOMANDA, comandaId ?: 0)
                    startActivity(intent)
                    this@CarrinhoActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    val animation = findViewById<LottieAnimationView>(R.id.animation_view)
                    AnimationsCustomUtil.startAnimationFade(animation, 300)
                    // The locally stored order is only removed on success. On any failure branch
                    // the cart stays saved so the user can try again.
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
            // The loading overlay is hidden and its listeners are removed before any failure
            // screen is shown, so it does not stay on top of it.
            findViewById<RelativeLayout>(R.id.view_loading).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.animation_view_loading).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.animation_view_loading).visibility = View.GONE
            // The order of the checks matters only if two enum values share a value. The first
            // match wins, and each branch logs the failure before showing its screen.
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
                // Only this group of failure types logs with true and opens the denied receipt
                // built from the original request. All other branches log false.
                logAnalytics_erro_pagamento(true, response)
                initComprovanteNegadoKilo(request, response)
            } else {
                // This is the fallback for a failure type not matched above. The server message is
                // preferred when it is present and non-empty; otherwise a fixed apology text is
                // shown.
                val errorMessage = if (response.mensagem.isNullOrEmpty()) "Desculpe, ocorreu um erro, vamos analisar e entramos em contato o mais rápido possível" else response.mensagem!!
                logAnalytics_erro_pagamento(false)
                // Unlike the other branches, this passes animation_view_loading rather than
                // animation_view, together with the custom message.
                addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view_loading), null, StatusEstabelecimentoView.FECHADO, findViewById<CoordinatorLayout>(R.id.main_layout), errorMessage)
            }
        }
        // Both the success and failure branches fall through to here. processandoPagamento is
        // cleared so another purchase attempt can start, even on success, before the animation
        // ends and the activity finishes.
        posicaoLoading = 1
        processandoPagamento = false
    }

}
