/*
 * Contract for the product dialog's view model, covering quantity changes, promotional and premium
 * checks, and counting the product.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel

interface ProductDialogViewModelContract {
    fun onProcessAddMoreProduct(amountProduct: Int)

    fun onProcessRemoveMoreProduct(amountProduct: Int)

    fun onCheckPromotionalAndPremiumProduct()

    /**
     * The list may be null.
     */
    fun onProcessGetAmountProduct(orderItemViewModels: List<PedidoItemViewModel>?)
}
