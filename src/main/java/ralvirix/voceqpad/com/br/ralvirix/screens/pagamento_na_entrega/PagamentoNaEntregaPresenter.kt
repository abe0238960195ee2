/*
 * Presenter for the pay-on-delivery screen, holding a context, its view and an ApiClient.
 * onDestroy only defers to the parent, and cardClicked has an empty body, so card clicks routed
 * here change nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pagamento_na_entrega

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class PagamentoNaEntregaPresenter(
    var context: Context?,
    override var view: PagamentoNaEntregaContract.UserView?,
    private val apiClient: ApiClient
) :
    PagamentoNaEntregaContract.UserActionsListener<PagamentoNaEntregaContract.UserView> {

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun cardClicked(item: ListItem) {
    }

    override fun removeCardClicked(item: ListItem, position: Int) {
        TODO("not implemented")
    }
}
