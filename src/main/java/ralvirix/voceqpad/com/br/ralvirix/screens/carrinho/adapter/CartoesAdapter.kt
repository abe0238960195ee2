/*
 * Shows payment cards grouped under category headers in a RecyclerView and lets the user pick at
 * most one active card. Each ListItem's type picks a header or card row: onCreateViewHolder
 * inflates the matching layout and onBindViewHolder fills it. Tapping an active card clears every
 * card's selecionado flag and sets it on the tapped card, or on none when that card was already
 * selected. All rows are then redrawn and the choice is reported to the OnCartaoItemClick
 * listener. The four-argument constructor is needed, because the lateinit fields stay unset with
 * the empty one.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class CartoesAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Headers and cards in display order. selectedProsition writes the selection flags into these
     * items, so selection state lives in the data rather than in the adapter.
     */
    lateinit var myCards: List<ListItem>
    lateinit var context: Context
    private lateinit var uiUtil: UIUtil
    lateinit var reciclerView: RecyclerView
    lateinit var listener: OnCartaoItemClick

    constructor(
        myCards: List<ListItem>,
        context: Context,
        reciclerView: RecyclerView,
        listener: OnCartaoItemClick
    ) : this() {
        this.context = context
        this.myCards = myCards
        this.reciclerView = reciclerView
        this.listener = listener
    }

    /**
     * Receives the newly selected card and its adapter position, or null and -1 when the selection
     * is cleared.
     */
    interface OnCartaoItemClick {
        fun onCartaoClick(item: ItemCartao?, position: Int)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The casts below depend on onCreateViewHolder building a HeaderViewHolder for every view
        // type other than TYPE_EVENT.
        if (getItemViewType(position) == ListItem.TYPE_HEADER) {
            var header = myCards[position] as CartaoHeader
            var holderHeader = holder as HeaderViewHolder
            holderHeader.textTitulo.text = header.categoriaCartao
            holderHeader.colorHeader.setBackgroundColor(Color.WHITE)

        } else {
            var cartao = myCards[position] as ItemCartao
            val holder = holder as ViewHolder
            uiUtil = UIUtil(context)
            uiUtil.showImageFromPath(holder.imageView, cartao.cartao.cartaoItem.imagem)
            holder.textCartao.text = cartao.cartao.cartaoItem.dados
            // The handler keeps this bind's position. Because a selection change calls
            // notifyDataSetChanged and every row is bound again, the kept positions stay current.
            holder.view.setOnClickListener {
                // Taps on inactive cards do nothing. The !! throws a NullPointerException if ativo
                // is null.
                if (cartao.cartao.cartaoItem.ativo!!) {
                    // Tapping the selected card again clears the selection, and the listener gets
                    // null and -1.
                    if (cartao.cartao.cartaoItem.selecionado!!) {
                        selectedProsition(-1)
                        listener.onCartaoClick(null, -1)

                    } else {
                        selectedProsition(position)
                        listener.onCartaoClick(cartao, position)
                    }
                }
            }
            if (cartao.cartao.cartaoItem.ativo!!) {
                holder.view.alpha = 1F
                // The size is given in pixels because it was read from TextView.textSize, which
                // reports pixels.
                holder.text_desconto.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textDescontoSize)
                if(cartao.cartao.cartaoItem.desconto!!) {
                    holder.text_desconto.visibility = View.VISIBLE
                    holder.text_max_desconto.visibility = View.VISIBLE
                    // For example, valorDesconto 10 gives "10 % OFF", and valorMaximo 20 gives
                    // "MAX (" plus 20.0 as formatted by formatCurrency, then ")".
                    val textDesc = "${cartao.cartao.cartaoItem.valorDesconto} % OFF"
                    var textMax = "MAX (${cartao.cartao.cartaoItem.valorMaximo.toDouble().formatCurrency()})"
                    holder.text_desconto.text = textDesc
                    holder.text_max_desconto.text = textMax
                } else{
                    // INVISIBLE rather than GONE keeps the space these views take in the row.
                    holder.text_desconto.visibility = View.INVISIBLE
                    holder.text_max_desconto.visibility = View.INVISIBLE
                }
            }else{
                // An inactive card shows the not-accepted text at 12sp and half opacity. Active
                // rows restore alpha and the layout's text size, so a recycled view does not keep
                // them.
                holder.text_desconto.visibility = View.VISIBLE
                holder.text_max_desconto.visibility = View.INVISIBLE
                holder.text_desconto.setText(context.getString(R.string.nao_aceita_cartao))
                holder.view.alpha = 0.5F
                holder.text_desconto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
            // Every bind sets the check icon from selecionado, so a recycled row never keeps
            // another card's check.
            showCheck(cartao, holder)
        }
    }

    /**
     * Clears selecionado on every card, then sets it on position when position is 0 or more. That
     * position must hold an ItemCartao, or the cast throws. The full redraw updates both the old
     * and the new check marks.
     */
    fun selectedProsition(position: Int) {
        for (item in myCards) {
            if (item is ItemCartao) {
                item.cartao.cartaoItem.selecionado = false
            }
        }
        if (position >= 0) {
            (myCards[position] as ItemCartao).cartao.cartaoItem.selecionado = true
        }
        notifyDataSetChanged()
    }

    private fun showCheck(itemQpadEspecial: ItemCartao, holder: ViewHolder) {
        if (itemQpadEspecial.cartao.cartaoItem.selecionado!!) {
            holder.imageCheck.visibility = View.VISIBLE
        } else {
            holder.imageCheck.visibility = View.INVISIBLE
        }
    }

    /**
     * Swaps the list reference. The selection shown afterwards is whatever selecionado flags the
     * new items carry.
     */
    fun replaceData(list: List<ListItem>) {
        myCards = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        if (viewType == ListItem.TYPE_EVENT) {
            val view: View =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_cartao, parent, false)
            // The empty listener makes the root clickable from the start. onBindViewHolder
            // replaces it with the real handler.
            view.setOnClickListener {  }
            return ViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_header_acompanhamentos, parent, false)
            return HeaderViewHolder(view)
        }

    }

    override fun getItemCount(): Int {
        return myCards.size
    }

    /**
     * Each item's getType decides both the layout that is inflated and the branch taken in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return myCards[position].getType()
    }

    private class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView
        val textCartao: TextView
        val imageCheck: ImageView
        val text_desconto : TextView
        val text_max_desconto : TextView
        /**
         * Stores the layout's original text size when the holder is created, before any bind
         * shrinks it for an inactive card.
         */
        val textDescontoSize: Float


        init {
            imageView = view.findViewById(R.id.iv_cartao)
            textCartao = view.findViewById(R.id.text_cartao)
            imageCheck = view.findViewById(R.id.iv_check)
            this.text_desconto = view.findViewById(R.id.text_desconto)
            this.text_max_desconto = view.findViewById(R.id.text_max_desconto)
            textDescontoSize = text_desconto.textSize
        }
    }

    private class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textTitulo: TextView
        val colorHeader : RelativeLayout
        init {
            textTitulo = view.findViewById(R.id.text_titulo)
            colorHeader = view.findViewById(R.id.header_titulo)
        }
    }
}
