/*
 * Feeds the products of one menu category to a horizontal RecyclerView, creating
 * CardapioProdutoViewHolder instances that receive the layout type and the product listener. The
 * list may be null, which gives zero items, and atualizarLista replaces it as a whole.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder.CardapioProdutoViewHolder

class CardapioHorizontalProdutosAdapter(
    private var values: List<ProdutosItem>?,
    private val onProdutoChangeListener: OnProdutoChangeListener? = null,
    private val tipoLayoutCardapio: TipoLayoutCardapio
) : RecyclerView.Adapter<CardapioProdutoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardapioProdutoViewHolder {

        // CORREDOR uses the horizontal product layout; any other TipoLayoutCardapio value uses the
        // insalata layout.
        val layout = if(tipoLayoutCardapio == TipoLayoutCardapio.CORREDOR) R.layout.item_cardapio_horizontal_produto else R.layout.item_cardapio_insalata

        val view = LayoutInflater.from(parent.context)
            .inflate(layout, parent, false)
        return CardapioProdutoViewHolder(view, parent.context, tipoLayoutCardapio, onProdutoChangeListener)
    }


    override fun getItemCount() = values?.size ?: 0

    override fun onBindViewHolder(holder: CardapioProdutoViewHolder, position: Int) {
        values?.let { holder.bind(it[position]) }
    }

    fun atualizarLista(values: List<ProdutosItem>) {
        this.values = values
        // The whole list is redrawn because the replacement list is not compared with the old one.
        notifyDataSetChanged()
    }
}
