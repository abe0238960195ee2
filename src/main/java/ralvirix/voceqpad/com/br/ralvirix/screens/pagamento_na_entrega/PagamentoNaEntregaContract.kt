/*
 * Declares the screen's MVP contract: the view adds nothing to the base View, and the presenter is
 * a Presenter for that view that also receives CartoesAdapterN card events.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pagamento_na_entrega

import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.adapter.CartoesAdapterN
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface PagamentoNaEntregaContract {

    /*
    * View
    * */
    interface UserView : View

    /*
    * Actions
    * */
    interface UserActionsListener<T : View> : Presenter<T>, CartoesAdapterN.OnCartoesListern
}
