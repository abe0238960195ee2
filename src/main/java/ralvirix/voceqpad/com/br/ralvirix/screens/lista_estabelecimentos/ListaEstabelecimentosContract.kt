/*
 * Declares the MVP contract for the establishment list screen. The view side is what the presenter
 * drives, and the listener side is the presenter the screen calls. Every view method and most
 * listener methods return Unit, so any result must reach the screen through the view's show and
 * hide methods. loadPedidosEmAndamento is the exception: it returns an Observable the caller
 * subscribes to, and listaPoliticas exposes a list directly.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.content.Context

import io.reactivex.Observable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaEstabelecimentosViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface ListaEstabelecimentosContract {
    /**
     * Extends the shared mvp View, so any View implementation must also satisfy that base type.
     */
    interface ListaEstabelecimentosView : View {
        fun setCardapioQRCodeListener(item: Estabelecimento)
        fun showBanner(banner: Banner)
        fun showListaEstabelecimentos(listaEstabelecimentos: ListaEstabelecimentosViewModel)
        fun showMoreListaEstabelecimentos(listaEstabelecimentos: ListaEstabelecimentosViewModel)
        fun hideShimmer()
        fun showShimmer()
        fun setAppRate(value: Boolean, comentario: String, number: String, comanda: String, estabelecimento: String, estabelecimentoId: Int)
        fun showMenus(restaurant: Estabelecimento)
        /**
         * color defaults to null, so callers may pass only msg and sucess.
         */
        fun showSenakBarTop(msg: String, sucess: Boolean, color: Int? = null)
        fun showPoliticas(politicas: List<Politica>)
        fun showRateRequest(avaliacoes: AvaliacoesResponse)
        fun showAppAvaliado()
        fun showAppAvaliadoRecusar()
        fun showAtualizacao()
        fun dialogBoasVindas()
    }

    /**
     * The type parameter ties a presenter to the view type it is given through Presenter.
     */
    interface ListaEstabelecimentosListener<T : View> : Presenter<T> {
        /**
         * Every parameter has a default, so a bare call passes null city, text and location,
         * modalidade 0 and showShimmers true; overriding implementations inherit these defaults
         * and cannot declare their own.
         */
        fun loadListaEstabelecimentos(
            cidadeId: Int? = null,
            texto: String? = null,
            localizacao: Localizacao? = null,
            modalidade: Int = 0,
            showShimmers: Boolean = true
        )
        fun loadBanner()
        fun avaliarApp(comentario: String, number: String, comanda: String)
        fun cleanTotalRegistros()
        fun limpaPedido(context: Context)
        fun loadAvaliacoes()
        fun aceitarPoliticas(aceitar: Boolean, tipo: Int)
        fun avaliarRecusarApp(comanda: String)
        fun loadPoliticas()
        /**
         * A read-only property each implementation must supply alongside the load methods.
         */
        val listaPoliticas: List<Politica>
        fun loadAtualizacao()
        fun dadosDeAcesso(latitude: String, longitude: String, tipo: String)
        fun verificarIdUsuarioOneSignal(context: Context)
        fun obterEstabelecimento(estabelecimentoId: Int, latitude: Double, longitude: Double)
        fun setListarPedidosEmAndamento(listar: Boolean)
        /**
         * Unlike the other loads, this hands back an Observable, so nothing runs for the caller
         * until it subscribes.
         */
        fun loadPedidosEmAndamento(): Observable<PedidosEmAndamentoResponse>
    }
}
