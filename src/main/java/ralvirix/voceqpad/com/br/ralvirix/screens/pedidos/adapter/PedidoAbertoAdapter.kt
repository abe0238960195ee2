/*
 * Shows a list that mixes section headers and order cards, with each card showing an order's
 * products, payment, fees, discounts, status and actions. getItemViewType takes the type from each
 * ListItem, onCreateViewHolder inflates the header or order layout to match, and onBindViewHolder
 * fills it. Items of the header type must be PedidoHeader and all others Pedido, or the casts in
 * onBindViewHolder throw. Clicks on an open order, or on the menu link of a QRCODE venue, go to
 * OnPedidosListern. The menu link of a NORMAL venue starts CardapioVerticalActivity directly.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularimageview.CircularImageView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.item_view.PedidoHeader
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * The empty primary constructor leaves mList, context and listener unset, so the secondary
 * constructor (or setting all three) must come before RecyclerView asks for a count or a bind.
 */
class PedidoAbertoAdapter() : RecyclerView.Adapter<MyViewHolder>() {

    lateinit var mList: List<ListItem>
    lateinit var context: Context
    lateinit var listener: OnPedidosListern

    private var apiClient: ApiClient? = null
    private lateinit var uiUtil: UIUtil
    private var timer: CountDownTimer? = null
    private val TIME_TO_RATING: Long = 2000

    /**
     * Also creates uiUtil, which onBindViewHolder later replaces on every order bind.
     */
    constructor(
        mList: List<ListItem>,
        context: Context,
        listener: OnPedidosListern
    ) : this() {
        this.context = context
        this.mList = mList
        this.listener = listener

        uiUtil = UIUtil(context)
    }

    /**
     * Callbacks the host implements; the adapter passes only an address and an id to
     * obterEstabelecimento, so the other parameters keep their defaults.
     */
    interface OnPedidosListern {
        fun obterEstabelecimento(
            enderecoCompleto: String, estabelecimentoId: Int, enderecoDeliveryId: Int = 0,
            cep: String = "", numero: String = "", latitude: Double = 0.0, longitude: Double = 0.0,
            fluxoDelivery: Boolean = false
        )

        fun clickedIrParaPedido(item: ListItem)
    }

    /**
     * Swaps in a new list reference and redraws every row.
     */
    fun replaceData(list: List<ListItem>) {
        this.mList = list
        notifyDataSetChanged()
    }

