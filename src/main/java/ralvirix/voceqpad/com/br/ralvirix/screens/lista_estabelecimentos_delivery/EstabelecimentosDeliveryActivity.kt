/*
 * Shows the restaurants that deliver to one address, loaded through
 * EstabelecimentosDeliveryPresenter and paged by scrolling to the end. onCreate first stores any
 * address from the intent as the selected one, sets the stored delivery flag and reads the address
 * back. carregar then turns that address into the query. The carregando flag blocks further loads
 * until a show or showEmpty callback clears it. Pull-to-refresh and a submitted search reset the
 * presenter's count and reload with shimmers. showMenus opens a single restaurant's menu and
 * finishes this screen.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos_delivery

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_lista_estabelecimentos.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ClusterItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.EstabelecimentoDeliveryAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.EstabelecimentosDeliveryContract
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.EstabelecimentosDeliveryPresenter

/**
 * The restaurants that deliver to the address given under "EdicaoEndereco" (or, without one, to
 * the address already selected). The address becomes the selected delivery address, so the menu
 * opened from here prices delivery to it. A list handed over under "LISTA_ESTABELECIMENTO" is shown
 * as it is; more pages load when the list is scrolled to its end.
 */
class EstabelecimentosDeliveryActivity : BaseActivity(), EstabelecimentosDeliveryContract.EstabelecimentosDeliveryView {

