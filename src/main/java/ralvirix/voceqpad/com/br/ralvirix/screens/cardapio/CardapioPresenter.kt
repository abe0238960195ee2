/*
 * Drives the menu screen by sending each user action to ApiClient with a success callback and an
 * error callback, then passing results or a snackbar message to the nullable view. Loading the
 * establishment in delivery mode chains into a second request for the delivery fee, whose failure
 * is reported to a remote error log. The stored user is read once, when the presenter is built.
 * Search and push-id registration also read local storage through SharedLocalBD.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.BuscaProdutoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoErroMobile
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ProdutosCategoriaResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CardapioPresenter(
        var context: Context?,
        override var view: CardapioContract.UserView?,
        private val apiClient: ApiClient) : CardapioContract.UserActionsListener<CardapioContract.UserView> {

    /**
     * Read only at construction, so context must be non-null when the presenter is created. A
     * later login or logout does not change this value.
     */
    private var user: CadastroUsuarioRequest?  = AutenticacaoHelper.obterUsuario(context!!)

    override fun loadEstabelecimento(estabelecimentoCompleto:String, estabelecimentoId: Int, enderecoDeliveryId: Int, cep: String, numero: String, latitude: Double, longitude: Double, fluxoDelivery: Boolean) {
        with(view) {

            // The error lambda covers request failures. A response that arrives with sucesso false
            // goes to the success lambda and is handled by the else branch.
            apiClient.obterEstabelecimento(estabelecimentoCompleto, estabelecimentoId, enderecoDeliveryId, cep, numero, latitude, longitude,{
                response: Estabelecimento ->
                if(response.sucesso){
                    view?.showEstabelecimento(response)

                    // The fee request starts only after the establishment has been shown. It
                    // receives that same object so the fee data can be merged into it.
                    if(fluxoDelivery){
                        loadTaxaEstabelecimento(estabelecimentoCompleto, true, response, estabelecimentoId, enderecoDeliveryId, cep, numero, latitude, longitude)
                    }
                }else{
                    view?.showSenakBarTop(response.mensagem!!, false, 0)
                }
            }, {
                view?.showSenakBarTop("Ocorreu um erro", false, 0)
            }, fluxoDelivery)
        }
    }

    override fun loadProdutosCategoria(categoriaId: Int, estabelecimentoCompleto:String, estabelecimentoId: Int, enderecoDeliveryId: Int, cep: String, numero: String, latitude: Double, longitude: Double, fluxoDelivery: Boolean) {
        with(view) {
            apiClient.obterProdutosPorCategoria(categoriaId,estabelecimentoCompleto, estabelecimentoId, enderecoDeliveryId, cep, numero, latitude, longitude, {
                response: ProdutosCategoriaResponse ->
                if(response.sucesso && response.categoria != null){
                    view?.showProdutos(response.categoria)
                }else{
                    view?.showSenakBarTop(response.mensagem ?: "Ocorreu um erro", false, 0)
                }
            }, {
                view?.showSenakBarTop("Ocorreu um erro", false, 0)
            }, fluxoDelivery)
        }
    }

    fun loadTaxaEstabelecimento(estabelecimentoCompleto:String, rechamar: Boolean, estabelecimento: Estabelecimento, estabelecimentoId: Int, enderecoDeliveryId: Int, cep: String, numero: String, latitude: Double, longitude: Double){
        // Callers outside this method pass true. On failure the method calls itself with false,
        // which sends no request, so each call makes at most one fee request.
        if (rechamar) {
            with(view) {
                apiClient.obterTaxaEstabelecimento(estabelecimentoCompleto, estabelecimentoId, enderecoDeliveryId, cep, numero, latitude, longitude, {
                    response: Estabelecimento ->
                    if (response.sucesso) {
                        // Only modalidadesRetirada is copied from the fee response into the
                        // establishment already on screen. That updated object is then shown
                        // again.
                        estabelecimento.modalidadesRetirada = response.modalidadesRetirada
                        view?.showTaxaEstabelecimento(estabelecimento)
                    } else {
                        loadTaxaEstabelecimento(estabelecimentoCompleto, false, estabelecimento, estabelecimentoId, enderecoDeliveryId, cep, numero, latitude, longitude)
                        // For estabelecimentoId 42 the logged text is "Erro ao obter a taxa do
                        // Restaurante 42".
                        val texto: String = String.format("Erro ao obter a taxa do Restaurante %d", estabelecimentoId)
                        val tipoErro: Int = TipoErroMobile.ErroObterTaxa.value
                        enviarErroMundiPaggi(MundiPaggiLogErroRequest(texto, tipoErro))
                    }
                }, {
                    loadTaxaEstabelecimento(estabelecimentoCompleto, false, estabelecimento, estabelecimentoId, enderecoDeliveryId, cep, numero, latitude, longitude)
                    val texto: String = String.format("Erro ao obter a taxa do Restaurante %d", estabelecimentoId)
                    val tipoErro: Int = TipoErroMobile.ErroObterTaxa.value
                    enviarErroMundiPaggi(MundiPaggiLogErroRequest(texto, tipoErro))
                })
            }
        }
    }

    /**
     * Fire-and-forget. Both callbacks ignore the outcome, so logging never affects the screen.
     */
    fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest){
        apiClient.enviarErroMundiPagg(request,{
            _ : BaseResponse ->
        }, {

        })
    }

    override fun saveIdUserOneSignal(userId: String) {
        // The id is always saved locally. It is sent to the server only when a user was stored at
        // construction.
        SharedLocalBD.setIdOneSignalUsuario(context, userId)

        user?.let {
            val request: CadastrarIdOneSignal = CadastrarIdOneSignal(userId)

            apiClient.cadastroIdOneSignalUsuario(request, {

            },{

            })
        }
    }

    override fun buscarProduto(produto: String, estabelecimentoId: Int) {
        // The stored delivery flag is what gets sent as the pagamentoOnline argument.
        var pagamentoOnline: Boolean? = SharedLocalBD.isDelivery(context)

        apiClient.buscarProduto(produto,estabelecimentoId, pagamentoOnline, {
            response: BuscaProdutoResponse ->
            if(response.sucesso){
                // A successful response with no categorias shows the generic error instead of an
                // empty result.
                response.categorias?.let {
                    view?.showResultadoBusca(it)
                } ?: run {
                    view?.showSenakBarTop("Ocorreu um erro", false, 0)
                }
            }else{
                view?.showSenakBarTop(response.mensagem!!, false, 0)
            }
        },{
            view?.showSenakBarTop("Ocorreu um erro", false, 0)
        })
    }
}
