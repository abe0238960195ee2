/*
 * Fetches the user's loyalty cards through ApiClient and flattens them into rows for the view.
 * loadFidelidades shows progress and hides it first in both callbacks. A successful response with
 * cards becomes one PremioHeader per cartela, followed by a PremioItem for each of its showcase
 * prizes, and goes to the view together with the raw cartelas. An empty card list shows the empty
 * state instead. An unsuccessful response shows its mensagem as a toast, and a request error shows
 * an error snackbar.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.model.Premio
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.item_view.PremioHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.item_view.PremioItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cartela

class FidelidadePresenter(var context: Context?, override var view: FidelidadeContract.UserView?, private val apiClient: ApiClient): FidelidadeContract.UserActionsListener<FidelidadeContract.UserView> {

    private var listItens: ArrayList<ListItem>? = null
    private var cartelas: ArrayList<Cartela>? = null

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun loadFidelidades() {

        this.view?.showProgress(true)

        this.apiClient.obterFidelidades({ response ->
            this.view?.showProgress(false)

            if(response.sucesso) {
                if(!response.cartelas!!.isEmpty()) {

                    // A fresh list is made on each successful load, so rows from an earlier call
                    // are not kept.
                    this.listItens = ArrayList()

                    response.cartelas.forEach {cartela ->

                        this.listItens?.add(PremioHeader())

                        // Reset for each card, so the first prize of every card gets null as its
                        // previous prize. PremioItemAdapter compares against that prize's level to
                        // colour the strip above the row.
                        var premioAnterior : Premio? = null

                        cartela.premiosVitrine?.forEach { premio ->
                            this.listItens?.add(PremioItem(premio, cartela.pontosUsuario, premioAnterior))
                            premioAnterior = premio
                        }
                    }

                    this.view?.showEmpty(false)
                    this.view?.showFidelidades(this.listItens!!, response.cartelas)

                } else {
                    this.view?.showEmpty(true)
                }

            } else {
                UIUtil(this.context!!).shortToast(response.mensagem!!)
            }
        }, { error ->
            this.view?.showProgress(false)
            this.view?.showSenakBarTop("Ocorreu um erro", false)
        })
    }
}