    /**
     * Built on first use. The ApiClient is initialised with this activity before the presenter
     * receives it.
     */
    private val presenter by lazy {
        EstabelecimentosDeliveryPresenter(this, ApiClient().apply { init(this@EstabelecimentosDeliveryActivity) }, this)
    }
    /**
     * Starts empty; replacedata and addData fill it from the presenter's callbacks.
     */
    private val adapter by lazy { EstabelecimentoDeliveryAdapter(ArrayList(), this, true) }
    private var endereco: EnderecoViewModel? = null
    /**
     * The last submitted search text, reused by every later load including scroll pages. It stays
     * empty until a query is submitted.
     */
    private var texto = ""
    /**
     * True from the start of a load until a show or showEmpty callback. It keeps the repeated
     * scroll events at the bottom from asking for the same page twice.
     */
    private var carregando = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_estabelecimentos)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        linear_cidades.visibility = View.GONE

        val enderecoLocal = EnderecoLocalDB(this)
        (intent.getSerializableExtra(EDICAO_ENDERECO) as Endereco?)?.run {
            enderecoLocal.setEnderecoSelecionado(EnderecoViewModel(rua, numero, cep, bairro, cidade, estado, pais, complemento,
                referencia, tipoEndereco, latitude?.toDoubleOrNull(), longitude?.toDoubleOrNull(), idEndereco, idLocal))
        }
        // The flag is set on every entry, whether or not the intent carried an address.
        enderecoLocal.setDelivery(true)
        endereco = enderecoLocal.getEnderecoSelecionado()

        recyclerview_estabelecimentos.layoutManager = LinearLayoutManager(this)
        recyclerview_estabelecimentos.adapter = adapter
        // canScrollVertically(1) is false once the view is at its bottom, so reaching the end asks
        // for the next page without shimmers.
        scrollView.setOnScrollChangeListener { v, _, _, _, _ ->
            if (!carregando && !v.canScrollVertically(1)) carregar(false)
        }
        swipe_layout.setOnRefreshListener {
            // The refresh spinner is hidden at once, and the reload is asked to show shimmers
            // instead.
            swipe_layout.isRefreshing = false
            presenter.cleanTotalRegistros()
            carregar(true)
        }
        sv_busca.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                texto = query ?: ""
                // As on refresh, the presenter's count is reset before the first page of the new
                // search is requested.
                presenter.cleanTotalRegistros()
                carregar(true)
                return true
            }

            // Returning false means typing alone triggers nothing; only a submitted query reloads.
            override fun onQueryTextChange(newText: String?) = false
        })

        // A ClusterItem in the intent supplies the list directly, with null entries removed, and
        // no request is made. Without one, the first page is requested with shimmers.
        val lista = (intent.getSerializableExtra(LISTA_ESTABELECIMENTO) as ClusterItem?)?.restaurante
        if (lista != null) showListaEstabelecimentos(lista.filterNotNull(), 0) else carregar(true)
    }

    /**
     * Joins the address as "rua, numero - bairro, cidade - estado, cep", using a blank for each
     * missing field. For example, A, 1, B, C, D and E give "A, 1 - B, C - D, E". carregando is set
     * before the request, so it holds until a callback clears it. Only the coordinates come from
     * the address; the first two Localizacao arguments are fixed at 0.0 and 0f.
     */
    private fun carregar(showShimmers: Boolean) {
        carregando = true
        val e = endereco
        val enderecoCompleto = String.format("%s, %s - %s, %s - %s, %s", e?.rua ?: "", e?.numero ?: "",
            e?.bairro ?: "", e?.cidade ?: "", e?.estado ?: "", e?.cep ?: "")
        presenter.loadListaEstabelecimentos(enderecoCompleto, e?.cep ?: "", e?.numero ?: "", texto,
            Localizacao(0.0, 0f, e?.latitude, e?.longitude), showShimmers)
    }

    /**
     * The up arrow behaves like back, and the event still goes on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The presenter is told before the activity's own teardown runs.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * A first page replaces all rows. A null list becomes an empty one and a null ultimo becomes
     * 0. showEmpty(false) makes sure the list is visible.
     */
    override fun showListaEstabelecimentos(listaEstabelecimentos: List<Estabelecimento>?, ultimo: Int?) {
        showEmpty(false)
        adapter.replacedata(listaEstabelecimentos ?: emptyList(), ultimo ?: 0)
        carregando = false
    }

    // The presenter appends the page to the list the adapter already holds.
    override fun showMoreListaEstabelecimentos(listaEstabelecimentos: List<Estabelecimento>?, ultimo: Int?) {
        // The adapter adds the page after its current rows, with nulls defaulted as in
        // showListaEstabelecimentos.
        adapter.addData(listaEstabelecimentos ?: emptyList(), ultimo ?: 0)
        carregando = false
    }

    // A single restaurant opens its menu directly, as a tap on its card would.
    override fun showMenus(restaurant: Estabelecimento) {
        // A restaurant without an id is ignored and the screen stays open. Otherwise this screen
        // finishes before the menu starts, so back from the menu skips it. TRADICIONAL opens the
        // vertical menu, and every other layout opens the horizontal one.
        val id = restaurant.id ?: return
        finish()
        if (restaurant.tipoLayoutCardapio == TipoLayoutCardapio.TRADICIONAL) {
            startActivity(CardapioVerticalActivity.startIntent(this, id))
        } else {
            startActivity(CardapioHorizontalHorizontalActivity.startIntent(this, id))
        }
    }

    /**
     * Only the list is hidden; no empty message is set here. Clearing carregando also lets paging
     * resume after an empty result.
     */
    override fun showEmpty(show: Boolean) {
        recyclerview_estabelecimentos.visibility = if (show) View.GONE else View.VISIBLE
        carregando = false
    }

    // This screen asks for no addresses, so the address callbacks have nothing to show.
    override fun showEnderecos(listaEnderecos: ArrayList<Endereco>) {}

    override fun excluirEnderecoSucesso(item: Endereco, index: Int) {}

    override fun showEnderecoBuscaCep(endereco: Endereco) {}

    /**
     * Only the progress bar is toggled here; the shimmers are handled by showShimmer and
     * hideShimmer.
     */
    override fun showProgress(show: Boolean) {
        progressbar_restaurantes.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showShimmer() = recyclerview_estabelecimentos.showShimmerAdapter()

    override fun hideShimmer() = recyclerview_estabelecimentos.hideShimmerAdapter()

    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int?) {
        // Success always uses the success colour and the check icon. A failure uses the given
        // colour, or the error colour when that is null, together with the error icon.
        val colorView = if (sucess) R.color.sucesso else color ?: R.color.erro
        showSneakBarTop(toolbar, msg, colorView, if (sucess) R.drawable.icn_check_white else R.drawable.iconex)
    }

    companion object {
        private const val EDICAO_ENDERECO = "EdicaoEndereco"
        private const val LISTA_ESTABELECIMENTO = "LISTA_ESTABELECIMENTO"
    }
}
