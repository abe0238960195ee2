/*
 * Implements the home delivery screen's presenter. Each method sends one request through
 * ApiClient, or through Fuel for the CEP lookup, and turns the Volley or Fuel callback into calls
 * on the nullable view. Most failures become a snackbar message. Banner, update, policy and
 * showcase loads ignore errors. Two pieces of state carry across calls: the
 * listarPedidosEmAndamento flag links setListarPedidosEmAndamento to the next orders poll, and
 * listaPoliticas caches what loadPoliticas received for getListaPoliticas.
 * getAddressByCurrentLocation feeds a geocoded postal code into buscarCep, so both paths end in
 * showEnderecoBuscaCep.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location

import com.android.volley.Response
import com.android.volley.VolleyError
import com.github.kittinunf.fuel.httpGet

import io.reactivex.Observable
import java.io.IOException

import ralvirix.voceqpad.com.br.ralvirix.data.model.Banner
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarRecusarRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.DadosAcessoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BannerResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BuscarCepResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CardapioVitrineResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.EstabelecimentosVitrineResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ValidarEnderecoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaDestaquesViewModel
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaEstabelecimentosViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * view and context are mutable and nullable. Every callback reaches the view through ?., so once
 * view is set to null, late responses reach no view.
 */
class HomeDeliveryPresenter(

        override var view: HomeDeliveryContract.HomeDeliveryView?,
        private val apiClient: ApiClient,
        var context: Context?

) : HomeDeliveryContract.HomeDeliveryListener<HomeDeliveryContract.HomeDeliveryView> {

    /**
     * Rebuilt from scratch on each successful loadDestaques response, replacing the previous
     * instance.
     */
    private var listaDestaquesViewModel: ListaDestaquesViewModel? = null
    private val listaEstabelecimentosViewModel: ListaEstabelecimentosViewModel? = null
    private var listaEnderecos: ArrayList<Endereco>? = null
    /**
     * Starts true so the first poll queries the server. Example:
     * setListarPedidosEmAndamento(false), then the next subscription emits nothing and resets this
     * to true, so the subscription after that queries again.
     */
    private var listarPedidosEmAndamento: Boolean = true
    /**
     * Starts empty and is replaced only on a successful response, so after a failure it keeps the
     * last good response.
     */
    private var cardapioVitrineResponse: CardapioVitrineResponse = CardapioVitrineResponse()
    private var estabelecimentosVitrineResponse: EstabelecimentosVitrineResponse = EstabelecimentosVitrineResponse()
    private var user: CadastroUsuarioRequest? = null
    private var userCadastro: CadastroUsuarioResponse? = null
    /**
     * Sent as both Content-Type and Accept by buscarCep.
     */
    private val CONTENT_TYPE = "application/json"
    /**
     * Starts as an empty list and is replaced only by a non-null, non-empty list from
     * loadPoliticas, so it is never null here.
     */
    private var listaPoliticas: List<Politica>? = ArrayList()

    override fun loadPedidosEmAndamento(): Observable<PedidosEmAndamentoResponse> {

        // The emitter completes with no item when listarPedidosEmAndamento is false, and completes after
        // a successful response only when the server sets refazerChamada; otherwise subscribers
        // see one onNext and no terminal event.
        return Observable.create { subscriber ->

            if (listarPedidosEmAndamento) {

                // Observable.create runs this body once per subscription, so each subscriber
                // triggers its own request.
                apiClient.obterPedidosEmAndamento(Response.Listener { response ->
                    if (response.sucesso) {

                        subscriber.apply {
                            onNext(response)
                            if (response.refazerChamada) {
                                onComplete()
                            }
                        }

                    } else {

                        // sucesso false and a transport error (below) produce the same Throwable
                        // text, so subscribers cannot tell them apart.
                        subscriber.onError(Throwable("Ocorreu um erro inesperado, tente novamente."))
                    }
                }, Response.ErrorListener {

                    subscriber.onError(Throwable("Ocorreu um erro inesperado, tente novamente."))
                })
            } else {
                // Skip this round and allow the next one to query again
                listarPedidosEmAndamento = true
                subscriber.onComplete()
            }

        }
    }

    /**
     * Only the next loadPedidosEmAndamento subscription reads this value. Setting false suppresses
     * exactly one round.
     */
    override fun setListarPedidosEmAndamento(listar: Boolean) {
        listarPedidosEmAndamento = listar
    }

    override fun loadAvaliacoes() {

        // Only a successful response reaches the view. A failed response or a Volley error
        // produces nothing visible.
        apiClient.listarAvaliacao(com.android.volley.Response.Listener { response ->

            if (response.sucesso) {
                view?.showRateRequest(response)
            }

        }, com.android.volley.Response.ErrorListener { error ->

        })
    }

    override fun validarEndereco(restauranteId: Int, endereco: Endereco) {

        // Progress is hidden in both callbacks. When sucesso is false, the spinner simply
        // disappears with no message.
        view?.showProgress(true)
        // An address without idEndereco is sent with id 0. CEP, number and coordinates are passed
        // as stored on the Endereco.
        apiClient.validarEndereco(restauranteId,endereco.idEndereco ?: 0,endereco.cep, endereco.numero, endereco.latitude, endereco.longitude, object : Response.Listener<ValidarEnderecoResponse> {

            override fun onResponse(response: ValidarEnderecoResponse) {
                view?.showProgress(false)
                if (response.sucesso) {
                    // A null enderecoValido counts as invalid, so the view always gets a definite
                    // Boolean.
                    view?.showEnderecoValido(response.enderecoValido ?: false, endereco)
                }

            }
        }, object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError) {
                view?.showProgress(false)
            }
        })

    }

    /**
     * The outcome is not reported to the view. Both callbacks only print to standard output.
     */
    override fun dadosDeAcesso(latitude: String, longitude: String, tipo: String) {
        apiClient.dadosDeAcesso(DadosAcessoRequest(latitude,longitude,tipo),com.android.volley.Response.Listener<BaseResponse> { response ->
            System.out.print("sucess")
        }, com.android.volley.Response.ErrorListener { error ->
            System.out.print("erro")
        })
    }

    override fun loadBanner() {
        apiClient.obterBanner(com.android.volley.Response.Listener<BannerResponse> { response ->

            if(response.sucesso){
               // The Banner is built from the response fields in the order the constructor takes
               // them.
               view?.showBanner(Banner(response.url,response.imagemUrl,response.tipoAcaoId,response.tipoAcaoMobileId,response.estabelecimentoId,response.tipoCardapioId ))
            }

        }, object : com.android.volley.Response.ErrorListener{

            override fun onErrorResponse(error: VolleyError?) {

            }

        })

    }

    override fun loadDestaques() {

        apiClient.obterListaDestaques(Response.Listener { response ->

            if (response.sucesso) {

                listaDestaquesViewModel = ListaDestaquesViewModel(response.destaques)

                // The view receives the instance just stored in the field above.
                view?.showDestaques(listaDestaquesViewModel!!)

            } else {
                // When sucesso is false, mensagem must be non-null, because !! throws a
                // NullPointerException inside the callback otherwise.
                view?.showSenakBarTop(response.mensagem!!, false)
            }

        }, Response.ErrorListener {

            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)

        })
    }

    override fun loadEstabelecimentoVitrine() {
        apiClient.obterEstabelecimentosVitrine(Response.Listener {
            if (it.sucesso) {
                estabelecimentosVitrineResponse = it
                // The whole response is kept, but only its estabelecimentos list is passed on.
                view?.showEstabelecimentosVitrine(estabelecimentosVitrineResponse.estabelecimentos)
            }
        }, Response.ErrorListener {

        })
    }

    override fun loadCardapioVitrine() {
        apiClient.obterListaCardapioVitrine(Response.Listener {
            if (it.sucesso) {
                cardapioVitrineResponse = it
                // As with the establishments showcase, only the categorias list reaches the view.
                view?.showCardapioVitrine(cardapioVitrineResponse.categorias)
            }
        }, Response.ErrorListener {

        })
    }

    override fun verificarIdUsuarioOneSignal(context: Context) {

        var id= SharedLocalBD.getIdOneSignalUsuario(context)

        // Registration is sent only when the stored id has at least one character. Both callbacks
        // ignore the outcome.
        if(id.length>0){
            var request = CadastrarIdOneSignal(id)
            apiClient.cadastroIdOneSignalUsuario(request,Response.Listener<BaseResponse> { response ->

            }, Response.ErrorListener { error ->

            })

        }


    }

    override fun avaliarApp(comentario: String, number: String, comanda: String) {

        // number and comanda go through toInt before the request is built. Non-numeric text such
        // as "5a" throws NumberFormatException here and nothing is sent, while "5" becomes 5.
        apiClient.avaliarPedido(AvaliarPedidoRequest(number.toInt(), comentario, comanda.toInt()), Response.Listener { response ->
            if (response.sucesso) {
                view?.showAppAvaliado()
            } else {
                view?.showSenakBarTop(response.mensagem!!, false)
            }

        }, Response.ErrorListener {

            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
        })

    }

    override fun avaliarRecusarApp(comanda: String) {

        // Same parsing rule as avaliarApp: comanda must be an integer string, or the call throws
        // before any request.
        apiClient.avaliarRecusarPedido(AvaliarRecusarRequest(comanda.toInt()), Response.Listener { response ->
            if (response.sucesso) {
                view?.showAppAvaliadoRecusar()
            } else {
                view?.showSenakBarTop(response.mensagem!!, false)
            }

        }, Response.ErrorListener {

            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
        })

    }

    override fun loadEnderecos() {
        apiClient.obterEnderecos(Response.Listener { response ->

            if (response.sucesso) {
                listaEnderecos = response.enderecos
                // A successful response must carry a non-null enderecos list. The cached list is
                // what the view receives.
                view?.showEnderecos(listaEnderecos!!)
            } else {
                view?.showSenakBarTop(response.mensagem!!, false)
            }
        }, Response.ErrorListener { error ->

            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
        })

    }

    override fun excluirEndereco(endereco: Endereco, index: Int) {

        // idEndereco must be non-null. index is not used in the request and is handed back
        // unchanged on success so the view can remove the matching row.
        apiClient.excluirEndereco(endereco.idEndereco!!, Response.Listener { response ->
            if (response.sucesso) {
                view?.excluirEnderecoSucesso(endereco, index)
            } else {
                view?.showSenakBarTop("Não foi possivel excluir o endereço.", false)
            }
        }, Response.ErrorListener { error ->

            view?.showSenakBarTop("Não foi possivel excluir o endereço.", false)
        })

    }

    override fun obterEstabelecimento(estabelecimentoId: Int) {
        view?.showProgress(true)
        // Only estabelecimentoId carries a value. The other arguments are empty strings and zeros,
        // and the trailing false is passed to ApiClient as is.
        apiClient.obterEstabelecimento("", estabelecimentoId, 0, "", "", 0.0, 0.0, com.android.volley.Response.Listener<Estabelecimento> { estabelecimento ->
            view?.showProgress(false)
            if (estabelecimento.sucesso) {

                view?.setCardapioQRCodeListener(estabelecimento)

            } else {

                // This call uses the three-argument showSenakBarTop overload with 0, unlike the
                // other error paths.
                view?.showSenakBarTop(estabelecimento.mensagem!!, false, 0)

            }

        }, com.android.volley.Response.ErrorListener { error ->
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro", false, 0)
        }, false)
    }

    override fun buscarCep(cep: String) {
        view?.showProgress(true)
        // The template comes from a system property when set, falling back to the default. %s
        // receives cep as typed, with no validation or encoding.
        var url = String.format(System.getProperty("voceqpad.viacep.url", "https://viacep.com.br/ws/%s/json"), cep)
        url.httpGet().header("Content-Type" to CONTENT_TYPE, "Accept" to CONTENT_TYPE)
                .responseObject(BuscarCepResponse.Deserializer()) { requ, response, result ->

                    when (response.statusCode) {
                        200 -> {
                            if (result.get() != null) {
                                val resp = result.get()!!
                                view?.showProgress(false)
                                // If the response omits cep, the typed value is kept so the form
                                // still shows it.
                                if (resp.cep.isNullOrEmpty()) resp.cep = cep
                                // logradouro, cep, bairro, localidade and uf fill the positions
                                // shown. The remaining fields stay empty or null for the user to
                                // complete.
                                view?.showEnderecoBuscaCep(Endereco(resp.logradouro, "", resp.cep, resp.bairro, resp.localidade, resp.uf, "", "", "", null, null, null, null))
                            } else {
                                view?.showProgress(false)
                                view?.showEnderecoBuscaCep(Endereco("", "", cep, "", "", "", "", "", "", null, null, null, null))
                            }
                        }
                        else -> {
                            view?.showProgress(false)
                            view?.showEnderecoBuscaCep(Endereco("", "", cep, "", "", "", "", "", "", null, null, null, null))
                        }
                    }
                }
    }

    override fun loadAtualizacao() {
        apiClient.obterAtualizacao(com.android.volley.Response.Listener { response ->
            if (response.sucesso) {
                // A null atualizar counts as no update available, and only true shows the prompt.
                if (response.atualizar != null) {
                    if (response.atualizar!!) {
                        view?.showAtualizacao()
                    }
                }
            }
        }, object : com.android.volley.Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError?) {

            }

        })
    }

    override fun loadPoliticas() {
        apiClient.obterPoliticas(Response.Listener { response ->

            if (response.sucesso) {
                // A null or empty list leaves both the cache and the view untouched, so earlier
                // policies stay available.
                if (response.politicas != null) {
                    if (response.politicas!!.size > 0) {
                        listaPoliticas = response.politicas
                        view?.showPoliticas(response.politicas!!)

                    }
                }

            }

        }, object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError?) {

            }
        })
    }

    override fun aceitarPoliticas(aceitar: Boolean, tipo: Int) {
        // The server's answer is not inspected. Success only prints, and errors are ignored.
        apiClient.aceitarPolitica(aceitar,tipo,Response.Listener {
            response ->
            System.out.print("sucesso")
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {

            }
        })
    }

    /**
     * Returns the cached list, which stays empty until loadPoliticas receives at least one policy.
     */
    override fun getListaPoliticas(): List<Politica>? {
        return listaPoliticas
    }


    /**
     * The lint check for location permission is suppressed here, and the caller supplies the
     * Location.
     */
    @SuppressLint("MissingPermission")
    override fun getAddressByCurrentLocation(location: Location) {
        // Geocoder.getFromLocation is a blocking call; this method runs it on whatever thread
        // invokes it. Up to 5 results are requested but only the first is used. No lookup is made
        // when the geocoder is unavailable.
        val geocoder = Geocoder(context)
        // An IOException is treated like an empty result, so no CEP lookup follows.
        val addresses = try {
            geocoder.getFromLocation(location.latitude, location.longitude, 5)
        } catch (e: IOException) {
            null
        }

        if (!addresses.isNullOrEmpty()) {
            // postalCode can be null on a geocoder result, and no CEP lookup is made then.
            var cep = addresses[0].postalCode ?: return
            // Reusing buscarCep means progress handling and the showEnderecoBuscaCep result match
            // a manually typed CEP.
            buscarCep(cep)
        }
    }

}
