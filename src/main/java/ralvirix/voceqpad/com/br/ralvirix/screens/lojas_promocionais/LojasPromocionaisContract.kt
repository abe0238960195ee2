/*
 * Defines the two sides of the store-list screen: what the view must show and what the presenter
 * must load.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais

import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface LojasPromocionaisContract {

    interface UserView: View{
        fun showProgress(show: Boolean)
        fun showSenakBarTop(msg : String, sucess: Boolean)
        fun showLojas ( list: ArrayList<ListItem>? )
    }

    interface UserActionsListener<T: View>: Presenter<T> {
        /**
         * promocaoId defaults to 0, so the activity's plain loadLojas() call sends 0.
         */
        fun loadLojas(promocaoId: Int = 0)
    }

}
