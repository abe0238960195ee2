/*
 * Shows promotional stores grouped under headers in a RecyclerView. Each ListItem reports its own
 * view type. onCreateViewHolder picks a layout from that type, and onBindViewHolder casts the item
 * back to fill one TextView. replaceData swaps the whole list and redraws every row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais.item_view.ItemLoja
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class LojasAdapter() : RecyclerView.Adapter<MyViewHolder>() {
    /**
     * Must be set by the secondary constructor or by replaceData before the RecyclerView asks for
     * a count, because reading a lateinit property before it is set throws.
     */
    lateinit var lojas: List<ListItem>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView

    constructor(lojas: List<ListItem>, context: Context, reciclerView: RecyclerView) : this() {
        this.context = context
        this.lojas = lojas
        this.reciclerView = reciclerView
    }

    override fun getItemCount(): Int {
        return lojas.size
    }

    /**
     * Delegates to the item itself, so a list [header, store, store] gives the header type at 0,
     * the event type at 1 and 2, and a getItemCount of 3.
     */
    override fun getItemViewType(position: Int): Int {
        return lojas[position].getType()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (getItemViewType(position) == ListItem.TYPE_HEADER) {
            val header = lojas[position] as CartaoHeader
            holder.itemView.findViewById<TextView>(R.id.text_titulo).text = header.categoriaCartao.toUpperCase()
        } else {
            val loja = lojas[position] as ItemLoja
            holder.itemView.findViewById<TextView>(R.id.text_loja).text = loja.loja.nome
        }
    }

    fun replaceData(list: List<ListItem>) {
        this.lojas = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Only TYPE_EVENT gets the store row layout; every other type, headers included, gets the
        // header layout.
        if (viewType == ListItem.TYPE_EVENT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_lojas, parent, false)
            return MyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_lojas, parent, false)
            return MyViewHolder(view)
        }
    }
}
