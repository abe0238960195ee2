/*
 * Loads the user's saved cards through ApiClient and removes one after the user confirms, updating
 * a CarteiraContract.UserView with progress, empty-state and result callbacks. loadCartoes
 * flattens the cards nested under each entry of cartoesUsuario into a single list. Removal takes
 * two steps: onDeleteClick records the row position and asks the view to confirm, then
 * removeCartao sends the request and, on success, reports that stored position back to the view.
 * Both network calls hide the progress indicator on every path: success, failure flag or error
 * callback.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RemoverCartaoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CarteiraPresenter(var context: Context?,
                        override var view: CarteiraContract.UserView?,
                        private val apiClient: ApiClient) : CarteiraContract.UserActionsListener<CarteiraContract.UserView> {

    /**
     * Flat list of every card from all entries of the last non-empty load, rebuilt from scratch on
     * each such response.
     */
    private var listItens: ArrayList<CartoesItem>? = null

    private var cartoes: ObterCartoesResponse? = null
    /**
     * Row chosen by onDeleteClick; while it is still null, a successful removal tells the view
     * nothing.
     */
    private var positionToRemove: Int? = null

    override fun loadCartoes() {

        view?.showProgress(true)

        apiClient.obterCartoes(0, false, false, { response ->

            if (response.sucesso) {

                AutenticacaoHelper.salvarIdUsuarioMundiPagg(context, response.usuarioIdMundiPagg)

                view?.showCarteira(response.carteiras)

                // Each entry of cartoesUsuario holds its own cartoes list, so two entries with 1
                // and 2 cards give a three-item listItens.
                if (response.cartoesUsuario!!.isNotEmpty()) {
                    cartoes = response
                    listItens = ArrayList()
                    for (item in response.cartoesUsuario!!) {
                        for (cartao in item.cartoes!!) {
                            val cartaoViewModel = CartaoViewModel(cartao)
                            listItens?.add(cartao)
                        }
                    }

                    view?.showEmpty(false)
                    view?.showCartoes(listItens)
                } else {
                    view?.showEmpty(true)
                }
            } else {
                UIUtil(context!!).shortToast(response.mensagem!!)
            }

            view?.showProgress(false)
        }, {
            view?.showSenakBarTop("Ocorreu um erro", false)
            view?.showProgress(false)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun removeCartao(itemCartao: CartoesItem) {

        view?.showProgress(true)
        val cartao: RemoverCartaoRequest
        // A positive cartaoId is sent with 0 as the second field. Otherwise the id is 0 and
        // tipoCartao is mapped into the second field: 4 gives 1, 3 gives 2, and any other value
        // gives 0.
        if (itemCartao.cartaoId > 0) {
            cartao = RemoverCartaoRequest(itemCartao.cartaoId, 0)
        } else {
            cartao = RemoverCartaoRequest(0, if (itemCartao.tipoCartao == 4) 1 else if (itemCartao.tipoCartao == 3) 2 else 0)
        }

        apiClient.removerCartao(cartao, { response ->
            if (response.sucesso) {
                if (positionToRemove != null)
                    view?.showRemovidoSucesso(positionToRemove!!)
            } else {
                UIUtil(context!!).shortToast(response.mensagem!!)
            }
            view?.showProgress(false)

        }, {
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro", false)
        })

    }

    override fun onDeleteClick(item: CartoesItem, position: Int) {
        positionToRemove = position
        view?.showQuestionRemove(item)
    }

}
