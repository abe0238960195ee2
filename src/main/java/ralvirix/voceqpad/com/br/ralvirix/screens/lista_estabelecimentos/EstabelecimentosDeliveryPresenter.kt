/*
 * Presents delivery establishments and the user's addresses to a nullable view, turning API, HTTP
 * and geocoder callbacks into view calls. Establishment search is paged: totalRegistros is sent as
 * the offset, grows by each successful response's total, and listaEstabelecimentos collects the
 * pages, so cleanTotalRegistros must run before a new search. Address support covers listing,
 * deleting, and filling an address from a CEP, either typed or derived from the device location
 * through buscarCep. Callbacks may arrive after the view is detached, which is why most of them go
 * through view?. or check view first.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location

import com.github.kittinunf.fuel.httpGet
import java.io.IOException

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterEstabelecimentosDeliveryRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BuscarCepResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEstabelecimentosDeliveryResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class EstabelecimentosDeliveryPresenter(
    override var view: EstabelecimentosDeliveryContract.EstabelecimentosDeliveryView?,
    private val apiClient: ApiClient,
    private val context: Context
) : EstabelecimentosDeliveryContract.EstabelecimentosDeliveryListener<EstabelecimentosDeliveryContract.EstabelecimentosDeliveryView>{

    /**
     * Accumulated establishments across pages; when null or empty, the next successful response is
     * handled as a first page instead of being appended.
     */
    var listaEstabelecimentos: MutableList<Estabelecimento>? = null
    private var listaEnderecos: ArrayList<Endereco>? = null
    private val CONTENT_TYPE = "application/json"
    /**
     * Offset sent with each request, equal to the sum of the total fields of successful responses
     * since the last reset.
     */
    private var totalRegistros = 0

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Resets paging so the next request starts at offset 0 and its response replaces the list
     * instead of being appended to it.
     */
    override fun cleanTotalRegistros() {
        totalRegistros =  0
        listaEstabelecimentos = null
    }

    override fun loadListaEstabelecimentos(enderecoCompleto:String,cep: String, numero: String, texto: String, localizacao: Localizacao?, showShimmers:Boolean) {
        // showShimmers also decides whether the success path hides the shimmer; the error callback
        // hides it regardless.
        if (showShimmers) {view?.showShimmer()}

        val establishmentRequest = ObterEstabelecimentosDeliveryRequest(
            cep = cep,
            numero = numero,
            texto = texto,
            localizacao = localizacao,
            totalRegistros = totalRegistros,
            enderecoCompleto = enderecoCompleto
        )

        apiClient.obterListaEstabelecimentoDelivery(establishmentRequest, { establishmentResponse ->
            if (showShimmers) {view?.hideShimmer()}
            if(establishmentResponse.sucesso) {
                // Example: a first response with total 10 makes the next request send 10; a second
                // with total 10 raises it to 20. A null total adds 0.
                totalRegistros += establishmentResponse.total ?: 0
                // Append branch: only taken when earlier pages are already held, so the view
                // receives just the new page through showMoreListaEstabelecimentos.
                if(listaEstabelecimentos != null && listaEstabelecimentos!!.isNotEmpty()) {
                    if(establishmentResponse.restaurantes != null) {
                        for (estabelecimento in establishmentResponse.restaurantes) {
                            listaEstabelecimentos?.add(estabelecimento)
                        }
                    }

                    // The single-result check runs against the accumulated list after appending,
                    // not against the new page alone.
                    redirectFromNumberOfRestaurants(establishmentResponse) {
                        view?.showMoreListaEstabelecimentos(
                            establishmentResponse.restaurantes,
                            establishmentResponse.ultimo
                        )
                    }
                } else {
                    // Zero here means neither this response nor any earlier one reported a total,
                    // so the empty state is shown and the list stays unset.
                    if (totalRegistros == 0) {
                        view?.showEmpty(true)
                    }else {
                        // The response's list becomes the accumulator by reference, so later pages
                        // are added to that same list object.
                        listaEstabelecimentos = establishmentResponse.restaurantes as MutableList<Estabelecimento>?
                        redirectFromNumberOfRestaurants(establishmentResponse) {
                            view?.showListaEstabelecimentos(
                                listaEstabelecimentos,
                                establishmentResponse.ultimo
                            )
                        }
                    }
                }
            } else {
                // A response flagged as failed shows the empty state and then the server message,
                // or the default text when it has none.
                view?.showEmpty(true)
                if(view != null){
                    val errorMessage = establishmentResponse.mensagem
                        ?: context.getString(R.string.mensagem_erro_inesperado)
                    view?.showSenakBarTop(errorMessage, false)
                }
            }

        }, { error ->
            if(view != null){
                // Transport errors hide the shimmer even when the request was made without showing
                // it.
                view?.hideShimmer()
                view?.showEmpty(true)

                val errorMessage = context.getString(R.string.mensagem_erro_inesperado)
                view?.showSenakBarTop(errorMessage, false)
            }
        })
    }

    // With a single establishment the menu opens directly instead of the list
    private fun redirectFromNumberOfRestaurants(establishmentResponse: ObterEstabelecimentosDeliveryResponse, action: () -> Unit) {
        // Example: a first page with exactly one restaurant skips the list and opens that
        // restaurant's menus through showMenus.
        if (listaEstabelecimentos?.size == 1) {
            establishmentResponse.restaurantes?.let { view?.showMenus(it[0]) }
        } else {
            action()
        }
    }

    /**
     * Requires endereco.idEndereco to be non-null, since !! throws otherwise; index is handed back
     * unchanged so the view can remove that row.
     */
    override fun excluirEndereco(endereco: Endereco, index: Int) {
        view?.showProgress(true)
        apiClient.excluirEndereco(endereco.idEndereco!!, { response ->

            if (response.sucesso) {
                view?.excluirEnderecoSucesso(endereco, index)
            } else {
                view?.showSenakBarTop("Não foi possivel excluir o endereço.", false)
            }

            // Progress is hidden after either outcome of a completed request, and separately in
            // the error callback.
            view?.showProgress(false)
        }, { error ->
            view?.showProgress(false)
            if(view != null){
                view?.showSenakBarTop("Não foi possivel excluir o endereço.", false)
            }
        })
    }

    /**
     * Clears the stored order using the context passed in, not the presenter's own context.
     */
    override fun limpaPedido(context: Context) {
        SharedLocalBD.excluirPedido(context)
    }

    override fun loadEnderecos() {
        apiClient.obterEnderecos({ response ->
            if (response.sucesso) {
                // The loaded addresses are kept in listaEnderecos and then passed to the view.
                listaEnderecos = response.enderecos
                if(view != null){
                    view?.showEnderecos(listaEnderecos!!)
                }

            } else {
                if(view != null){
                    // A failed response without a message falls back to a default text.
                    view?.showSenakBarTop(response.mensagem ?: context.getString(R.string.mensagem_erro_inesperado), false)
                }
            }
        }, { errorMessage ->
            if(view != null){
                view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
            }
        })
    }

    /**
     * Looks up an address for a CEP over HTTP and always answers with showEnderecoBuscaCep, hiding
     * progress on every path; only a 200 with a parsed body fills more than the CEP.
     */
    override fun buscarCep(cep: String) {
        view?.showProgress(true)
        val url = String.format(System.getProperty("voceqpad.viacep.url", "https://viacep.com.br/ws/%s/json"), cep)
        url.httpGet().header("Content-Type" to CONTENT_TYPE,
            "Accept" to CONTENT_TYPE)
            .responseObject(BuscarCepResponse.Deserializer()) { _, response, resultado ->
                val statusCode = response.statusCode
                when (statusCode) {
                    200 -> if (resultado.get() != null) {
                        val consultaCep = resultado.get()
                        with(view) {
                            this?.showProgress(false)
                            // A response without a CEP keeps the one that was searched, so the
                            // address shown always carries a CEP.
                            if (consultaCep?.cep == null || consultaCep?.cep!!.isEmpty()) {
                                consultaCep.cep = cep
                            }

                            // Street, CEP, neighbourhood, city, state and complement come from the
                            // response; the other positions are filled with empty strings or null.
                            this?.showEnderecoBuscaCep(
                                Endereco(
                                    consultaCep.logradouro,
                                    "",
                                    consultaCep.cep,
                                    consultaCep.bairro,
                                    consultaCep.localidade,
                                    consultaCep.uf,
                                    "",
                                    consultaCep.complemento,
                                    "",
                                    null,
                                    null,
                                    null,
                                    null
                                )
                            )
                        }
                    } else {
                        // A 200 with no parsed body produces an address holding only the searched
                        // CEP, the same as a non-200 status.
                        with(view) {
                            this?.showProgress(false)
                            this?.showEnderecoBuscaCep(
                                Endereco(
                                    "",
                                    "",
                                    cep,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    null,
                                    null,
                                    null,
                                    null
                                )
                            )
                        }
                    }
                    else -> {
                        // Any other status produces the same CEP-only address rather than an error
                        // message.
                        with(view) {
                            this?.showProgress(false)
                            this?.showEnderecoBuscaCep(
                                Endereco(
                                    "",
                                    "",
                                    cep,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    null,
                                    null,
                                    null,
                                    null
                                )
                            )
                        }
                    }
                }
            }
    }

    /**
     * Turns the device location into a CEP search, so the result reaches the view through
     * buscarCep's showEnderecoBuscaCep.
     */
    override fun getAddressByCurrentLocation(location: Location) {
        // Geocoder looks up up to 5 candidates, but only the first one's postal code is used. No
        // lookup is made when nothing is found or the geocoder is unavailable.
        val addresses: List<Address>? = try {
            // Geocoder failures caught as IOException become null and end the method without a
            // lookup.
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 5)
        } catch (e: IOException) {
            null
        }

        if(addresses != null && addresses.isNotEmpty()) {
            // postalCode can be null for a match, and then no lookup is made. The value goes straight into the CEP URL.
            val addressByCep: String? = addresses[0].postalCode
            if (addressByCep != null) {
                // buscarCep shows and hides progress itself; nothing is shown when no postal code
                // is found.
                buscarCep(addressByCep)
            }
        }
    }
}
