/*
 * Shows a paged list of orders in a RecyclerView, driven by a presenter that is built lazily with
 * an ApiClient initialised against this activity. onCreate reads an optional establishment extra,
 * sets up the list and asks for the first page, and scrolling near the end asks for the next one.
 * The carregando flag is shared by the scroll listener and the presenter callbacks so that only
 * one request runs at a time. The trigger flag remembers whether any orders were ever shown, and
 * other callbacks open the receipt, QR code, maintenance or cart screens.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_pedidos.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.manutencao.ManutencaoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter.PedidoAbertoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class PedidosActivity : BaseActivity(), PedidosContract.UserView {
    /**
     * Built on first access, which happens in initViews when the adapter receives it, so the
     * ApiClient exists before loadPedidos runs.
     */
    private val presenter: PedidosContract.UserActionsListener<PedidosContract.UserView> by lazy {
        val apiClient = ApiClient().also {
            it.init(this)
        }
        PedidosPresenter(this, this, apiClient)
    }
    private var estabelecimento: Estabelecimento? = null
    private var adapter: PedidoAbertoAdapter? = null
    /**
     * True while a page request is pending, which blocks the scroll listener; it also stays true
     * after an empty page, which stops further paging.
     */
    private var carregando = false
    /**
     * Set once a non-empty list reaches showPedidos and never reset, so showEmpty keeps the empty
     * view hidden after that.
     */
    private var trigger = false

    var isLoading = false
    var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pedidos)

        estabelecimento = intent.getSerializableExtra(ARGUMENT_ESTABELECIMENTO) as? Estabelecimento

        initViews()

        // Set before the first load so the scroll listener cannot start a second request while the
        // first is pending.
        carregando = true
        presenter.loadPedidos()
    }

    private fun initViews() {
        setSupportActionBar(toolbar_pedidos)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerview_pedidos.layoutManager = LinearLayoutManager(this)
        adapter = PedidoAbertoAdapter(ArrayList(), this, presenter)
        recyclerview_pedidos.adapter = adapter
        // The list starts invisible, and showPedidos fades it in only while alpha is still 0.
        recyclerview_pedidos.alpha = 0f

        recyclerview_pedidos.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerview_pedidos.layoutManager as LinearLayoutManager
                // Fires when the item count is at most the last fully visible position plus 2; for
                // example, with 10 items and position 8 visible, 10 <= 10, so the next page loads.
                if (adapter!!.itemCount <= linearLayoutManager.findLastCompletelyVisibleItemPosition() + 2 && !carregando) {
                    progressbar_pedidos.visibility = View.VISIBLE
                    carregando = true
                    presenter.loadPedidos(true)
                }
            }
        })
    }

    override fun setCardapioQRCodeListener(item: Estabelecimento) {
        // the QR code screen reads the establishment from id
        item.id = item.estabelecimentoId
        // Only ABERTO and MANUTENCAO open a screen; any other status is ignored.
        when (item.status) {
            StatusEstabelecimento.ABERTO -> {
                ContextCompat.startActivity(this, QRCodeProdutoActivity.startIntent(this, item), null)
            }
            StatusEstabelecimento.MANUTENCAO -> {
                ContextCompat.startActivity(this, Intent(this, ManutencaoActivity::class.java), null)
            }
            else -> {}
        }
    }

    override fun showPedidos(listItem: ArrayList<ListItem>) {

        if (listItem.size > 0) {
            trigger = true
        }

        adapter?.replaceData(listItem)
        if (recyclerview_pedidos.alpha == 0f) {
            AnimationsCustomUtil.startAnimationFade(recyclerview_pedidos, 200L)
        }
        // Clearing the flag lets the scroll listener request the next page.
        carregando = false
    }

    override fun showShimmer(show: Boolean) {
        if (show) {
            shimmer_pedidos.startShimmerAnimation()
            shimmer_pedidos.visibility = View.VISIBLE
        } else {
            shimmer_pedidos.visibility = View.GONE
            shimmer_pedidos.stopShimmerAnimation()
        }
    }

    override fun showMorePedidos(listItem: ArrayList<ListItem>) {
        adapter?.addData(listItem)
        progressbar_pedidos.visibility = View.GONE
        // An empty page leaves carregando true, so scrolling never requests more; a non-empty page
        // re-enables paging.
        carregando = listItem.isEmpty()
    }

    override fun showEmpty(show: Boolean) {
        // The empty view appears only if no non-empty list has been shown before.
        if (show && !trigger) {
            relative_empty.visibility = View.VISIBLE
        } else {
            relative_empty.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Home triggers onBackPressed but still falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun showPedido(pedido: PedidoResponse) {
        val intent = Intent(this@PedidosActivity, ComprovanteActivity::class.java)
        // Falls back to NORMAL when the order has no establishment or no menu type.
        intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, pedido.estabelecimento?.tipoCardapio ?: TipoCardapio.NORMAL)
        intent.putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
        intent.putExtra(ComprovanteActivity.PEDIDO_RESPONSE, pedido)
        intent.putExtra("FROM_CARRINHO", false)
        intent.putExtra(ComprovanteActivity.IDCOMANDA, pedido.comandaBalcaoId)
        intent.putExtra("FROM_PEDIDOS", true)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun finishScreen() {
        onBackPressed()
    }

    override fun irParaCarrinho() {
        // The intent is built before onBackPressed closes this screen, so the cart opens with the
        // establishment received at start.
        val intent = CarrinhoActivity.startIntent(this, estabelecimento)
        onBackPressed()
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_slow, R.anim.hold)
    }

    companion object {
        const val ARGUMENT_ESTABELECIMENTO = "ESTABELECIMENTO"

        fun startIntent(context: Context, estabelecimento: Estabelecimento? = null): Intent {
            // The literal key must stay equal to ARGUMENT_ESTABELECIMENTO, which onCreate reads.
            return Intent(context, PedidosActivity::class.java)
                    .putExtra("ESTABELECIMENTO", estabelecimento)
        }
    }

    /**
     * On success the color argument is ignored in favour of the success color; on failure it is
     * used unless it is 0, which selects the error color.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int) {
        val icon: Int
        val colorIcon: Int

        if (sucess) {
            icon = R.drawable.icn_check_white
            colorIcon = R.color.sucesso
        } else {
            icon = R.drawable.iconex
            if (color != 0) {
                colorIcon = color
            } else {
                colorIcon = R.color.erro
            }
        }
        showSneakBarTop(main, msg, colorIcon, icon)
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            // True starts the loading animation, and false runs its finishing step.
            animation_view.initLoadingExplosao()
        } else {
            animation_view.addFinishLoading()
        }
    }
}
