/*
 * Defines the MVP pair for the delivery home screen. HomeDeliveryView lists what the screen can
 * display: addresses, policies, banner, showcases, highlights, progress, rating prompts and update
 * notices. HomeDeliveryListener lists the loads and actions that a presenter bound to a View type
 * T must offer. Every listener method except getListaPoliticas and loadPedidosEmAndamento returns
 * Unit, so their results can reach the screen only through calls such as the View methods;
 * loadPedidosEmAndamento instead hands an Observable back to its caller.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.content.Context
import android.location.Location

import io.reactivex.Observable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriaVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstabelecimentoVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaDestaquesViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface HomeDeliveryContract {
    interface HomeDeliveryView : View {
        fun hideLoading()
        fun showEnderecos(listaEnderecos: ArrayList<Endereco>)
        fun showEnderecoBuscaCep(endereco: Endereco)
        fun showEnderecoValido(valido: Boolean, endereco: Endereco)
        /**
         * Takes the same item and index pair as HomeDeliveryListener.excluirEndereco.
         */
        fun excluirEnderecoSucesso(item: Endereco, index: Int)
        /**
         * color is optional and defaults to null when a caller leaves it out.
         */
        fun showSenakBarTop(msg: String, sucess: Boolean, color: Int? = null)
        fun accountKitBack(tipo: Int)
        fun showPoliticas(politicas: List<Politica>)
        fun showBanner(banner: Banner)
        fun showCardapioVitrine(categorias: ArrayList<CategoriaVitrine>?)
        fun showDestaques(listaDestaques: ListaDestaquesViewModel)
        fun showProgress(show: Boolean)
        fun showEstabelecimentosVitrine(estabelecimentos: ArrayList<EstabelecimentoVitrine>?)
        fun setCardapioQRCodeListener(item: Estabelecimento)
        fun showAppAvaliado()
        fun showAppAvaliadoRecusar()
        fun showAtualizacao()
        fun showRateRequest(avaliacoes: AvaliacoesResponse)
        /**
         * Has the same six parameter types, in the same order, as
         * ShowRateRequestSetAppRateReference.invoke; only position links the arguments, because
         * the names differ.
         */
        fun setAppRate(value: Boolean, comentario: String, number: String, comanda: String,
                       estabelecimento: String, estabelecimentoId: Int)
    }

    /**
     * T is bounded by View, so only a View subtype can be used as the presenter's type argument.
     */
    interface HomeDeliveryListener<T: View> : Presenter<T> {
        fun loadEnderecos()
        fun buscarCep(cep: String)
        fun excluirEndereco(item: Endereco, index: Int)
        fun validarEndereco(restauranteId: Int, endereco: Endereco)
        fun getAddressByCurrentLocation(location: Location)
        fun loadPoliticas()
        /**
         * Returns a nullable list, so callers must handle null as well as an empty list.
         */
        fun getListaPoliticas(): List<Politica>?
        fun aceitarPoliticas(aceitar: Boolean, tipo: Int)
        fun loadBanner()
        fun verificarIdUsuarioOneSignal(context: Context)
        fun loadCardapioVitrine()
        fun loadDestaques()
        fun dadosDeAcesso(latitude: String, longitude: String, tipo: String)
        fun loadEstabelecimentoVitrine()
        fun obterEstabelecimento(estabelecimentoId: Int)
        fun loadAvaliacoes()
        fun avaliarRecusarApp(comanda: String)
        fun avaliarApp(comentario: String, number: String, comanda: String)
        fun loadAtualizacao()
        fun setListarPedidosEmAndamento(listar: Boolean)
        /**
         * Unlike the Unit-returning load methods, this one returns the stream itself to the
         * caller.
         */
        fun loadPedidosEmAndamento(): Observable<PedidosEmAndamentoResponse>
    }
}
