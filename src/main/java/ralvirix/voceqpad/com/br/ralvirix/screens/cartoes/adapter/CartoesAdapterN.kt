/*
 * Lists saved cards grouped under category headers, using one flat list where each ListItem
 * reports whether it is a header or a card. The view type from getItemViewType chooses the layout
 * in onCreateViewHolder and the cast in onBindViewHolder. Card rows report taps and delete taps to
 * the listener. The host then removes a row through remove, which also rebinds the rows after it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CartoesAdapterN() : RecyclerView.Adapter<MyViewHolder>(){

    lateinit var context: Context
    lateinit var myCards: MutableList<ListItem>
    lateinit var reciclerView: RecyclerView
    lateinit var listener: OnCartoesListern
    private lateinit var uiUtil : UIUtil

    private class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textTitulo: TextView = view.findViewById(R.id.text_titulo)
    }

    interface OnCartoesListern {
        fun cardClicked(item: ListItem)
        fun removeCardClicked(item: ListItem, position: Int)
    }

    constructor(myCards: MutableList<ListItem>,
                context: Context, reciclerView: RecyclerView, listener: OnCartoesListern) : this() {
        this.context = context
        this.myCards = myCards
        this.reciclerView = reciclerView
        this.listener = listener
    }

    fun replaceData(list: MutableList<ListItem>) {
        // Stores the given list by reference, so later calls to remove also change the caller's
        // list.
        this.myCards = list
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        // Throws IndexOutOfBoundsException if position is outside the current list.
        myCards.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift up, and rebinding them refreshes the position captured
        // by their delete listeners. For example, removing index 2 from 5 items makes the old
        // index 3 rebind as 2.
        notifyItemRangeChanged(position,myCards.size)
        // With one item or none left, the whole list is redrawn rather than relying on the partial
        // notifications.
        if(myCards.size <= 1){
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        return when (viewType) {
            ListItem.TYPE_EVENT -> {
                MyViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_view_cartao_n, parent, false))
            }else -> {
                MyViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_header_cartoes, parent, false))
            }
        }

    }

    /**
     * Triggered when bind the item based on item View type
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val viewType = getItemViewType(position)
        
        // The casts require header items to report TYPE_HEADER and be CartaoHeader, and all other
        // items to be ItemCartao, or a ClassCastException follows.
        if(viewType == ListItem.TYPE_HEADER){
            val headerCarteiraItem = myCards[position] as CartaoHeader
            holder.itemView.findViewById<TextView>(R.id.text_titulo)
                .text = headerCarteiraItem.categoriaCartao.toUpperCase()
        }else{
            val cartao = myCards[position] as ItemCartao

            // A new UIUtil is built on every card bind from the adapter's context.
            uiUtil = UIUtil(context)
            uiUtil.showImageFromPath(holder.itemView
                .findViewById<ImageView>(R.id.iv_cartao),cartao.cartao.cartaoItem.imagem)
            holder.itemView
                .findViewById<TextView>(R.id.text_cartao).text = cartao.cartao.cartaoItem.dados
            holder.itemView.setOnClickListener {
                this.listener.cardClicked(cartao)
            }

            holder.itemView.findViewById<ImageView>(R.id.ic_delete).setOnClickListener {
                // The position is the one captured at bind time, which is why remove rebinds the
                // following rows.
                this.listener.removeCardClicked(cartao, position)
            }
        }

    }

    /**
     * @return cards list size
     */
    override fun getItemCount(): Int {
        return myCards.size
    }

    override fun getItemViewType(position: Int): Int {
        return myCards[position].getType()
    }

}
