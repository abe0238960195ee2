/*
 * Shows order items as RecyclerView rows, each with a quantity followed by "x" and the product
 * name. The item list comes from the secondary constructor and can later be swapped by replaceData
 * or shortened by remove, and each of these notifies the adapter so rows rebind. Both lateinit
 * fields must be set before the RecyclerView asks for item counts or bindings, because the
 * no-argument constructor leaves them unset.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem

class ProdutoPedidoAdapter(): RecyclerView.Adapter<MyViewHolder>(){

    lateinit var context: Context
    lateinit var mList: ArrayList<PedidoItem>

    constructor( mList: ArrayList<PedidoItem>, context: Context): this() {
        this.context = context
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_produto_pedido, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var maprator: Double
        var pedido = mList[position]
        if (pedido.quantidadeFracionada){
            // fractional quantities are stored in thousandths
            maprator=(pedido.quantidade.toDouble()/1000)
            holder.itemView.findViewById<TextView>(R.id.textview_qtd).text = maprator.toString() + "x"
        }else{
            holder.itemView.findViewById<TextView>(R.id.textview_qtd).text = pedido.quantidade.toString() + "x"
        }
        holder.itemView.findViewById<TextView>(R.id.textview_nome_produto).text = pedido.produto

    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun replaceData(list: ArrayList<PedidoItem>){
        this.mList = list
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        mList.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from the removed position onward, so their bound positions match the
        // shifted list.
        notifyItemRangeChanged(position, mList.size)
        if (mList.size <= 1){
            notifyDataSetChanged()
        }
    }
}
