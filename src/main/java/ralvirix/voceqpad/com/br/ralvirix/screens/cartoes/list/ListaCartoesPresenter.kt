/*
 * Loads the user's saved cards from ApiClient, turns them into flat lists of header and card rows
 * for the view, and also removes a card and registers Visa Checkout. loadCartoes builds two lists:
 * listItens for the wallet cards and listItensPresencial for pay-on-delivery cards. removeCartao
 * later looks up the tapped row in listItens, so a removal position only exists after a load that
 * returned wallet cards. Loading and removal turn on an indicator and turn it off in both the
 * success and the error callback. After a successful Visa Checkout registration the list is loaded
 * again.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarVisaCheckoutRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RemoverCartaoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ListaCartoesPresenter(
    var context: Context?, override var view: ListaCartoesContract.UserView?, private val apiClient: ApiClient
) : ListaCartoesContract.UserActionsListener<ListaCartoesContract.UserView> {

    /**
     * Rows of wallet cards, each group a CartaoHeader followed by its ItemCartao rows; stays null
     * until a load returns wallet cards.
     */
    private var listItens: ArrayList<ListItem>? = null
    /**
     * Rebuilt only when a response has pay-on-delivery cards; otherwise it keeps the value from an
     * earlier load.
     */
    private var listItensPresencial: ArrayList<ListItem>? = null
    private var cartoes: ObterCartoesResponse? = null
    /**
     * Index in listItens of the card being removed, read again in the removal callback.
     */
    private var positionToRemove: Int? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun loadCartoes(id: Int, modalidadeId: Int) {

        // The shimmer only appears while no wallet list has been built yet, so a reload leaves the
        // current rows on screen.
        if (listItens == null) {
            view?.showShimmer(true)
        }

        // The wallet can be edited only for the LOCAL, ENTREGA and VIAGEM modes; any other
        // modalidadeId sends false.
        val podeEditarCarteira =
            (modalidadeId == ModalidadeRetirada.LOCAL.value || modalidadeId == ModalidadeRetirada.ENTREGA.value || modalidadeId == ModalidadeRetirada.VIAGEM.value)

        val vioDelivery = SharedLocalBD.isDelivery(context)

        apiClient.obterCartoes(
            id, vioDelivery, podeEditarCarteira,
            { cartoes ->
                if (cartoes.sucesso) {

                    // The MundiPagg user id is saved on every successful response, even when the
                    // user has no cards.
                    AutenticacaoHelper.salvarIdUsuarioMundiPagg(
                        context,
                        cartoes.usuarioIdMundiPagg
                    )

                    // The !! throws if cartoesUsuario is null, so a successful response must carry
                    // the list, even an empty one.
                    if (cartoes.cartoesUsuario!!.isNotEmpty()) {
                        this.cartoes = cartoes

                        // For example, type A with two cards and type B with one card give five
                        // rows: Header A, card, card, Header B, card.
                        listItens = ArrayList()
                        cartoes.cartoesUsuario?.forEach { cartaoUsuario ->

                            listItens?.add(CartaoHeader(cartaoUsuario.tipo))

                            cartaoUsuario.cartoes!!.forEach { c ->

                                val itemCartao = CartaoViewModel(c)

                                listItens?.add(ItemCartao(itemCartao, cartaoUsuario.tipo))
                            }
                        }


                        // Pay-on-delivery cards are grouped the same way into their own list.
                        if (cartoes.cartoesPagamentoNaEntrega != null) {
                            if (cartoes.cartoesPagamentoNaEntrega!!.any()) {

                                listItensPresencial = ArrayList()
                                cartoes.cartoesPagamentoNaEntrega?.forEach { cartaoUsuario ->

                                    listItensPresencial?.add(CartaoHeader(cartaoUsuario.tipo))

                                    cartaoUsuario.cartoes!!.forEach { c ->

                                        val itemCartao = CartaoViewModel(c)

                                        listItensPresencial?.add(
                                            ItemCartao(
                                                itemCartao,
                                                cartaoUsuario.tipo
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        // Stores the pay-on-delivery groups locally as received, including null.
                        SharedLocalBD.adicionarListaPagamentoEntrega(
                            context,
                            cartoes.cartoesPagamentoNaEntrega
                        )
                        // false marks the wallet as not empty, and the pay-on-delivery rows are
                        // still passed for display.
                        view?.showEmpty(false, listItensPresencial)
                        view?.showCartoes(
                            listItens,
                            cartoes.cartaoSelecionado,
                            listItensPresencial
                        )
                    } else {

                        // With no wallet cards, the pay-on-delivery list is still built so that
                        // the empty state can show it.
                        if (cartoes.cartoesPagamentoNaEntrega != null) {
                            if (cartoes.cartoesPagamentoNaEntrega!!.any()) {

                                listItensPresencial = ArrayList()
                                cartoes.cartoesPagamentoNaEntrega?.forEach { cartaoUsuario ->

                                    listItensPresencial?.add(CartaoHeader(cartaoUsuario.tipo))

                                    cartaoUsuario.cartoes!!.forEach { c ->

                                        val itemCartao = CartaoViewModel(c)

                                        listItensPresencial?.add(
                                            ItemCartao(
                                                itemCartao,
                                                cartaoUsuario.tipo
                                            )
                                        )
                                    }
                                }
                            }

                        }



                        SharedLocalBD.adicionarListaPagamentoEntrega(
                            context,
                            cartoes.cartoesPagamentoNaEntrega
                        )
                        view?.showEmpty(true, listItensPresencial)
                    }
                } else {
                    // A failed response shows its message, and the !! on both context and mensagem
                    // throws if either is null.
                    UIUtil(context!!).shortToast(cartoes.mensagem!!)
                }

                // Runs after both branches, so the shimmer is hidden whether or not the response
                // succeeded.
                view?.showShimmer(false)

            },
            { e ->
                view?.showSenakBarTop("Ocorreu um erro", false)
                view?.showShimmer(false)
            })
    }

    override fun removeCartao(itemCartao: ItemCartao) {
        view?.showProgress(true)
        // indexOf returns -1 when the row is absent, and takeIf turns that into null so that no
        // removal is reported to the view.
        positionToRemove = listItens?.indexOf(itemCartao)?.takeIf { it >= 0 }

        var tipoCartao = 0
        val request: RemoverCartaoRequest
        // A card with a positive cartaoId is removed by id. Otherwise it is removed by type:
        // tipoCartao 4 sends 1, 3 sends 2, and any other value sends 0.
        if (itemCartao.cartao.cartaoItem.cartaoId > 0) {
            request = RemoverCartaoRequest(
                itemCartao.cartao.cartaoItem.cartaoId,
                0
            )
        } else {

            if (itemCartao.cartao.cartaoItem.tipoCartao == 4)
                tipoCartao = 1
            else if (itemCartao.cartao.cartaoItem.tipoCartao == 3)
                tipoCartao = 2


            request = RemoverCartaoRequest(
                0,
                tipoCartao
            )
        }


        apiClient.removerCartao(
            request,
            { response ->
                if (response.sucesso) {
                    // positionToRemove holds the card's index in listItens, taken when the removal
                    // was requested; it is null when the card is not in that list.
                    positionToRemove?.let { view?.showRemovidoSucesso(it) }
                } else {
                    UIUtil(context!!).shortToast(response.mensagem!!)
                }

                view?.showProgress(false)
            },
            { e ->
                view?.showProgress(false)
                view?.showSenakBarTop("Ocorreu um erro", false)
            })
    }

    /**
     * Unlike the other actions, this one never turns progress on; both callbacks only turn it off.
     */
    override fun cadastrarVisaChekout(callId: String, id: Int, modalidadeId: Int) {

        val request = CadastrarVisaCheckoutRequest(callId)

        apiClient.cadastrarVisaCheckout(
            request,
            { response ->
                view?.showProgress(false)

                if (response.sucesso) {

                    //Carregar novamente lista de cartões
                    loadCartoes(id, modalidadeId)

                    // The snackbar appears right after the reload starts, before the new list
                    // arrives.
                    view?.showSenakBarTop("VisaCheckout cadastrado com sucesso!", true)
                } else {
                    UIUtil(context!!).shortToast(response.mensagem!!)
                }
            },
            { e ->
                view?.showProgress(false)
                view?.showSenakBarTop("Ocorreu um erro", false)
            })

    }
}
