/*
 * Turns address screen actions into ApiClient requests and reports each outcome back through the
 * view's callbacks. Register, validate and edit show progress before the request and hide it when
 * the response or error listener runs; loading delivery establishments shows none. The view is
 * nullable and always reached with ?., so responses that arrive after it is cleared are dropped.
 * The context is read only to fetch the fallback error string when loading establishments.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.endereco

import android.content.Context

import com.android.volley.Response

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterEstabelecimentosDeliveryRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

/**
 * Presenter com métodos para a view de cadastro de endereço.
 */
class CadastroEnderecoPresenter(
    var context: Context?,
    override var view: CadastroEnderecoContract.UserView?,
    private val apiClient: ApiClient
)
    : CadastroEnderecoContract.UserActionsListener<CadastroEnderecoContract.UserView> {

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Cadastrar novo endereço.
     *
     * @param endereco Endereço.
     */
    override fun cadastrarEndereco(endereco: Endereco) {
        // Both listeners hide progress; on a response this happens only after the result has
        // reached the view.
        view?.showProgress(true)

        // Declared as List but built as an ArrayList and cast back so it can be added to; the
        // request always carries exactly this one address.
        val listEndereco: List<Endereco> = ArrayList()
        // Sets the flag on the caller's own object, which is also the object finishCadastro later
        // receives.
        endereco.isSelected = true
        (listEndereco as ArrayList<Endereco>).add(endereco)
        val request = CadastrarEnderecoRequest(listEndereco)

        apiClient.cadastrarEndereco(request,
                Response.Listener { response ->
                    if (response.sucesso) {
                        // The server-assigned id is written back onto the same object, so the view
                        // gets the address with its new id.
                        endereco.idEndereco = response.enderecoDeliveryId
                        view?.finishCadastro(endereco)
                    } else {
                        view?.showSenakBarTop("Não foi possivel cadastrar o endereço.", false)
                    }

                    view?.showProgress(false)
                },
                Response.ErrorListener { _ ->
                    view?.showProgress(false)
                    view?.showSenakBarTop("Não foi possivel cadastrar o endereço.", false)
                })
    }

    /**
     * Validar endereço cadastro.
     *
     * @param restauranteId ID Restaurante.
     * @param endereco Endereço.
     */
    override fun validarEndereco(restauranteId: Int, endereco: Endereco) {
        view?.showProgress(true)

        // An address without an id is sent with id 0.
        apiClient.validarEndereco(
                restauranteId,
                endereco.idEndereco ?: 0,
                endereco.cep,
                endereco.numero,
                endereco.latitude,
                endereco.longitude,
                Response.Listener { response ->
                    view?.showProgress(false)

                    // When sucesso is false, or the request fails, the view only has its progress
                    // indicator hidden. It gets no validity result and no message.
                    if (response.sucesso) {
                        // A missing enderecoValido counts as invalid.
                        view?.showEnderecoValido(response.enderecoValido ?: false, endereco)
                    }
                }, Response.ErrorListener { _ ->
            view?.showProgress(false)
        }
        )
    }

    /**
     * Obter listas de estabelecimentos dos endereços.
     *
     * @param enderecoCompleto Endereço completo.
     * @param cep CEP.
     * @param numero Número.
     * @param texto Texto.
     * @param localizacao Localização.
     */
    override fun loadListaEstabelecimentosDelivery(
            enderecoCompleto: String,
            cep: String,
            numero: String,
            texto: String?,
            localizacao: Localizacao?) {

        val request = ObterEstabelecimentosDeliveryRequest(
                cep,
                numero,
                texto,
                localizacao,
                enderecoCompleto = enderecoCompleto)
        apiClient.obterListaEstabelecimentoDelivery(request,
                Response.Listener { response ->
                    if (response.sucesso) {
                        view?.showListaEstabelecimentosDelivery(response.restaurantes, response.ultimo)
                    } else {
                        // Without a context no message is shown, because the fallback text comes
                        // from a string resource.
                        context?.let {
                            // The server's mensagem is used when present; the generic resource
                            // text is used only when it is null.
                            view?.showSenakBarTop(
                                    response.mensagem
                                            ?: it.getString(R.string.mensagem_erro_inesperado), false)
                        }
                    }
                },
                Response.ErrorListener { _ ->
                    context?.let {
                        view?.showSenakBarTop(it.getString(R.string.mensagem_erro_inesperado), false)
                    }
                })
    }

    /**
     * Alterar endereço.
     *
     * @param endereco Endereço.
     */
    override fun alterarEndereco(endereco: Endereco) {
        view?.showProgress(true)

        // The edited object itself is sent, and on success the same object is passed to
        // finishEdicao. Nothing from the response is copied onto it.
        apiClient.alterarEndereco(
                endereco,
                Response.Listener { response ->
                    if (response.sucesso) {
                        view?.finishEdicao(endereco)
                    } else {
                        view?.showSenakBarTop("Não foi possivel cadastrar o endereço.", false)
                    }

                    view?.showProgress(false)
                },
                Response.ErrorListener { _ ->
                    view?.showProgress(false)
                    view?.showSenakBarTop("Não foi possivel cadastrar o endereço.", false)
                })
    }
}
