/*
 * Presenter for the establishment-list screen. It takes calls from the view, sends requests
 * through ApiClient and reports results back through the nullable view, so any callback that
 * arrives after view is cleared does nothing. Paging lives in two fields: totalRegistros is the
 * offset sent with the next list request, and listaEstabelecimentosViewModel holds the clusters
 * gathered so far. cleanTotalRegistros resets both, and each successful loadListaEstabelecimentos
 * grows them. Polling of orders in progress is exposed as an Observable gated by a one-shot flag.
 * The other methods (ratings, banner, policies, update check, push id, access data) are
 * independent requests.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.content.Context

import io.reactivex.Observable

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarRecusarRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.DadosAcessoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterListaEstabelecimentosRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaEstabelecimentosResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaEstabelecimentosViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class ListaEstabelecimentosPresenter(
    private val context: Context,
    override var view: ListaEstabelecimentosContract.ListaEstabelecimentosView?,
    private val apiClient: ApiClient
) : ListaEstabelecimentosContract.ListaEstabelecimentosListener<ListaEstabelecimentosContract.ListaEstabelecimentosView> {

    /**
     * Clusters gathered across pages. It is null until the first successful page arrives and again
     * after cleanTotalRegistros. showRestaurants force-unwraps it.
     */
    private var listaEstabelecimentosViewModel: ListaEstabelecimentosViewModel? = null
    /**
     * Grows by clusters.total on each successful page. For example, pages reporting 20 and then 15
     * leave 35 as the offset for the third request.
     */
    private var totalRegistros: Int = 0
    private var user: CadastroUsuarioRequest? = null
    private var userCadastro: CadastroUsuarioResponse? = null

    /**
     * One-shot switch. When false, only the next loadPedidosEmAndamento is skipped, and that call
     * sets it back to true.
     */
    private var listarPedidosEmAndamento: Boolean = true
    /**
     * Replaced only by loadPoliticas, and only when the server returns a non-empty list.
     */
    override var listaPoliticas: List<Politica> = ArrayList<Politica>()
        private set

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setListarPedidosEmAndamento(listar: Boolean) {
        listarPedidosEmAndamento = listar
    }

    override fun limpaPedido(context: Context) {
        SharedLocalBD.excluirPedido(context)
    }

    override fun cleanTotalRegistros() {
        totalRegistros = 0
        listaEstabelecimentosViewModel = null
    }

    /**
     * Observable.create runs this block on every subscription, so each subscriber triggers its own
     * API call. A successful response is emitted, but the stream completes only when
     * refazerChamada is true; otherwise it stays open after that one item. A failed response and a
     * transport error both end in onError with the same message.
     */
    override fun loadPedidosEmAndamento() = Observable.create<PedidosEmAndamentoResponse> { suscriber ->

        if (listarPedidosEmAndamento) {
            apiClient.obterPedidosEmAndamento({
                if (it.sucesso) {
                    suscriber.onNext(it)
                    if (it.refazerChamada) suscriber.onComplete()
                } else suscriber.onError(Throwable("Ocorreu um erro inesperado, tente novamente."))

            }, {
                suscriber.onError(Throwable("Ocorreu um erro inesperado, tente novamente."))
            })
        } else {
            // Resetting the flag here makes the skip apply to this single call.
            listarPedidosEmAndamento = true
            suscriber.onComplete()
        }
    }

    override fun loadListaEstabelecimentos(cidadeId: Int?, texto: String?, localizacao: Localizacao?, modalidade: Int, showShimmers: Boolean) {
        // showShimmers also decides whether the success path hides the shimmer, but the failure
        // callback hides it unconditionally.
        if (showShimmers) view?.showShimmer()

        // The request captures the offset at send time, so a request sent at 0 is treated as a
        // first page when its answer arrives.
        val request = ObterListaEstabelecimentosRequest(cidadeId, texto, localizacao, modalidade, totalRegistros)
        apiClient.obterListaEstabelecimento(request, { establishmentResponse: ObterListaEstabelecimentosResponse ->
            if (showShimmers) view?.hideShimmer()
            if (establishmentResponse.sucesso) {
                // A first page (sent at offset 0) starts the list afresh, so two first loads in
                // flight at once (a search cleared by a refresh) do not add up.
                if (request.totalRegistros == 0) cleanTotalRegistros()
                totalRegistros += establishmentResponse.clusters?.total ?: 0
                // A non-empty stored list means this is a later page. The new items are appended
                // to the stored model, while the view is given a model holding only this page's
                // items.
                if ((listaEstabelecimentosViewModel?.clusters?.itens?.size ?: 0) != 0) {
                    establishmentResponse.clusters?.itens?.forEach {
                        listaEstabelecimentosViewModel?.clusters?.itens?.add(it)
                    }

                    // cidades and clusters are force-unwrapped, so a successful response must
                    // carry both.
                    val model = ListaEstabelecimentosViewModel(
                        establishmentResponse.cidades!!,
                        establishmentResponse.destaques,
                        establishmentResponse.clusters!!
                    )
                    redirectFromNumberOfRestaurants(establishmentResponse) {
                        view?.showMoreListaEstabelecimentos(model)
                    }
                } else {
                    // This is the first page, or the stored list is empty, so the stored model is
                    // replaced rather than extended.
                    listaEstabelecimentosViewModel = ListaEstabelecimentosViewModel(
                        establishmentResponse.cidades!!,
                        establishmentResponse.destaques,
                        establishmentResponse.clusters!!
                    )
                    redirectFromNumberOfRestaurants(establishmentResponse) {
                        showRestaurants(establishmentResponse)
                    }
                }
            } else {
                // The generic error string is used when the server sends no message.
                view?.showSenakBarTop(establishmentResponse.mensagem ?: context.getString(R.string.mensagem_erro_inesperado), false)
            }
        }, {
            view?.hideShimmer()
            view?.showSenakBarTop(context.getString(R.string.mensagem_erro_inesperado), false)
        })
    }

    // Opens the menu directly when exactly one restaurant came back; otherwise runs the given action
    private fun redirectFromNumberOfRestaurants(establishmentResponse: ObterListaEstabelecimentosResponse, action: () -> Unit) {
        // Restaurants are counted across all clusters. Clusters holding 1 and 0 restaurants total
        // 1, so showMenus opens that restaurant and action is never run, meaning the list is not
        // shown. Two clusters with 1 each total 2, so action runs.
        establishmentResponse.clusters?.itens?.let { itens ->
            var totalRestaurants = 0

            itens.forEach { totalRestaurants += it.restaurante?.size ?: 0 }

            if (totalRestaurants == 1) {
                // With a total of exactly 1, the only cluster whose list has size 1 is the one
                // holding that restaurant.
                establishmentResponse.clusters?.itens?.find { clusterItem -> clusterItem.restaurante?.size == 1 }?.let { clusterItem ->
                    clusterItem.restaurante?.let {
                        view?.showMenus(it[0])
                    }
                }
            } else {
                action()
            }
        } ?: run {
            action()
        }
    }

    /**
     * Requires listaEstabelecimentosViewModel to be set; loadListaEstabelecimentos assigns it just
     * before calling this.
     */
    internal fun showRestaurants(establishmentResponse: ObterListaEstabelecimentosResponse) {
        view?.showListaEstabelecimentos(listaEstabelecimentosViewModel!!)
        // The welcome dialog is requested after the list has been handed to the view.
        if (establishmentResponse.boasVindas) view?.dialogBoasVindas()
    }

    override fun loadAvaliacoes() {
        // Failures are ignored, and the view only hears about a successful response.
        apiClient.listarAvaliacao({
            if (it.sucesso) view?.showRateRequest(it)
        }, {
        })
    }

    override fun avaliarApp(comentario: String, number: String, comanda: String) {
        // number and comanda are parsed with toInt, which throws NumberFormatException on
        // non-numeric text before any request is sent.
        apiClient.avaliarPedido(AvaliarPedidoRequest(number.toInt(), comentario, comanda.toInt()), {
            if (it.sucesso) {
                view?.showAppAvaliado()
            } else {
                view?.showSenakBarTop(it.mensagem!!, false)
            }
        }, {
            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
        })
    }

    override fun avaliarRecusarApp(comanda: String) {
        apiClient.avaliarRecusarPedido(AvaliarRecusarRequest(comanda.toInt()), {
            if (it.sucesso) {
                view?.showAppAvaliadoRecusar()
            } else {
                view?.showSenakBarTop(it.mensagem!!, false)
            }
        }, {
            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
        })
    }

    override fun loadBanner() {
        apiClient.obterBanner({
            // The response fields are copied one by one into a Banner for the view. Failures are
            // ignored.
            if (it.sucesso) view?.showBanner(Banner(it.url, it.imagemUrl, it.tipoAcaoId, it.tipoAcaoMobileId, it.estabelecimentoId, it.tipoCardapioId))
        }, {

        })
    }

    override fun verificarIdUsuarioOneSignal(context: Context) {
        val id = SharedLocalBD.getIdOneSignalUsuario(context)
        // The id is sent only when a stored value exists, and the outcome of the call is ignored.
        if (id.isNotEmpty()) {
            apiClient.cadastroIdOneSignalUsuario(CadastrarIdOneSignal(id), {}, {})
        }
    }

    override fun obterEstabelecimento(estabelecimentoId: Int, latitude: Double, longitude: Double) {
        apiClient.obterEstabelecimento(
            "",
            estabelecimentoId,
            0,
            "",
            "",
            latitude,
            longitude,
            {
                if (it.sucesso) {
                    // A successful response goes to the view's QR-code menu handler. Errors show
                    // the server message or a fixed text.
                    view?.setCardapioQRCodeListener(it)
                } else {
                    view?.showSenakBarTop(it.mensagem!!, false, 0)
                }
            }, {
                view?.showSenakBarTop("Ocorreu um erro", false, 0)
            },
            false
        )
    }

    override fun dadosDeAcesso(latitude: String, longitude: String, tipo: String) {
        // The outcome is only printed, and nothing reaches the view.
        apiClient.dadosDeAcesso(DadosAcessoRequest(latitude, longitude, tipo), {
            print("sucess")
        }, {
            print("erro")
        })
    }

    override fun loadAtualizacao() {
        apiClient.obterAtualizacao({
            // atualizar is nullable, so the update prompt appears only when the call succeeded and
            // the flag is true.
            if (it.sucesso && it.atualizar != null) {
                if (it.atualizar!!)
                    view?.showAtualizacao()
            }
        }, {

        })
    }

    override fun loadPoliticas() {
        apiClient.obterPoliticas({
            // A missing or empty policy list leaves listaPoliticas and the view unchanged.
            if (it.sucesso && it.politicas != null) {
                if (it.politicas!!.size > 0) {
                    listaPoliticas = it.politicas!!
                    view?.showPoliticas(it.politicas)
                }
            }
        }, {

        })
    }

    override fun aceitarPoliticas(aceitar: Boolean, tipo: Int) {
        // The result is not reported to the view, and failures are ignored.
        apiClient.aceitarPolitica(aceitar,tipo, {
            print("sucesso")
        }, {

        })
    }


}
