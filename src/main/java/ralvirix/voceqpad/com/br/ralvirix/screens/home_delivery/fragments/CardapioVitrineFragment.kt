/*
 * Builds the delivery menu screen: fixed buttons that call back into the host
 * HomeDeliveryActivity, a horizontal tab list of categories and a vertical list of the selected
 * category's products. setCategorias wires both RecyclerViews once the view exists. A tab tap then
 * goes through onSelectItem, which moves the tab highlight and rebuilds the product rows in
 * updateProdutos before handing them to the product adapter's replacedata. The categorias, index
 * and listItems fields are shared by these three methods and describe what is on screen.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoVitrine
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.adapter.CardapioVitrineAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.adapter.CategoriasVitrineAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view.ItemCategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view.ItemProdutoVitrine
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class CardapioVitrineFragment : Fragment(), CategoriasVitrineAdapter.OnCategoriaItemClick {

    private var adapterCategorias: CategoriasVitrineAdapter? = null
    private var adapterVitrine: CardapioVitrineAdapter? = null
    private var categorias: ArrayList<CategoriaVitrine>? = null
    private var produtos: ArrayList<ProdutoVitrine>? = null
    private var listItems: ArrayList<ListItem>? = null
    /**
     * Position of the selected category in categorias; both product-building methods read it.
     */
    private var index = 0

    companion object {
        const val ARGUMENT_ESTABELECIMENTO = "CATEGORIAS"

        fun newInstance(): CardapioVitrineFragment {
            return CardapioVitrineFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cardapio_vitrine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps look up views through requireView, so they can only run once the view exists.
        setup()
        initActions()
    }

    private fun setup() {
        // The banner text is built from HTML whose font tags give the words alternating colours.
        requireView().findViewById<TextView>(R.id.tv_recompensa).text =
            Html.fromHtml("<font color=#000000>COLECIONE  </font><font color=#B59152>SELOS</font><font color=#000000> E VEJA O QUE VOCÊ PODE </font><font color=#B59152>GANHAR</font><font color=#000000>!</font>")
    }

    fun initActions() {
        // Each handler casts the host to HomeDeliveryActivity, so hosting this fragment in any
        // other activity makes a tap throw ClassCastException.
        requireView().findViewById<RelativeLayout>(R.id.view_delivery_pedir).setOnClickListener {
            (activity as HomeDeliveryActivity).pedirDelivery()
        }
        requireView().findViewById<RelativeLayout>(R.id.view_restaurants).setOnClickListener {
            (activity as HomeDeliveryActivity).retirarNaLoja()
        }
        requireView().findViewById<Button>(R.id.button_pedir_agora).setOnClickListener {
            (activity as HomeDeliveryActivity).btPedirAgora()
        }
        requireView().findViewById<RelativeLayout>(R.id.view_fidelidade).setOnClickListener {
            (activity as HomeDeliveryActivity).fidelidade()
        }
    }


    /**
     * Must be called after onViewCreated, since every view lookup uses requireView. For a null or
     * empty list only the fields are reset, and both RecyclerViews keep what they showed. With
     * three categories the tab bar appears and the product list holds only category 0's products.
     * With one category the tabs are hidden and a header row comes before its products.
     */
    fun setCategorias(cat: ArrayList<CategoriaVitrine>?) {
        listItems = ArrayList()
        categorias = cat
        index = 0
        if ((cat?.size ?: 0) > 0) {
            requireView().findViewById<RecyclerView>(R.id.recycler_vitrine).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.recycler_vitrine).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.recycler_vitrine).setHasFixedSize(true)

            // With a single category there is no tab bar, so its name is shown as a list header
            var exibirHeader = true
            if (categorias!!.size > 1) {
                requireView().findViewById<RecyclerView>(R.id.recycler_categorias).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.recycler_categorias).setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.recycler_categorias).visibility = RecyclerView.VISIBLE
                // This fragment is the tab listener, so taps come back through onSelectItem.
                adapterCategorias = CategoriasVitrineAdapter(categorias!!, requireContext(), this)
                requireView().findViewById<RecyclerView>(R.id.recycler_categorias).adapter = adapterCategorias

                exibirHeader = false
            } else {
                requireView().findViewById<RecyclerView>(R.id.recycler_categorias).visibility = RecyclerView.GONE
            }

            // Uses the current index, which is reset to 0 for each new list, matching the highlighted tab.
            produtos = categorias!![index].produtos
            if (exibirHeader) {
                // The header row is added before the product rows below.
                listItems?.add(ItemCategoriaVitrine(categorias!![index]))
            }

            // The product adapter is created even with no products, so later tab changes through
            // updateProdutos can fill it.
            requireView().findViewById<RecyclerView>(R.id.recycler_vitrine).visibility = RecyclerView.VISIBLE
            if ((produtos?.size ?: 0) > 0) {
                produtos?.let {
                    for (p in it) {
                        listItems?.add(ItemProdutoVitrine(p))
                    }
                }
            }

            // The adapter keeps this very list object, which later replacedata calls refill in
            // place.
            adapterVitrine = CardapioVitrineAdapter(listItems!!, requireContext())

            requireView().findViewById<RecyclerView>(R.id.recycler_vitrine).adapter = adapterVitrine
        }

    }

    /**
     * The index is stored before updateProdutos runs, because that method reads it to choose the
     * products.
     */
    override fun onSelectItem(index: Int) {
        this.index = index
        adapterCategorias?.selectItem(index)
        updateProdutos()
    }

    private fun updateProdutos() {
        listItems = ArrayList()
        // Requires setCategorias to have stored a non-null list that contains this index;
        // otherwise the !! or the list access throws.
        produtos = categorias!![index].produtos
        // A category without products clears the list shown.
        if ((produtos?.size ?: 0) > 0) {
            // Adds the header only when there is a single category, the same rule setCategorias
            // uses.
            if (categorias!!.size == 1) {
                listItems?.add(ItemCategoriaVitrine(categorias!![index]))
            }

            produtos?.let {
                for (p in it) {
                    listItems?.add(ItemProdutoVitrine(p))
                }
            }
        }
        // A fresh list is passed, so the adapter copies its rows into the list it already holds;
        // the null-safe call skips this when no product adapter exists yet.
        adapterVitrine?.replacedata(listItems!!)
    }
}
