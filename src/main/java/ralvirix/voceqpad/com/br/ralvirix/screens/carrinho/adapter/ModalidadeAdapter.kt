/*
 * Binds each pickup option to a row with an icon, a label and an optional price, and outlines the
 * selected row in the primary colour. The selection is kept in each item's view model and read
 * again on every bind. selecionarItem clears the other rows, lets the listener set the chosen one,
 * then redraws the whole list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view.ItemModalidade
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * The pickup modalities the cart can choose from. A tap selects the row, clears the others and
 * tells the listener, which toggles the row's own flag.
 */
class ModalidadeAdapter(
    private val itens: ArrayList<ItemModalidade>,
    private val context: Context,
    private val listener: ModalidadeSelectListener?
) : RecyclerView.Adapter<ModalidadeAdapter.ViewHolder>() {

    interface ModalidadeSelectListener {
        fun onSelectModalidade(itemModalidade: ItemModalidade, index: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder and reused on every bind.
         */
        val box = view.findViewById<LinearLayout>(R.id.box_item_modalidade)
        val imgModalidade = view.findViewById<ImageView>(R.id.image_item_modalidade)
        val txtModalidade = view.findViewById<TextView>(R.id.text_item_modalidade)
        val txtValor = view.findViewById<TextView>(R.id.text_item_modalidade_valor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_modalidade_carrinho, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modalidade = itens[position].modalidadeViewModel
        val item = modalidade.modalidadesRetiradaItem
        // modalidadeRetirada is compared with each enum's value; any value that matches none of
        // them falls through to ENTREGA.
        when (item.modalidadeRetirada) {
            ModalidadeRetirada.LOCAL.value -> {
                holder.imgModalidade.setImageResource(R.drawable.icn_comer_primary_color)
                holder.txtModalidade.text = "COMER AQUI"
            }
            ModalidadeRetirada.VIAGEM.value -> {
                holder.imgModalidade.setImageResource(R.drawable.icn_levar_primary_color)
                holder.txtModalidade.text = "QUERO LEVAR"
            }
            ModalidadeRetirada.KILO.value -> {
                holder.imgModalidade.setImageResource(R.drawable.ic_kilo_comprovante)
                holder.txtModalidade.text = "KILO"
            }
            else -> {
                holder.imgModalidade.setImageResource(R.drawable.icn_entrega_primary_color)
                holder.txtModalidade.text = "ENTREGA"
            }
        }
        // A price of 0 or less hides the field: a pickup at 0 shows nothing, while a fee of 5.0
        // shows the text that formatCurrency gives for it.
        holder.txtValor.text = if (item.valor > 0) item.valor.formatCurrency() else ""
        holder.txtValor.visibility = if (item.valor > 0) View.VISIBLE else View.GONE

        // Background and text colour are set in both states on every bind, because a recycled row
        // keeps whatever the previous item left.
        holder.box.setBackgroundResource(if (modalidade.selecionado) R.drawable.corner_border_primary else R.drawable.corner_border_gray)
        holder.txtModalidade.setTextColor(ContextCompat.getColor(context, if (modalidade.selecionado) R.color.primaryColor else R.color.cinzaEscuro))
        // The position is read when the tap happens, not when the row is bound. A row being
        // removed reports -1, which the range check in selecionarItem rejects.
        holder.box.setOnClickListener { selecionarItem(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = itens.size

    /**
     * indexOfFirst gives -1 when no row is selected, and that becomes null; if several flags are
     * set, the first one wins.
     */
    fun positionSelected(): Int? = itens.indexOfFirst { it.modalidadeViewModel.selecionado }.takeIf { it >= 0 }

    /**
     * Selects the row at position as a tap does; a row already selected or a position out of the
     * list changes nothing.
     */
    fun selecionarItem(position: Int) {
        if (position !in itens.indices || itens[position].modalidadeViewModel.selecionado) return
        // The other rows are cleared before the listener runs, so once it sets the chosen row's
        // flag, only that row is selected.
        itens.forEachIndexed { i, item -> if (i != position) item.modalidadeViewModel.selecionado = false }
        listener?.onSelectModalidade(itens[position], position)
        // The whole list is refreshed because the previously selected row's position is not kept.
        notifyDataSetChanged()
    }
}
