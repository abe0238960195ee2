/*
 * Binds a list of delivery-location fields to editable rows and reports text changes back to the
 * hosting EntregaActivity, together with the row position. In edit mode each EditText is filled
 * with the item's valor (empty when null) and the cursor is put at the end. Otherwise the field
 * name is shown only as a hint. replaceData swaps the list and redraws every row. The lateinit
 * fields are set only by the four-argument constructor, so an adapter made with the empty one
 * needs locais assigned before getItemCount is called.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEntregaItem
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.EntregaActivity

class LocalEntregaAdapter : RecyclerView.Adapter<MyViewHolder?> {

    lateinit var locais: List<LocalEntregaItem>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView
    private var edicao = false

    constructor()
    constructor(
        locais: List<LocalEntregaItem>,
        edicao: Boolean,
        context: Context,
        reciclerView: RecyclerView
    ) {
        this.context = context
        this.locais = locais
        this.edicao = edicao
        this.reciclerView = reciclerView
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        getItemViewType(position)
        val item: LocalEntregaItem = locais[position]
        // The watcher from this view's previous bind is stored as a tag keyed by R.id.mensagem. It
        // is removed before setText, so filling the field does not call atualizarTextos with
        // another row's position.
        val mensagem = holder.itemView.findViewById<EditText>(R.id.mensagem)
        (mensagem.getTag(R.id.mensagem) as? TextWatcher)?.let { mensagem.removeTextChangedListener(it) }

        if (edicao){
            holder.itemView.findViewById<EditText>(R.id.mensagem).setText(
                if (item.valor != null) item.valor else "")
            holder.itemView.findViewById<EditText>(R.id.mensagem).setPressed(true)
            holder.itemView.findViewById<EditText>(R.id.mensagem).setSelection(
                holder.itemView.findViewById<EditText>(R.id.mensagem).text.length
            )
        }else{
            holder.itemView.findViewById<EditText>(R.id.mensagem).hint = item.campo
        }

        // A new watcher is added on every bind and the one from the previous bind is removed, so a
        // recycled view reports edits only for its current position.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Sends the field's whole current text, not just the change, with the bound position.
            // The cast needs the adapter's context to be an EntregaActivity.
            override fun afterTextChanged(s: Editable?) {
                (context as EntregaActivity).atualizarTextos(holder.itemView.findViewById<EditText>(
                    R.id.mensagem).text.toString(), position)
            }
        }
        // Registered after the text is set above, so binding itself reports no change. The tag
        // lets the next bind of this view find and remove it.
        mensagem.addTextChangedListener(watcher)
        mensagem.setTag(R.id.mensagem, watcher)
    }

    fun replaceData(list: List<LocalEntregaItem>) {
        this.locais = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_local_entrega, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return locais.size
    }
}
