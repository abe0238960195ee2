/*
 * Binds a list of Estabelecimento into delivery cards for a RecyclerView. For each row,
 * onBindViewHolder sets a status overlay, loads images with Glide, fills the text fields and shows
 * or hides the free-delivery, cashback and distance sections. It can also open a menu straight
 * away when a pending deep link matches the row. A tap on a card, or a deep-link match, starts a
 * menu activity chosen by setCardapioNormalListener or setCardapioNormalListenerDeepLink.
 * replacedata, removeItem and addData change or refresh the data and notify the RecyclerView.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import android.animation.Animator
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos_delivery.EstabelecimentosDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

/**
 * Needs the three-argument constructor before binding, because onBindViewHolder reads context and
 * the list.
 */
class EstabelecimentoDeliveryAdapter  : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private var textViewLottie: TextView? = null
    var textoValor: Boolean = false
    /**
     * Set by replacedata and addData.
     */
    var ultimoRegistro: Int = 0
    private var swipe_close = true
    /**
     * setCardapioNormalListener sets this to false on every card tap, and startCall and stopCall
     * set it directly.
     */
    var call = true

    private lateinit var uiUtil: UIUtil
    lateinit var context: Context


    /**
     * Distance is shown only when this is true and the row has a distance value.
     */
    private var showDistancia : Boolean = false

    /**
     * Null only after the no-arg constructor, in which case getItemCount returns 0.
     */
    private var estabelecimentoList: List<Estabelecimento>? = null

    fun startCall() {
        call = true
    }

    fun stopCall() {
        call = false
    }

    /**
     * Builds the uiUtil field from the same context.
     */
    constructor(estabelecimentoList: List<Estabelecimento> , context: Context , showDistancia: Boolean ) {
        this.context = context
        this.showDistancia = showDistancia
        this.estabelecimentoList = estabelecimentoList
        uiUtil = UIUtil(context)
    }

    /**
     * Leaves context and uiUtil uninitialized, so any bind or tap reading them throws until they
     * are set.
     */
    constructor() { }

    /**
     * Looks up every child view once per inflated item, so binds reuse the references instead of
     * searching the view tree again.
     */
    private class ViewHolder : RecyclerView.ViewHolder {

        val imageView: ImageView
        val imageLogo: ImageView
        val txt_estabelecimento: TextView
        val tempo: TextView
        val endereco: TextView
        var frame: FrameLayout

        val distancia : TextView

        var placeHolder: LinearLayout?
         val card_frete_gratis: MaterialCardView
         val lottie_frete_gratis: LottieAnimationView
         val tv_frete_gratis: TextView
         val tv_cashback: TextView

        val relative_cashback: RelativeLayout

        val view : View

        constructor(view: View) : super(view) {
            this.view = view
            // The placeholder and the cashback views are resolved with ids from
            // br.com.voceqpad.pokeyou.R, while the other views use this module's R.
            placeHolder = view.findViewById(br.com.voceqpad.pokeyou.R.id.placeholder_status)
            this.frame = view.findViewById(R.id.frame_delivery)
            this.imageView = view.findViewById(R.id.imageview_subitem)
            this.imageLogo = view.findViewById(R.id.imageview_logo)
            this.txt_estabelecimento = view.findViewById(R.id.textview_restaurante_nome)
            this.tempo = view.findViewById(R.id.textview_restaurante_tempo)
            this.endereco = view.findViewById(R.id.textview_restaurante_endereco)

            distancia = view.findViewById(R.id.textview_restaurante_ditancia)

            card_frete_gratis = view.findViewById(R.id.card_frete_gratis)
            lottie_frete_gratis = view.findViewById(R.id.lottie_frete_gratis)
            tv_frete_gratis = view.findViewById(R.id.tv_frete_gratis)
            tv_cashback = view.findViewById(br.com.voceqpad.pokeyou.R.id.text_cashback)
            relative_cashback = view.findViewById(br.com.voceqpad.pokeyou.R.id.relative_cashback)
        }
    }

    /**
     * Called for each row that becomes visible or is rebound, so every section must set visibility
     * in both branches, or a recycled holder keeps the previous row's state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val estabelecimento: Estabelecimento = estabelecimentoList!!.get(position)

        // Shows the status overlay for closed establishments and hides it for the others.
        setUpPlaceHolderStatus(estabelecimento, holder)

        //PEGA O COMPONENTE DA LISTA
        var viewHolder: ViewHolder = holder as ViewHolder
        viewHolder.frame.setOnClickListener(View.OnClickListener {

            // The click handler requires the adapter's context to be an
            // EstabelecimentosDeliveryActivity, otherwise this cast throws when the card is
            // tapped.
            var context = context as EstabelecimentosDeliveryActivity

            context.logAnalytics_delivery(estabelecimento.nome)

            setCardapioNormalListener(estabelecimento)

        })
        //SETA AS IMAGENS COM O GLIDE
        if (UIUtil(context).contextIsAvailable(context)) {
            // Glide loads run only when contextIsAvailable returns true. The logo is scaled with
            // fitCenter, and the cover image uses Glide's defaults.
            Glide.with(context)
                .load(estabelecimento?.imagem?.empresa)
                .into(viewHolder.imageView)
            Glide.with(context)
                .load(estabelecimento?.imagem?.logo)
                .apply(RequestOptions().fitCenter())
                .into(viewHolder.imageLogo)
        }

        //SETA AS INFORMACOES DO RESTAURANTES
        viewHolder.txt_estabelecimento.text = estabelecimento?.nome
        viewHolder.tempo.text = estabelecimento?.estimativa
        viewHolder.endereco.text = estabelecimento?.localizacao?.endereco

        // Only an explicit true shows the card, so both null and false take the hiding branch.
        if (estabelecimento.possuiEntregaGratis == true) {
            viewHolder.card_frete_gratis.visibility = View.VISIBLE
            initLoading(viewHolder.lottie_frete_gratis)

            // Each label runs one text cycle, started on its first bind. The cycle reads the
            // establishment currently bound to the label, so a recycled holder shows its own row.
            val cicloIniciado = viewHolder.tv_frete_gratis.getTag(R.id.tv_frete_gratis) != null
            // The tag is refreshed on every bind, so the running cycle reads the newest
            // establishment's minimum order value.
            viewHolder.tv_frete_gratis.setTag(R.id.tv_frete_gratis, estabelecimento)
            if (!cicloIniciado) {
                viewHolder.tv_frete_gratis.postDelayed(
                    { trocaTexto(viewHolder.tv_frete_gratis, estabelecimento) },
                    4000.toLong()
                )
            }
        } else {
            viewHolder.card_frete_gratis.visibility = View.GONE
            // Removing the listeners drops the onAnimationEnd replay set up by initLoading.
            viewHolder.lottie_frete_gratis.removeAllAnimatorListeners()
        }


            // Only the first loyalty model's pontos is used. Example: pontos 5.7 gives "AQUI TEM
            // 5% DE CASHBACK", since toInt truncates and %% prints a literal percent sign.
            var countCashback = estabelecimento.fidelidadeModelosPontos?.size ?: 0

            if (countCashback > 0){
                var pontos = (estabelecimento.fidelidadeModelosPontos?.first()?.pontos ?: 0.0)

                if (pontos > 0){
                    viewHolder.tv_cashback.text = String.format("AQUI TEM %d%% DE CASHBACK", pontos.toInt())
                    viewHolder.relative_cashback.visibility = View.VISIBLE
                }
                else{
                    viewHolder.relative_cashback.visibility = View.GONE
                }
            }
            else{
                viewHolder.relative_cashback.visibility = View.GONE
            }


        // The value is printed as it is, followed by " km".
        if (estabelecimento?.localizacao?.distancia != null && showDistancia ){
            viewHolder.distancia.visibility = View.VISIBLE
            viewHolder.distancia.text = "${estabelecimento?.localizacao?.distancia} km"
        }
        else{
            viewHolder.distancia.visibility = View.GONE
        }


        // A stored product id above 0 marks a pending deep link. A null establishment id is
        // compared as 0.
        val idProdutoDeepLink = SharedLocalBD.getIdProdutoDeepLink(context)
        if (idProdutoDeepLink>0){
            val idEstabelecimentoDeepLink = SharedLocalBD.getIdEstabelecimentoDeepLink(context)
            val id = estabelecimento.id ?: 0
            if ( id == idEstabelecimentoDeepLink){
                // Both stored ids are reset to 0 before the launch, so later binds of this row do
                // not open the menu again.
                SharedLocalBD.setIdProdutoDeepLink(context,0)
                SharedLocalBD.setIdEstabelecimentoDeepLink(context,0)
                setCardapioNormalListenerDeepLink(estabelecimento,idProdutoDeepLink)
            }
        }
    }

    /**
     * Alternates the label between "Entrega grátis" and "A partir de <minimum order>". The value
     * comes from the Estabelecimento in the view's tag, or from the argument if the tag holds
     * none, and a null minimum is formatted as 0.0.
     */
    fun trocaTexto(text: TextView, estabelecimento: Estabelecimento) {
        // The current text decides the next one. Any text without "Entrega", including a layout
        // default, is replaced by "Entrega grátis".
        if (text.text.contains("Entrega")) {
            text.text = String.format(
                "A partir de %s",
                formatCurrency(((text.getTag(R.id.tv_frete_gratis) as? Estabelecimento) ?: estabelecimento).valorMinimoPedidoFreteGratis ?: 0.0)
            )
        } else {
            text.text = "Entrega grátis"
        }

        // Reschedules itself every 4000 ms on the TextView, so once started, a cycle keeps
        // alternating the TextView while it is attached and waits while it is detached.
        text.postDelayed({ trocaTexto(text, estabelecimento) }, 4000.toLong())
    }


    /**
     * Plays the free-delivery Lottie animation in an endless loop.
     */
    fun initLoading(lottienView: LottieAnimationView) {
        lottienView.setVisibility(View.VISIBLE)
        lottienView.alpha = 1f
        lottienView.setVisibility(View.VISIBLE)

        // Clearing the listeners first keeps repeated binds of the same holder from stacking
        // several replay listeners.
        lottienView.removeAllAnimatorListeners()
        lottienView.setAnimation(R.raw.moto_frete_gratis)
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            // Restarting on end is what keeps the animation looping.
            override fun onAnimationEnd(animation: Animator?) {
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
                Log.i("LOG", "onAnimationRepeat")
            }

        })

        lottienView.playAnimation()
    }

    /**
     * Only the four closed or unavailable statuses show the overlay. Each maps to the matching
     * StatusEstabelecimentoView icon and string resource, and every other status hides it.
     */
    private fun setUpPlaceHolderStatus(
        estabelecimento: Estabelecimento,
        holder: RecyclerView.ViewHolder
    ) {
        val viewHolder = holder as ViewHolder

        if (estabelecimento.status == StatusEstabelecimento.FECHADO
            || estabelecimento.status == StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_DELIVERY
            || estabelecimento.status == StatusEstabelecimento.MANUTENCAO
            || estabelecimento.status == StatusEstabelecimento.SEM_COMUNICACAO) {

            var icone: Int
            var status: String
                when(estabelecimento.status){
                    StatusEstabelecimento.FECHADO -> {
                        icone = StatusEstabelecimentoView.FECHADO.icone
                        status = context.resources.getString(StatusEstabelecimentoView.FECHADO.status)
                    }
                    StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_DELIVERY -> {
                        icone = StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE.icone
                        status = context.resources.getString(StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE.status)
                    }
                    StatusEstabelecimento.MANUTENCAO -> {
                        icone = StatusEstabelecimentoView.MANUTENCAO.icone
                        status = context.resources.getString(StatusEstabelecimentoView.MANUTENCAO.status)
                    }
                    StatusEstabelecimento.SEM_COMUNICACAO ->{
                        icone = StatusEstabelecimentoView.SEM_COMUNICACAO.icone
                        status = context.resources.getString(StatusEstabelecimentoView.SEM_COMUNICACAO.status)
                    }
                    else ->{
                        return
                    }
                }
            // If the layout has no placeholder view, nothing is shown.
            viewHolder.placeHolder?.let { view ->
                view.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_status).text = status
                view.findViewById<ImageView>(R.id.img_status).setImageResource(icone)

            }
        } else {
            viewHolder.placeHolder?.visibility = View.GONE
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy and rebinds every row. removeItem
     * later casts this list to MutableList.
     */
    fun replacedata(estabelecimentoList: List<Estabelecimento>, ultimo: Int) {
        //mantem referencia ao ultimo registro
        this.ultimoRegistro = ultimo

        //refaz a lista
        this.estabelecimentoList = estabelecimentoList

        //avisa que a lista mudou
        notifyDataSetChanged()
    }

    /**
     * Requires a list that is mutable at runtime and an index within bounds, otherwise removeAt
     * throws.
     */
    fun removeItem(index: Int) {
        if (estabelecimentoList != null)
            (estabelecimentoList as MutableList<Estabelecimento>).removeAt(index)
        notifyItemRemoved(index)
        // Rebinds the rows from the removed index onward so they show their shifted positions.
        notifyItemRangeChanged(index, estabelecimentoList?.size?:0)
    }

    /**
     * Stores ultimo and rebinds the current list. The list argument is not stored.
     */
    fun addData(list: List<Estabelecimento>, ultimo: Int) {
        this.ultimoRegistro = ultimo

        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val itemview = LayoutInflater.from(parent.context).inflate(
            R.layout.item_estabelecimento_delivery,
            parent,
            false
        )
        return ViewHolder(itemview)
    }

    override fun getItemCount(): Int {

        return estabelecimentoList?.size?:0
    }


    /**
     * Opens the menu screen that matches the establishment's layout type. Nothing opens for a null
     * id or for a layout type without a branch here.
     */
    private fun setCardapioNormalListener(item: Estabelecimento){

        // bloqueia novas chamadas até ser liberado por startCall()
        call = false

        var id = item.id ?: null


        if (id != null){

            // Example: CORREDOR or INSALATA opens CardapioHorizontalHorizontalActivity, and
            // TRADICIONAL opens CardapioVerticalActivity.
            when (item.tipoLayoutCardapio) {
                TipoLayoutCardapio.CORREDOR, TipoLayoutCardapio.INSALATA -> {

                    val intent = CardapioHorizontalHorizontalActivity.startIntent(context, id)
                    ContextCompat.startActivity(context, intent, null)

                }
                TipoLayoutCardapio.TRADICIONAL -> {
                    val intent = CardapioVerticalActivity.startIntent(context, id)

                    ContextCompat.startActivity(context, intent, null)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Always opens CardapioVerticalActivity, whatever the layout type, and passes the product id.
     * A null establishment id is sent as 0.
     */
    private fun setCardapioNormalListenerDeepLink(item: Estabelecimento , produtoId:Int){

        val intent = CardapioVerticalActivity.startIntent(context, item.id ?: 0 , false ,true ,produtoId)

        ContextCompat.startActivity(context, intent, null)
    }
}
