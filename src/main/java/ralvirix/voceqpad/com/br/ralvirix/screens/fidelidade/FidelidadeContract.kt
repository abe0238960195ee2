/*
 * Declares the loyalty screen's view and presenter contract. The presenter's loadFidelidades
 * drives the view through progress, empty-state, list and top-snackbar callbacks, and the view
 * gets both the flattened rows and the raw cartelas.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cartela
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface FidelidadeContract {

    abstract interface UserView: View {
        fun showProgress(show: Boolean)
        fun showEmpty(show: Boolean)
        fun showFidelidades(list: ArrayList<ListItem>, cartelas: List<Cartela>?)
        fun showSenakBarTop(msg: String, sucess: Boolean)
    }

    abstract interface UserActionsListener<T : View>: Presenter<T> {
        fun loadFidelidades()
    }
}