    /**
     * The cast needs the current list to be a MutableList at runtime; a read-only list makes
     * addAll or the cast throw before any notify call.
     */
    fun addData(list: List<ListItem>) {
        (this.mList as MutableList<ListItem>).addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Same mutability rule as addData; an index outside the list throws in removeAt.
     */
    fun remove(position: Int) {
        (this.mList as MutableList<ListItem>).removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows after the removed one so their positions are refreshed.
        notifyItemRangeChanged(position, (this.mList).size)

        // When one row or none is left, the whole list is redrawn as well.
        if (this.mList.size <= 1) {
            notifyDataSetChanged()
        }
    }

    /**
     * Any view type other than the header type gets the order layout; attachToRoot is false
     * because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return if (viewType == ListItem.TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.header_item_pedido, parent, false)
            MyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pedido, parent, false)
            MyViewHolder(view)
        }
    }

    override fun getItemCount(): Int = mList.size

    /**
     * Every optional row below is set to both VISIBLE and GONE on its two branches, because a
     * recycled holder keeps the state of its last bind.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (holder.itemViewType == ListItem.TYPE_HEADER) {
            val header = mList[position] as PedidoHeader
            holder.itemView.findViewById<TextView>(R.id.textview_hearder_pedido).setText(
                header.text
            )
        } else {
            val pedido = (mList[position] as Pedido)

            // recyclerview produtos pedidos
            holder.itemView.findViewById<RecyclerView>(R.id.recyclerview_produtos_pedido)
                .layoutManager = LinearLayoutManager(context)
            holder.itemView.findViewById<RecyclerView>(R.id.recyclerview_produtos_pedido).adapter =
                ProdutoPedidoAdapter(pedido.pedidoItems, context)

            // Nome estabelecimento
            holder.itemView.findViewById<TextView>(R.id.textview_nome_estabelecimento).text =
                pedido.estabelecimento.nome
            // data
            holder.itemView.findViewById<TextView>(R.id.textview_dia).text = pedido.data
            // total
            holder.itemView.findViewById<TextView>(R.id.textview_total).text =
                pedido.valorPago.formatCurrency()

            uiUtil = UIUtil(context)
            if (uiUtil.contextIsAvailable(context)) {
                // Imagem logo estabelecimento
                Glide.with(context)
                    .load(pedido.estabelecimento.urlLogo)
                    .apply(RequestOptions().fitCenter())
                    .into(holder.itemView.findViewById<CircularImageView>(R.id.imageview_estabelecimento))
            }

            // Compared with true so that a null value takes the card branch.
            if (pedido.pagarNaEntrega == true) {
                holder.itemView.findViewById<TextView>(R.id.card_numero).text =
                    "Pagamento Presencial"
            } else {
                uiUtil.showImageFromPath(
                    holder.itemView.findViewById<ImageView>(R.id.card_image),
                    pedido.bandeiraCartao
                )
                holder.itemView.findViewById<TextView>(R.id.card_numero).text =
                    pedido.numeroCartao

            }

            // exibe o local de entrega do pedido, quando houver
            if (pedido.localEntrega.isNullOrEmpty()) {
                holder.itemView.findViewById<LinearLayout>(R.id.linear_entrega).visibility =
                    View.GONE
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.linear_entrega).visibility =
                    View.VISIBLE

                holder.itemView.findViewById<TextView>(R.id.entrega_texto).text =
                    pedido.localEntrega
            }


            // SUBTOTAL
            var isExpanded = false

            // Subtotal puts back the fees and discounts that valorPago already holds, e.g.
            // valorPago 50, retirada value 5, service fee 2, retirada discount 1, order discount 3
            // gives 50 − 5 − 2 + 1 + 3 = 47. A null service fee or retirada discount counts as 0.
            holder.itemView.findViewById<TextView>(R.id.textview_subtotal).text =
                (pedido.valorPago - pedido.modalidadeRetiradaValor - (pedido.valorTaxaServico
                    ?: 0.0) + (pedido.descontoValorModalidadeRetirada ?: 0.0) + pedido.valorDesconto
                ).formatCurrency()

            // DESCONTO
            if (pedido.valorDesconto > 0) {
                isExpanded = true
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_desconto).visibility =
                    View.VISIBLE

                // desconto
                holder.itemView.findViewById<TextView>(R.id.textview_desconto).text =
                    String.format("- %s", pedido.valorDesconto.formatCurrency())

            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_desconto).visibility =
                    View.GONE
            }

            // ENTREGA
            if (pedido.modalidadeRetiradaValor > 0 || (pedido.valorTaxaServico ?: 0.0) > 0.0) {
                isExpanded = true
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_entrega).visibility =
                    View.VISIBLE

                holder.itemView.findViewById<TextView>(R.id.textview_entrega).text =
                    String.format(
                        "+ %s", (
                            pedido.modalidadeRetiradaValor + (pedido.valorTaxaServico
                                ?: 0.0)
                        ).formatCurrency()
                    )

                // The fee label depends on the retirada mode: VIAGEM, KILO, or any other mode.
                if (pedido.modalidadeRetiradaId == ModalidadeRetirada.VIAGEM.value) {
                    holder.itemView.findViewById<TextView>(R.id.txt_entrega).text = "Quero Levar"

                } else if (pedido.modalidadeRetiradaId == ModalidadeRetirada.KILO.value) {
                    holder.itemView.findViewById<TextView>(R.id.txt_entrega).text =
                        "Taxa de Serviço"

                } else {
                    holder.itemView.findViewById<TextView>(R.id.txt_entrega).text =
                        "Taxa de Entrega"
                }

            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_entrega).visibility =
                    View.GONE
            }

            // DESCONTO ENTREGA
            if ((pedido.descontoValorModalidadeRetirada ?: 0.0) > 0) {
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_desc_entrega).visibility =
                    View.VISIBLE

                holder.itemView.findViewById<TextView>(R.id.textview_desc_entrega).text =
                    String.format(
                        "- %s",
                        pedido.descontoValorModalidadeRetirada?.formatCurrency() ?: ""
                    )

                // Reads the fee label set in the block above, so this block must run after it.
                // When the fee row was hidden, the text is whatever the view already holds.
                holder.itemView.findViewById<TextView>(R.id.text_desc_entrega).text =
                    "Desconto " + holder.itemView.findViewById<TextView>(R.id.txt_entrega).text

            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_desc_entrega).visibility =
                    View.GONE
            }


            // The retirada discount row alone does not set isExpanded, so it can appear without
            // the subtotal row.
            if (isExpanded) {
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_subtotal).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.linearlayout_subtotal).visibility =
                    View.GONE

            }


            // An open order shows its status and the "see order" action. A finished one shows the
            // menu link instead, and hides the action bar only for KILO menus.
            if (pedido.emAndamento) {
                holder.itemView.findViewById<RelativeLayout>(R.id.view_pedido_aberto).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.view_ver_pedido).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.view_ir_cardapio).visibility =
                    View.GONE


            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.view_ver_pedido).visibility =
                    View.GONE

                holder.itemView.findViewById<RelativeLayout>(R.id.view_pedido_aberto).visibility =
                    View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.view_ir_cardapio).visibility =
                    View.VISIBLE

                if (pedido.estabelecimento.tipoCardapio == TipoCardapio.KILO) {
                    holder.itemView.findViewById<LinearLayout>(R.id.linearlayout_acoes).visibility =
                        View.GONE
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.linearlayout_acoes).visibility =
                        View.VISIBLE
                }
            }
            // LOCAL and KILO both show the dine-in label. Any id other than LOCAL, KILO or VIAGEM
            // is shown as delivery, using the same icon as VIAGEM.
            if (pedido.modalidadeRetiradaId == ModalidadeRetirada.LOCAL.value ||
                pedido.modalidadeRetiradaId == ModalidadeRetirada.KILO.value
            ) {
                holder.itemView.findViewById<TextView>(R.id.textview_modalidade).text = "COMER AQUI"
                holder.itemView.findViewById<ImageView>(R.id.imageview_modalidade)
                    .setImageResource(R.drawable.icn_comer_primary_color)
            } else if (pedido.modalidadeRetiradaId == ModalidadeRetirada.VIAGEM.value) {
                holder.itemView.findViewById<TextView>(R.id.textview_modalidade).text = "QUERO LEVAR"
                holder.itemView.findViewById<ImageView>(R.id.imageview_modalidade)
                    .setImageResource(R.drawable.ic_pra_levar_pink)
            } else {
                holder.itemView.findViewById<TextView>(R.id.textview_modalidade).text = "ENTREGA"
                holder.itemView.findViewById<ImageView>(R.id.imageview_modalidade)
                    .setImageResource(R.drawable.ic_pra_levar_pink)
            }

            // Refunded orders are faded to half opacity and marked with the refund label.
            if (pedido.estorno) {
                holder.itemView.findViewById<LinearLayout>(R.id.linearlayout_pedido).alpha = 0.5F
                holder.itemView.findViewById<TextView>(R.id.textview_estornado).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.linearlayout_pedido).alpha = 1F
                holder.itemView.findViewById<TextView>(R.id.textview_estornado).visibility =
                    View.GONE
            }

            // LISTENER VER PEDIDO
            holder.itemView.findViewById<RelativeLayout>(R.id.view_ver_pedido).setOnClickListener {
                if (pedido.emAndamento)
                    listener.clickedIrParaPedido(pedido)

            }

            // Only NORMAL and QRCODE menus react. A NORMAL menu opens for every retirada id except
            // 4. A QRCODE menu hands an empty address and the venue id to the host.
            holder.itemView.findViewById<TextView>(R.id.textview_ir_cardapio).setOnClickListener {
                when (pedido.estabelecimento.tipoCardapio) {
                    TipoCardapio.NORMAL -> {
                        if (pedido.modalidadeRetiradaId != 4) {
                            setCardapioNormalListener(pedido.estabelecimento)
                        }
                    }

                    TipoCardapio.QRCODE -> {
                        listener.obterEstabelecimento(
                            "",
                            pedido.estabelecimento.estabelecimentoId!!
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * The type comes from the item itself, so a list may hold headers and orders in any order.
     */
    override fun getItemViewType(position: Int): Int {
        return mList[position].getType()
    }

    /**
     * Opens the vertical menu screen for the venue, using id 0 when estabelecimentoId is null,
     * with the flag argument set to true. It starts the activity from the adapter's context with
     * no options bundle.
     */
    private fun setCardapioNormalListener(item: Estabelecimento) {
        val it: Intent = CardapioVerticalActivity.startIntent(
            context,
            item.estabelecimentoId ?: 0, true
        )

        ContextCompat.startActivity(context, it, null)
    }
}
