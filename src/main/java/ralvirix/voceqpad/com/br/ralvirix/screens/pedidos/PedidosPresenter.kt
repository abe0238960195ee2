/*
 * Connects the pedidos screen to ApiClient by requesting the user's pedidos page by page and
 * flattening the returned groups into one list of headers and items for the view, with shimmer,
 * empty-state and toast feedback. The paging state lives in pagina and mList, which loadPedidos
 * reads and rewrites inside its callbacks, so a call with more=true continues from whatever an
 * earlier load left in pagina. A tapped item is copied into a PedidoResponse for the view, and
 * establishment lookups wrap the API call in a progress indicator.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosContract.UserActionsListener
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosContract.UserView
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.item_view.PedidoHeader
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/*
 * Implementa toda a logica entre a Activity e a camada de Dados
 */
class PedidosPresenter(
    var context: Context?,
    override var view: UserView?,
    private val apiClient: ApiClient
) : UserActionsListener<UserView> {

    /**
     * Paging cursor sent to obterPedidos: 0 asks for the first page, otherwise it holds the
     * smallest comandaBalcaoId seen so far, e.g. after ids 50, 42 and 47 it becomes 42.
     */
    private var pagina = 0
    /**
     * Stays null until a response with a group list arrives, and loadPedidos shows the shimmer
     * only while it is null, so the shimmer appears only before the first filled result.
     */
    private var mList: java.util.ArrayList<ListItem>? = null
    private var ultimaData: String = ""



    override fun onDestroy() {
        super.onDestroy()
    }

    /*
     * Inicia a busca por pedidos.
     */
    override fun loadPedidos(more: Boolean) {
        // A fresh load resets the cursor to request the first page, while more=true keeps the
        // cursor from earlier loads so the minimum carries across pages.
        if (!more) pagina = 0

        if (mList == null) {
            view?.showShimmer(true)
        }
        apiClient.obterPedidos(pagina, { response ->
            if (response.sucesso) {
                if (response.meusPedidos != null) {
                    // A new list is built on every response, so showMorePedidos receives only this
                    // batch, not the items already shown.
                    mList = ArrayList()
                    response.meusPedidos?.forEach { it ->
                        if (!more) {
                            mList?.add(PedidoHeader(it.situacao))
                        }
                        it.pedidos.forEach {
                            mList?.add(it)

                            // Guarda o menor id de comanda para paginar a proxima busca
                            if(pagina == 0 || it.comandaBalcaoId < pagina)
                                pagina = it.comandaBalcaoId
                        }
                    }
                    // On the first page, the empty state depends on the number of groups returned, not on the items.
                    // A group with no pedidos still counts as non-empty.
                    view?.showEmpty(if (more || response.meusPedidos?.size!! > 0) false else true)
                    if (more)
                        view?.showMorePedidos(mList!!)
                    else
                        view?.showPedidos(mList!!)
                } else {
                    // A successful response without a group list is shown as empty, even when
                    // loading more.
                    view?.showEmpty(true)
                }
            } else {
                // A failed result shows the server's message, and the shimmer is hidden afterwards
                // on every path of this callback.
                UIUtil(context!!).shortToast(response.mensagem!!)
            }
            view?.showShimmer(false)
        }, {
            // The error callback leaves mList and pagina unchanged and only reports the failure.
            UIUtil(context!!).shortToast("Não foi possivel carregar pedidos")
            view?.showShimmer(false)
        })
    }

    /*
     * Seta a comanda selecionada e vai para ela.
     */
    override fun clickedIrParaPedido(item: ListItem) {
        // The item must be a Pedido, and passing a PedidoHeader or any other ListItem throws
        // ClassCastException.
        val pedido = item as Pedido
        // Copies the pedido's fields into a PedidoResponse for the view, and
        // estabelecimentoEndereco is null when the establishment has no localizacao.
        val response = PedidoResponse(comandaBalcaoId = pedido.comandaBalcaoId,
            null,
            modalidadeRetiradaId = pedido.modalidadeRetiradaId,
            modalidadeRetiradaValor = pedido.modalidadeRetiradaValor,
            localEntrega = pedido.localEntrega,
            data = pedido.data,
            dataComprovante = pedido.dataComprovante,
            dataAgendamento = pedido.dataAgendamento,
            modalidadeId = pedido.modalidadeRetiradaId,
            emAndamento = pedido.emAndamento,
            estabelecimento = pedido.estabelecimento,
            estabelecimentoNome = pedido.estabelecimento.nome,
            estabelecimentoEndereco = pedido.estabelecimento.localizacao?.endereco,
            numeroChamada = pedido.numeroChamada,
            valorPago = pedido.valorPago,
            valorDesconto = pedido.valorDesconto,
            pedidoItems = pedido.pedidoItems,
            cpf = pedido.cpf,
            bandeiraCartao = pedido.bandeiraCartao,
            numeroCartao = pedido.numeroCartao,
            pagarNaEntrega = pedido.pagarNaEntrega,
            statusPagamento = pedido.statusPagamento,
            0)

        view?.showPedido(response)
    }

    override fun obterEstabelecimento(enderecoCompleto: String, estabelecimentoId: Int, enderecoDeliveryId: Int, cep: String, number: String, latitude: Double, longitude: Double, fluxoDelivery: Boolean) {
        // Progress is shown before the request and hidden first in both callbacks, so it does not
        // stay visible after either outcome.
        view?.showProgress(true)
        apiClient.obterEstabelecimento(enderecoCompleto, estabelecimentoId, enderecoDeliveryId, cep, number, latitude, longitude,
            {
                view?.showProgress(false)
                // Only a successful response reaches setCardapioQRCodeListener; otherwise the
                // server's message appears in a top snackbar.
                if (it.sucesso)
                    view?.setCardapioQRCodeListener(it)
                else
                    view?.showSenakBarTop(it.mensagem!!, false, 0)
            }, {
                view?.showProgress(false)
                view?.showSenakBarTop("Ocorreu um erro", false, 0)
            }, false)
    }
}
