/*
 * Shows a full-screen dialog for one product, where the user picks accompaniments and a quantity
 * and then adds or edits an order item. onCreate builds a ProductDialogViewModel from the
 * arguments bundle. onViewCreated then registers LiveData observers, sets up the accompaniment
 * list and buttons, asks the view model to load the product and finally configures app bar
 * dragging. The observers and click handlers share view model state: adapter, isExpandable,
 * acompanhamentosList and index. The back key, the close button and the view model's dismiss
 * signal all close through dismiss, which notifies listenerBack first.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.adapter.AcompanhamentoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.ProductDialogViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.ProductDialogViewModelFactory
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ProdutoDialogFragment : DialogFragment() {

    private lateinit var productDialogViewModel: ProductDialogViewModel
    private lateinit var productDialogViewModelFactory: ProductDialogViewModelFactory

    /**
     * Built on first access from the current context. If context is null at that moment, the lazy
     * delegate caches null, and every later image call through uiUtil does nothing.
     */
    val uiUtil by lazy { context?.let { UIUtil(it) } }

    /**
     * Receives each item emitted by addItemOrderListener together with the view model's current
     * index.
     */
    var listener: OnAddProdutoByDetalheClick? = null

    /**
     * Called from dismiss before the dialog closes, so it fires for every close that goes through
     * dismissDialog.
     */
    var listenerBack: OnAddProdutoByDetalheClick.QrCodeResult? = null

    /**
     * Makes the dialog window fill the screen each time the fragment starts. The attributes are
     * read, changed and assigned back so that the window applies them.
     */
    override fun onStart() {
        super.onStart()
        val attributes = dialog?.window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = attributes
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press goes through dismissDialog so the back listener is notified
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismissDialog()
            }
        }
        // The window feature must be requested before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_produto_dialog)
        // A transparent decor background leaves only the layout's own drawing visible around the
        // content.
        dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        dialog.window?.attributes?.windowAnimations = R.style.dialog_animation
        return dialog
    }

    /**
     * The style is set in onCreate, before the dialog is created. The view model is scoped to this
     * fragment, and its factory receives false and the raw arguments built by newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(R.style.DialogWithoutTitle, android.R.style.Theme_Dialog)

        productDialogViewModelFactory = ProductDialogViewModelFactory(false, arguments)
        productDialogViewModel =
            ViewModelProvider(this, productDialogViewModelFactory).get(ProductDialogViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_produto_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before initViews and loadProduto, whose calls into the view
        // model produce the values these observers render.
        setObservers()

        initViews()

        productDialogViewModel.loadProduto()

        initAppBar()
    }

    private fun setObservers() {
        // When the view model reports an accompaniment with an error, this finds the header row
        // for that accompaniment, highlights it and smooth-scrolls it to the top. For example,
        // with headers at rows 0 and 4, an error on the second one gives position 4.
        productDialogViewModel.accompanimentViewModelFromError.observe(viewLifecycleOwner) { acomp ->

            val indexToScroll =
                productDialogViewModel.acompanhamentosList.find { listItem ->
                    listItem.getType() == ListItem.TYPE_HEADER && (listItem as HeaderItem).acompanhamentosItem == acomp
                }

            // If no header matches, find returns null and indexOf then gives -1, which is passed
            // on as the position.
            val position = productDialogViewModel.acompanhamentosList.indexOf(indexToScroll)

            val layoutManager = (requireView().findViewById<RecyclerView>(
                R.id.recyclerview_acompanhamentos
            ).layoutManager as LinearLayoutManager)

            // SNAP_TO_START aligns the target row with the top of the list instead of the nearest
            // visible edge.
            val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(requireActivity()) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }

            productDialogViewModel.adapter?.run {
                setShowDestaqueObrigatorio(position)
            }

            smoothScroller.targetPosition = position
            layoutManager.startSmoothScroll(smoothScroller)
        }

        productDialogViewModel.addItemOrderListener.observe(viewLifecycleOwner) {
            listener?.onAddPedidoItem(it, productDialogViewModel.index.value)
        }

        productDialogViewModel.isDismissDialog.observe(viewLifecycleOwner) { isDismissDialog ->
            if (isDismissDialog) {
                dismissDialog()
            }
        }

        // The plus and minus buttons parse this TextView back, so it must always hold an integer
        // string.
        productDialogViewModel.amountFromProduct.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.text_quantidade).text = it.toString()
        }

        // With a product image, the close button gets padding and the icn_fechar icon. Without
        // one, it gets the gray icon, the app bar collapses without animation, nested scrolling is
        // turned off and isExpandable is cleared for the drag callback in initAppBar. The image
        // loader is called in both cases.
        productDialogViewModel.imageFromProduct.observe(viewLifecycleOwner) { imageUrl ->
            imageUrl?.let {
                requireView().findViewById<ImageView>(R.id.bt_fechar).setPadding(10, 10, 10, 10)
                requireView().findViewById<ImageView>(R.id.bt_fechar).setImageResource(R.drawable.icn_fechar)
            }
                ?: run {
                    context?.run {
                        requireView().findViewById<ImageView>(R.id.bt_fechar).setImageResource(R.drawable.ic_fechar_gray)
                        requireView().findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, false)
                        requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).isNestedScrollingEnabled = false
                        productDialogViewModel.isExpandable = false
                    }
                }
            uiUtil?.showImageFromPath(requireView().findViewById(R.id.iv_produto), imageUrl)
        }

        // The premium image is used only when the product image is null or empty. If both are
        // missing, the same collapsed state is applied as for a missing product image, but with
        // the arrow_down icon.
        productDialogViewModel.imagePremiumFromOrder.observe(viewLifecycleOwner) { imagePremium ->
            imagePremium?.let {
                requireView().findViewById<ImageView>(R.id.bt_fechar).setPadding(10, 10, 10, 10)
                requireView().findViewById<ImageView>(R.id.bt_fechar).setImageResource(R.drawable.icn_fechar)
            }
                ?: run {
                    context?.run {
                        val urlProduct = productDialogViewModel.imageFromProduct.value
                        if (urlProduct.isNullOrEmpty()) {
                            requireView().findViewById<ImageView>(R.id.bt_fechar).setImageResource(R.drawable.arrow_down)
                            requireView().findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, false)
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).isNestedScrollingEnabled = false
                            productDialogViewModel.isExpandable = false
                        }
                    }
                }
            val urlProduct = productDialogViewModel.imageFromProduct.value
            if (urlProduct.isNullOrEmpty()) {
                uiUtil?.showImageFromPath(
                    requireView().findViewById(R.id.iv_produto),
                    imagePremium
                )
            }
        }

        productDialogViewModel.basicInformationFromProduct.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.text_titulo).text = it.title
            // The delayed block checks view first, because it can run after the fragment's view is
            // destroyed, when requireView would throw.
            requireView().findViewById<TextView>(R.id.text_titulo).postDelayed({
                if (view?.findViewById<TextView>(R.id.text_titulo) != null) {
                    requireView().findViewById<TextView>(R.id.text_titulo).isSelected = true
                    requireView().findViewById<TextView>(R.id.text_titulo).isSingleLine = true
                }
            }, 1000)
        }

        productDialogViewModel.labelFromNumberSelos.observe(viewLifecycleOwner) { nrSelos ->
            requireView().findViewById<TextView>(R.id.text_nr_selos).text = nrSelos
        }

        productDialogViewModel.visibilityToLinearSelos.observe(viewLifecycleOwner) { visibilityNumberSelos ->
            requireView().findViewById<LinearLayout>(R.id.linear_selos).visibility = visibilityNumberSelos
        }

        // Jumps the accompaniment list back to its first row without animation when the view model
        // signals it.
        productDialogViewModel.changeScrollToPosition.observe(viewLifecycleOwner) { changeToPosition ->
            if (changeToPosition) {
                requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).layoutManager?.run {
                    scrollToPosition(0)
                }
            }
        }

        // Hides the quantity controls for promotional or premium items. Nothing here shows them
        // again.
        productDialogViewModel.isPromotionalOrPremiumIdIsGreaterThanZero.observe(viewLifecycleOwner) { showButtons ->
            if (showButtons) {
                requireView().findViewById<ImageView>(R.id.bt_mais).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.bt_menos).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.text_quantidade).visibility = View.GONE
            }
        }

        productDialogViewModel.visibilityFromAddMoreProductButton.observe(viewLifecycleOwner) { visibility ->
            requireView().findViewById<ImageView>(R.id.bt_mais).visibility = visibility
        }
    }

    private fun initViews() {

        // The adapter starts empty and is stored in the view model, so the error observer and the
        // view model work on the same instance.
        productDialogViewModel.adapter = context?.let { AcompanhamentoAdapter(it, ArrayList()) }

        // On every selection change, the selections are stored, and the price is recomputed once
        // productItem has a value.
        productDialogViewModel.adapter?.setListern(object : AcompanhamentoAdapter.AcompanhamentoListern {
            override fun updateAcompanhamento(acompanhamentos: ArrayList<AcompanhamentoViewModel>) {
                productDialogViewModel.setAcompanhamentosSelecionados(acompanhamentos)
                productDialogViewModel.productItem.value?.run {
                    productDialogViewModel.atualizarPreco(acompanhamentos, this)
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).layoutManager = LinearLayoutManager(
            context
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos).adapter = productDialogViewModel.adapter

        requireView().findViewById<ImageView>(R.id.bt_fechar).setOnClickListener {
            dismissDialog()
        }

        productDialogViewModel.onCheckPromotionalAndPremiumProduct()

        // The stored orders from SharedLocalBD are handed to the view model to work out the amount
        // for this product.
        productDialogViewModel.onProcessGetAmountProduct(SharedLocalBD.retornarPedidos(context))

        // This is only a default. LiveData delivers amountFromProduct once the view lifecycle
        // reaches STARTED, which replaces this text.
        requireView().findViewById<TextView>(R.id.text_quantidade).text = "1"

        // Plus sends the displayed quantity plus one, so "3" becomes 4. Minus sends the displayed
        // value unchanged and leaves the decrement to the view model.
        requireView().findViewById<ImageView>(R.id.bt_mais).setOnClickListener {
            productDialogViewModel.onProcessAddMoreProduct(
                requireView().findViewById<TextView>(
                    R.id.text_quantidade
                ).text.toString().toInt() + 1
            )
        }

        requireView().findViewById<ImageView>(R.id.bt_menos).setOnClickListener {
            productDialogViewModel.onProcessRemoveMoreProduct(
                requireView().findViewById<TextView>(
                    R.id.text_quantidade
                ).text.toString().toInt()
            )
        }

        // newInstance stores -1 when no index is given, so only a new item shows ADICIONAR. Any
        // other index, or a null value, shows EDITAR.
        if (productDialogViewModel.index.value == null || productDialogViewModel.index.value != -1) {
            requireView().findViewById<Button>(R.id.bt_adicionar).text = "EDITAR"
        } else {
            requireView().findViewById<Button>(R.id.bt_adicionar).text = "ADICIONAR"
        }

        // Does nothing until the product has loaded into productItem.
        requireView().findViewById<Button>(R.id.bt_adicionar).setOnClickListener {
            productDialogViewModel.productItem.value?.run {
                productDialogViewModel.adicionarProdutoNoCarrinho(this)
            }
        }
    }

    /**
     * Installs a default Behavior when the layout gives none, then adds a drag callback that reads
     * isExpandable on every drag attempt.
     */
    private fun initAppBar() {
        val params =
            requireView().findViewById<AppBarLayout>(R.id.app_bar).layoutParams as CoordinatorLayout.LayoutParams
        if (params.behavior == null) {
            params.behavior = AppBarLayout.Behavior()
        }
        val behavior: AppBarLayout.Behavior = params.behavior as AppBarLayout.Behavior
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(abl: AppBarLayout): Boolean {
                return !productDialogViewModel.isExpandable
            }
        })
    }

    /**
     * Routes every internal close through the overridden dismiss so listenerBack is notified.
     */
    internal fun dismissDialog() {
        this.dismiss()
    }

    override fun dismiss() {
        listenerBack?.onBack()
        super.dismiss()
    }

    /**
     * Also supplies the theme passed to the Dialog built in onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.DialogWithoutTitle
    }

    companion object {

        /**
         * These are the bundle keys written by newInstance and read through the arguments handed
         * to ProductDialogViewModelFactory.
         */
        const val ARGUMENT_PRODUTO = "PRODUTO"
        const val ARGUMENT_PEDIDO = "PEDIDO"
        const val ARGUMENT_EDIT_INDEX = "INDEX_TO_EDIT"
        const val TIPO_CARDAPIO = "TIPO_CARDAPIO"
        const val EDICAO = "EDICAO"

        /**
         * A null index becomes -1, which marks a new item rather than an edit. tipoCardapio
         * defaults to NORMAL, and edicao defaults to false.
         */
        fun newInstance(
            produto: ProdutosItem?,
            index: Int? = null,
            pedido: PedidoItemViewModel? = null,
            tipoCardapio: TipoCardapio? = TipoCardapio.NORMAL,
            edicao: Boolean = false
        ): ProdutoDialogFragment {
            val dialogFragment = ProdutoDialogFragment()
            val bundle = Bundle().apply {
                putSerializable(ARGUMENT_PRODUTO, produto)
                putSerializable(ARGUMENT_PEDIDO, pedido)
                putInt(ARGUMENT_EDIT_INDEX, index ?: -1)
                putSerializable(TIPO_CARDAPIO, tipoCardapio)
                putBoolean(EDICAO, edicao)
            }
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
