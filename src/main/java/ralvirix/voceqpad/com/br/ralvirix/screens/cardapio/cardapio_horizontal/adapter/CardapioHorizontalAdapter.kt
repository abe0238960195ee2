/*
 * Builds the rows of a horizontal menu on top of CardapioAdapter, where each row is either a prize
 * cluster or a category whose products scroll sideways in a nested list. The base adapter's create
 * and bind hooks are overridden, and the row type comes from each ListItem's getType. TYPE_PREMIO
 * rows reuse the vertical menu's ClusterHolder, and every other type inflates a category row.
 * Category rows hand their products to a CardapioHorizontalProdutosAdapter. Prize rows, when
 * bound, read the user points stored through setPontosUsuario and the establishment stored through
 * setRestaurante.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_cardapio_horizontal.view.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioPremioItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.tintDrawable

class CardapioHorizontalAdapter(
    context: Context,
    itemDataList: List<ListItem>,
    estabelecimento: Estabelecimento?,
    private var onCardapioHorizontalListener: OnCardapioHorizontalListener? = null,
    onProdutoChangeListener: OnProdutoChangeListener? = null,
    onPremioClick: PremioAdapter.OnPremioClick? = null,
    onCategoryTabSelectedListener: OnCategoryTabSelectedListener? = null,
    onQueryTextListener: SearchView.OnQueryTextListener? = null) :

    CardapioAdapter(
        context,
        itemDataList,
        estabelecimento,
        onProdutoChangeListener ,
        onCategoryTabSelectedListener,
        onQueryTextListener,
        onPremioClick
    ) {

    /**
     * User points passed to prize rows when they are bound; it stays 0.0 until setPontosUsuario is
     * called, and a null passed there also resets it to 0.0. Setting it requests no redraw, so new
     * values reach only rows bound afterwards.
     */
    private var novosPontosUsuario: Double = 0.0

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Nested product adapter kept per holder, so a recycled holder updates the list it already
         * has instead of building a new adapter and layout manager.
         */
        var cardapioAdapter: CardapioHorizontalProdutosAdapter? = null

        fun bind(item: CardapioCategoriaItemData) {

            if (cardapioAdapter != null) {
                cardapioAdapter!!.atualizarLista(item.categoria.produtos!!)
            } else {
                // The layout type is fixed when this nested adapter is created and falls back to
                // CORREDOR when the establishment or its tipoLayoutCardapio is null; a later
                // establishment change does not alter an existing holder's layout.
                cardapioAdapter = CardapioHorizontalProdutosAdapter(
                    item.categoria.produtos!!,
                    onProdutoChangeListener,
                    estabelecimento?.tipoLayoutCardapio
                        ?: TipoLayoutCardapio.CORREDOR
                )

                with(itemView.horizontal_menu_items_recycler_view) {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    adapter = cardapioAdapter
                }
            }

            itemView.header_title.text = item.categoria.nome

            itemView.bt_ver_tudo.tintDrawable(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.primaryColor
                )
            )

            // A null cupom counts as not a coupon, so the button is shown. The click listener is
            // cleared when the button is hidden, so a recycled view keeps no click from an earlier
            // category.
            if (item.categoria.cupom == true) {
                    itemView.bt_ver_tudo.setOnClickListener(null)
                    itemView.bt_ver_tudo.visibility = View.GONE
            } else {
                itemView.bt_ver_tudo.setOnClickListener {
                    onCardapioHorizontalListener?.onVerTudoClickListener(item.categoria)
                }
                itemView.bt_ver_tudo.visibility = View.VISIBLE
            }

        }

    }

    override fun onCreateCardapioViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == ListItem.TYPE_PREMIO) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_horizontal_premio, parent, false)
            return CardapioVerticalAdapter.ClusterHolder(view)
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cardapio_horizontal, parent, false)
        return ViewHolder(view)
    }

    override fun setRestaurante(restaurante: Estabelecimento) {
        this.estabelecimento = restaurante
    }

    override fun onBindCardapioViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Both casts are safe casts, so if the item at this position is of another type than the
        // holder expects, the holder keeps whatever it showed before.
        if (holder is CardapioVerticalAdapter.ClusterHolder) {
            (itemDataList[position] as? CardapioPremioItemData)?.let {
                holder.bind(
                    estabelecimento,
                    it.produtos,
                    novosPontosUsuario = novosPontosUsuario,
                    onPremioClick
                )
            }
        } else if (holder is ViewHolder) {
            (itemDataList[position] as? CardapioCategoriaItemData)?.let { holder.bind(it) }
        }

    }

    //faz a separação do tipo de view que deve ser utilizado
    override fun getCardapioItemViewType(position: Int): Int {
        return itemDataList[position].getType()
    }

    fun setPontosUsuario(pontos: Double?) {
        novosPontosUsuario = pontos ?: 0.0
    }

}
