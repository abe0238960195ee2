/*
 * Fetches promotional establishments through ApiClient and flattens the grouped response into one
 * list of header and store rows for the view. Progress is shown before the request and hidden
 * again in both the success and error callbacks.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaEstabelecimentosCupomPromocionalResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais.item_view.ItemLoja
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class LojasPromocionaisPresenter(var context: Context?, override var view: LojasPromocionaisContract.UserView?, private val apiClient : ApiClient) : LojasPromocionaisContract.UserActionsListener<LojasPromocionaisContract.UserView> {

    /**
     * Holds the last response that had at least one location.
     */
    private var itens : ObterListaEstabelecimentosCupomPromocionalResponse? = null
    private var listItens: ArrayList<ListItem>? = null
    private var positionToRemove: Int? = null

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun loadLojas(promocaoId: Int) {

        view?.showProgress(true)

        apiClient.obterListaEstabelecimentosCupomPromocional(promocaoId, { response ->
            if ( response.sucesso ){

                // An empty item list skips showLojas, so the list stays hidden. A null list throws
                // here.
                if (!response.itens!!.isEmpty()){

                    itens = response

                    listItens = ArrayList()

                    // One header per location, followed by its stores
                    response.itens!!.forEach { local ->
                        listItens?.add(CartaoHeader(local.local))
                        local.estabelecimentos!!.forEach { estab ->
                            listItens?.add(ItemLoja(estab, local.local))
                        }
                    }


                    view?.showLojas(listItens)

                }

            }else{
                // A server-reported failure is shown as a toast, not a snackbar. It needs a
                // non-null context and message.
                UIUtil(context!!).shortToast(response.mensagem!!)
            }
            view?.showProgress(false)
        }, { e ->
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro", false)
        })
    }
}
