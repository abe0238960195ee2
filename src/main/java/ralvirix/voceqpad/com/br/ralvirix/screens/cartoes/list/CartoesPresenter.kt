/*
 * Drives a saved-cards list screen: it loads the user's cards from ApiClient, flattens them into
 * header and card rows for the view, asks for confirmation before removing a card, and registers a
 * VisaCheckout call ID. ApiClient reports results through a success lambda and a failure lambda.
 * The confirmation flow must call removeCardClicked before removeCartao, because the row index it
 * stores is read in the removal's success callback.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarVisaCheckoutRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RemoverCartaoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CartoesPresenter (
        var context: Context?,
        override var view: CartoesContract.UserView?,
        private val apiClient: ApiClient) : CartoesContract.UserActionsListener<CartoesContract.UserView> {


    /**
     * Set by removeCardClicked and read only when a removal succeeds, to tell the view which row
     * to drop; it is not cleared afterwards.
     */
    private var positionToRemove: Int?=null

    private var cartoes: ObterCartoesResponse? = null
    /**
     * Stays null until the first load that returns cards, and loadCartoes shows the shimmer only
     * while it is null, so later reloads keep the old rows on screen.
     */
    private var listItens: ArrayList<ListItem>? = null

    override fun removeCardClicked(item: ListItem, position: Int) {
        this.positionToRemove = position
        view?.showQuestionRemove(item as ItemCartao)
    }

    override fun cardClicked(item: ListItem) {
        // Nothing happens when a card is clicked
    }

    override fun loadCartoes() {
        if (listItens == null) view?.showShimmer(true)
        apiClient.obterCartoes(0, false, false, {
            if (it.sucesso) {
                AutenticacaoHelper.salvarIdUsuarioMundiPagg(context, it.usuarioIdMundiPagg)
                // Each group adds one CartaoHeader and then one ItemCartao per card. For example,
                // groups with 2 and 1 cards give 5 rows: header, card, card, header, card.
                if (it.cartoesUsuario!!.isNotEmpty()) {
                    cartoes = it
                    listItens = ArrayList()
                    for (cartao in it.cartoesUsuario) {
                        listItens?.add(CartaoHeader(cartao.tipo))
                        for (cartaoI in cartao.cartoes!!) {
                            val presenter = CartaoViewModel(cartaoI)
                            listItens?.add(ItemCartao(presenter, cartao.tipo))
                        }
                    }
                    view?.showEmpty(false)
                    view?.showCartoes(listItens)
                } else {
                    // An empty response sets no fields, so cartoes and listItens keep their
                    // earlier values.
                    view?.showEmpty(true)
                }
            } else {
                UIUtil(context!!).shortToast(it.mensagem!!)
            }
            view?.showShimmer(false)
        }, {
            view?.showSenakBarTop("Ocorreu um erro", false)
            view?.showShimmer(false)
        })
    }

    override fun removeCartao(itemCartao: ItemCartao) {
        view?.showProgress(true)
        var request: RemoverCartaoRequest
        // A positive cartaoId removes by ID with 0 as the second argument. Otherwise the ID is 0
        // and tipoCartao picks the second argument: 4 gives 1, 3 gives 2, and any other value
        // gives 0.
        if (itemCartao.cartao.cartaoItem.cartaoId > 0){
            request = RemoverCartaoRequest(itemCartao.cartao.cartaoItem.cartaoId, 0)
        }else{

            request = RemoverCartaoRequest(0, when {
                itemCartao.cartao.cartaoItem.tipoCartao == 4 -> {
                    1
                }
                itemCartao.cartao.cartaoItem.tipoCartao == 3 -> {
                    2
                }
                else -> {
                    0
                }
            })
        }
        apiClient.removerCartao(request, {
            if (it.sucesso) {
                positionToRemove?.let { view?.showRemovidoSucesso(it) }
            } else {
                UIUtil(context!!).shortToast(it.mensagem!!)
            }
            view?.showProgress(false)
        }, {
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro", false)
        })
    }

    override fun cadastrarVisaChekout(aallId: String) {
        val request = CadastrarVisaCheckoutRequest(aallId)
        apiClient.cadastrarVisaCheckout(request, {
            view?.showProgress(false)
            if (it.sucesso) {
                // Reloads the list on success; because listItens is already set, the existing rows
                // stay visible without the shimmer.
                loadCartoes()
                view?.showSenakBarTop("VisaCheckout cadastrado com sucesso!", true)
            } else {
                UIUtil(context!!).shortToast(it.mensagem!!)
            }
        }, {
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro", false)
        })
    }

}
