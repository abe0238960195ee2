/*
 * Drives the phone-verification screen: it asks the API to send a code, with the whats flag passed
 * through unchanged, or to place a call, and then checks the code the user typed. Each request
 * shows progress on the view first and hides it in both the success and the error listener before
 * it reports anything. A verified code updates the stored user and registration, then registers
 * the push id, then tells the view. Every view call goes through the nullable view, so a response
 * that arrives after it is cleared changes nothing on screen.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo_whats

import android.content.Context

import com.android.volley.Response
import com.android.volley.VolleyError

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarCodigoSmsRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarTelefoneRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class VerificacaoCodigoWhatsPresenter constructor(
    var context: Context?,
    override var view: VerificacaoCodigoWhatsContract.UserView?,
    private val apiClient: ApiClient
) : VerificacaoCodigoWhatsContract.UserActionsListener<VerificacaoCodigoWhatsContract.UserView> {


    /**
     * Filled only on enviarCodigo's success path with the copies loaded from AutenticacaoHelper,
     * which are edited and saved back; nothing else reads them.
     */
    private var user: CadastroUsuarioRequest? = null
    private var userCadastro: CadastroUsuarioResponse? = null

    override fun onDestroy() {
        super.onDestroy()

    }


    /**
     * Only codigo goes to the API; telefone is not sent and is written into the stored user only
     * after the API reports success.
     */
    override fun enviarCodigo(codigo: String, telefone: String) {
        view?.showProgress(true)
        apiClient.enviarCodigo(
            EnviarCodigoSmsRequest(codigo),
            Response.Listener<BaseResponse> { response ->
                view?.showProgress(false)
                if (response.sucesso) {
                    // Both records are loaded, edited and saved before verificarIdUsuarioOneSignal
                    // and codigoVerificado, so the view moves on with statusCadastro already
                    // stored as 1. If a loaded record is null, the ?. calls skip its edit.
                    user = AutenticacaoHelper.obterUsuario(context)
                    user?.telefone = telefone

                    userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
                    userCadastro?.statusCadastro = 1

                    AutenticacaoHelper.salvarUsuarioCadastro(context, userCadastro)
                    AutenticacaoHelper.salvarUsuario(context, user)
                    verificarIdUsuarioOneSignal()
                    view?.codigoVerificado()
                } else {
                    // A null or empty server message falls back to the generic retry text, so
                    // mensagem "" shows "Ocorreu um erro.Por favor, tente novamente.".
                    val mensagem = if(response.mensagem != null && response.mensagem != "") response.mensagem!! else "Ocorreu um erro.Por favor, tente novamente."
                    view?.erroNaVerificacao(mensagem)
                }
            },
            Response.ErrorListener { e ->
                view?.showProgress(false)
                // A network or HTTP failure carries no server text, so a shorter fixed message is
                // shown and the VolleyError is not read.
                view?.erroNaVerificacao("Ocorreu um erro")
            })
    }

    /**
     * Success gives the view no callback beyond hiding progress; only failures are reported, as a
     * top snackbar.
     */
    override fun solicitarCodigo(whats: Boolean, telefone: String) {
        view?.showProgress(true)
        apiClient.enviarTelefone(
            whats,
            EnviarTelefoneRequest(telefone),
            Response.Listener<BaseResponse> { response ->
                view?.showProgress(false)
                if (!response.sucesso) {
                    val mensagem = if(response.mensagem != null && response.mensagem != "") response.mensagem!! else "Ocorreu um erro.Por favor, tente novamente."
                    view?.showSenakBarTop(mensagem, false)
                }
            },
            Response.ErrorListener { e ->
                view?.showProgress(false)
                view?.showSenakBarTop("Ocorreu um erro", false)
            })
    }

    override fun ligarCodigo() {
        view?.showProgress(true)
        apiClient.ligarCodigo(
            Response.Listener<BaseResponse> { response ->
                view?.showProgress(false)
                if (!response.sucesso) {
                    val mensagem = if(response.mensagem != null && response.mensagem != "") response.mensagem!! else "Ocorreu um erro.Por favor, tente novamente."
                    view?.showSenakBarTop(mensagem, false)
                } else {
                    // Runs only when sucesso is true, so an error snackbar is not followed by
                    // ligarCodigoSucesso.
                    view?.ligarCodigoSucesso()
                }
            },
            Response.ErrorListener { e ->
                view?.showProgress(false)
                view?.showSenakBarTop("Ocorreu um erro", false)
            })
    }

    // region PRIVATES

    // Registers the stored OneSignal id for the user; the result is ignored
    private fun verificarIdUsuarioOneSignal() {
        val idOneSignalUsuario = SharedLocalBD.getIdOneSignalUsuario(context)
        // An empty stored id skips the request entirely.
        if ( idOneSignalUsuario.isNotEmpty()) {
            apiClient.cadastroIdOneSignalUsuario( CadastrarIdOneSignal(idOneSignalUsuario),
                Response.Listener { response: BaseResponse -> },
                Response.ErrorListener { error: VolleyError? -> })
        }
    }
    // endregion
}
