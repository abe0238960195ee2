/*
 * Drives a product detail dialog. The init block reads the product, an optional order item being
 * edited, the menu type, an edit flag and an index from the arguments Bundle, and the view
 * observes the resulting state through read-only LiveData. loadProduto turns the product into list
 * rows: a description, a header and its check or add/remove items for each accompaniment group,
 * and an observation row. It hands those rows to the adapter and fills in quantities from the
 * edited order item. Quantity changes recompute the total through calculaValor or atualizarPreco;
 * insalata menus show it as a formatted string, and other menus pass it to the adapter.
 * adicionarProdutoNoCarrinho checks the required groups, then posts a PedidoItemViewModel and a
 * dismiss signal.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.adapter.AcompanhamentoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemAddRemove
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemCheck
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemDescricao
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemObs
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * isInsalataMenu switches between two layouts. When true, there is no description row and no
 * observation header, and prices go to newTotalvalue. When false, prices go to
 * adapter.atualizaPreco and a seal label is computed. A null arguments Bundle leaves every value
 * read from it null, or false for the flags.
 */
class ProductDialogViewModel(private val isInsalataMenu: Boolean, private val arguments: Bundle?):
    ViewModel(), ProductDialogViewModelContract {

    /**
     * loadProduto fills this holder by changing the stored instance in place, without setting a
     * new LiveData value.
     */
    data class ProductBasicInformation(
        var price: Double = 0.0,
        var totalPrice: Double = 0.0,
        var title: String? = "",
        var description: String? = "",
        var promocioanlPrice: Double? = 0.0,
        var showValueFrom: Boolean? = false,
        var valueFrom: Double? = 0.0
    )

    companion object {
        private const val TAG = "ProductDialogViewModel"
    }

    /**
     * This is null until the setter or adicionarProdutoNoCarrinho assigns it. While it is null,
     * quantity changes price the product through calculaValor; once it is set, they go through
     * atualizarPreco with these groups.
     */
    private var acompanhamentosSelecionados: java.util.ArrayList<AcompanhamentoViewModel>? = null
    var adapter: AcompanhamentoAdapter? = null
    val produtos: ArrayList<PedidoItemViewModel>? = null
    /**
     * Quantity chosen in this dialog. It multiplies the unit price and becomes the order item's
     * quantidade. loadProduto overwrites it with the quantity of the order item being edited.
     */
    var qtdProduto: Int = 1
    var isExpandable: Boolean = true
    var acompanhamentosList = java.util.ArrayList<ListItem>()
    /**
     * Units of this product already in the order, summed by onProcessGetAmountProduct. Outside
     * edit mode, the purchase limit is checked against this plus qtdProduto; in edit mode it is
     * checked alone and moves by one with each add or remove.
     */
    var quantidadeProduto = 0
    /**
     * Only consulted as the note for products with no accompaniment groups.
     */
    var observationFromProduct: String? = null

    // Data
    private val _isPromotionalOrPremiumIdIsGreaterThanZero = MutableLiveData<Boolean>()
    private val _newTotalvalue = MutableLiveData<String>()
    private val _isDismissDialog = MutableLiveData<Boolean>()
    private val _isGarnishEmpty = MutableLiveData<Boolean>()
    private val _visibilityFromAddMoreProductButton = MutableLiveData<Int>()
    private val _imagePremiumFromOrder = MutableLiveData<String?>()
    private val _imageFromProduct = MutableLiveData<String?>()
    private val _amountFromProduct = MutableLiveData<Int>()
    private val _basicInformationFromProduct = MutableLiveData<ProductBasicInformation>()
    private val _changeScrollToPosition = MutableLiveData<Boolean>()
    private val _accompanimentViewModelFromError = MutableLiveData<AcompanhamentoViewModel>()
    private val _addItemOrderListener = MutableLiveData<PedidoItemViewModel>()
    private val _labelFromNumberSelos = MutableLiveData<String>()
    private val _visibilityToLinearSelos = MutableLiveData<Int>()
    private val _productItem = MutableLiveData<ProdutosItem?>()
    private val _orderItemViewModel = MutableLiveData<PedidoItemViewModel?>()
    private val _index = MutableLiveData<Int?>()
    private val _edicao = MutableLiveData<Boolean>()
    private val _edicaoProduto = MutableLiveData<Boolean>()
    private val _menuType = MutableLiveData<Serializable?>()

    var listenerBack: OnAddProdutoByDetalheClick.QrCodeResult? = null

    init {
        Log.i(TAG, "init")
        // The flag defaults to false both when the key is absent and when there is no Bundle.
        _edicao.value = arguments?.getBoolean("EDICAO", false) ?: false
        // This copies the starting edit flag. atualizarPreco resets _edicao but never this one, so
        // it keeps marking edit mode for the quantity-limit checks.
        _edicaoProduto.value = _edicao.value
        _isPromotionalOrPremiumIdIsGreaterThanZero.value = false
        _newTotalvalue.value = "0"
        _isDismissDialog.value = false
        _isGarnishEmpty.value = false
        _imagePremiumFromOrder.value = null
        _imageFromProduct.value = null
        _amountFromProduct.value = 1
        _changeScrollToPosition.value = false
        _visibilityFromAddMoreProductButton.value = View.VISIBLE
        _labelFromNumberSelos.value = "x1"
        // The index is -1 when the key is absent, and null when there is no Bundle.
        _index.value = arguments?.getInt("INDEX_TO_EDIT", -1)

        // The safe casts give null instead of throwing when a stored value has another type.
        _productItem.value = arguments?.getSerializable("PRODUTO") as? ProdutosItem
        _orderItemViewModel.value = arguments?.getSerializable("PEDIDO") as? PedidoItemViewModel
        _menuType.value = arguments?.getSerializable("TIPO_CARDAPIO")


        _basicInformationFromProduct.value = ProductBasicInformation()
    }

    val edicao: LiveData<Boolean>
        get() {
            return _edicao
        }

    val edicaoProduto: LiveData<Boolean>
        get() {
            return _edicaoProduto
        }
    fun setAcompanhamentosSelecionados(list: java.util.ArrayList<AcompanhamentoViewModel>?) {
        this.acompanhamentosSelecionados = list
    }

    fun getAcompanhamentosSelecionados(): java.util.ArrayList<AcompanhamentoViewModel>? {
        return this.acompanhamentosSelecionados
    }

    val newTotalvalue: LiveData<String> get() {
        return _newTotalvalue
    }

    val isDismissDialog: LiveData<Boolean> get() {
        return _isDismissDialog
    }

    val isGarnishEmpty: LiveData<Boolean> get() {
        return _isGarnishEmpty
    }

    val visibilityFromAddMoreProductButton: LiveData<Int> get() {
        return _visibilityFromAddMoreProductButton
    }

    val imagePremiumFromOrder: LiveData<String?> get() {
        return this._imagePremiumFromOrder
    }

    val imageFromProduct: LiveData<String?> get() {
        return this._imageFromProduct
    }

    val amountFromProduct: LiveData<Int> get() {
        return this._amountFromProduct
    }

    val basicInformationFromProduct: LiveData<ProductBasicInformation> get() {
        return this._basicInformationFromProduct
    }

    val changeScrollToPosition: LiveData<Boolean> get() {
        return this._changeScrollToPosition
    }

    val accompanimentViewModelFromError: LiveData<AcompanhamentoViewModel> get() {
        return this._accompanimentViewModelFromError
    }

    val addItemOrderListener: LiveData<PedidoItemViewModel> get() {
        return this._addItemOrderListener
    }

    val labelFromNumberSelos: LiveData<String> get() {
        return this._labelFromNumberSelos
    }

    val visibilityToLinearSelos: LiveData<Int> get() {
        return this._visibilityToLinearSelos
    }

    val productItem: LiveData<ProdutosItem?>
        get() {
            return this._productItem
        }

    val orderItemViewModel: LiveData<PedidoItemViewModel?>
        get() {
            return _orderItemViewModel
        }

    val index: LiveData<Int?> get() {
        return this._index
    }

    val menuType: LiveData<Serializable?>
        get() {
            return this._menuType
        }

    val isPromotionalOrPremiumIdIsGreaterThanZero: LiveData<Boolean> get() {
        return this._isPromotionalOrPremiumIdIsGreaterThanZero
    }

    /**
     * For each group, an extra cost is built from items with quantity above 0 according to
     * tipoCalculoCustomizacao; a null type counts as 0 and falls to the sum branch. The extras of
     * all groups are added to the unit price, and the result is multiplied by qtdProduto. Example:
     * base 20.0, one summing group with items at 3.0 and 2.0, and qtdProduto 2 give (20 + 5) * 2 =
     * 50.0. In the sum branch each item's price is added once, whatever its quantidade.
     */
    fun atualizarPreco(acompanhamentos: ArrayList<AcompanhamentoViewModel>, produto: ProdutosItem) {
        var total = 0.0

        acompanhamentos.forEach { acompanhamento ->
            var totalIte = 0.0
            var div = 0.0
            var countQuantity = 0
            for (item in acompanhamento.itensAdicionados) {
                if (item.quantidade > 0) {
                    when (acompanhamento.tipoCalculoCustomizacao ?: 0) {
                        TipoCalculoCustomizacaoEnum.MAIOR.value -> {
                            // só vai considerar o maior item
                            if (item.preco > totalIte) {
                                totalIte = item.preco
                            }
                        }
                        // In edit mode the average is weighted by quantity: items 4.0 x2 and 1.0
                        // x1 give (8 + 1) / 3 = 3.0. Otherwise each item counts once, giving (4 +
                        // 1) / 2 = 2.5. countQuantity is at least 1 here, because only items with
                        // quantity above 0 reach this branch.
                        TipoCalculoCustomizacaoEnum.MEDIA.value -> {
                            if (edicao.value == true) {
                                div += (item.preco * item.quantidade)
                                countQuantity += item.quantidade
                            } else {
                                div += item.preco
                                countQuantity++
                            }
                            if (div > 0) {
                                totalIte = div / countQuantity
                            }
                        }
                        else -> {
                            // soma o preço de todos os itens
                            totalIte += item.preco
                        }
                    }
                }
            }
            total += totalIte
        }

        // Clearing the flag means only the first recompute after opening in edit mode weights
        // MEDIA by quantity; later calls use the plain average.
        _edicao.value = false
        var valorAtualizado = produto.valor
        var valorPromocionalAtualizado = produto.valorPromocional ?: 0.0

        // Only one price is scaled. With a promotional price above 0, it takes the extras and the
        // quantity while valorAtualizado stays the unit valor. Otherwise valor is scaled and the
        // promotional value stays 0.
        if ((produto.valorPromocional ?: 0.0) > 0) {
            valorPromocionalAtualizado = ((produto.valorPromocional ?: 0.0) + total) * qtdProduto
        } else {
            valorAtualizado = (produto.valor + total) * qtdProduto
        }

        if (isInsalataMenu) {
            if (valorPromocionalAtualizado > 0) {
                _newTotalvalue.value = formatCurrency(valorPromocionalAtualizado)
            } else {
                _newTotalvalue.value = formatCurrency(valorAtualizado)
            }
        } else {
            // The local copy allows the smart cast. With no adapter, non-insalata menus show no
            // updated price.
            val resAdapter = adapter
            if (resAdapter != null) {
                resAdapter.atualizaPreco(
                    valorAtualizado,
                    valorPromocionalAtualizado
                )
            }
        }
    }

    /**
     * This first replaces acompanhamentosSelecionados with the adapter's groups, or null when
     * there is no adapter. The first required group holding fewer added entries than minimo is
     * posted to accompanimentViewModelFromError, and the method returns with no order item and no
     * dismissal. Example: minimo 2 with one entry stops here. A required group needs a non-null
     * minimo, or the !! throws.
     */
    fun adicionarProdutoNoCarrinho(product: ProdutosItem) {
        acompanhamentosSelecionados = adapter?.getAcompanhamentos()
        if (acompanhamentosSelecionados != null) {
            acompanhamentosSelecionados!!.forEach { item ->
                if (item.isObrigatorios) {
                    if (item.itensAdicionados.size < item.minimo!!) {
                        _accompanimentViewModelFromError.value = item
                        return
                    }
                }
            }
        }

        // This flattens every group's added entries into one list, keeping group order.
        val listItens: ArrayList<AcompanhamentoItemViewModel> = ArrayList<AcompanhamentoItemViewModel>()

        acompanhamentosSelecionados?.let {acompanhamentos ->
            acompanhamentos.forEach {
                it.itensAdicionados.forEach {item ->
                    listItens.add(item)
                }
            }
        }

        // preco is the unit price without extras: the promotional value when it is above 0,
        // otherwise valor. The quantity comes from qtdProduto.
        val pedidoItemViewModel = PedidoItemViewModel(
            produtoNome = product.nome,
            descricao = product.descricao,
            produtoId = product.id,
            codigoKilo = "",
            quantidade = qtdProduto,
            acompanhamentos = listItens,
            preco = product.valorPromocional.takeIf { it ?: 0.0 > 0 } ?: product.valor,
            acompanhamentoTexto = "",
            precoEmbalagem = product.valorEmbalagem,
            delivery = product.delivery,
            false,
            cupomId = product.cupomId ?: 0,
            pontos = product.pontos,
            nivel = product.nivel,
            fidelidadeModeloPontosId = product.fidelidadeModeloPontosId,
            fidelidadeProdutoPremioId = product.fidelidadeProdutoPremioId,
            categoriaId = product.categoriaId,
            freteGratis = product.freteGratis
        )

        // The order item also keeps a reference to the full product.
        pedidoItemViewModel.produtoItem = product

        // The observation is read from the adapter's last row, which loadProduto appends as
        // ItemObs only for NORMAL menus. If that row is missing or has another type, a product
        // without accompaniments uses observationFromProduct, else observacao stays "".
        try {
        // A null adapter or an empty row list also throws here, so those cases end in the catch
        // below as well.
        val item = adapter!!.itens[adapter!!.itens.size - 1] as ItemObs

            // Products with accompaniments take the note from the adapter row, and products
            // without them use observationFromProduct (the salad layout's own note field), else
            // the row's note.
            pedidoItemViewModel.observacao = if (product.acompanhamentos.count() > 0) {
                item.itensItem.obs ?: ""
            } else {
                if (observationFromProduct != null) {
                    observationFromProduct!!
                } else {
                    item.itensItem.obs ?: ""
                }
            }
        }catch (exception: Exception) {
            if (product.acompanhamentos.count() == 0) {
                pedidoItemViewModel.observacao = observationFromProduct ?: ""
            }
        }

        // setValue notifies active observers right away, so the new order item is delivered before
        // the dismiss signal.
        _addItemOrderListener.value = pedidoItemViewModel
        _isDismissDialog.value = true


    }

    /**
     * True when the premium id is above 0 or promocional is true; false when no product was
     * passed.
     */
    override fun onCheckPromotionalAndPremiumProduct() {
        _isPromotionalOrPremiumIdIsGreaterThanZero.value = (productItem.value?.fidelidadeProdutoPremioId != null && productItem.value?.fidelidadeProdutoPremioId!! > 0) ||
                (productItem.value?.promocional != null && productItem.value?.promocional!!)
    }

    /**
     * amountProduct is taken as the new dialog quantity as given. Outside edit mode, the ordered
     * and dialog quantities are added and the add button is hidden once they reach the limit.
     * Example: limit 3, 1 already ordered and amountProduct 2 give 3 >= 3, so the button is GONE.
     * Nothing here shows the button again.
     */
    override fun onProcessAddMoreProduct(amountProduct: Int) {
        qtdProduto = amountProduct
        _amountFromProduct.value = amountProduct

        var quantity = quantidadeProduto + qtdProduto

        // adiciona produto se produto para edicao
        if (edicaoProduto.value!!) {
            quantidadeProduto += 1
            quantity = quantidadeProduto
        }

        if (productItem.value?.limiteCompraProdutosCupom != null) {
            if (quantity >= (productItem.value?.limiteCompraProdutosCupom ?: 0)) {
                _visibilityFromAddMoreProductButton.value = View.GONE
            }
        }

        if (acompanhamentosSelecionados == null) {
            productItem.value?.let { calculaValor(qtdProduto, it) }
        } else {
            if (acompanhamentosSelecionados!= null) {
                productItem.value?.let { atualizarPreco(acompanhamentosSelecionados!!, it) }
            }
        }
    }

    /**
     * Nothing happens when amountProduct is 1 or less, so the dialog quantity never drops below 1.
     * Unlike the add path, the new quantity is amountProduct - 1. Example: limit 3, 1 ordered and
     * amountProduct 3 give quantity 2 and a total of 3, which is not below 3, so the button stays
     * hidden. With no limit, the button is always shown.
     */
    override fun onProcessRemoveMoreProduct(amountProduct: Int) {
        if (amountProduct > 1) {
            qtdProduto = amountProduct - 1
            _amountFromProduct.value = qtdProduto

            var quantity = quantidadeProduto + qtdProduto

            // remove produto se produto para edicao
            if (edicaoProduto.value!!) {
                quantidadeProduto -= 1
                quantity = quantidadeProduto
            }

            if (productItem.value?.limiteCompraProdutosCupom != null) {
                if (quantity < (productItem.value?.limiteCompraProdutosCupom ?: 0)) {
                    _visibilityFromAddMoreProductButton.value = View.VISIBLE
                }
            } else {
                _visibilityFromAddMoreProductButton.value = View.VISIBLE
            }

            if (acompanhamentosSelecionados == null) {
                productItem.value?.let { calculaValor(qtdProduto, it) }
            } else {
                if (acompanhamentosSelecionados!= null) {
                    productItem.value?.let { atualizarPreco(acompanhamentosSelecionados!!, it) }
                }
            }
        }
    }

    /**
     * Adds the quantities of the order lines whose produtoId matches the product id. A null
     * produtoId becomes 0 and a missing product becomes -1, so those two cases never match each
     * other. Repeated calls keep adding, because quantidadeProduto is not reset. The limit check
     * can only hide the add button.
     */
    override fun onProcessGetAmountProduct(orderItemViewModels: List<PedidoItemViewModel>?) {
        orderItemViewModels?.forEach {
            if (it.produtoId ?: 0 == productItem.value?.id ?: -1) {
                quantidadeProduto += it.quantidade
            }
        }

        var quantity = quantidadeProduto + qtdProduto
        if (edicaoProduto.value!!) {
            quantity = quantidadeProduto
        }

        val limitCompraProdutosCupom = productItem.value?.limiteCompraProdutosCupom
        if (limitCompraProdutosCupom != null) {
            if (quantity >= (productItem.value?.limiteCompraProdutosCupom ?: 0)) {
                _visibilityFromAddMoreProductButton.value = View.GONE
            }
        }
    }

    /**
     * Rows are appended in this order: description (non-insalata only), then each group's header
     * followed by its items, then the observation rows (NORMAL menus only). acompanhamentosList is
     * never cleared, so each call appends another full set of rows.
     */
    fun loadProduto() {

        if (!isInsalataMenu) {
            val desc = productItem.value?.descricao
            val nomeItem = productItem.value?.nome
            val valor = productItem.value?.valor
            val valorPromocional = productItem.value?.valorPromocional ?: 0.0

            // The description row reuses the accompaniment item model, filled with the product's
            // name, description, price and quantity 1.
            val itemViewDesc = ItemDescricao(
                AcompanhamentoItemViewModel(
                    "",
                    desc,
                    nomeItem,
                    valor ?: 0.0,
                    valorPromocional,
                    1,
                    true,
                    "",
                    "",
                    0.0,
                    false,
                    0,
                    0
                )
            )
            acompanhamentosList.add(itemViewDesc)
        }

        // The flag is set only for a list that exists and is empty; a null list leaves it false.
        val isEmptyAcompanhamentos = productItem.value?.acompanhamentos?.size == 0
        if (isEmptyAcompanhamentos) {
            _isGarnishEmpty.value = true
        }

        productItem.value?.acompanhamentos?.forEach {
            val headerGarnishBeforeProcessing = AcompanhamentoViewModel(
                it.minimo,
                it.maximo,
                it.nome,
                tipoCalculoCustomizacao = it.tipoCalculoCustomizacao
            )
            val headerGarnishAfterProcessing = HeaderItem(headerGarnishBeforeProcessing)

            acompanhamentosList.add(headerGarnishAfterProcessing)

            it.itens?.forEach { itensItem ->
                var quantity = 0
                var obs = ""

                // An order entry is matched by both codigo and group name, so the same code in two
                // groups stays separate.
                orderItemViewModel.value?.acompanhamentos?.firstOrNull { acompanhamentoItemViewModel ->
                    acompanhamentoItemViewModel.codigo == itensItem.codigo
                        && acompanhamentoItemViewModel.nomeAcompanhamento == headerGarnishBeforeProcessing.nome
                }?.let { acompanhamentoItemViewModel ->
                    quantity = acompanhamentoItemViewModel.quantidade
                    obs = acompanhamentoItemViewModel.obs ?: ""

                    // The matched entry is added quantity times to the header row's group.
                    // Example: quantity 2 adds two entries, and that count is what the minimo
                    // check in adicionarProdutoNoCarrinho compares.
                    for (i in 0 until quantity) {
                        headerGarnishAfterProcessing.acompanhamentosItem.itensAdicionados.add(
                            acompanhamentoItemViewModel
                        )
                    }
                }

                // Each item row starts with the quantity and note taken from the edited order, or
                // 0 and "" when there is none, and a promotional value of 0.0.
                val garnishItemViewModel = AcompanhamentoItemViewModel(
                    itensItem.codigo,
                    itensItem.descricao,
                    itensItem.nome,
                    itensItem.valor,
                    0.0,
                    quantity,
                    true,
                    obs,
                    it.nome!!,
                    itensItem.valorDelivery,
                    itensItem.delivery,
                    itensItem.grupoId,
                    it.tipoCalculoCustomizacao
                )

                // checkbox must be non-null; true gives a checkbox row, and anything else gives an
                // add/remove row.
                val itemViewAcompanhamentos = when {
                    it.checkbox!! -> ItemCheck(
                        garnishItemViewModel
                    )
                    else -> ItemAddRemove(
                        garnishItemViewModel
                    )
                }
                acompanhamentosList.add(itemViewAcompanhamentos)
            }
        }

        // Insalata menus get the ItemObs row without its header. In both layouts it is the last
        // row, which adicionarProdutoNoCarrinho reads for the note.
        if (menuType.value == TipoCardapio.NORMAL) {
            val headerObservationBeforeProcessing = AcompanhamentoViewModel(
                minimo = 0,
                maximo = 0,
                nome = "OBSERVAÇÃO ADICIONAL"
            )
            if (!isInsalataMenu) {
                val headerObservationAfterProcessing = HeaderItem(headerObservationBeforeProcessing)
                acompanhamentosList.add(headerObservationAfterProcessing)
            }
            acompanhamentosList.add(
                ItemObs(
                    AcompanhamentoItemViewModel(
                        obs = orderItemViewModel.value?.observacao
                    )
                )
            )
        }

        // When editing, the dialog quantity is restored from the order item.
        orderItemViewModel.value?.let {
            _amountFromProduct.value = it.quantidade
            qtdProduto = it.quantidade
        }

        adapter?.replaceData(acompanhamentosList)

        // Only one of the two image LiveData is set: the premium image when the premium id is
        // above 0, otherwise the product image.
        if ((productItem.value?.fidelidadeProdutoPremioId ?: 0) > 0) {
            _imagePremiumFromOrder.value = productItem.value?.imagemPremio
        } else {
            _imageFromProduct.value = productItem.value?.imagem
        }

        _basicInformationFromProduct.value?.let {
            it.price = productItem.value?.valor ?: 0.0
            it.totalPrice = productItem.value?.valor ?: 0.0
            it.title = productItem.value?.nome
            it.description = productItem.value?.descricao
            it.showValueFrom = productItem.value?.exibirApartirDe
            it.valueFrom = productItem.value?.valorApartirDe
            it.promocioanlPrice = productItem.value?.valorPromocional
        }

        // The seal row shows "x" followed by pontos converted with toInt when pontos is above 0;
        // otherwise the row is hidden.
        if (!isInsalataMenu) {
            if (productItem.value?.pontos != null && productItem.value?.pontos!! > 0) {
                val selo = productItem.value?.pontos?.toInt()
                if (selo == 1) {
                    _labelFromNumberSelos.value = "x1"
                } else {
                    _labelFromNumberSelos.value = String.format("x%d", selo)
                }
                _visibilityToLinearSelos.value = View.VISIBLE
            } else {
                _visibilityToLinearSelos.value = View.GONE
            }
        }

        if (orderItemViewModel != null && adapter != null) {
            adapter?.updateAdapter()
        }

        // This is posted last, after the rows and fields above are in place.
        _changeScrollToPosition.value = true
    }

    /**
     * Same split as atualizarPreco, but without accompaniment extras. Example: promotional 8.0 and
     * qtd 3 give 24.0, while valor stays the unit price.
     */
    fun calculaValor(qtd: Int, product: ProdutosItem) {
        var valorPromocional = product.valorPromocional ?: 0.0
        var valor = product.valor

        if (valorPromocional > 0) {
            valorPromocional = (product.valorPromocional ?: 0.0) * qtd
        } else {
            valor = product.valor * qtd
        }

        // Insalata menus display the promotional price when there is one, otherwise valor.
        if (isInsalataMenu) {
            _newTotalvalue.value = formatCurrency(if (valorPromocional > 0) valorPromocional else valor)
        } else {
            // The !! cannot fail, because valorPromocional was already defaulted to 0.0 above.
            adapter?.atualizaPreco(valor, valorPromocional!!)
        }
    }

    override fun onCleared() {
        super.onCleared()
        Log.i(TAG, "cleared")
    }
}
