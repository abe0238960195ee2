/*
 * Renders the menu showcase as one RecyclerView list that mixes category header rows and product
 * rows. Each element of the held ListItem list reports its own view type. That type picks the
 * layout in onCreateViewHolder and the cast used in onBindViewHolder, so the two must agree. The
 * list passed to the secondary constructor is held by reference, and replacedata later refills
 * that same list in place before asking for a full rebind.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view.ItemCategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.item_view.ItemProdutoVitrine
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CardapioVitrineAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be set, as the secondary constructor does, before any product row binds, since a UIUtil
     * is built from it for each image.
     */
    lateinit var context: Context
    private var produtos = ArrayList<ListItem>()

    constructor(
        produtosVitrineList: ArrayList<ListItem>,
        context: Context
    ) : this() {
        this.context = context
        produtos = produtosVitrineList
    }

    private class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val txtNome: TextView = view.findViewById(br.com.voceqpad.pokeyou.R.id.text_nome)
        val txtDescricao: TextView = view.findViewById(R.id.txt_desc)
        val imgLoja: ImageView = view.findViewById(R.id.iv_loja)
    }

    private class CategoriaHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val nomeCategoria: TextView = view.findViewById(R.id.text_nome_categiria)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ListItem.TYPE_HEADER) {
            // Rows typed TYPE_HEADER must be ItemCategoriaVitrine and all other rows
            // ItemProdutoVitrine, otherwise these casts throw ClassCastException.
            val vitrine = produtos[position] as ItemCategoriaVitrine
            (holder as CategoriaHolder).nomeCategoria.text = vitrine.categoria.nome
        } else {
            val vitrine = produtos[position] as ItemProdutoVitrine
            (holder as ViewHolder).apply {
                txtNome.text = vitrine.produto.nome
                txtDescricao.text = vitrine.produto.descricao

                UIUtil(context).showImageFromPath(imgLoja, vitrine.produto.imagem, true)

            }
        }
    }

    /**
     * The argument may be the same list the adapter already holds; in that case its contents are
     * kept as they are.
     */
    fun replacedata(prods: ArrayList<ListItem>) {
        if (prods !== produtos) {
            // Clearing and copying keeps the list object the adapter was built with, so a caller
            // still holding that object sees the new contents too.
            produtos.clear()
            produtos.addAll(prods)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header layout goes with CategoriaHolder and the product layout with ViewHolder,
        // matching the casts in onBindViewHolder.
        if (viewType == ListItem.TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_categoria_vitrine_header, parent, false)
            return CategoriaHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cardapio_vitrine, parent, false)
            return ViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return produtos.size
    }

    override fun getItemViewType(position: Int): Int {
        return produtos[position].getType()
    }

    /**
     * Ids equal positions, so row 3 has id 3 whatever item sits there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
