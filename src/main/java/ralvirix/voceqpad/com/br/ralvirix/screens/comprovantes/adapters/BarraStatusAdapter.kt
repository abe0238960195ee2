/*
 * Draws a row of progress-bar segments, one per delivery status entry, filling the segments the
 * delivery has already passed. The secondary constructor sets the lateinit list and context, which
 * binding and counting read, so it must be used (or the fields assigned) before the adapter is
 * attached. replaceData swaps in a new list and status, then rebinds every row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ListaStatusDelivery
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class BarraStatusAdapter() : RecyclerView.Adapter<MyViewHolder>() {
    private var uiUtil: UIUtil? = null
    private var statusAtual: Int = 0
    lateinit var itens: List<ListaStatusDelivery>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView

    constructor(itens: List<ListaStatusDelivery>, statusAtual: Int, context: Context, reciclerView: RecyclerView) : this() {
        this.context = context
        this.statusAtual = statusAtual
        this.itens = itens
        this.reciclerView = reciclerView
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val delivery = itens[position]
        // A segment is filled when position <= statusAtual - 2: with statusAtual 3, positions 0
        // and 1 are filled and the rest use the default background; with statusAtual 0 or 1, none
        // are filled.
        if(position <= statusAtual - 2){
            holder.itemView.findViewById<View>(R.id.view_barra).background = ContextCompat.getDrawable(context, R.drawable.bg_barra_status)
        }else{
            holder.itemView.findViewById<View>(R.id.view_barra).background = ContextCompat.getDrawable(context, R.drawable.bg_barra_status_default)
        }


        // Only the last segment hides its separator, so nothing trails after the final segment.
        if(position == itens.size - 1){
            holder.itemView.findViewById<View>(R.id.view_separador).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_barra_status_entrega, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int{
        return itens.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceData(list: List<ListaStatusDelivery>, status: Int){
        itens = list
        statusAtual = status
        notifyDataSetChanged()
    }
}
