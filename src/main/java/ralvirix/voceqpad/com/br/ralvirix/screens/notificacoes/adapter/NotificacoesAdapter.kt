/*
 * Binds a list of Notificacao items into RecyclerView rows inflated from item_notificacoes,
 * filling an image, date, title and description for each position. The list, context and
 * RecyclerView are lateinit fields set by the three-argument constructor. The no-arg constructor
 * leaves them unset, so the list must be assigned before the RecyclerView asks for getItemCount.
 * replaceData swaps the list and rebinds every visible row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Notificacao
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class NotificacoesAdapter() : RecyclerView.Adapter<MyViewHolder>() {

    lateinit var notificacoes: List<Notificacao>

    lateinit var context: Context

    lateinit var reciclerView: RecyclerView

    constructor(notificacoes: List<Notificacao>,context: Context,reciclerView: RecyclerView) : this() {
        this.context = context
        this.notificacoes = notificacoes
        this.reciclerView = reciclerView
    }

    private lateinit var uiUtil: UIUtil

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        var notificacao: Notificacao = notificacoes!!.get(position)

        // A new UIUtil is built from the stored context on every bind, so context must be set
        // before the first row is bound.
        uiUtil = UIUtil(context)
        uiUtil.showImageFromPath(holder.itemView.findViewById<ImageView>(R.id.imageview), notificacao.imagem)

        holder.itemView.findViewById<TextView>(R.id.textview_data).text= notificacao.data
        holder.itemView.findViewById<TextView>(R.id.textview_titulo).text= notificacao.titulo
        holder.itemView.findViewById<TextView>(R.id.textview_descricao).text= notificacao.descricao
        // only the last item shows the bottom view
        if(position==notificacoes!!.size-1){
            holder.itemView.findViewById<View>(R.id.view_bottom).visibility=View.VISIBLE
        }else{
            // Rows are recycled, so a row first bound as the last item keeps view_bottom visible
            // unless it is hidden again here.
            holder.itemView.findViewById<View>(R.id.view_bottom).visibility=View.GONE
        }
    }

    public fun replaceData(list: List<Notificacao>){
        notificacoes = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notificacoes, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int=notificacoes!!.size
}
