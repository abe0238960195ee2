/*
 * Shows the products of one category in a list. onCreate reads the stored establishment, builds
 * the adapter from the menu layout type, and asks the API for the category named in the intent.
 * The reply sets the toolbar title and fills the list. A tap opens a product dialog chosen by
 * layout type; the dialog calls back onAddPedidoItem, which writes to the local cart only while
 * the restaurant is open. Removals change the latest cart line directly.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ProdutosCategoriaResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.activity.CardapioCategoriaAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogInsalataFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * "Ver tudo" of one menu category: every product of the category, for the establishment that the
 * menu saved in SharedLocalBD before starting this screen.
 */
class CardapioCategoriaActivity : BaseActivity(), OnProdutoChangeListener, OnAddProdutoByDetalheClick {

    /**
     * Null when no establishment is stored. In that case id 0, no layout type and no status are
     * used below, so adding to the cart shows the closed message.
     */
    private var estabelecimento: Estabelecimento? = null
    private lateinit var adapter: CardapioCategoriaAdapter

    companion object {
        const val CATEGORIA_ID = "CATEGORIA_ID"

        /**
         * Builds the intent this screen expects; if the extra is missing, onCreate reads category
         * id 0.
         */
        fun startIntent(context: Context, categoriaId: Int): Intent =
            Intent(context, CardapioCategoriaActivity::class.java).putExtra(CATEGORIA_ID, categoriaId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardapio_categoria)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_cardapio_categoria))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        estabelecimento = SharedLocalBD.getEstabelecimento(this)
        // The adapter starts with a null list, and updateList fills it once the reply arrives.
        adapter = CardapioCategoriaAdapter(null, estabelecimento?.tipoLayoutCardapio, this)
        findViewById<RecyclerView>(R.id.recyclerview_produtos).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview_produtos).adapter = adapter
        loadProdutos(intent.getIntExtra(CATEGORIA_ID, 0))
    }

    /**
     * Same arguments as the menu: in delivery mode the selected address goes along (its id when it
     * has one, otherwise its text and coordinates); otherwise only the category is asked for.
     */
    private fun loadProdutos(categoriaId: Int) {
        val enderecoLocal = EnderecoLocalDB(this)
        // isDelivery decides both whether an address is read and the last argument of the API
        // call.
        val delivery = enderecoLocal.isDelivery()
        val endereco = if (delivery) enderecoLocal.getEnderecoSelecionado() else null
        val cep = endereco?.cep ?: ""
        val numero = endereco?.numero ?: ""
        // With rua "A", numero "10", bairro "B", cidade "C", estado "SP" and cep "123" this gives
        // "A, 10 - B, C - SP, 123". With no address, every part is empty and the text is only the
        // separators.
        val enderecoCompleto =
            "${endereco?.rua ?: ""}, $numero - ${endereco?.bairro ?: ""}, ${endereco?.cidade ?: ""} - ${endereco?.estado ?: ""}, $cep"

        // A new ApiClient is built for each load and initialised with this activity; missing ids
        // and coordinates are sent as 0 and 0.0, not as null.
        ApiClient().apply { init(this@CardapioCategoriaActivity) }.obterProdutosPorCategoria(
            categoriaId, enderecoCompleto, estabelecimento?.id ?: 0, endereco?.enderecoId ?: 0, cep, numero,
            endereco?.latitude ?: 0.0, endereco?.longitude ?: 0.0, { response: ProdutosCategoriaResponse ->
                if (response.sucesso && response.categoria != null) {
                    supportActionBar?.title = response.categoria.nome
                    // Null products in the reply are dropped, and a null product list shows an
                    // empty screen.
                    adapter.updateList(response.categoria.produtos?.filterNotNull() ?: emptyList())
                } else {
                    showSenakBarTop(response.mensagem ?: getString(R.string.mensagem_erro_inesperado), false, 0, null)
                }
            }, {
                // Network errors and parse errors both show the same generic message.
                showSenakBarTop(getString(R.string.mensagem_erro_inesperado), false, 0, null)
            }, delivery
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up arrow behaves like Back; super still runs afterwards, and its result is
            // returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // Adding goes through the product dialog, where options and quantity are chosen.
    override fun onItemAdicionado(produto: ProdutosItem) = onItemClick(produto)

    // One unit less on the latest cart line of the product; a line that reaches zero is deleted.
    override fun onItemRemovido(produto: ProdutosItem) {
        // Takes the last stored cart line for this product; if there is no cart or no such line,
        // nothing changes.
        val linha = SharedLocalBD.retornarPedidos(this)?.lastOrNull { it.produtoId == produto.id } ?: return
        // A line with quantity 3 becomes 2 and is updated in place; a line with quantity 1 drops
        // to 0 and is deleted.
        linha.quantidade -= 1
        if (linha.quantidade > 0) PedidoLocalDB(this).atualizarPedidoItem(linha) else PedidoLocalDB(this).removerItemPedido(linha)
    }

    override fun onItemClick(produto: ProdutosItem) {
        // Every layout type other than INSALATA, including null, opens the standard dialog.
        if (estabelecimento?.tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) {
            ProdutoDialogFragment.newInstance(produto).apply {
                // The activity registers itself as listener, so adding in the dialog ends in
                // onAddPedidoItem.
                listener = this@CardapioCategoriaActivity
            }.show(supportFragmentManager, ProdutoDialogFragment::class.java.name)
        } else {
            ProdutoDialogInsalataFragment.newInstance(produto).apply {
                listener = this@CardapioCategoriaActivity
            }.show(supportFragmentManager, ProdutoDialogInsalataFragment::class.java.name)
        }
    }

    // As on the menu, the cart takes items only while the restaurant is open.
    override fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int?) {
        val status = estabelecimento?.status
        // SEM_COMUNICACAO counts as open too; any other status, or no status, shows the closed
        // message instead.
        if (status == StatusEstabelecimento.ABERTO || status == StatusEstabelecimento.SEM_COMUNICACAO) {
            PedidoLocalDB(this).adicionarItemPedido(pedidoItemViewModel)
        } else {
            showSenakBarTop(getString(R.string.str_mensagem_fechado), false, 0, null)
        }
    }
}
