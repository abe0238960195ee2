/*
 * Shows wallet cards in a RecyclerView, one item_cartao_carteira row per CartoesItem with its
 * image, bandeira and dados, and forwards taps on each row's delete button to an
 * OnDeleteItemClick. The four-argument constructor fills the lateinit fields; with the empty
 * constructor, binding or counting fails until they are set. replaceData swaps the whole list and
 * redraws every row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CartaoCarteiraAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var uiUtil: UIUtil

    lateinit var cartoes: List<CartoesItem>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView

    lateinit var listener : OnDeleteItemClick


    constructor(cartoes: List<CartoesItem>, context: Context, reciclerView: RecyclerView, listener : OnDeleteItemClick) : this() {
        this.context = context
        this.cartoes = cartoes
        this.reciclerView = reciclerView
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        getItemViewType(position)

        val holder = holder as SaldoViewHolder
        val item = cartoes[position]

        // The position is captured at bind time, so the listener receives the row index as it was
        // when this row was last bound.
        holder.btExcluir.setOnClickListener{listener.onDeleteClick(item, position)}

        // A new UIUtil is built from the stored context on every bind.
        uiUtil = UIUtil(context)

        uiUtil.showImageFromPath(holder.imgCartao, item.imagem)

        holder.tv_title.text = item.bandeira
        holder.text_numero.text = item.dados
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_cartao_carteira, parent, false)
        return SaldoViewHolder(view)
    }

    fun replaceData(list: List<CartoesItem>) {
        this.cartoes = list
        // Rebinding all rows also refreshes the positions captured by each row's delete listener.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return cartoes.size
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets their
     * contents.
     */
    private class SaldoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val tv_title = view.findViewById(R.id.tv_title_cartao) as TextView
        val text_numero = view.findViewById(R.id.text_numero_cartao) as TextView
        val imgCartao = view.findViewById(R.id.img_cartao) as ImageView
        val btExcluir = view.findViewById(R.id.bt_excluir) as ImageView

    }

    interface OnDeleteItemClick{
        fun onDeleteClick(item: CartoesItem, position: Int)
    }

}
