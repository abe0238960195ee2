package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ProductUtils
import ralvirix.voceqpad.com.br.ralvirix.util.SwipeRevealLayout

/**
 * The cart lines. A line slides open to show edit and delete; kilo orders come from the scale and
 * are locked. With showTutorial the first line opens and closes once to show the gesture.
 */
class ProdutosAdapter(
    private var produtos: ArrayList<PedidoItemViewModel>,
    private val context: Context,
    private val listener: OnProdutoItemSwipe?,
    private var showTutorial: Boolean,
    private val isKilo: Boolean
) : RecyclerView.Adapter<ProdutosAdapter.ViewHolder>() {

    /**
     * Both callbacks run after the row has been asked to close, and a null listener drops the taps
     * silently.
     */
    interface OnProdutoItemSwipe {
        fun onDeleteClick(item: PedidoItemViewModel, index: Int)
        fun onEditClick(item: PedidoItemViewModel, index: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swipeLayout = view.findViewById<SwipeRevealLayout>(R.id.swipe_layout_produto)
        val txtQuantidade = view.findViewById<TextView>(R.id.text_quantidade_produto)
        val txtNome = view.findViewById<TextView>(R.id.text_nome_produto)
        val txtDescricao = view.findViewById<TextView>(R.id.text_descricao_produto)
        val txtPreco = view.findViewById<TextView>(R.id.text_preco_produto)
        val btEditar = view.findViewById<TextView>(R.id.bt_editar_produto)
        val btExcluir = view.findViewById<TextView>(R.id.bt_excluir_produto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_produto_carrinho, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Quantity and price texts come from ProductUtils as a pair. A description exists only
        // when the line has accompaniments; a null acompanhamentos gives an empty text.
        val item = produtos[position]
        val (quantidade, preco) = ProductUtils.extractQuantityAndValue(item)
        val descricao = item.acompanhamentos?.let { ProductUtils.extractDescriptionByAccompaniments(it) }.orEmpty()

        holder.txtQuantidade.text = quantidade
        holder.txtNome.text = item.produtoNome
        holder.txtDescricao.text = descricao
        // An empty description is hidden so the row keeps no blank line.
        holder.txtDescricao.visibility = if (descricao.isEmpty()) View.GONE else View.VISIBLE
        holder.txtPreco.text = preco

        // Holders are recycled, so a row left open by an earlier line is closed before reuse. The
        // drag lock is also set again on every bind.
        holder.swipeLayout.close(false)
        holder.swipeLayout.setLockDrag(isKilo)
        // The index is read from adapterPosition at tap time, not taken from the bind position, so
        // it follows removals made since the bind. The item is the one captured when the row was
        // bound.
        holder.btEditar.setOnClickListener {
            holder.swipeLayout.close(true)
            listener?.onEditClick(item, holder.adapterPosition)
        }
        holder.btExcluir.setOnClickListener {
            holder.swipeLayout.close(true)
            listener?.onDeleteClick(item, holder.adapterPosition)
        }

        // This runs only for the first row of a non-kilo cart, whose rows can be dragged. Clearing
        // the flag here means that binding row 0 again does not repeat it. The row opens 600 ms
        // after the bind and closes at 1800 ms, so it stays open about 1.2 seconds.
        if (showTutorial && position == 0 && !isKilo) {
            showTutorial = false
            holder.swipeLayout.postDelayed({ holder.swipeLayout.open(true) }, 600)
            holder.swipeLayout.postDelayed({ holder.swipeLayout.close(true) }, 1800)
        }
    }

    override fun getItemCount(): Int = produtos.size

    /**
     * index must lie between 0 and size minus 1, or removeAt throws.
     */
    fun removeItem(index: Int) {
        produtos.removeAt(index)
        notifyItemRemoved(index)
        // Later lines move up, so they are bound again with their new positions.
        notifyItemRangeChanged(index, produtos.size)
    }

    /**
     * This empties the list object last handed in, so the caller holding that list sees it emptied
     * too.
     */
    fun limparItens() {
        produtos.clear()
        notifyDataSetChanged()
    }

    /**
     * Keeps the list itself, the presenter's cart, so a removed line leaves the totals too.
     */
    fun raplacedata(produtos: ArrayList<PedidoItemViewModel>) {
        this.produtos = produtos
        notifyDataSetChanged()
    }
}
