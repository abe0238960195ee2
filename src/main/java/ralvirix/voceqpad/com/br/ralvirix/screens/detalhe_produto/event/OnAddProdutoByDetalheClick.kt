/*
 * Callback contract for adding an order item from the product detail screen.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event

import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel

interface OnAddProdutoByDetalheClick {
    /**
     * The index defaults to -1 and may also be passed as null.
     */
    fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int? = -1)

    interface QrCodeResult {
        fun onBack()
    }
}
