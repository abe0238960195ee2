/*
 * Shows a list of saved payment cards as selectable rows, where a tap flips the card's selecionado
 * flag and reports the item to a listener. onCreateViewHolder inflates each row into a
 * SaldoViewHolder, and onBindViewHolder fills it: click handler, check circle colored from
 * selecionado, image via UIUtil, and a title built from tipoCartao. The list, context and listener
 * are lateinit, so after the empty constructor they must be assigned before the adapter is
 * attached, or counting and binding throw. The check color changes only when a row is bound again,
 * such as after replaceData.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CartaoCarteiraCarrinhoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    lateinit var cartoes: List<CartoesItem>
    lateinit var context: Context
    private lateinit var uiUtil: UIUtil
    lateinit var reciclerView: RecyclerView
    lateinit var listener: OnSelectItemClick
    /**
     * Passed back in every onSelectClick and compared with NaEntrega to pick the title fallback;
     * stays zero unless the full constructor sets it.
     */
    private var tipoAdapter: Int = 0

    interface OnSelectItemClick {
        fun onSelectClick(item: CartoesItem, position: Int, tipoAdapter: Int)
    }

    constructor()

    constructor(cartoes: List<CartoesItem>, context: Context, reciclerView: RecyclerView, listener: OnSelectItemClick, tipoAdapter: Int) {
        this.context = context
        this.cartoes = cartoes
        this.reciclerView = reciclerView
        this.listener = listener
        this.tipoAdapter = tipoAdapter
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var itemViewType = getItemViewType(position)
        // The cast holds because onCreateViewHolder builds only SaldoViewHolder rows.
        var holder = holder as SaldoViewHolder

        val item = cartoes[position]

        // The lambda keeps the item and position of this bind, so they go stale if the list shifts
        // without a rebind.
        holder.relativeCard.setOnClickListener {
            // A null selecionado counts as unselected, so the first tap on it sets true; the
            // listener is called after the flip and gets the item already changed.
            item.selecionado = !(item.selecionado ?: false)
            listener.onSelectClick(item, position, tipoAdapter)
        }

        if(item.selecionado == true){
            holder.imgCheck.setBackgroundResource(R.drawable.shape_circular_primary)
        }else{
            holder.imgCheck.setBackgroundResource(R.drawable.shape_circular_grey)
        }

        uiUtil = UIUtil(context)
        uiUtil.showImageFromPath(holder.imgCartao, item.imagem)

        // Card types are tested before tipoAdapter, so NaEntrega changes the title only for types
        // not listed here, which then show just bandeira instead of the Crédito line. substring(4)
        // drops the first four characters of dados, e.g. 8 characters leave the last 4, and throws
        // if dados is shorter than 4.
        val dados = if(item.tipoCartao == TipoPagamentoEnum.VR.value)
            String.format("Vr - %s %s", item.bandeira, item.dados.substring(4))
        else if(item.tipoCartao == TipoPagamentoEnum.BEN.value)
            String.format("Ben - %s %s", item.bandeira, item.dados.substring(4))
        else if(item.tipoCartao == TipoPagamentoEnum.TICKET.value)
            String.format("Ticket - %s %s", item.bandeira, item.dados.substring(4))
        else if(item.tipoCartao == TipoPagamentoEnum.ALELO.value)
            String.format("Alelo - %s %s", item.bandeira, item.dados.substring(4))
        else if(item.tipoCartao == TipoPagamentoEnum.SODEXO.value)
            String.format("Sodexo - %s %s", item.bandeira, item.dados.substring(4))
        else if(item.tipoCartao == TipoPagamentoEnum.DINHEIRO.value)
            "Dinheiro"
        else if(item.tipoCartao == TipoPagamentoEnum.DEBITO.value)
            String.format("%s", item.bandeira)
        else if(tipoAdapter == TipoAdapterCartaoCarteira.NaEntrega.value)
            String.format("%s", item.bandeira)
        else
            String.format("Crédito - %s %s", item.bandeira, item.dados.substring(4))


        holder.tv_title.text = dados
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemViewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cartao_carteira_carrinho, parent, false)

        return SaldoViewHolder(itemView)
    }


    fun replaceData(list: List<CartoesItem>) {
        // Takes the new list by reference and redraws every row.
        cartoes = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return cartoes.size
    }

    private class SaldoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tv_title: TextView
        val imgCartao: ImageView
        val imgCheck: ImageView
        val relativeCard: RelativeLayout

        init {
            tv_title = view.findViewById(br.com.voceqpad.pokeyou.R.id.txt_card)

            imgCartao = view.findViewById(R.id.img_icon)

            imgCheck = view.findViewById(R.id.img_check)

            relativeCard = view.findViewById(R.id.relative_card)
        }
    }
}
