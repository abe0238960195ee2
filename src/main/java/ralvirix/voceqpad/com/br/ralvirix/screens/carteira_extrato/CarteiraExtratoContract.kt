package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_extrato

import ralvirix.voceqpad.com.br.ralvirix.data.model.PontosCarteira
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

/**
 * Declares the contract between the statement view and its presenter. The view methods carry no
 * data, so the view reads the stored entries and balance back through getPontosCarteira and
 * getSaldo once the presenter signals it.
 */
interface CarteiraExtratoContract {

    interface UserView : View {
        fun showProgress(show: Boolean)
        fun showToast(message: String)
        fun showSaldo()
        fun showExtrato()
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun loadExtrato()
        fun getPontosCarteira():List<PontosCarteira>
        fun getSaldo():Double
    }
}
