/*
 * Pairs a presenter that runs a SignalR negotiation for a code and establishment, exposing the
 * received comanda and wait flag, with a view that toggles progress.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo

import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRDetalheComanda
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface HomeKiloContract {

    interface ActionsListener<T : View> : Presenter<T> {

        var signalRResponse: SignalRDetalheComanda?

        val checkSignalR: Boolean

        fun signalRNegotiate(code: String?, estabelecimentoId: Int)
    }

    interface HomeKiloView : View {
        fun showProgress(show: Boolean)
    }
}
