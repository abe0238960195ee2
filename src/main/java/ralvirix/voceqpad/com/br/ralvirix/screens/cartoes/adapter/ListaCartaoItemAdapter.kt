/*
 * Adapter for a RecyclerView that shows payment cards grouped under category headers, all held in
 * one flat list. Each item's own type chooses the layout in onCreateViewHolder, and
 * onBindViewHolder casts the item to the header or card class to match. Card rows forward taps to
 * OnCartoesListern only when the card is active. The check icon's drawable depends on the card
 * passed to replaceData. The lateinit fields are set only by the secondary constructor, so
 * building the adapter with the empty constructor and binding before assigning them throws.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder

import java.util.Locale

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ListaCartaoItemAdapter() : RecyclerView.Adapter<MyViewHolder>() {

    lateinit var context: Context
    lateinit var myCards: MutableList<ListItem>
    lateinit var reciclerView: RecyclerView
    lateinit var listener: OnCartoesListern
    private lateinit var uiUtil: UIUtil
    /**
     * The card to mark as chosen; it is set only through replaceData and matched in
     * onBindViewHolder by id, type and brand together.
     */
    private var cartaoSelecionado: CartoesItem? = null

    interface OnCartoesListern {
        fun onCartaoClick(item : CartoesItem, position: Int)
    }

    constructor(
        myCards: MutableList<ListItem>,
        context: Context,
        reciclerView: RecyclerView,
        listener: OnCartoesListern

    ) : this() {
        this.context = context
        this.myCards = myCards
        this.reciclerView = reciclerView
        this.listener = listener
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Header rows only show their category in upper case, using the device's default locale.
        if (getItemViewType(position) == ListItem.TYPE_HEADER) {
            val headerCartao = myCards[position] as CartaoHeader
            holder.itemView.findViewById<TextView>(R.id.text_titulo).setText(headerCartao.categoriaCartao.uppercase(Locale.getDefault()))
        } else {

            val itemCartao = myCards[position] as ItemCartao
            // A new UIUtil is created on every card bind and stored in the field, replacing the
            // previous one.
            uiUtil = UIUtil(context)
            uiUtil.showImageFromPath(
                holder.itemView.findViewById<ImageView>(R.id.iv_cartao),
                itemCartao.cartao.cartaoItem.imagem
            )
            // Bank-transfer cards show a fixed short label instead of their dados text.
            val label = if (itemCartao.cartao.cartaoItem.tipoCartao == TipoPagamentoEnum.TRANSFERENCIABANCARIA.value){
                "Trans Banc"
            } else {
                itemCartao.cartao.cartaoItem.dados
            }
            holder.itemView.findViewById<TextView>(R.id.text_cartao).setText(label)
            if (itemCartao.cartao.cartaoItem.ativo) {
                // The lambda captures the position as it was at bind time, which is why remove
                // asks for the rows after a removal to be bound again.
                holder.itemView.setOnClickListener {
                    listener.onCartaoClick(
                        itemCartao.cartao.cartaoItem, position
                    )
                }
                holder.itemView.setClickable(true)
                // A zero discount hides the offer text. Otherwise, for example, valorDesconto 10.0
                // with valorMaximo 0 gives "10.0% OFF ", and with valorMaximo 50 gives "10.0% OFF
                // - MAX R$ 50".
                if(itemCartao.cartao.cartaoItem.valorDesconto == 0.0){
                    holder.itemView.findViewById<TextView>(R.id.txt_offer).visibility = View.GONE
                } else {
                    val offer  = if (itemCartao.cartao.cartaoItem.valorMaximo == 0){
                        "${itemCartao.cartao.cartaoItem.valorDesconto}% OFF "
                    } else {
                        "${itemCartao.cartao.cartaoItem.valorDesconto}% OFF - MAX R$ ${itemCartao.cartao.cartaoItem.valorMaximo}"
                    }
                    holder.itemView.findViewById<TextView>(R.id.txt_offer).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txt_offer).text = offer
                }
                holder.itemView.findViewById<View>(R.id.view_alpha).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ic_check).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.txt_nao_aceito).visibility =
                    View.GONE
            } else {
                // Inactive cards get the overlay and the "not accepted" label, and the row is made
                // non-clickable.
                holder.itemView.findViewById<View>(R.id.view_alpha).visibility = View.VISIBLE
                holder.itemView.setClickable(false)
                holder.itemView.findViewById<ImageView>(R.id.ic_check).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.txt_nao_aceito).visibility =
                    View.VISIBLE
            }
            // The selected drawable is used only when cartaoId, tipoCartao and bandeiraId all
            // equal those of cartaoSelecionado.
            if (cartaoSelecionado != null && itemCartao.cartao.cartaoItem.cartaoId == cartaoSelecionado!!.cartaoId && itemCartao.cartao.cartaoItem.tipoCartao == cartaoSelecionado!!.tipoCartao && itemCartao.cartao.cartaoItem.bandeiraId == cartaoSelecionado!!.bandeiraId){
                holder.itemView.findViewById<ImageView>(R.id.ic_check).setImageResource(R.drawable.rectangle363)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ic_check).setImageResource(R.drawable.rectangle448)
            }
        }
    }


    /**
     * Clears the selecionado flag on every card row, then sets it on the row at posicao; a
     * negative posicao leaves all rows cleared. The whole list is refreshed afterwards.
     */
    fun selectedProsition(posicao: Int) {
        myCards.forEach { item ->
            if (item is ItemCartao) {
                item.cartao.cartaoItem.selecionado = false
            }
        }
        if (posicao >= 0) {
            val itemCartao = (myCards[posicao] as ItemCartao)
            itemCartao.cartao.cartaoItem.selecionado = true
        }
        notifyDataSetChanged()
    }

    /**
     * The given list becomes the adapter's backing list directly, so later changes to it show up
     * here.
     */
    fun replaceData(items: MutableList<ListItem>,cartao :  CartoesItem?) {
        this.myCards = items
        cartaoSelecionado = cartao
        notifyDataSetChanged()
    }

    /**
     * After the animated removal, the rows from position to the end are bound again so their click
     * lambdas get their new positions. A list left with one item or none is fully refreshed.
     */
    fun remove(position: Int) {
        myCards.removeAt(position)
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, myCards.size);
        if (myCards.size <= 1) {
            notifyDataSetChanged()
        }
    }

    private class HeaderViewHolder (val view: View):
        RecyclerView.ViewHolder(view) {
        val textTitulo: TextView = view.findViewById(br.com.voceqpad.pokeyou.R.id.text_titulo)
    }


    /**
     * TYPE_EVENT inflates the card row; every other type gets the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        if (viewType == ListItem.TYPE_EVENT) {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.item_cartao_lista, parent, false)
            return MyViewHolder(v)
        } else {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_cartoes, parent, false)
            return MyViewHolder(v)
        }
    }

    override fun getItemCount(): Int {
        return myCards.size
    }

    /**
     * The view type comes straight from the item's getType, so it must agree with the casts in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return myCards[position].getType()
    }
}
