/*
 * Shows a storefront with two establishments and a product list grouped by categories. The host
 * fills it after the view exists, through setEstabelecimentos and setCategorias. setCategorias
 * builds the product adapter, and a horizontal category strip only when there is more than one
 * category. Tapping a category calls back onSelectItem, which stores index, highlights the tab and
 * rebuilds the product rows through updateProdutos. The setters and click handlers use view!!, so
 * they must run between onViewCreated and the view's destruction, and every tap is forwarded to
 * the host cast as HomeDeliveryActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstabelecimentoVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoVitrine
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.adapter.CardapioVitrineAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.adapter.CategoriasVitrineAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view.ItemCategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view.ItemProdutoVitrine
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class CardapioVitrineMarketFragment : Fragment(),
    CategoriasVitrineAdapter.OnCategoriaItemClick {

    /**
     * Position of the selected category in categorias; reset to the first category by
     * setCategorias and changed by onSelectItem.
     */
    private var index = 0

    /**
     * Last list passed to setCategorias; a null or empty list builds nothing, and updateProdutos
     * reads it by index.
     */
    private var categorias: ArrayList<CategoriaVitrine>? = null
    private var produtos: ArrayList<ProdutoVitrine>? = null
    /**
     * Rows for recycler_vitrine: an optional category header followed by one row per product,
     * replaced with a new list on every rebuild.
     */
    private var listItems: ArrayList<ListItem>? = null
    /**
     * Created only when there are at least two categories; otherwise it stays null and
     * onSelectItem skips the highlight.
     */
    private var adapterCategorias: CategoriasVitrineAdapter? = null
    private var adapterVitrine: CardapioVitrineAdapter? = null
    /**
     * Set only when setEstabelecimentos receives exactly two entries, which is what lets the click
     * handlers read positions 0 and 1.
     */
    private var estabelecimentosVitrine: ArrayList<EstabelecimentoVitrine>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cardapio_vitrine_market, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setup()

        initActions()
    }

    fun initActions() {
        // The two tap areas open entries 0 and 1, in the same order setEstabelecimentos writes
        // them into tv_title/tv_desc and tv_title_button/tv_descricao.
        view!!.findViewById<RelativeLayout>(R.id.view_delivery_pedir).setOnClickListener {
            (activity as HomeDeliveryActivity).restauranteSelecionado(estabelecimentosVitrine!![0])
        }
        view!!.findViewById<RelativeLayout>(R.id.view_restaurants).setOnClickListener {
            (activity as HomeDeliveryActivity).restauranteSelecionado(estabelecimentosVitrine!![1])
        }
        view!!.findViewById<Button>(R.id.button_pedir_agora).setOnClickListener {
            (activity as HomeDeliveryActivity).btPedirAgora()
        }
        view!!.findViewById<RelativeLayout>(R.id.view_fidelidade).setOnClickListener {
            (activity as HomeDeliveryActivity).fidelidade()
        }

    }

    private fun setup() {

    }

    /**
     * A null list, or any size other than two (for example three entries), leaves the texts, the
     * cards and the stored list unchanged.
     */
    fun setEstabelecimentos(estabs: ArrayList<EstabelecimentoVitrine>?) {
        if (estabs != null) {
            if (estabs.size == 2) {
                // A null name or app name shows as blank text rather than "null".
                view!!.findViewById<TextView>(R.id.tv_title).text = estabs[0].nomeApp ?: ""
                view!!.findViewById<TextView>(R.id.tv_desc).text = estabs[0].nome ?: ""

                view!!.findViewById<TextView>(R.id.tv_title_button).text = estabs[1].nomeApp ?: ""
                view!!.findViewById<TextView>(R.id.tv_descricao).text = estabs[1].nome ?: ""

                // The cards become visible only here, so they appear once a valid pair has
                // arrived.
                view!!.findViewById<CardView>(R.id.card1).visibility = View.VISIBLE
                view!!.findViewById<CardView>(R.id.card2).visibility = View.VISIBLE

                estabelecimentosVitrine = estabs
            }
        }
    }

    fun setCategorias(cat: ArrayList<CategoriaVitrine>?) {
        listItems = arrayListOf()
        categorias = cat
        index = 0

        // With a null or empty list the recyclers keep their old state, but listItems has already
        // been emptied and index reset.
        if ((categorias?.size ?: 0) > 0) {
            view!!.findViewById<RecyclerView>(R.id.recycler_vitrine).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.recycler_vitrine).isNestedScrollingEnabled = false
            view!!.findViewById<RecyclerView>(R.id.recycler_vitrine).setHasFixedSize(true)

            // True means a single category: no tab strip is shown, so that category is shown as a
            // header row instead.
            var naoTemCategoria = true
            if (categorias!!.size > 1) {
                naoTemCategoria = false
                // The category strip scrolls horizontally, while the product list uses a vertical
                // LinearLayoutManager.
                view!!.findViewById<RecyclerView>(R.id.recycler_categorias).layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
                view!!.findViewById<RecyclerView>(R.id.recycler_categorias).setHasFixedSize(true)
                view!!.findViewById<RecyclerView>(R.id.recycler_categorias).visibility = View.VISIBLE
                // Passing this as the listener is what routes category taps to onSelectItem.
                adapterCategorias = CategoriasVitrineAdapter(categorias!!, context!!, this)
                view!!.findViewById<RecyclerView>(R.id.recycler_categorias).adapter = adapterCategorias
            } else {
                view!!.findViewById<RecyclerView>(R.id.recycler_categorias).visibility = View.GONE
            }

            // index is reset to the first category whenever a new list arrives.
            produtos = categorias!![index].produtos

            if (naoTemCategoria) {
                listItems?.add(ItemCategoriaVitrine(categorias!![index]))
            }

            // The product adapter is created even when the selected category has no products, so
            // later tab changes through updateProdutos can fill it.
            view!!.findViewById<RecyclerView>(R.id.recycler_vitrine).visibility = View.VISIBLE
            if ((produtos?.size ?: 0) > 0) {
                produtos?.forEach {
                    listItems?.add(ItemProdutoVitrine(it))
                }
            }
            // A new adapter is built on every call. For example, one category with three products
            // gives a header plus 3 rows, 4 items in all.
            adapterVitrine = CardapioVitrineAdapter(listItems!!, context!!)
            view!!.findViewById<RecyclerView>(R.id.recycler_vitrine).adapter = adapterVitrine
        }
    }

    /**
     * The tapped position replaces index before updateProdutos reads categorias at that position.
     */
    override fun onSelectItem(index: Int) {
        this.index = index
        adapterCategorias?.selectItem(index)

        updateProdutos()
    }

    /**
     * Unlike setCategorias, this reuses the existing adapter through replacedata, so it shows
     * nothing until setCategorias has built one; a category with no products empties the list.
     */
    private fun updateProdutos() {
        listItems = arrayListOf()
        produtos = categorias!![index].produtos

        if ((produtos?.size ?: 0) > 0) {
            // As in setCategorias, the header appears only with a single category, but here it is
            // also left out when that category has no products.
            if (categorias!!.size == 1) {
                listItems?.add(ItemCategoriaVitrine(categorias!![index]))
            }
            produtos?.forEach {
                listItems?.add(ItemProdutoVitrine(it))
            }
        }
        adapterVitrine?.replacedata(listItems!!)
    }

    companion object {

        const val ARGUMENT_ESTABELECIMENTO = "CATEGORIAS"

        /**
         * Takes no arguments, because all data arrives later through the setters.
         */
        fun newInstance() = CardapioVitrineMarketFragment()
    }
}
