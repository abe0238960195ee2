/*
 * Sends the login screen's requests through ApiClient and turns each result into UserView calls.
 * Each ApiClient call gets one handler for a response and one for an error. Email, Google and
 * Facebook logins end the same way on success: the user is stored through AutenticacaoHelper, the
 * stored OneSignal id is sent to the server, and the view gets sendIdToTorromex and then
 * finishScreen with a tag for the method used. A Google or Facebook response with cadastrar set
 * sends the user to registration instead. The view is reached only through safe calls, so a null
 * view skips all UI work.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.login

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginFaceRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginGoogleRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RecuperarSenhaRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class LoginPresenter(context: Context?, view: LoginContract.UserView?, apiClient: ApiClient) : LoginContract.UserActionsListener<LoginContract.UserView> {

    /**
     * Set once in init and never cleared in this class, so a callback updates whatever view was
     * given, if any.
     */
    override var view: LoginContract.UserView? = null
    /**
     * Used only as the storage handle passed to AutenticacaoHelper and SharedLocalBD.
     */
    var context: Context? = null
    private val apiClient: ApiClient

    init {
        this.view = view
        this.context = context
        this.apiClient = apiClient
    }



    /**
     * Only defers to the Presenter default and leaves view in place.
     */
    override fun onDestroy() {
        super@LoginPresenter.onDestroy()
    }

    /**
     * Does not call showProgress(true) itself, yet every failure path calls both closeProgress and
     * showProgress(false).
     */
    override fun login(email: String, senha: String) {
        val request = LoginRequest(email, senha)

        apiClient.efetuarLogin(request,
            { response ->
                if (response.sucesso) {
                    // Builds a fresh request from the response: null contact fields become "", and
                    // foto is always "".
                    val request = CadastroUsuarioRequest()

                    request.usuarioId = response.usuarioId
                    request.nome = response.nome
                    request.sobreNome = response.sobrenome
                    request.telefone = response.telefone ?: ""
                    request.email = response.email ?: ""
                    request.cpf = response.cpf ?: ""
                    request.dataNascimento = response.dataNascimento ?: ""
                    request.foto = ""

                    // The user is stored before autenticar runs, and the OneSignal step comes last
                    // because it reads the id kept in SharedLocalBD.
                    AutenticacaoHelper.salvarUsuario(context, request)
                    AutenticacaoHelper.salvarUsuarioCadastro(context, response)
                    AutenticacaoHelper.autenticar(context, response.usuarioId, response.authenticationToken)
                    verificarIdUsuarioOneSignal()

                    view?.closeProgress()
                    view?.sendIdToTorromex()
                    view?.finishScreen("Via_Email")
                } else {
                    view?.closeProgress()
                    view?.showProgress(false)
                    // Expects mensagem to be present whenever sucesso is false; a null one throws
                    // here.
                    view?.showSenakBarTop(response.mensagem!!,false)
                }
            },
            { e ->
                view?.closeProgress()
                view?.showProgress(false)
                view?.showSenakBarTop("Não foi possível realizar login",false)
            })
    }

    /**
     * googleUserId must be non-null; otherwise !! throws before any request is sent.
     */
    override fun loginGoogle(usuarioRequest: CadastroUsuarioRequest) {
        view?.showProgress(true)
         // A null or empty token is sent as "". For example, null gives "" and "abc" gives "abc".
         val googleToken = if (!usuarioRequest.googleToken.isNullOrEmpty()) {
             usuarioRequest.googleToken!!
         } else {
            ""
         }
        val googleID = usuarioRequest.googleUserId!!
        val request = LoginGoogleRequest(googleToken, googleID)

        apiClient.efetuarLoginGoogle(request,
            { response ->
                if (response.sucesso) {
                    // The caller's request goes to registration unchanged; nothing is stored and
                    // the screen stays open.
                    if (response.cadastrar) {
                        view?.goCadastroUsuario(usuarioRequest)
                    } else {
                        // Writes the server data into the caller's own object, so the name and
                        // photo values from the Google sign-in stay as received.
                        usuarioRequest.usuarioId = response.usuarioId
                        usuarioRequest.telefone = response.telefone ?: ""
                        usuarioRequest.email = response.email ?: ""
                        usuarioRequest.cpf = response.cpf ?: ""
                        usuarioRequest.dataNascimento = response.dataNascimento ?: ""
                        AutenticacaoHelper.autenticar(context, response.usuarioId, response.authenticationToken)
                        AutenticacaoHelper.salvarUsuario(context, usuarioRequest)
                        AutenticacaoHelper.salvarUsuarioCadastro(context, response)
                        verificarIdUsuarioOneSignal()

                        view?.sendIdToTorromex()
                        view?.finishScreen("Via_Google")
                    }
                }
                // Runs after every response, including sucesso false, which hides progress without
                // showing any message.
                view?.showProgress(false)
            },
            {
                view?.showSenakBarTop("Não foi possível efetuar login",false)
                view?.showProgress(false)
            })
    }

    /**
     * Unlike Google, no progress is shown here, and tokenFace and facebookId must both be
     * non-null.
     */
    override fun loginFacebook(usuarioRequest: CadastroUsuarioRequest) {

        val tokenFace = usuarioRequest.tokenFace!!
        val facebookId = usuarioRequest.facebookId!!
        val request = LoginFaceRequest(tokenFace, facebookId)

        apiClient.efetuarLoginFace(request,
            { response ->
                if (response.sucesso) {
                    if (response.cadastrar) {
                        view?.goCadastroUsuario(usuarioRequest)
                    } else {
                        usuarioRequest.usuarioId = response.usuarioId
                        usuarioRequest.telefone = response.telefone ?: ""
                        usuarioRequest.email = response.email ?: ""
                        usuarioRequest.cpf = response.cpf ?: ""
                        usuarioRequest.dataNascimento = response.dataNascimento ?: ""
                        AutenticacaoHelper.autenticar(context, response.usuarioId, response.authenticationToken)
                        AutenticacaoHelper.salvarUsuario(context, usuarioRequest)
                        AutenticacaoHelper.salvarUsuarioCadastro(context, response)
                        verificarIdUsuarioOneSignal()

                        view?.sendIdToTorromex()
                        view?.finishScreen("Via_Facebook")
                    }
                }
                view?.showProgress(false)
            },
            {
                view?.showSenakBarTop("Não foi possível efetuar login",false)
                view?.showProgress(false)
            })
    }

    /**
     * On success the view gets only passwordChangeLabel. A failed response shows its mensagem,
     * which must be non-null.
     */
    override fun recuperarSenha(email: String) {
        val request = RecuperarSenhaRequest(email)

        apiClient.recuperarSenha(request,
            { response ->
                if (response.sucesso) {
                    view?.passwordChangeLabel()
                } else {
                    view?.showSenakBarTop(response.mensagem!!,false)
                }
            },
            {
                view?.showSenakBarTop("Não foi possível recuperar senha.",false)
            })
    }

    /**
     * An empty stored id means there is nothing to register, so no request is made.
     */
    override fun verificarIdUsuarioOneSignal() {
        val idOneSignalUsuario = SharedLocalBD.getIdOneSignalUsuario(context)
        if (idOneSignalUsuario.isNotEmpty()) {
            var requestIdSignal = CadastrarIdOneSignal(idOneSignalUsuario)
            // The outcome is ignored either way, so login never waits on or fails because of this
            // call.
            apiClient.cadastroIdOneSignalUsuario(requestIdSignal,
                { _ ->
                }, { _ ->

                }) }
    }

    /**
     * Sends the error log and ignores both outcomes.
     */
    override fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest) {

        apiClient.enviarErroMundiPagg(request,
            { _ ->
            }, { _ ->

            })
    }
}
