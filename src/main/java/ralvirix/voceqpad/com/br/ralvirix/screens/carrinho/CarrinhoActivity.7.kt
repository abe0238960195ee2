package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import java.util.ArrayList
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoIndisponivel
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.buildCienteBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildProductsBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildProductsIndisponiveisBar
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show

/**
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

    private lateinit var bottomSheet: View
    private lateinit var bottomSheetCiente: View
    private lateinit var bottomSheetProdutosIndisponiveis: View

    private var adapterProdutos: ProdutosAdapter? = null

    private var processandoPagamento = false
    private var estabelecimento: Estabelecimento? = null
    private var produtosIndisponiveis: List<ProdutoIndisponivel>? = null
    private var comandaId: Int? = null

    private var showTutorialItemProduto: Boolean = false

    private fun closeDialogProductsIndisponiveis() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        hide(bottomDialogProdutosIndisponiveis)
    }

    internal fun removerItemCarrinho() {
        // o índice só avança para itens mantidos, pois cada remoção desloca os seguintes
        var idx = 0
        for (pedido in SharedLocalBD.retornarPedidos(this)) {

            // A stored item is dropped only when its produtoId matches the id of an entry in the
            // latest unavailable list. A null list keeps every item.
            produtosIndisponiveis?.find { produtoIndisponivel ->
                produtoIndisponivel.id == pedido.produtoId
            }?.let {
                // The position passed is the item's current index after earlier removals. For
                // stored items [A, B, C] where A and B are unavailable, both deletions use index
                // 0.
                onDeleteClick(pedido, idx)
            } ?: run {
                idx++
            }
        }
        // The dialog closes only after the loop, so it stays open while items are being removed.
        closeDialogProductsIndisponiveis()
    }

    internal fun limparCarrinho() {
        // The dialog is closed before onBackPressed, which leaves the screen with the stored order
        // and the adapter both already emptied.
        closeDialogProductsIndisponiveis()
        SharedLocalBD.excluirPedido(this)
        adapterProdutos?.limparItens()
        onBackPressed()
    }

    //fecha o alert dialog de ciente
    internal fun closeDialogCiente() {
        findViewById<RelativeLayout>(R.id.view_background_ciente).visibility = View.GONE
        hide(bottomDialogCiente)
        // Dismissing the acknowledgement always moves on to goToAnalisarPedido, so the dialog acts
        // as a required step before analysis.
        presenter.goToAnalisarPedido()
    }

    fun showDialogCiente() {

        findViewById<RelativeLayout>(R.id.view_background_ciente).visibility = View.VISIBLE
        bottomSheetCiente.visibility = View.VISIBLE

        buildCienteBar(bottomDialogCiente,
                bottomSheetCiente,
                presenter.getModalidadeRetirada()?.textoParteUm ?: "",
                presenter.getModalidadeRetirada()?.textoParteDois ?: "",
                this,
                {
                    closeDialogCiente()
                })

        show(bottomDialogCiente)
    }

    fun showDialogProdutosIndisponiveis(produtos: List<ProdutoIndisponivel>?) {
        // Loading stops first so the animation does not stay on top of the sheet.
        finishProgress()

        // The list is kept so the remove callback can later match stored items against it.
        this.produtosIndisponiveis = produtos
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheetProdutosIndisponiveis.visibility = View.VISIBLE
        buildProductsIndisponiveisBar(
                bottomDialog,
                this,
                bottomSheetProdutosIndisponiveis,
                produtos!!, {
            removerItemCarrinho()
        }, {
            closeDialogProductsIndisponiveis()
        })
    }

    /**
     * Unlike showDialogProdutosIndisponiveis, this only informs the user. The list is not stored
     * and nothing is removed from the cart.
     */
    fun showDialogProdutosIndisponiveisJones(produtos: List<ProdutoIndisponivel>?) {
        finishProgress()

        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        bottomSheet.visibility = View.VISIBLE
        // The list must be non-null here; a null list throws.
        buildProductsBar(bottomDialog, this, bottomSheet, produtos!!, {
            closeDialogProductsIndisponiveis()
        })
    }

    fun initComprovanteNegadoKilo(request: AdicionarPedidoRequest, response: PedidoResponse) {
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        addFinishLoadingExplosaoErro(progress, object : BaseActivity.AnimationListern {
            override fun finishAnimation() {
                val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                intent.putExtra(ComprovanteActivity.RES_PAYMENT, "ERROR")
                // The menu type is always KILO here, whatever the establishment's own menu type
                // is.
                intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.KILO)
                intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                intent.putExtra("FROM_CARRINHO", true)
                // A missing comandaId is sent as 0.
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

    fun initComprovanteNegado(request: AdicionarPedidoRequest, response: PedidoResponse) {
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        addFinishLoadingExplosaoErro(progress, object : BaseActivity.AnimationListern {
            override fun finishAnimation() {
                val intent = Intent(this@CarrinhoActivity, ComprovanteActivity::class.java)
                intent.putExtra(ComprovanteActivity.RES_PAYMENT, "ERROR")
                intent.putExtra("FROM_CARRINHO", true)
                intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, response)
                // Falls back to NORMAL when the establishment or its menu type is unknown.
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


    override fun initProgressCompra() {
        // The flag is set only for purchases; initProgress shows the same animation but leaves it
        // unchanged.
        this.processandoPagamento = true
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        initLoadingExplosao(progress)
    }

    override fun initProgress() {
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        initLoadingExplosao(progress)
    }

    override fun finishProgress() {
        // Any end of loading re-enables the buy button and clears the payment flag, whether or not
        // a purchase was running.
        this.updateComprarButtonState(true)
        this.processandoPagamento = false
        val progress = findViewById<LottieAnimationView>(R.id.animation_view)
        addFinishLoading(progress)
    }

    override fun showProdutosCarrinho(list: ArrayList<PedidoItemViewModel>) {
        adapterProdutos?.raplacedata(list)
        showTutorialItemProduto = false
        // The PIX item list is rebuilt from the same list the adapter shows, so both reflect the
        // same cart.
        _paymentPixItemUiModelList = createPaymentPixItemUiModelList(list)
    }

    private var _paymentPixItemUiModelList: List<PaymentPixItemUiModel>? = null
}
