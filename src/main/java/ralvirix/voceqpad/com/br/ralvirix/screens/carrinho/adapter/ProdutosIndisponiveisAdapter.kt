/*
 * Shows unavailable products in a RecyclerView, one row each, with a title and a description that
 * appears only when present. Rows are inflated once in onCreateViewHolder, and onBindViewHolder
 * refills them by position from products. Use the three-argument constructor; products is
 * lateinit, so getItemCount throws until it is set.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoIndisponivel

class ProdutosIndisponiveisAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    lateinit var products: List<ProdutoIndisponivel>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView

    constructor(products: List<ProdutoIndisponivel>, context: Context, reciclerView: RecyclerView) : this() {
        this.context = context
        this.products = products
        this.reciclerView = reciclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        val holder = holder as ViewHolder
        val indisponivel = products[position]

        holder.titulo.text = indisponivel.titulo
        // Visibility is set in both branches because a recycled row keeps the state of its
        // previous item.
        if(indisponivel.descricao.isNullOrEmpty()){
            holder.descricao.visibility = View.GONE
        }else{
            holder.descricao.visibility = View.VISIBLE
            holder.descricao.text = indisponivel.descricao
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false leaves attaching the row to the RecyclerView.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_produto_indisponivel, parent, false))
    }

    override fun getItemCount(): Int {
        return products.size
    }

    private class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder, not on every bind.
         */
        val titulo: TextView = view.findViewById(R.id.tx_produto)
        val descricao: TextView = view.findViewById(R.id.tx_descricao)
    }
}
