/*
 * Defines what the orders screen and its presenter exchange. The view side lists the display and
 * navigation callbacks the presenter can invoke. The listener side combines the generic Presenter
 * with the adapter's item listener and adds loading of order pages.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos

import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter.PedidoAbertoAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface PedidosContract {

    interface UserView : View {

        fun setCardapioQRCodeListener(item: Estabelecimento)

        fun showPedido(pedido: PedidoResponse)

        fun showPedidos(listItem: ArrayList<ListItem>)

        fun showShimmer(show: Boolean)

        fun showMorePedidos(listItem: ArrayList<ListItem>)

        fun showEmpty(show: Boolean)

        fun finishScreen()

        fun irParaCarrinho()

        fun showSenakBarTop(msg: String, sucess: Boolean, color: Int)

        fun showProgress(show: Boolean)
    }

    interface UserActionsListener<T : View> : Presenter<T>, PedidoAbertoAdapter.OnPedidosListern {

        /**
         * The activity calls this with the default on start and with more = true when scrolling
         * nears the end of the list.
         */
        fun loadPedidos(more: Boolean = false)


    }
}
