/*
 * Drives a menu RecyclerView that puts a header at position 0. After it come either the subclass's
 * menu rows or, while the info toggle is on, a single info footer. Subclasses build, bind and type
 * the rows through the abstract hooks, and they get positions already shifted down by one to skip
 * the header. Callers push state through set, updateItems, selectTab and the tab methods. Each of
 * these stores a field and calls notifyDataSetChanged, so the next header bind applies the new
 * value.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.CardapioHeaderViewHolder
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.CardapioInfoFooterViewHolder
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

abstract class CardapioAdapter(
    protected var context: Context,
    protected var itemDataList: List<ListItem> = emptyList(),
    protected var estabelecimento: Estabelecimento?,
    protected var onProdutoChangeListener: OnProdutoChangeListener? = null,
    private val onCategoryTabSelectedListener: OnCategoryTabSelectedListener? = null,
    private val onQueryTextListener: SearchView.OnQueryTextListener? = null,
    protected var onPremioClick: PremioAdapter.OnPremioClick? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Subclasses must not return -1000 or -1001 from getCardapioItemViewType, because
     * onCreateViewHolder would then build that row as the header or the footer.
     */
    private val HEADER_VIEW_TYPE = -1000
    private val FOOTER_VIEW_TYPE = -1001
    private val ITEM_VIEW_TYPE = -1002
    /**
     * When null, the header bind skips updateTabsSearchResult. When set, this list is pushed into
     * the header's tabs on every header bind.
     */
    private var customCategorias: List<CategoriasItem>? = null
    private var showFooter = false
    /**
     * Stays set after selectTab, so every later header bind selects this tab again.
     */
    private var tabSelectPosition: Int? = null

    abstract fun onCreateCardapioViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder

    abstract fun onBindCardapioViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun getCardapioItemViewType(position: Int): Int
    abstract fun setRestaurante(restaurante: Estabelecimento)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> CardapioHeaderViewHolder.init(parent.context)
            FOOTER_VIEW_TYPE -> CardapioInfoFooterViewHolder.init(parent.context)
            else -> onCreateCardapioViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The fee is recomputed on every bind, including item rows, so it reflects the current
        // cart and address stored in SharedLocalBD.
        val taxa = obterTaxa()

        when {
            holder is CardapioHeaderViewHolder -> {
                estabelecimento?.let {
                    holder.headerView.set(it, taxa, onCategoryTabSelectedListener)
                }
                // Search and tabs are hidden while the footer replaces the menu rows.
                holder.headerView.updateSearchAndTabsVisibility(!showFooter)
                // Flipping the mode changes getItemCount between 2 and size+1, so the whole list
                // has to be rebuilt.
                holder.headerView.setOnInfoButtonListener {
                    showFooter = !showFooter
                    notifyDataSetChanged()
                }
                onQueryTextListener?.let {
                    holder.headerView.setOnQueryTextListener(it)
                }
                tabSelectPosition?.let {
                    holder.headerView.selectTab(it)
                }

                customCategorias?.let {
                    holder.headerView.updateTabsSearchResult(it)
                }
            }
            // Only reachable in footer mode, where getItemViewType maps position 1 to the footer
            // type.
            holder is CardapioInfoFooterViewHolder -> {
                estabelecimento?.let {
                    holder.footerView.set(it)
                }
            }
            else -> onBindCardapioViewHolder(holder, position - 1)
        }
    }

    /**
     * One extra row for the header. Example: 5 items give 6 rows, while footer mode gives 2 rows
     * regardless of the item count.
     */
    override fun getItemCount(): Int {
        return if (showFooter) {
            2
        } else {
            itemDataList.size + 1
        }
    }

    /**
     * Position 0 is always the header. In footer mode every other position is the footer, and
     * otherwise position p asks the subclass for item p-1.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> HEADER_VIEW_TYPE
            showFooter -> FOOTER_VIEW_TYPE
            else -> getCardapioItemViewType(position - 1)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun set(estabelecimento: Estabelecimento) {
        this.estabelecimento = estabelecimento
        setRestaurante(estabelecimento)
        // A null categorias becomes an empty list rather than null, so the header still gets
        // updateTabsSearchResult with no tabs.
        customCategorias = estabelecimento.categorias ?: emptyList()
        notifyDataSetChanged()
    }

    fun updateTabsSearchResult(categorias: List<CategoriasItem>) {
        this.customCategorias = categorias
        notifyDataSetChanged()
    }

    fun updateItems(items: List<ListItem>) {
        itemDataList = items
        notifyDataSetChanged()
    }

    /**
     * Clearing to null stops the header bind from overriding its tabs with a search result.
     */
    fun resetTabs() {
        this.customCategorias = null
        notifyDataSetChanged()
    }

    fun selectTab(position: Int) {
        this.tabSelectPosition = position
        notifyDataSetChanged()
    }

    fun isShowingFooter() = showFooter

    fun hideFooter() {
        showFooter = false
        notifyDataSetChanged()
    }

    // Service fee: percentage of the cart plus the minimum, capped at the maximum
    private fun obterTaxa(): Double {
        var valorEntrega: Double = 0.0

        if (SharedLocalBD.getEnderecoSelecionado(context) != null) {
            val valorCarrinho = SharedLocalBD.getTotalCarrinho(context)
            val taxa = estabelecimento?.taxaServico?.valor ?: 0.0

            // The fee stays 0 when no address is selected, or when both the cart total and the
            // percentage are zero, even if a minimo is configured. Example: a cart of 80 at 10
            // gives 8, a minimo of 5 raises it to 13, and a maximo of 12 caps it at 12.
            if (valorCarrinho > 0.0 || taxa > 0.0) {
                valorEntrega = (valorCarrinho * taxa) / 100

                val valorMaximo = estabelecimento?.taxaServico?.maximo ?: 0.0
                val valorMinimo = estabelecimento?.taxaServico?.minimo ?: 0.0

                // The minimum is added on top of the percentage amount, not used as a floor.
                if (valorMinimo > 0.0) valorEntrega += valorMinimo

                if (valorMaximo > 0.0 && valorEntrega > valorMaximo) valorEntrega = valorMaximo

            }


        }

        return valorEntrega
    }

}
