/*
 * A CoordinatorLayout that inflates the menu header layout and fills it from an Estabelecimento.
 * It shows the cover and logo through Glide, the name, the open or closed status, the
 * free-shipping and cashback banners, three info boxes (time, fee, minimum order) and a category
 * TabLayout beside a search field. Callers pass data in through set(), which stores the
 * establishment, fills each section and then ends the info boxes' loading state. The
 * delivery-or-pickup flag from EnderecoLocalDB picks which modality feeds the fee and the minimum
 * order, and which titles the boxes show. Tab selections reach the caller through one fixed
 * TabLayout listener, which selectTab mutes by clearing the forwarding field.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.mikhaellopez.circularimageview.CircularImageView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.FidelidadeModeloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.addStartPadding
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class CardapioHeaderView : CoordinatorLayout {

    /**
     * Null until set() runs. initBackground, setTaxaEntrega and resetTabs read it, so calling
     * resetTabs before set() hides the tabs.
     */
    private var estabelecimento: Estabelecimento? = null

    /**
     * Each view is looked up by id on first access, so none may be touched before inflate runs in
     * the constructor; initUI is the first caller that reaches them.
     */
    private val vBgSearch by lazy { findViewById<View>(R.id.v_bg_search) }
    private val clHeaderCardapio by lazy { findViewById<ConstraintLayout>(R.id.cl_header_cardapio) }
    private val cardapioHeaderViewSearchView by lazy { findViewById<SearchView>(R.id.cardapio_header_view_search_view) }
    private val cardapioHeaderViewSearchViewIcon by lazy { findViewById<AppCompatImageView>(R.id.cardapio_header_view_search_view_icon) }
    private val cardapioHeaderViewTempoEntregaInfoView by lazy { findViewById<EstabelecimentoInfoView>(R.id.cardapio_header_view_tempo_entrega_info_view) }
    private val cardapioHeaderViewEntregaInfoView by lazy { findViewById<EstabelecimentoInfoView>(R.id.cardapio_header_view_entrega_info_view) }
    private val cardapioHeaderViewMinValorInfoView by lazy { findViewById<EstabelecimentoInfoView>(R.id.cardapio_header_view_min_valor_info_view) }
    private val cardapioHeaderViewBackgroundImage by lazy { findViewById<AppCompatImageView>(R.id.cardapio_header_view_background_image) }
    private val cardapioHeaderViewIcone by lazy { findViewById<CircularImageView>(R.id.cardapio_header_view_icone) }
    private val cardapioHeaderViewNomeTextView by lazy { findViewById<AppCompatTextView>(R.id.cardapio_header_view_nome_text_view) }
    private val textFreteGratis by lazy { findViewById<AppCompatTextView>(br.com.voceqpad.pokeyou.R.id.text_frete_gratis) }
    private val linearFreteGratis by lazy { findViewById<MaterialCardView>(R.id.linear_frete_gratis) }
    private val relativeCashback by lazy { findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.relative_cashback) }
    private val textCashback by lazy { findViewById<AppCompatTextView>(br.com.voceqpad.pokeyou.R.id.text_cashback) }
    private val imgMotoFrete by lazy { findViewById<AppCompatImageView>(R.id.img_moto_frete) }
    private val cardapioHeaderViewStatus by lazy { findViewById<AppCompatTextView>(R.id.cardapio_header_view_status) }
    private val cardapioHeaderViewTabs by lazy { findViewById<TabLayout>(R.id.cardapio_header_view_tabs) }
    private val cardapioHeaderViewSearchViewContainer by lazy { findViewById<ConstraintLayout>(R.id.cardapio_header_view_search_view_container) }
    private val cardapioHeaderViewInfoButton by lazy { findViewById<AppCompatImageView>(R.id.cardapio_header_view_info_button) }

    /**
     * isDelivery() is queried anew by setValorMinimo, setTaxaEntrega and setTempoEntrega, so the
     * header reflects the flag as it was at the last set() call.
     */
    private val enderecoLocal = EnderecoLocalDB(context)

    private var onCategoryTabSelectedListener: OnCategoryTabSelectedListener? = null
    private var onQueryTextListener: SearchView.OnQueryTextListener? = null
    /**
     * The same object is re-added after every clearOnTabSelectedListeners in setTabs, so it is
     * registered once at a time; only selection is forwarded, while reselect and unselect are
     * ignored.
     */
    private var onTabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                onCategoryTabSelected(it)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }
    }

    /**
     * Each constructor inflates the header into this view and then styles the search field;
     * property initializers such as enderecoLocal have already run after the super call.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_cardapio_header, this)
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_cardapio_header, this)
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_cardapio_header, this)
        initUI()
    }

    private fun initUI() {
        setupSearchView()
    }

    private fun initBackground() {
        // Only the INSALATA layout recolors the header and the search background; every other
        // layout keeps the colors from the XML.
        if(estabelecimento?.tipoLayoutCardapio == TipoLayoutCardapio.INSALATA) {
            clHeaderCardapio.setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_header_insalata))
            vBgSearch.setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_recycler_insalata))
        }
    }

    private fun setupSearchView() {
        // Reaches into the AppCompat SearchView's internal text field and search button by their
        // library ids to restyle them.
        cardapioHeaderViewSearchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).let { editText ->
            editText.setTextColor(ContextCompat.getColor(context, R.color.black))
            editText.setHintTextColor(ContextCompat.getColor(context, R.color.gray_C3C3C3))

            cardapioHeaderViewSearchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button).let { buttonSearch ->
                buttonSearch.setColorFilter(ContextCompat.getColor(context, R.color.gray_C3C3C3))
            }

            editText.setBackgroundColor(Color.TRANSPARENT)
            editText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            val bounds = Rect()
                            getWindowVisibleDisplayFrame(bounds)
                        },
                        150
                    )
                }
            }

            cardapioHeaderViewSearchViewIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray_C3C3C3))
            // The separate icon acts as a submit button: it drops focus from the SearchView and
            // hands the current text to the stored listener, and it does nothing beyond that if
            // setOnQueryTextListener was never called.
            cardapioHeaderViewSearchViewIcon.setOnClickListener {
                cardapioHeaderViewSearchView.clearFocus()
                onQueryTextListener?.onQueryTextSubmit(editText.text.toString())
            }
        }
    }

    private fun updateInfoLoading(show: Boolean) {
        if (show) {
            cardapioHeaderViewTempoEntregaInfoView.showLoading()
            cardapioHeaderViewEntregaInfoView.showLoading()
            cardapioHeaderViewMinValorInfoView.showLoading()
        } else {
            cardapioHeaderViewTempoEntregaInfoView.hideLoading()
            cardapioHeaderViewEntregaInfoView.hideLoading()
            cardapioHeaderViewMinValorInfoView.hideLoading()
        }
    }

    private fun setBackgroundImage(image: String?) {
        Glide.with(context)
            .load(image)
            .apply(RequestOptions().centerCrop())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(cardapioHeaderViewBackgroundImage)
    }

    private fun setIcon(icon: String?) {
        Glide.with(context)
            .load(icon)
            .apply(RequestOptions().fitCenter())
            .into(cardapioHeaderViewIcone)
    }

    private fun setEstabelecimentoTitle(nome: String?) {
        cardapioHeaderViewNomeTextView.text = nome
    }

    private fun setEstabelecimentoStatus(status: StatusEstabelecimento?) {
        // Any status other than FECHADO, including null, is shown as ABERTO in green.
        if (status != StatusEstabelecimento.FECHADO) {
            cardapioHeaderViewStatus.text = "ABERTO"
            cardapioHeaderViewStatus.setTextColor(
                ContextCompat.getColor(context, android.R.color.holo_green_dark)
            )
        } else {
            cardapioHeaderViewStatus.text = "FECHADO"
            cardapioHeaderViewStatus.setTextColor(
                ContextCompat.getColor(context, android.R.color.holo_red_dark)
            )
        }
    }

    private fun setValorMinimo(modalidades: List<ModalidadesRetiradaItem>?) {
        // Takes the first modality below 4, that is a pickup modality, for the minimum order. When
        // the address is set to delivery, the first delivery modality is used instead. If there is
        // no match or the value is null, the empty state is shown.
        val isDelivery = enderecoLocal.isDelivery()
        // Example: with modalities 1 and 4 in that order, delivery picks the entry with 4 and
        // pickup picks the entry with 1; a list holding only 4 gives pickup no match.
        val valorMinimoPedido = modalidades?.firstOrNull {
            if (isDelivery) it.modalidadeRetirada == 4 else it.modalidadeRetirada < 4
        }?.valorMinimoPedido

        valorMinimoPedido?.let {
            cardapioHeaderViewMinValorInfoView.setDescription(formatCurrency(it))
        } ?: cardapioHeaderViewMinValorInfoView.setDescriptionEmptyState()
    }

    // Modality 4 is used for delivery, lower values for pickup
    private fun setTaxaEntrega(modalidades: List<ModalidadesRetiradaItem>?, taxaServico: Double) {
        // Dispatches to the single-modality overload below, and then sets the title and icon.
        // These are updated even when the chosen modality is null and the description falls to the
        // empty state.
        val isDelivery = enderecoLocal.isDelivery()
        when {
            isDelivery -> {
                val modalidade = modalidades?.firstOrNull {
                    it.modalidadeRetirada == 4
                }

                setTaxaEntrega(modalidade, taxaServico)
                cardapioHeaderViewEntregaInfoView.setTitle("taxa de\nentrega")
                cardapioHeaderViewEntregaInfoView.setIcon(R.drawable.ic_moto_delivery)
            }
            else -> {
                val modalidade = modalidades?.firstOrNull {
                    it.modalidadeRetirada < 4
                }

                setTaxaEntrega(modalidade, taxaServico)
                cardapioHeaderViewEntregaInfoView.setTitle("taxa de\nretirada")
                cardapioHeaderViewEntregaInfoView.setIcon(R.drawable.icn_levar_primary_color)
            }
        }
    }

    private fun obterTaxa(): Double {
        var taxaServico = estabelecimento?.taxaServico?.valor ?: 0.0
        return if (taxaServico > 0) {
            var subtotalItens = 0.0
            SharedLocalBD.retornarPedidos(context).forEach {
                subtotalItens += it.preco
            }
            taxaServico * subtotalItens / 100
        } else {
            taxaServico
        }
    }

    /**
     * taxaServico here is the totalTaxaServico passed to set(), added on top of the modality's own
     * fee.
     */
    private fun setTaxaEntrega(modalidade: ModalidadesRetiradaItem?, taxaServico: Double) {
        if (modalidade == null) {
            cardapioHeaderViewEntregaInfoView.setDescriptionEmptyState()
            return
        }

        // "A CALCULAR" appears only when the modality fee is exactly 0.0, there are no stored
        // orders, the establishment has a taxaServico object, and its minimo is null or 0.0.
        if (modalidade.valor == 0.0 && SharedLocalBD.retornarPedidos(context).isNullOrEmpty()
            && estabelecimento?.taxaServico != null
            && (estabelecimento?.taxaServico?.minimo
                ?: 0.0) == 0.0) {
            cardapioHeaderViewEntregaInfoView.setDescription("A CALCULAR")
            return
        }

        // Example: valor 5.0 with taxaServico 1.5 shows formatCurrency(6.5), while valor 0.0 with
        // taxaServico 0.0 shows GRÁTIS.
        if (modalidade.valor > 0.0 || taxaServico > 0.0) {
            cardapioHeaderViewEntregaInfoView.setDescription(formatCurrency(modalidade.valor + taxaServico))
        } else {
            cardapioHeaderViewEntregaInfoView.setDescription("GRÁTIS")
        }
    }

    private fun setTempoEntrega(estimativa: String?) {
        // A null or empty estimate shows the empty state; the check above guarantees non-null for
        // the !! that follows.
        if (!estimativa.isNullOrEmpty()) {
            cardapioHeaderViewTempoEntregaInfoView.setDescription(estimativa!!)
        } else {
            cardapioHeaderViewTempoEntregaInfoView.setDescriptionEmptyState()
        }

        when {
            // The title depends only on the delivery flag, not on whether an estimate was present.
            enderecoLocal.isDelivery() -> cardapioHeaderViewTempoEntregaInfoView.setTitle("tempo de\nentrega")
            else -> cardapioHeaderViewTempoEntregaInfoView.setTitle("tempo de\npreparo")
        }
    }

    private fun onCategoryTabSelected(tab: TabLayout.Tab) {
        onCategoryTabSelectedListener?.onTabSelected(tab)
    }

    /**
     * Rebuilds the category tabs. They are hidden first, so null or empty items leave them GONE,
     * and the earlier tabs are kept rather than removed.
     */
    private fun setTabs(items: List<CategoriasItem>?, listener: OnCategoryTabSelectedListener? = null) {
        // A null listener keeps the previous one, so updateTabsSearchResult and resetTabs go on
        // reporting to the listener given in set().
        listener?.let { onCategoryTabSelectedListener = it }

        cardapioHeaderViewTabs.visibility = View.GONE
        // Listeners are removed before the rebuild because TabLayout.addTab selects the first tab
        // added to an empty layout; without this, rebuilding would report a category selection to
        // the caller.
        cardapioHeaderViewTabs.clearOnTabSelectedListeners()
        if (!items.isNullOrEmpty()) {
            // The tabs copy the search container's visibility, so a header hidden through
            // updateSearchAndTabsVisibility stays hidden after a rebuild.
            cardapioHeaderViewTabs.visibility = cardapioHeaderViewSearchViewContainer.visibility
            cardapioHeaderViewTabs.removeAllTabs()

            for (item in items) {
                cardapioHeaderViewTabs.addTab(cardapioHeaderViewTabs.newTab().setText(item.nome))
            }

            cardapioHeaderViewTabs.addStartPadding(24f)
        }

        // Re-registered even when no tabs were built, so the tabs respond again once a later call
        // fills them.
        cardapioHeaderViewTabs.addOnTabSelectedListener(onTabSelectedListener)
    }

    /**
     * The establishment is stored first because setTaxaEntrega and initBackground read the field.
     * The info boxes leave loading only after every section has been filled.
     */
    fun set(estabelecimento: Estabelecimento, totalTaxaServico: Double, listener: OnCategoryTabSelectedListener? = null) {
        this.estabelecimento = estabelecimento
        setBackgroundImage(estabelecimento.imagem?.empresa)
        setIcon(estabelecimento.imagem?.logo)
        setTabs(estabelecimento.categorias, listener)
        setEstabelecimentoTitle(estabelecimento.nome)
        // Missing flags count as no free shipping and a 0.0 threshold.
        setFreteGratis(estabelecimento.possuiEntregaGratis ?: false, estabelecimento.valorMinimoPedidoFreteGratis ?: 0.0)
        setCashback(estabelecimento.fidelidadeModelosPontos)
        setEstabelecimentoStatus(estabelecimento.status)
        setValorMinimo(estabelecimento.modalidadesRetirada)
        setTaxaEntrega(estabelecimento.modalidadesRetirada, totalTaxaServico)
        setTempoEntrega(estabelecimento.estimativa)
        initBackground()
        updateInfoLoading(false)
    }

    /**
     * Replaces any click handler set earlier on the info button.
     */
    fun setOnInfoButtonListener(onInfoButtonListener: (() -> Unit)) {
        cardapioHeaderViewInfoButton.setOnClickListener {
            onInfoButtonListener()
        }
    }

    fun setFreteGratis(freteGratis: Boolean, min: Double) {
        if (freteGratis) {
            linearFreteGratis.visibility = View.VISIBLE
            // Example: a min of 20.0 yields the sentence ending in formatCurrency(20.0).
            val textFrete = "Frete grátis nas compras a partir de ${formatCurrency(min)}"
            textFreteGratis.text = textFrete
        } else {
            linearFreteGratis.visibility = View.GONE
        }
    }

    fun setCashback(fidelidade: List<FidelidadeModeloPontos?>?) {
        // Only the first loyalty model counts. A null list, an empty list, a null first element or
        // null pontos all give 0.0, which hides the banner.
        val cashback = fidelidade?.let { fidelidadeModelo ->
            if (fidelidadeModelo.isNullOrEmpty()) return@let 0.0
            return@let fidelidadeModelo[0]?.pontos ?: 0.0
        } ?: 0.0

        if (cashback > 0.0) {
            // toInt truncates, so 5.9 points reads "AQUI TEM 5% DE CASHBACK"; %% prints a literal
            // percent sign.
            textCashback.text = String.format("AQUI TEM %d%% DE CASHBACK", cashback.toInt())
            relativeCashback.visibility = View.VISIBLE
        } else {
            relativeCashback.visibility = View.GONE
        }
    }

    /**
     * Stored as well as passed to the SearchView, because the search icon calls onQueryTextSubmit
     * on it directly.
     */
    fun setOnQueryTextListener(onQueryTextListener: SearchView.OnQueryTextListener) {
        this.onQueryTextListener = onQueryTextListener
        cardapioHeaderViewSearchView.setOnQueryTextListener(onQueryTextListener)
    }

    /**
     * Shows only the categories matching a search; the category listener from set() stays in
     * place.
     */
    fun updateTabsSearchResult(categorias: List<CategoriasItem>) {
        setTabs(categorias)
    }

    /**
     * Restores the full category list of the stored establishment.
     */
    fun resetTabs() {
        setTabs(estabelecimento?.categorias)
    }

    /**
     * Selects a tab from code without notifying the caller. The forwarding field is nulled so that
     * onCategoryTabSelected does nothing during select(), then restored. A position with no tab
     * makes getTabAt return null, and nothing happens.
     */
    fun selectTab(position: Int) {

        val listener = onCategoryTabSelectedListener
        onCategoryTabSelectedListener = null
        cardapioHeaderViewTabs.getTabAt(position)?.select()
        onCategoryTabSelectedListener = listener
    }

    /**
     * Search and tabs are shown or hidden together; later tab rebuilds keep this state by copying
     * the container's visibility.
     */
    fun updateSearchAndTabsVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE

        cardapioHeaderViewTabs.visibility = visibility
        cardapioHeaderViewSearchViewContainer.visibility = visibility
    }
}
