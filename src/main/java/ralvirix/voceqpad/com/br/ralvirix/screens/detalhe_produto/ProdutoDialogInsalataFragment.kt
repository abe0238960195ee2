/*
 * Shows one product in a full-screen dialog, with its image, title, description, price,
 * accompaniments, quantity and observation, and lets the user add it to the order. newInstance
 * packs the product, order item, index, menu type and edit flag into the arguments. onCreate
 * builds ProductDialogViewModel from those arguments through the factory. onViewCreated registers
 * the LiveData observers, wires the adapter and buttons in initViews, and only then calls
 * loadProduto, so the observers and adapter already exist when the product loads. The view model
 * holds the shared state (adapter, isExpandable, the observation text); the fragment renders its
 * LiveData and sends clicks back to it. A finished item reaches the host through listener, and
 * every close goes through dismiss so that listenerBack is called.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.adapter.AcompanhamentoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.ProductDialogViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.ProductDialogViewModelFactory
import ralvirix.voceqpad.com.br.ralvirix.util.Functions
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class ProdutoDialogInsalataFragment : DialogFragment() {

    /**
     * Lazily built on first use; stays null if the fragment has no context at that moment, and
     * every call goes through ?. so image loading is then skipped.
     */
    val uiUtil by lazy { context?.let { UIUtil(it) } }
    /**
     * Set by the host. It receives each added order item together with the view model's index.
     * When it is null, additions are not reported anywhere.
     */
    var listener: OnAddProdutoByDetalheClick? = null
    /**
     * Assigned in onCreate. Any access before that throws UninitializedPropertyAccessException,
     * and all the view callbacks below depend on it.
     */
    lateinit var productDialogViewModel: ProductDialogViewModel
    private lateinit var productDialogViewModelFactory: ProductDialogViewModelFactory


    /**
     * Stretches the dialog window to MATCH_PARENT in both directions. This runs in onStart because
     * the dialog and its window exist by then. The block edits the attributes object, and
     * assigning it back to window.attributes makes the window apply the new size.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes
            ?.also {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
            }?.let {
                dialog?.window?.attributes = it
            }
    }

    /**
     * The anonymous Dialog sends the back key through dismissDialog, so closing with back also
     * reaches the overridden dismiss and its listenerBack call.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismissDialog()
            }
        }
        // This must run before setContentView, because the platform rejects feature requests made
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_produto_dialog)
        // A transparent decor background leaves only the layout's own drawing visible around the
        // content.
        dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        dialog.window?.attributes?.windowAnimations = R.style.dialog_animation
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called here, before onCreateDialog builds the Dialog. getTheme below
        // returns the same style, and that is the theme the Dialog constructor receives.
        setStyle(R.style.DialogWithoutTitle, android.R.style.Theme_Dialog)
        // The factory receives the argument bundle filled by newInstance, so the keys in the
        // companion object are what the view model reads.
        productDialogViewModelFactory =
            ProductDialogViewModelFactory(true, arguments)
        // The view model is scoped to this fragment, so it survives configuration changes and is
        // shared by all callbacks of this instance.
        productDialogViewModel = ViewModelProvider(
            this,
            factory = productDialogViewModelFactory
        ).get(ProductDialogViewModel::class.java)

    }

    /**
     * Every view id looked up through requireView in this class comes from this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_product_detail_insalata, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObservers()
        initViews()
        productDialogViewModel.loadProduto()
    }

    /**
     * Each observer looks its views up again on every emission. All are bound to
     * viewLifecycleOwner, so they stop when the view is destroyed.
     */
    private fun setObservers(){
        // A non-null path pads the close button, gives it the regular icon and loads the image. A
        // null path shows the gray close icon and the placeholder, turns off nested scrolling of
        // the accompaniment list, and sets isExpandable to false.
        productDialogViewModel.imageFromProduct.observe(viewLifecycleOwner, {
            it?.let { imagePath ->
                this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.bt_fechar).setPadding(10, 10, 10, 10)
                this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.bt_fechar)
                    .setImageResource(R.drawable.icn_fechar)
                uiUtil?.showImageFromPath(
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.iv_product_insalata), imagePath
                )
            } ?: this.context?.let { context ->
                this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.bt_fechar)
                    .setImageResource(R.drawable.ic_fechar_gray)
                this@ProdutoDialogInsalataFragment.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).isNestedScrollingEnabled =
                    false
                productDialogViewModel.isExpandable = false
                this@ProdutoDialogInsalataFragment.requireView()
                    .findViewById<ImageView>(R.id.iv_product_insalata)?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_no_product
                    )
                )
            }
        })
        // While editing, the text is posted through a Handler on the main looper, so it runs after
        // the current dispatch. That makes it the last write to tv_price_total when other
        // observers set the same view in the same pass. edicaoProduto must already hold a value
        // here, because it is read with !!.
        productDialogViewModel.newTotalvalue.observe(viewLifecycleOwner, {
            if (productDialogViewModel.edicaoProduto.value!!) {
                val handler = Handler()
                handler.post {
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_total)?.text =
                        it
                }
            } else this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_total)?.text =
                it
        })
        // Only true closes the dialog; false and null are ignored.
        productDialogViewModel.isDismissDialog.observe(viewLifecycleOwner, {
            if (it == true) {
                dismissDialog()
            }
        })
        // When there are no accompaniments, the list is hidden and the observation block is shown
        // instead. The block is prefilled with the observation of the order item being edited.
        // Focus is cleared so the image starts at full size. Focus changes then resize the image,
        // and every keystroke copies the text into observationFromProduct.
        productDialogViewModel.isGarnishEmpty.observe(viewLifecycleOwner, {
            if (it == true && this@ProdutoDialogInsalataFragment.context != null) {
                this@ProdutoDialogInsalataFragment.requireView().findViewById<RecyclerView?>(R.id.recyclerview_acompanhamentos)?.visibility = View.GONE
                this@ProdutoDialogInsalataFragment.requireView().findViewById<View?>(R.id.i_obs)?.visibility =
                    View.VISIBLE
                this@ProdutoDialogInsalataFragment.requireView()
                    .findViewById<View?>(R.id.i_obs)?.findViewById<EditText>(R.id.edit_obs)
                    ?.let { editTextObs ->
                        editTextObs.setText(productDialogViewModel.orderItemViewModel.value?.observacao)
                    }
                this@ProdutoDialogInsalataFragment.requireView().findViewById<View?>(R.id.i_obs)
                    ?.findViewById<EditText>(R.id.edit_obs)
                    ?.clearFocus()
                this@ProdutoDialogInsalataFragment.requireView().findViewById<View?>(R.id.i_obs)
                    ?.findViewById<EditText>(R.id.edit_obs)
                    ?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    adjustImageFromObservationTextFocus(hasFocus)
                }
                this@ProdutoDialogInsalataFragment.requireView()
                    .findViewById<View?>(R.id.i_obs)?.findViewById<EditText>(R.id.edit_obs)
                    ?.addTextChangedListener(object : TextWatcher {
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // The view model holds the observation text; this screen only mirrors
                            // edits into it.
                            productDialogViewModel.observationFromProduct = s.toString()
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }
                    })
            }
        })
        // Same rendering as the product image observer, but a premium path wins over the product
        // image. For example, if the product has "a.png" and the premium path is null, nothing
        // here changes.
        productDialogViewModel.imagePremiumFromOrder.observe(viewLifecycleOwner, {
            it?.let { imagePath ->
                this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.bt_fechar).setPadding(10, 10, 10, 10)
                this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.bt_fechar)
                    .setImageResource(R.drawable.icn_fechar)
                uiUtil?.showImageFromPath(
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.iv_product_insalata), imagePath
                )
            } ?: this@ProdutoDialogInsalataFragment.context?.let { context ->
                // Only fall back to the placeholder when the product has no image of its own either
                if (productDialogViewModel.imageFromProduct.value.isNullOrEmpty()) {
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.bt_fechar)
                        .setImageResource(R.drawable.ic_fechar_gray)
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).isNestedScrollingEnabled =
                        false
                    productDialogViewModel.isExpandable = false
                    this@ProdutoDialogInsalataFragment.requireView()
                        .findViewById<ImageView>(R.id.iv_product_insalata)?.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_no_product
                            )
                        )
                }
            }
        })
        // The bt_mais and bt_menos handlers parse this text back with toInt, so it must stay an
        // integer string.
        productDialogViewModel.amountFromProduct.observe(viewLifecycleOwner, {
            this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.text_quantidade).text = "$it"
        })
        // Title, description and a first total are set, then the price area is chosen. With
        // showValueFrom true, promocioanlPrice 19.9 and valueFrom 25.0, the original-price text
        // shows 25.00, the green label shows 19.90 without "R$", and the total shows 19.90. With a
        // promotion of 0 and valueFrom 25.0, the original-price text is hidden and both the label
        // and the total show 25.00.
        productDialogViewModel.basicInformationFromProduct.observe(viewLifecycleOwner, {
            this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_total)?.text =
                it.totalPrice?.formatCurrency()
            this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_title_insalata).text = it.title
            this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_description_insalata)?.text =
                it.description
            if (it.showValueFrom == true) {
                this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_label_from_value_insalata).visibility =
                    View.VISIBLE

                // A null promotional price counts as 0.0, so it falls to the next case.
                if ((it.promocioanlPrice ?: 0.0) > 0.0) {
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<AppCompatTextView>(R.id.text_preco_sem_promocao).text =
                        it.valueFrom?.formatCurrency()

                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_from_value_insalata).text =
                        it.promocioanlPrice?.formatCurrency()?.replace("R$", "")
                    this@ProdutoDialogInsalataFragment.requireView()
                        .findViewById<TextView>(R.id.tv_price_from_value_insalata)
                        .setTextColor(ContextCompat.getColor(this@ProdutoDialogInsalataFragment.requireContext(), R.color.verde))

                    this@ProdutoDialogInsalataFragment.requireView().findViewById<AppCompatTextView>(R.id.text_preco_sem_promocao).visibility =
                        View.VISIBLE
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_total).text =
                        it.promocioanlPrice?.formatCurrency()
                } else if ((it.valueFrom ?: 0.0) > 0.0) {
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<AppCompatTextView>(R.id.text_preco_sem_promocao).visibility =
                        View.GONE
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_total).text =
                        it.valueFrom?.formatCurrency()
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_from_value_insalata).text =
                        it.valueFrom?.formatCurrency()?.replace("R$", "")
                } else {
                    // The total keeps the value written at the top of this observer.
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_from_value_insalata).text =
                        ""
                }
            } else {
                // Without showValueFrom, the same three cases use the non-null price in place of
                // valueFrom.
                this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_label_from_value_insalata).visibility =
                    View.GONE

                if ((it.promocioanlPrice ?: 0.0) > 0.0) {
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<AppCompatTextView>(R.id.text_preco_sem_promocao).text =
                        it.price.formatCurrency()

                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_total).text =
                        it.promocioanlPrice?.formatCurrency()
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_from_value_insalata).text =
                        it.promocioanlPrice?.formatCurrency()?.replace("R$", "")
                    this@ProdutoDialogInsalataFragment.requireView()
                        .findViewById<TextView>(R.id.tv_price_from_value_insalata)
                        .setTextColor(ContextCompat.getColor(this@ProdutoDialogInsalataFragment.requireContext(), R.color.verde))

                    this@ProdutoDialogInsalataFragment.requireView().findViewById<AppCompatTextView>(R.id.text_preco_sem_promocao).visibility =
                        View.VISIBLE
                } else if (it.price > 0) {
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<AppCompatTextView>(R.id.text_preco_sem_promocao).visibility =
                        View.GONE
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_total)?.text =
                        it.price.formatCurrency()
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_from_value_insalata).text =
                        it.price.formatCurrency()?.replace("R$", "")
                } else {
                    this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.tv_price_from_value_insalata).text =
                        ""
                }
            }
        })
        // Scrolls the accompaniment list back to its first item when true.
        productDialogViewModel.changeScrollToPosition.observe(viewLifecycleOwner, {
            if (it == true) {
                this@ProdutoDialogInsalataFragment.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos)
                    ?.layoutManager?.scrollToPosition(0)
            }
        })
        // Each error names the accompaniment whose required choice is missing.
        productDialogViewModel.accompanimentViewModelFromError.observe(viewLifecycleOwner, {
            showErroObrigatorio(it)
        })
        // Forwards the item together with the current index value; nothing happens when listener
        // is null.
        productDialogViewModel.addItemOrderListener.observe(viewLifecycleOwner, {
            listener?.onAddPedidoItem(it, productDialogViewModel.index.value)
        })
        // This observer only ever hides the quantity controls. A false value does not show them
        // again.
        productDialogViewModel.isPromotionalOrPremiumIdIsGreaterThanZero.observe(viewLifecycleOwner, {
            if (it == true) {
                this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.bt_mais).visibility = View.GONE
                this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.bt_menos).visibility = View.GONE
                this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.text_quantidade).visibility = View.GONE
            }
        })
        // The value is passed straight through as a View visibility constant.
        productDialogViewModel.visibilityFromAddMoreProductButton.observe(viewLifecycleOwner, {
            this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.bt_mais).visibility = it
        })
    }

    /**
     * The adapter is null when there is no context. It is stored in the view model, which fills
     * it. Each change of selection is written to the view model, and the price is recalculated
     * only once productItem has loaded.
     */
    private fun initViews() {
        val adapter = this@ProdutoDialogInsalataFragment.context?.let {
            AcompanhamentoAdapter(it,
                ArrayList(),
                TipoLayoutCardapio.INSALATA,
                onEditTextObsListner = {
                adjustImageFromObservationTextFocus(it)
            })
        }
        productDialogViewModel.adapter = adapter
        productDialogViewModel.adapter?.setListern(object: AcompanhamentoAdapter.AcompanhamentoListern {
            override fun updateAcompanhamento(acompanhamentos: ArrayList<AcompanhamentoViewModel>) {
                productDialogViewModel.setAcompanhamentosSelecionados(acompanhamentos)
                productDialogViewModel.productItem.value?.let { productoItem->
                    productDialogViewModel.atualizarPreco(acompanhamentos, produto = productoItem)
                }
            }
        })
        // The list has a layout manager and the shared adapter before any data arrives.
        this@ProdutoDialogInsalataFragment.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).layoutManager = LinearLayoutManager(this@ProdutoDialogInsalataFragment.context)
        this@ProdutoDialogInsalataFragment.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).adapter = productDialogViewModel.adapter
        this@ProdutoDialogInsalataFragment.requireView().findViewById<ImageView>(R.id.bt_fechar).setOnClickListener {
            dismissDialog()
        }
        productDialogViewModel.onCheckPromotionalAndPremiumProduct()
        // The locally stored orders let the view model work out the starting quantity for this
        // product.
        val pedidos = SharedLocalBD.retornarPedidos(context)
        productDialogViewModel.onProcessGetAmountProduct(pedidos)

        // "1" is only a default. Observers become active once the view is started, so a later
        // amountFromProduct value replaces it.
        this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.text_quantidade).text = "1"
        // The view model receives the next quantity; for example, text "2" sends 3.
        this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.bt_mais).setOnClickListener {
            val amount =
                this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.text_quantidade).text.toString().toInt()
            productDialogViewModel.onProcessAddMoreProduct(amount + 1)
        }
        // The current quantity is sent as it stands, and the view model decides the decrement.
        this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.bt_menos).setOnClickListener {
            productDialogViewModel.onProcessRemoveMoreProduct(
                this@ProdutoDialogInsalataFragment.requireView().findViewById<TextView>(R.id.text_quantidade).text.toString().toInt()
            )
        }
        // Taps do nothing until productItem has a value.
        this@ProdutoDialogInsalataFragment.requireView().findViewById<ConstraintLayout>(R.id.bt_adicionar).setOnClickListener {
            productDialogViewModel.productItem.value?.also { produtoItem ->
                productDialogViewModel.adicionarProdutoNoCarrinho(produtoItem)
            }
        }
    }

    /**
     * A focused observation field shrinks the image to 60 by 50 dp to make room; losing focus
     * restores 220 by 209 dp. Both sizes are converted to pixels with Functions.dp2px, and nothing
     * runs without a context.
     */
    private fun adjustImageFromObservationTextFocus(hasFocus: Boolean) {
        context?.let { context ->
            if (hasFocus) {
                this@ProdutoDialogInsalataFragment.requireView()
                    .findViewById<ImageView?>(R.id.iv_product_insalata)?.layoutParams?.also {
                        it.height = Functions.dp2px(context, 50f)
                        it.width = Functions.dp2px(context, 60f)
                    }
            } else {
                this@ProdutoDialogInsalataFragment.requireView()
                    .findViewById<ImageView?>(R.id.iv_product_insalata)?.layoutParams?.also {
                        it.height = Functions.dp2px(context, 209f)
                        it.width = Functions.dp2px(context, 220f)
                    }
            }
        }
    }

    /**
     * Finds the header row whose accompaniment equals acomp, then scrolls to the list's top plus
     * 100 px per position. For example, top 400 and index 3 give y = 700. When no header matches,
     * indexOf returns -1, which gives top − 100, and that index is also passed to the highlight.
     * The cast assumes TYPE_HEADER rows are HeaderItem.
     */
    private fun showErroObrigatorio(acomp: AcompanhamentoViewModel) {
        val itemCategoria = productDialogViewModel.acompanhamentosList.firstOrNull {
            it.getType() == ListItem.TYPE_HEADER && (it as HeaderItem).acompanhamentosItem == acomp
        }
        val indexCategoria = productDialogViewModel.acompanhamentosList.indexOf(itemCategoria)

        // Approximate scroll offset: a fixed height per list position below the top of the list
        this@ProdutoDialogInsalataFragment.requireView().findViewById<NestedScrollView>(R.id.sv_product_detail).smoothScrollTo(
            0,
            this@ProdutoDialogInsalataFragment.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).top + indexCategoria * INDEX_MULTIPLIER
        )
        productDialogViewModel.adapter?.setShowDestaqueObrigatorio(indexCategoria)
    }

    /**
     * The back key, the close button and the view model's dismiss signal all come through here.
     */
    fun dismissDialog() {
        dismiss()
    }

    /**
     * listenerBack is called before the dialog is removed, and the call is skipped when it is
     * null.
     */
    override fun dismiss() {
        productDialogViewModel.listenerBack?.onBack()
        super.dismiss()
    }

    /**
     * Matches the style set in onCreate, so the Dialog built in onCreateDialog gets this theme.
     */
    override fun getTheme(): Int {
        return R.style.DialogWithoutTitle
    }

    /**
     * Builds the fragment and its argument bundle. The view model reads the values through the
     * factory.
     */
    companion object {
        fun newInstance(
            produto: ProdutosItem?,
            index: Int? = null,
            pedido: PedidoItemViewModel? = null,
            tipoCardapio: TipoCardapio? = TipoCardapio.NORMAL,
            edicao: Boolean = false
        ) = ProdutoDialogInsalataFragment()
            .also { dialog ->
                Bundle().also {
                    it.putSerializable(ARGUMENT_PRODUTO, produto)
                    it.putSerializable(ARGUMENT_PEDIDO, pedido)
                    // A null index is stored as -1, because a Bundle int cannot hold null.
                    it.putInt(ARGUMENT_EDIT_INDEX, index ?: -1)
                    // The menu type defaults to NORMAL when the caller omits it.
                    it.putSerializable(TIPO_CARDAPIO, tipoCardapio)
                    it.putBoolean(EDICAO, edicao)

                    dialog.arguments = it
                }
            }

        /**
         * Keys shared between newInstance and whoever reads the bundle.
         */
        const val ARGUMENT_PRODUTO = "PRODUTO"
        const val ARGUMENT_PEDIDO = "PEDIDO"
        const val ARGUMENT_EDIT_INDEX = "INDEX_TO_EDIT"
        const val TIPO_CARDAPIO = "TIPO_CARDAPIO"

        const val EDICAO = "EDICAO"
        /**
         * Pixels per list position in the scroll estimate of showErroObrigatorio.
         */
        const val INDEX_MULTIPLIER = 100
    }

}
