/*
 * Shows delivery-scheduling options in a RecyclerView, each row with an optional title, a subtitle
 * and a selected state. The list may start null and is replaced whole through updateValues, which
 * redraws every row. A tap on a row goes to the OnAgendamentoListener with the item and its
 * position. The adapter never changes selection itself, so the listener must pass in a new list
 * for the highlight to move.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R

class AgendamentoAdapter(private var values: List<ItemData>? = null,private val onAgendamentoListener : OnAgendamentoListener) : RecyclerView.Adapter<AgendamentoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_agendar_entrega , parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount() = values?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        values?.get(position)?.let {
            holder.bind(it, position, onAgendamentoListener)
        }
    }

    /**
     * No diff is computed, so every row is rebound, including positions and click handlers.
     */
    fun updateValues(values: List<ItemData>) {
        this.values = values
        notifyDataSetChanged()
    }

    data class ItemData(val title: String? = null, val subtitle : String, val isSelected: Boolean = false)

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(itemData: ItemData, position: Int, onAgendamentoListener: OnAgendamentoListener) {

            itemData.title?.let {
                view.findViewById<AppCompatTextView>(R.id.item_agendar_entrega_title).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.item_agendar_entrega_title).text = it
            } ?: run {
                view.findViewById<AppCompatTextView>(R.id.item_agendar_entrega_title).visibility = View.GONE
            }

            view.findViewById<AppCompatTextView>(R.id.item_agendar_entrega_subtitle).text = itemData.subtitle

            view.isSelected = itemData.isSelected

            // The text colour follows the selected flag: white when selected, primaryColor
            // otherwise.
            val selected = if (view.isSelected) R.color.white else R.color.primaryColor
            view.findViewById<AppCompatTextView>(R.id.item_agendar_entrega_subtitle).setTextColor(ContextCompat.getColor(view.context, selected))
            view.findViewById<AppCompatTextView>(R.id.item_agendar_entrega_title).setTextColor(ContextCompat.getColor(view.context, selected))

            // The position is captured at bind time and stays current only because updateValues
            // rebinds every row.
            view.setOnClickListener {
                onAgendamentoListener.onItemClickListener(itemData, position)
            }
        }
    }
}
