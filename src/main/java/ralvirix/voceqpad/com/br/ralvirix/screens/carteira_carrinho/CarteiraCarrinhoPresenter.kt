/*
 * Loads the user's payment cards through ApiClient, splits them into an online card list, an
 * in-person delivery list and a single PIX entry, and hands them to the view. The fields keep the
 * last loaded lists, so the selection methods return null until a successful loadCartoes has built
 * them.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho

import android.content.Context
import com.android.volley.VolleyError
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CarteiraCarrinhoPresenter(
    var context: Context?,
    override var view: CarteiraCarrinhoContract.UserView?,
    private val apiClient: ApiClient
) : CarteiraCarrinhoContract.UserActionsListener<CarteiraCarrinhoContract.UserView> {

    private var cartoes: ObterCartoesResponse? = null
    private var carteira: CartoesItem? = null
    private var pagamentoPix: CartoesItem? = null
    private var listItens: ArrayList<CartoesItem>? = null
    private var listItensPresencial: ArrayList<CartoesItem>? = null
    private var positionToRemove: Int? = null

    override fun loadCartoes(id: Int, modalidadeId: Int) {
        view?.showProgress(true)
        // The modalidade counts as retirada only when it equals LOCAL, ENTREGA or VIAGEM; any
        // other id sends false to the API.
        val isRetirada = modalidadeId == ModalidadeRetirada.LOCAL.value ||
                modalidadeId == ModalidadeRetirada.ENTREGA.value ||
                modalidadeId == ModalidadeRetirada.VIAGEM.value

        val isDelivery = SharedLocalBD.isDelivery(context)

        apiClient.obterCartoes(
            id,
            isDelivery,
            isRetirada,
            { response: ObterCartoesResponse ->

            if (response.sucesso) {

                // The id from usuarioIdMundiPagg is stored before the lists are processed, so it
                // is saved even when the user has no cards.
                AutenticacaoHelper.salvarIdUsuarioMundiPagg(
                    this.context,
                    response.usuarioIdMundiPagg
                )
                // The takeIf guard keeps first() off an empty wallet list. Only the first card of
                // the first wallet is shown, and a wallet with no cards passes null to the
                // view.
                response.carteiras?.takeIf { it.isNotEmpty() }?.let {
                    view?.showCarteira(it.first()?.cartoes?.firstOrNull())
                }

                response.let { response ->

                    if (response.cartoesUsuario!!.isNotEmpty()) {

                        cartoes = response
                        // The card list is rebuilt on each load, so cards from an earlier response
                        // do not linger.
                        listItens = arrayListOf()
                        response.cartoesUsuario!!.forEach { itemCartao ->

                            itemCartao.cartoes!!.forEach { cartao ->

                                // PIX is kept apart from the card list
                                if (cartao.tipoCartao.equals(TipoPagamentoEnum.PIX.value)) {
                                    // If several PIX entries arrive, the last one wins.
                                    pagamentoPix = cartao
                                } else {
                                    listItens?.add(cartao)
                                }
                            }
                        }

                        // The in-person list is only created when cartoesPagamentoNaEntrega has
                        // entries; otherwise it keeps its previous value (null on first load) and
                        // showEmpty receives that.
                        response.cartoesPagamentoNaEntrega?.takeIf { it.any() }?.apply {
                            listItensPresencial = arrayListOf()
                            response.cartoesPagamentoNaEntrega?.forEach { itemCartao ->

                                itemCartao.cartoes!!.forEach { cartao ->

                                    listItensPresencial?.add(cartao)
                                }
                            }
                        }

                        // The delivery-payment response, possibly null, is saved locally in both
                        // branches.
                        SharedLocalBD.adicionarListaPagamentoEntrega(
                            context,
                            response.cartoesPagamentoNaEntrega
                        )
                        // showEmpty runs before showCartoes, telling the view the list is not
                        // empty and passing the in-person cards and PIX entry.
                        view?.showEmpty(false, listItensPresencial, pagamentoPix)
                        view?.showCartoes(listItens)
                    } else {

                        response.cartoesPagamentoNaEntrega?.takeIf { it.any() }?.apply {
                            listItensPresencial = arrayListOf()
                            response.cartoesPagamentoNaEntrega?.forEach { itemCartao ->

                                itemCartao.cartoes!!.forEach { cartao ->

                                    listItensPresencial?.add(cartao)
                                }
                            }
                        }

                        SharedLocalBD.adicionarListaPagamentoEntrega(
                            context,
                            response.cartoesPagamentoNaEntrega
                        )
                        // With no user cards the view gets the empty state plus whatever in-person
                        // and PIX data exist; showCartoes is not called.
                        view?.showEmpty(true, listItensPresencial, pagamentoPix)
                    }
                }
            } else {
                // When sucesso is false the server message is shown as a toast, and progress is
                // hidden just below.
                UIUtil(context!!).shortToast(response.mensagem!!)
            }
            view?.showProgress(false)

        }, { error: VolleyError ->
            view?.showSenakBarTop("Ocorreu um erro", false)
            // Network errors show a generic snackbar instead of a server message.
            view?.showProgress(false)

        })

    }

    /**
     * An item whose cartaoId and dados both match itemCartao keeps its current selecionado flag,
     * and every other item is cleared. The same mutable list is returned. Example: for cards A
     * (selected) and B (selected) with itemCartao B, A becomes false and B stays true.
     */
    override fun updateCartaoSelecionado(itemCartao: CartoesItem): List<CartoesItem>? {
       listItens?.apply {
           forEach { item ->

               if (item.cartaoId == itemCartao.cartaoId && itemCartao.dados == item.dados) {
                   item.selecionado = item.selecionado
               } else {
                   item.selecionado = false
               }

           }
       }

        return listItens
    }


    /**
     * Clears selecionado on every loaded card and returns the list, or null if nothing was loaded.
     */
    override fun removeCartaoSelecionado(): List<CartoesItem>? {
        listItens?.apply {
            forEach { item ->
                    item.selecionado = false
            }
        }

        return listItens
    }

    /**
     * Applies the matching rule of updateCartaoSelecionado to the in-person delivery cards.
     */
    override fun updateCartaoEntregaSelecionado(itemCartao: CartoesItem): List<CartoesItem>? {
        listItensPresencial?.apply {
            forEach { item ->

                if (item.cartaoId == itemCartao.cartaoId && itemCartao.dados == item.dados) {
                    item.selecionado = item.selecionado
                } else {
                    item.selecionado = false
                }

            }
        }

        return listItensPresencial
    }


    /**
     * Clears every in-person card's selection and returns null when no in-person list was built.
     */
    override fun removeCartaoEntregaSelecionado(): List<CartoesItem>? {
        listItensPresencial?.apply {
            forEach { item ->
                item.selecionado = false
            }
        }

        return listItensPresencial
    }
}
