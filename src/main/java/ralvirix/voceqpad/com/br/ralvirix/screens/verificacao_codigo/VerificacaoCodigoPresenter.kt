/*
 * Drives a phone-verification screen: each action shows progress on the view, makes one ApiClient
 * call with a success and an error listener, hides progress in both, and reports back through view
 * callbacks. Confirming the code is the only path that writes local state: it reloads the stored
 * user and registration via AutenticacaoHelper, sets the phone and statusCadastro 1, saves both,
 * then registers the stored OneSignal id with the server before telling the view. Since every view
 * call uses ?., a null view simply drops the updates.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo

import android.content.Context

import com.android.volley.Response

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarCodigoSmsRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarTelefoneRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class VerificacaoCodigoPresenter(var context: Context?, override var view: VerificacaoCodigoContract.UserView?, private val apiClient: ApiClient) : VerificacaoCodigoContract.UserActionsListener<VerificacaoCodigoContract.UserView> {

    /**
     * Scratch copies that are loaded and rewritten only in the success branch of enviarCodigo.
     */
    private var user: CadastroUsuarioRequest? = null
    private var userCadastro: CadastroUsuarioResponse? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Sends only the code; telefone is not sent but is written onto the stored user once the
     * server accepts the code.
     */
    override fun enviarCodigo(codigo: String, telefone: String) {

        view?.showProgress(true)

        val body = EnviarCodigoSmsRequest(codigo)
        apiClient.enviarCodigo(
                body,
                Response.Listener {
                    view?.showProgress(false)

                    // Both records are saved before the OneSignal registration and before
                    // codigoVerificado, so anything reacting to codigoVerificado already finds the
                    // updated records stored.
                    if (it.sucesso) {
                        user = AutenticacaoHelper.obterUsuario(context)
                        user?.telefone = telefone

                        userCadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
                        userCadastro?.statusCadastro = 1

                        AutenticacaoHelper.salvarUsuarioCadastro(context, userCadastro)
                        AutenticacaoHelper.salvarUsuario(context, user)

                        verificarIdUsuarioOneSignal()

                        view?.codigoVerificado()
                    } else {
                        // A null or empty server message falls back to the generic text; a network
                        // or HTTP failure goes to the error listener with a shorter text instead.
                        val erro = if (it.mensagem != null && it.mensagem!! != "") it.mensagem!! else "Ocorreu um erro.Por favor, tente novamente."
                        view?.erroNaVerificacao(erro)
                    }
                },
                Response.ErrorListener {
                    view?.showProgress(false)
                    view?.erroNaVerificacao("Ocorreu um erro")
                }
        )
    }

    /**
     * A successful request shows nothing; only failures reach the view, as a top snackbar.
     */
    override fun solicitarrCodigo(telefone: String) {
        view?.showProgress(true)

        val body = EnviarTelefoneRequest(telefone)
        apiClient.enviarTelefone(
                false,
                body,
                Response.Listener {
                    view?.showProgress(false)

                    if (!it.sucesso) {
                        val erro = if (it.mensagem != null && it.mensagem!! != "") it.mensagem!! else "Ocorreu um erro.Por favor, tente novamente."
                        view?.showSenakBarTop(erro, false)
                    }
                },
                Response.ErrorListener {
                    view?.showProgress(false)
                    view?.showSenakBarTop("Ocorreu um erro", false)
                }
        )
    }

    override fun ligarCodigo() {
        view?.showProgress(true)

        apiClient.ligarCodigo(
                Response.Listener {
                    view?.showProgress(false)

                    if (!it.sucesso) {
                        val erro = if (it.mensagem != null && it.mensagem!! != "") it.mensagem!! else "Ocorreu um erro.Por favor, tente novamente."
                        view?.showSenakBarTop(erro, false)
                    }

                    view?.ligarCodigoSucesso()
                },
                Response.ErrorListener {
                    view?.showProgress(false)
                    view?.showSenakBarTop("Ocorreu um erro", false)
                }
        )
    }

    /**
     * Reads the locally stored OneSignal id and does nothing when it is empty, so no request goes
     * out until an id has been saved.
     */
    private fun verificarIdUsuarioOneSignal() {
        val idUserOneSignal = SharedLocalBD.getIdOneSignalUsuario(context)
        if (idUserOneSignal.isNotEmpty()) {
            val body = CadastrarIdOneSignal(idUserOneSignal)
            // o resultado do cadastro do id é ignorado
            apiClient.cadastroIdOneSignalUsuario(
                    body,
                    Response.Listener {
                    },
                    Response.ErrorListener {
                    }
            )
        }
    }
}
