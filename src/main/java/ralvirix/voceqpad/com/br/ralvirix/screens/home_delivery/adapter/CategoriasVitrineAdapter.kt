/*
 * Shows the category names as tabs, highlights one selected index and reports taps to a listener.
 * A tap does not move the highlight by itself. The highlight changes only when selectItem is
 * called, which stores the new index and rebinds every row so the previous tab loses its colour.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriaVitrine

class CategoriasVitrineAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context
    private var categorias = ArrayList<CategoriaVitrine>()
    /**
     * Starts at 0, so the first category is highlighted until selectItem is called.
     */
    private var indexSelecionado = 0
    /**
     * When null, taps on a tab do nothing.
     */
    private var listener: OnCategoriaItemClick? = null
    interface OnCategoriaItemClick {
        fun onSelectItem(index: Int)
    }

    constructor(
        categoriasVitrineList: ArrayList<CategoriaVitrine>,
        context: Context,
        listener: OnCategoriaItemClick?
    ) : this() {
        this.context = context
        categorias = categoriasVitrineList
        this.listener = listener
    }

    private class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val txtNome: TextView = view.findViewById(br.com.voceqpad.pokeyou.R.id.text_nome)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vitrine = categorias[position]

        (holder as ViewHolder).apply {
            // Rows are recycled, so both branches set a colour; otherwise a reused row could keep
            // the selected colour.
            if (indexSelecionado == position) {
                txtNome.setTextColor(ContextCompat.getColor(context, R.color.corTextoCardapioTitulo))
            } else {
                txtNome.setTextColor(ContextCompat.getColor(context, R.color.corTextoCardapioDescricao))
            }
            txtNome.text = vitrine.nome
            txtNome.setOnClickListener {
                // Reports the position captured at bind time; selectItem rebinds all rows, which
                // refreshes it.
                listener?.onSelectItem(position)
            }
        }
    }

    fun selectItem(index: Int) {
        indexSelecionado = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_categoria_vitrine, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categorias.size
    }

}
