/*
 * Binds a menu list of three row kinds (category headers, reward clusters and product rows) into a
 * RecyclerView, through the view-type, create and bind hooks it overrides from CardapioAdapter.
 * The caller pushes state in through setPontosUsuario, addItemInCarrinho, removeItemInCarrinho,
 * cleanItemInCarrinho, replaceData and setRestaurante. All of these except setPontosUsuario and
 * setRestaurante refresh the whole list. On every bind, product rows combine the ids in
 * produtosAdicionados with the saved orders read from SharedLocalBD to pick one of three
 * add-button states. The running point balance novosPontosUsuario flows into ClusterHolder.bind,
 * which builds the reward text and a PremioAdapter. Add-button taps leave through
 * OnProdutoChangeListener and row taps through OnProdutoItemClick.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModeloPontosFidelidadeEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ClusterPremio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemProduto
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.util.CarouselEffectTransformer
import ralvirix.voceqpad.com.br.ralvirix.util.Functions
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.stringToDate

/**
 * Only listener is required; the other callbacks default to null. They are handed to
 * CardapioAdapter in a different order from the one declared here, with onPremioClick last.
 */
class CardapioVerticalAdapter(
    itemDataList: List<ListItem>,
    context: Context,
    estabelecimento: Estabelecimento?,
    onProdutoChangeListener: OnProdutoChangeListener? = null,
    val listener: OnProdutoItemClick,
    onPremioClick: PremioAdapter.OnPremioClick? = null,
    onCategoryTabSelectedListener: OnCategoryTabSelectedListener? = null,
    onQueryTextListener: SearchView.OnQueryTextListener? = null
) : CardapioAdapter(
    context,
    itemDataList,
    estabelecimento,
    onProdutoChangeListener,
    onCategoryTabSelectedListener,
    onQueryTextListener,
    onPremioClick
) {

    /**
     * Product ids added through addItemInCarrinho, in call order. The same id can appear more than
     * once, because each add appends another copy.
     */
    var produtosAdicionados = ArrayList<Int>()
    /**
     * Running point balance shown by the reward cluster. addItemInCarrinho subtracts from it, and
     * no lower bound is enforced here.
     */
    private var novosPontosUsuario = 0.0
    /**
     * Becomes true once a non-zero balance has been stored, which stops onCreateCardapioViewHolder
     * from reloading the balance from the establishment.
     */
    private var pontosDefinidos = false
    /**
     * Stored by replaceData, together with produtoDeepId.
     */
    private var produtoDeepLink: Boolean = false
    private var produtoDeepId: Int = 0
    /**
     * Rebuilt on each product bind that has an image path.
     */
    private var uiUtil : UIUtil? = null

    /**
     * Two seconds after a product row attaches, its name is selected, which a marquee-style
     * single-line TextView needs before it scrolls. The bind step resets isSelected to false, so
     * each recycled row waits again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ViewHolder) {
            val textNome = holder.textNome
            if (!textNome.isSelected) {
                textNome.postDelayed({
                    textNome.isSelected = true
                    textNome.isSingleLine = true
                }, 2000)
            }
        }
    }

    /**
     * No refresh is triggered; the new establishment is read on the next create or bind.
     */
    override fun setRestaurante(restaurante: Estabelecimento) {
        estabelecimento = restaurante
    }

    /**
     * A null argument becomes 0.0, and 0.0 leaves pontosDefinidos false, so the next holder
     * creation refills the balance from the establishment. Example: setPontosUsuario(5.0) stores
     * 5.0 and sets the flag; setPontosUsuario(null) stores 0.0 and clears it. The list is not
     * refreshed.
     */
    fun setPontosUsuario(pontos: Double?) {
        novosPontosUsuario = pontos ?: 0.0
        pontosDefinidos = novosPontosUsuario != 0.0
    }

    /**
     * Example: with a balance of 10.0, addItemInCarrinho(7, 3.0) leaves 7.0 and appends 7. A null
     * pontos value subtracts nothing.
     */
    fun addItemInCarrinho(id: Int, pontos: Double? = null) {
        novosPontosUsuario -= pontos ?: 0.0
        produtosAdicionados.add(id)
        notifyDataSetChanged()
    }

    /**
     * Removes a single occurrence of the id and refreshes only when one was found. Points taken by
     * addItemInCarrinho stay subtracted.
     */
    fun removeItemInCarrinho(id: Int) {
        if (produtosAdicionados.remove(id)) {
            notifyDataSetChanged()
        }
    }

    /**
     * Clears the added ids only; the point balance keeps its current value.
     */
    fun cleanItemInCarrinho() {
        produtosAdicionados.clear()
        notifyDataSetChanged()
    }

    /**
     * Swaps the whole list and the deep-link values, then redraws every row.
     */
    fun replaceData(list: ArrayList<ListItem>, produtoDeepLink : Boolean, produtoDeepId: Int) {
        itemDataList = list
        this.produtoDeepId = produtoDeepId
        this.produtoDeepLink = produtoDeepLink
        notifyDataSetChanged()
    }

    /**
     * The item's own getType picks the row kind. TYPE_EVENT gives a product row, TYPE_REWARD a
     * reward cluster and any other value a header.
     */
    override fun getCardapioItemViewType(position: Int): Int {
        return itemDataList[position].getType()
    }

    override fun onCreateCardapioViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A balance of 0.0 that has never held points is treated as not yet set and is refilled
        // from the establishment. A balance that drops to exactly 0.0 after being set is kept.
        if (!pontosDefinidos && novosPontosUsuario == 0.0) {
            // Example: if the establishment reports 12.0 points, the balance becomes 12.0 and the
            // flag turns true. A null establishment or a null value keeps 0.0 with the flag false.
            novosPontosUsuario = estabelecimento?.pontosUsuario ?: 0.0
            pontosDefinidos = novosPontosUsuario != 0.0
        }
        // Any type other than TYPE_EVENT or TYPE_REWARD gets a HeaderViewHolder. The bind step
        // casts such items to HeaderItem, so only HeaderItem entries may carry those types.
        when (viewType) {
            ListItem.TYPE_EVENT -> {
                val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_view_teste, parent, false)
                return ViewHolder(view)
            }
            ListItem.TYPE_REWARD -> {
                val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.cluster_premio, parent, false)
                return ClusterHolder(view)
            }
            else -> {
                val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_view_header, parent, false)
                return HeaderViewHolder(view)
            }
        }
    }

    /**
     * Rows are told apart by holder class, and each branch casts the list item to the class it
     * expects.
     */
    override fun onBindCardapioViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItemViewType(position)
        when (holder) {
            is HeaderViewHolder -> {
                val headerItem = itemDataList[position] as HeaderItem
                holder.textTitulo.text = headerItem.categoria.nome
                // Promotional and coupon categories paint both strips in primaryColor; all others
                // get white and lightGray. Both branches set both colours because holders are
                // reused.
                if (headerItem.categoria.promocional || headerItem.categoria.cupom) {
                    holder.linear.setBackgroundColor(
                       ContextCompat.getColor(context,
                            R.color.primaryColor)
                    )
                    holder.firstLinear.setBackgroundColor(
                        ContextCompat.getColor(context,
                            R.color.primaryColor)
                    )
                } else {
                    holder.firstLinear.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            android.R.color.white
                        )
                    )
                    holder.linear.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.lightGray
                        )
                    )
                }
            }
            is ClusterHolder -> {
                // A non-ClusterPremio item yields null products, so bind leaves the pager without
                // a new adapter.
                val cluster = itemDataList[position]
                holder.bind(estabelecimento, (cluster as? ClusterPremio)?.produtos, novosPontosUsuario, onPremioClick)
            }
            is ViewHolder -> {
                val itemProduto = itemDataList[position] as ItemProduto
                // Clearing the text and the selection lets the delayed marquee start from
                // onViewAttachedToWindow run again for this reused holder.
                holder.textNome.text = ""
                holder.textNome.isSelected = false
                holder.textNome.isSingleLine = true
                // The promotional flag must be non-null here, or the !! throws. A null cupomId
                // counts as 0, meaning no coupon.
                if (itemProduto.produto.promocional!! || (itemProduto.produto.produto.cupomId ?: 0) > 0) {
                    holder.firstLinearView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.primaryColor
                        )
                    )
                    holder.linearView.setBackgroundColor(
                        ContextCompat.getColor(context,
                            R.color.primaryColor)
                    )
                } else {
                    holder.firstLinearView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            android.R.color.white
                        )
                    )
                    holder.linearView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.lightGray
                        )
                    )
                }
                // Total quantity of this product across the saved orders. Null ids map to 0 on the
                // order side and -1 on the product side, so two nulls never match. Example: orders
                // with quantities 2 and 1 give 3.
                var nItens = 0

                val pedidoItemViewModel = SharedLocalBD.retornarPedidos(context)
                pedidoItemViewModel?.forEach {
                    if ((it.produtoId ?: 0) == (itemProduto.produto.produto.id ?: -1)) {
                        nItens += it.quantidade
                    }
                }

                // An inactivated promotion dims the row to 40%, shows the inactive label and
                // disables the button. Every branch sets all three values because holders are
                // reused. promocaoInativada is only dereferenced for promotional products.
                if (itemProduto.produto.produto.promocional == true) {
                    if (itemProduto.produto.produto.promocaoInativada!!) {
                        holder.relativeView.alpha = 0.4f
                        holder.textInativo.visibility = View.VISIBLE
                        holder.btAdicionar.isEnabled = false
                    } else {
                        holder.relativeView.alpha = 1f
                        holder.textInativo.visibility = View.GONE
                        holder.btAdicionar.isEnabled = true
                    }
                } else {
                    holder.relativeView.alpha = 1f
                    holder.textInativo.visibility = View.GONE
                    holder.btAdicionar.isEnabled = true
                }

                // A non-null image path loads the picture center-cropped and shows the view; a
                // null path hides it.
                itemProduto.produto.produto.imagem?.let { path ->
                    uiUtil = context?.let { UIUtil(it) }
                    uiUtil?.showImageFromPathCenterCrop(holder.imageView, path, true)
                    holder.imageView.visibility = View.VISIBLE
                } ?: kotlin.run {
                    holder.imageView.visibility = View.GONE
                }

                holder.textDescricao.text = itemProduto.produto.produto.descricao
                holder.textNome.text = itemProduto.produto.produto.nome
                // Asks for a new layout pass now that the name text has changed.
                holder.textNome.requestLayout()

                // The "from" price takes priority over the promotional price. When it is shown,
                // the struck price is hidden and the price uses the regular colour.
                if (itemProduto.produto.produto.exibirApartirDe ?: false) {
                    holder.textPrecoSemPromocao.visibility = View.GONE
                    holder.textPreco.setTextColor(ContextCompat.getColor(context, R.color.cinzaEscuro))
                    holder.textPreco.text = itemProduto.produto.produto.valorApartirDe?.formatCurrency()
                    holder.textApartirDe.visibility = View.VISIBLE
                } else {
                    holder.textApartirDe.visibility = View.GONE
                    // A positive promotional price is shown in green, with the regular price
                    // visible in the second text view.
                    if (itemProduto.produto.produto.valorPromocional != null && itemProduto.produto.produto.valorPromocional!! > 0) {
                        holder.textPrecoSemPromocao.text =
                            itemProduto.produto.produto.valor.formatCurrency()
                        holder.textPreco.text = itemProduto.produto.produto.valorPromocional?.formatCurrency()
                        holder.textPreco.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.verde
                            )
                        )
                        holder.textPrecoSemPromocao.visibility = View.VISIBLE
                    } else if (itemProduto.produto.produto.valor > 0) {
                        holder.textPrecoSemPromocao.visibility = View.GONE
                        holder.textPreco.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.cinzaEscuro
                            )
                        )
                        holder.textPreco.text = (itemProduto.produto.produto.valor).formatCurrency()
                    } else {
                        // A price of zero or less leaves the price text empty.
                        holder.textPreco.text = ""
                    }
                }

                // When saved orders exist they decide whether the product is already in the cart
                val pedidosSalvos = SharedLocalBD.retornarPedidos(context)
                var pedidoAdicionado = produtosAdicionados.firstOrNull {
                    it == itemProduto.produto.produto.id!!
                }
                if (pedidosSalvos != null) {
                    // Whenever saved orders exist, they replace the in-memory result, even when
                    // they hold no line for this product. Example: with the id in
                    // produtosAdicionados but a non-null orders list lacking it, the row reads as
                    // not added.
                    pedidoAdicionado = pedidosSalvos.firstOrNull { it.produtoId == itemProduto.produto.produto.id!! }?.produtoId
                }
                // Not in the cart: the plain "ADICIONAR" style at full opacity.
                if (pedidoAdicionado == null) {
                    holder.btAdicionar.text = "ADICIONAR"
                    holder.btAdicionar.setBackgroundResource(R.drawable.corner_adicionar)
                    holder.btAdicionar.setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
                    holder.btAdicionar.alpha = 1f
                } else if(!itemProduto.produto.promocional!! && !((itemProduto.produto.produto.cupomId ?: 0) > 0 && pedidoItemViewModel != null && nItens >= (itemProduto.produto.produto.limiteCompraProdutosCupom ?: 0))) {
                    holder.btAdicionar.text = "ADICIONAR +1"
                    holder.btAdicionar.setBackgroundResource(R.drawable.corner_adicionar_selecionado)
                    holder.btAdicionar.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                    holder.btAdicionar.alpha = 1f
                }else {
                    holder.btAdicionar.text = "ADICIONADO"
                    holder.btAdicionar.setBackgroundResource(R.drawable.corner_adicionar)
                    holder.btAdicionar.setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
                    // This overrides the enabled state chosen earlier from the promotion status.
                    holder.btAdicionar.isEnabled = false
                    holder.btAdicionar.alpha = 0.4f
                }

                // The points badge truncates fractional points, so 2.7 points shows as "x2". Zero
                // or null points hide the badge.
                if ((itemProduto.produto.produto.pontos ?: 0.0) > 0) {
                    val pontos = itemProduto.produto.produto.pontos!!.toInt()
                    if (pontos == 1)
                        holder.nr_selos.text = "x1"
                    else
                        holder.nr_selos.text = String.format("x%d", pontos)
                    holder.linear_selos.visibility = View.VISIBLE
                } else {
                    holder.linear_selos.visibility = View.GONE
                }

                // The tap is only reported outward. produtosAdicionados changes only when the
                // caller then calls addItemInCarrinho.
                holder.btAdicionar.setOnClickListener {
                    onProdutoChangeListener?.onItemAdicionado(itemProduto.produto.produto)
                }

                // The row tap reads the saved orders again at click time instead of reusing the
                // values from bind time, since the orders can change between bind and click.
                holder.view.setOnClickListener {
                    val pedidoItemViewModel = SharedLocalBD.retornarPedidos(context)
                    var pedidoAdicionado = produtosAdicionados.firstOrNull {
                        it == itemProduto.produto.produto.id!!
                    }
                    if (pedidoItemViewModel != null) {
                        pedidoAdicionado = pedidoItemViewModel.firstOrNull { it.produtoId == itemProduto.produto.produto.id!! }?.produtoId
                    }

                    var nItens = 0

                    pedidoItemViewModel?.forEach {
                        if ((it.produtoId ?: 0) == (itemProduto.produto.produto.id ?: -1)) {
                            nItens += it.quantidade
                        }
                    }

                    // Every branch ends in onItemClick. Only the final branch also logs a
                    // product-view analytics event.
                    if (pedidoAdicionado != null && (itemProduto.produto.promocional!! || ((itemProduto.produto.produto.cupomId ?: 0) > 0 && pedidoItemViewModel != null && nItens >= (itemProduto.produto.produto.limiteCompraProdutosCupom ?: 0)))) {
                        listener.onItemClick(itemProduto.produto.produto)
                    } else if (itemProduto.produto.produto.promocional == true && itemProduto.produto.produto.promocaoInativada!!) {
                        listener.onItemClick(itemProduto.produto.produto)
                    } else {

                        EnderecoLocalDB(context).isDelivery()
                        (context as CardapioVerticalActivity).logAnalytics_view_produto(itemProduto.produto.produto.id!!.toString())

                        listener.onItemClick(itemProduto.produto.produto)
                    }
                }
            }
        }
    }

    /**
     * Each row's id is its position, so ids follow positions rather than items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Receives the product behind a tapped product row.
     */
    interface OnProdutoItemClick {
        fun onItemClick(produto: ProdutosItem)
    }

    /**
     * Looks up the product row's views once per holder so binds can reuse them.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.iv_produto)
        val textNome: TextView = view.findViewById(R.id.text_nome_produto)
        val textDescricao: TextView = view.findViewById(R.id.text_descricao)
        val textPreco: TextView = view.findViewById(R.id.text_preco)
        val textApartirDe: TextView = view.findViewById(R.id.text_apartir)
        val btAdicionar: Button = view.findViewById(R.id.bt_adicionar)
        val firstLinearView: View = view.findViewById(R.id.first_linear_view)
        val linearView: View = view.findViewById(R.id.linear_view)
        val relativeView: RelativeLayout = view.findViewById(R.id.item_view_layout)
        val textInativo: TextView = view.findViewById(R.id.text_loja_inativa)
        val linear_selos: LinearLayout = view.findViewById(R.id.linear_selos)
        val nr_selos: TextView = view.findViewById(R.id.text_nr_selos)
        val textPrecoSemPromocao: TextView = view.findViewById(R.id.text_preco_sem_promocao)
    }

    /**
     * Shows the loyalty summary text, the program end date and a paging carousel of rewards.
     */
    class ClusterHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var textCardPremios: TextView = view.findViewById(R.id.text_nr_selos_frame)
        val pager: ViewPager = view.findViewById(R.id.viewpager_premios)
        val data_vigencia: TextView = view.findViewById(R.id.text_data_vigencia)
        fun bind(
            estabelecimento: Estabelecimento?,
            produtos: List<ProdutosItem>?,
            novosPontosUsuario: Double,
            listener: PremioAdapter.OnPremioClick?
        ) {
            // The summary is HTML, because the strings from getTextCard contain bold and
            // line-break tags.
            textCardPremios.text =
                    Html.fromHtml(getTextCard(estabelecimento, novosPontosUsuario))
            var dataMensagem = ""
            if (estabelecimento?.dataExpiracao != null) {
                // Only the first ten characters of dataExpiracao are parsed, so the value must be
                // at least ten characters long.
                val data = stringToDate(estabelecimento.dataExpiracao!!.substring(0, 10))
                dataMensagem = data
            }
            // With no expiration date, the message ends with an empty bold part.
            data_vigencia.text =
                    Html.fromHtml("*Programa de fidelidade vigente até: <b>${dataMensagem}")

            // Turning off clipToPadding and adding 20dp side padding lets the neighbouring pages
            // peek in at the edges. The page margin is 27 pixels.
            pager.clipToPadding = false
            pager.pageMargin = 27
            pager.setPadding(
                Functions.dp2px(pager.context, 20f),
                0,
                Functions.dp2px(pager.context, 20f),
                0
            )
            pager.offscreenPageLimit = 1
            pager.setPageTransformer(false, CarouselEffectTransformer(pager.context))
            // When products are present, the establishment must be non-null and have at least one
            // loyalty model, because the first model is read with !!. The adapter receives both
            // the stored balance and the running balance.
            produtos?.let {
                pager.adapter = PremioAdapter(
                    pager.context,
                    it,
                    estabelecimento?.fidelidadeModelosPontos!![0],
                    estabelecimento.pontosUsuario ?: 0.0,
                    novosPontosUsuario, listener
                )
            }
        }

        /**
         * Three cases. A zero stored balance describes the program. A stored balance equal to the
         * running balance means nothing has been spent, so it shows the stamp count and any expiry
         * warning. Otherwise it shows what will be spent and what will remain.
         */
        private fun getTextCard(
            estabelecimento: Estabelecimento?,
            novosPontosUsuario: Double
        ): String {
            if ((estabelecimento?.pontosUsuario ?: 0.0) == 0.0) {
                return getTextSemSelos(estabelecimento)
            } else if ((estabelecimento?.pontosUsuario ?: 0.0) == novosPontosUsuario) {
                val pontosUsuario = estabelecimento?.pontosUsuario ?: 0.0
                // Example: 1.0 gives "1 selo" and 5.0 gives "5 selos"; fractions are truncated.
                val nrSelos =
                        if (pontosUsuario == 1.00) "1 selo" else String.format("%d selos", pontosUsuario.toInt())

                // A positive diasParaExpiracao picks an expiry warning. With paraInativar it also
                // shows the balance, and a value of 1 uses the same-day wording. Without a
                // positive day count, the plain balance message is used.
                val mensagem =
                        if ((estabelecimento?.diasParaExpiracao ?: 0) > 0) {
                            if (estabelecimento!!.paraInativar == true) {
                                if (estabelecimento.diasParaExpiracao == 1)
                                    String.format("Você tem <b>%s, </b>mas eles irão <b>expirar hoje!</b> Utilize ou faça uma nova compra para prolongar essa validade.", nrSelos)
                                else String.format("Você tem <b>%s, </b>mas eles irão <b>expirar em %d dias!</b> Utilize ou faça uma nova compra para prolongar essa validade.", nrSelos, estabelecimento.diasParaExpiracao)
                            } else if (estabelecimento.diasParaExpiracao == 1)
                                String.format(
                                    "Não durma no ponto!<br>Seus selos expiram hoje",
                                    1
                                )
                            else String.format(
                                "Não durma no ponto!<br>Seus selos expiram em <b>%s dias!",
                                estabelecimento?.diasParaExpiracao
                            )
                        } else
                            String.format(
                                "Você tem <b>%s!</b>\nAcumule selos e troque por prêmios",
                                nrSelos
                            )
                return mensagem
            } else {
                val pontosUsuario = estabelecimento?.pontosUsuario ?: 0.0
                // Both balances are truncated before subtracting. Example: 10.0 stored and 6.5
                // running gives 10 - 6 = 4 used and "6 pontos" remaining.
                val nrSelosUsados = pontosUsuario.toInt() - novosPontosUsuario.toInt()
                val nrPontosUsados =
                        if (nrSelosUsados == 1) "1 ponto" else String.format("%d pontos", nrSelosUsados)
                val nrPontosRestantes =
                        if (novosPontosUsuario == 1.0) "1 ponto" else String.format("%d pontos", novosPontosUsuario.toInt())
                return String.format(
                    "Você irá gastar <b>%s</b> e ficará sobrando %s.",
                    nrPontosUsados,
                    nrPontosRestantes
                )
            }
        }

        /**
         * The wording comes from the first loyalty model's modeloPontos, where null counts as 0.
         * That first model must exist, because the list is read with !!.
         */
        private fun getTextSemSelos(estabelecimento: Estabelecimento?): String {
            val fidelidade = estabelecimento?.fidelidadeModelosPontos!![0]
            val nrSelos = (fidelidade.pontos ?: 0.0).toInt()
            val pontos =
                    if (nrSelos == 1) "1 ponto" else String.format("%d pontos", nrSelos)
            val formatInicial = fidelidade.valorMinimo.formatCurrency()
            return when (fidelidade.modeloPontos ?: 0) {
                ModeloPontosFidelidadeEnum.PRODUTO.value -> "Aproveite os produtos bonificados, você poderá acumular pontos e ganhar os prêmios abaixo."
                // Example: minimum value 20 and pontos 1.0 give the formatted currency amount
                // followed by "1 ponto".
                ModeloPontosFidelidadeEnum.VALORMINIMO.value -> String.format(
                    "A cada %s gastos você poderá acumular %s e ganhar os prêmios abaixo.",
                    formatInicial, pontos
                )
                else -> "A cada compra você poderá acumular pontos e ganhar os prêmios abaixo."
            }
        }
    }

    /**
     * Holds the category title and the two coloured strips painted during binding.
     */
    class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textTitulo: TextView = view.findViewById(R.id.text_titulo)
        val linear: View = view.findViewById(R.id.linear)
        val firstLinear: View = view.findViewById(R.id.first_linear)

    }
}
