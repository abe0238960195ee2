/*
 * Drives user sign-up. cadastrarUser stores the request and picks one of three endpoint calls; on
 * success each call saves the returned id and token through AutenticacaoHelper, registers the
 * OneSignal id and tells the view to continue with a method label. FotoId is filled in by
 * uploadImage's asynchronous callback and copied into a sign-up request when that request is
 * built, so it appears only if an upload finished first. Server rejections show the server's
 * message, network errors show a fixed text, and both callbacks hide the progress indicator.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro

import android.content.Context

import com.android.volley.VolleyError

import java.io.File

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioFaceBookRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioGoogleRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvatarResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CadastroPresenter (var context: Context?, override var view: CadastroContract.UserView?,private val apiClient: ApiClient) : CadastroContract.UserActionsListener<CadastroContract.UserView>
{


    /**
     * Last request passed in. The success callbacks write the returned usuarioId into it before
     * saving it locally.
     */
    private var usuario: CadastroUsuarioRequest? = null
    /**
     * Last file given to uploadImage, kept so the email flow can upload it again once the account
     * exists.
     */
    private var imageAvatar: File? = null
    /**
     * Photo id from the latest avatar upload that returned one. It starts empty and is replaced
     * only when the server sends a non-null fotoId.
     */
    private var FotoId:String =""


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only stores and displays the request; no network call is made.
     */
    override fun setUserInicial(usuario: CadastroUsuarioRequest) {
        this.usuario = usuario
        view?.showDadosUser(usuario)
    }

    override fun cadastrarUser(usuario: CadastroUsuarioRequest) {
        this.usuario = usuario
        view?.showProgress(true)

        // Social sign-ups have their own endpoints; otherwise plain e-mail sign-up
        if(usuario.facebookId != null)
            // Facebook is checked first, so a request carrying both a facebookId and a
            // googleUserId goes to the Facebook endpoint.
            cadastrarFacebook()
        else if(usuario.googleUserId != null)
            cadastratrUsuarioGoogle()
        else
            cadastrarUsuario()
    }

    private fun cadastrarUsuario() {

        usuario?.fotoId = FotoId
        apiClient.cadastroUsuario(usuario, {
            autenticacao : CadastroUsuarioResponse? ->

            view?.showProgress(false)
            // sucesso decides between saving the session and showing the server's message.
            if (autenticacao!!.sucesso) {
                AutenticacaoHelper.autenticar(context, autenticacao.usuarioId, autenticacao.authenticationToken)
                // The upload runs only after autenticar, because uploadImage reads the user id
                // from SharedLocalBD. Its result arrives after this sign-up was already sent, so
                // the new FotoId is not part of this request.
                if(imageAvatar != null)
                    uploadImage(imageAvatar!!)
                usuario?.usuarioId =  autenticacao.usuarioId
                AutenticacaoHelper.salvarUsuario(context, usuario)
                AutenticacaoHelper.salvarUsuarioCadastro(context,autenticacao)
                verificarIdUsuarioOneSignal()
                view?.sendIdToTorromex()
                view?.showAccountKit("Via_Email")
            } else {
                // A missing message becomes an empty string, so showSenakBarTop always receives
                // non-null text.
                var msgError = autenticacao.mensagem?:""
                view?.showSenakBarTop(msgError,false)
            }
        },{ error: VolleyError? ->
            view?.showProgress(false)
            view?.showSenakBarTop("Não foi possível cadastrar usuário",false)
        })
    }

    private fun cadastratrUsuarioGoogle() {

        // A null token is replaced with an empty string, which makes the token the only required
        // value allowed to be absent.
        var token = usuario?.googleToken
        if(token == null || token.isEmpty())
            token = ""

        // nome, sobreNome, email, dataNascimento, cpf and googleUserId are forced with !!, so any
        // null one throws before the request is made; foto may stay null.
        val cadastroRequest = CadastroUsuarioGoogleRequest(
                token!!,
                usuario?.nome!!,
                usuario?.sobreNome!!,
                usuario?.email!!,
                usuario?.dataNascimento!!,
                usuario?.cpf!!,
                usuario?.googleUserId!!,
                usuario?.foto,
                FotoId
        )

        apiClient.cadastroUsuarioGoogle(cadastroRequest,{
            autenticacao : CadastroUsuarioResponse? ->

            view?.showProgress(false)
            if (autenticacao!!.sucesso) {
                usuario?.usuarioId =  autenticacao.usuarioId
                AutenticacaoHelper.autenticar(context, autenticacao.usuarioId, autenticacao.authenticationToken)
                AutenticacaoHelper.salvarUsuario(context, usuario)
                AutenticacaoHelper.salvarUsuarioCadastro(context,autenticacao)
                verificarIdUsuarioOneSignal()
                view?.sendIdToTorromex()
                view?.showAccountKit("Via_Google")
            } else {
                var msgError = autenticacao.mensagem?:""
                view?.showSenakBarTop(msgError,false)
            }

        },{ error: VolleyError? ->
            view?.showProgress(false)
            view?.showSenakBarTop("Não foi possível cadastrar usuário",false)
        })
    }

    private fun cadastrarFacebook() {

        // Same rule as the Google request: every field except FotoId is forced non-null, including
        // tokenFace.
        val cadastroRequest = CadastroUsuarioFaceBookRequest(
                usuario?.tokenFace!!,
                usuario?.facebookId!!,
                usuario?.nome!!,
                usuario?.sobreNome!!,
                usuario?.email!!,
                usuario?.dataNascimento!!,
                usuario?.cpf!!,
                FotoId
        )

        apiClient.cadastroUsuarioFacebook(cadastroRequest,{
            autenticacao : CadastroUsuarioResponse? ->

            view?.showProgress(false)
            if (autenticacao!!.sucesso) {
                usuario?.usuarioId =  autenticacao.usuarioId
                // Here the user is saved before autenticar runs, the reverse of the order in the
                // other two flows.
                AutenticacaoHelper.salvarUsuario(context, usuario)
                AutenticacaoHelper.salvarUsuarioCadastro(context,autenticacao)
                verificarIdUsuarioOneSignal()
                AutenticacaoHelper.autenticar(context, autenticacao.usuarioId, autenticacao.authenticationToken)
                view?.sendIdToTorromex()
                view?.showAccountKit("Via_Facebook")
            } else {
                var msgError = autenticacao.mensagem?:""
                view?.showSenakBarTop(msgError,false)
            }
        },{ error: VolleyError? ->
            view?.showProgress(false)
            view?.showSenakBarTop("Não foi possível cadastrar usuário",false)
        })
    }

    /**
     * imageAvatar is updated even when the upload later fails; upload errors are ignored.
     */
    override fun uploadImage(imageFile: File) {
        imageAvatar = imageFile
        val idUsuario = SharedLocalBD.getIdUsuario(context)
        // The stored user id is parsed as an Int, so it must be present and numeric; for example
        // "42" becomes 42.
        apiClient.enviarAvatarUsuario(idUsuario!!.toInt(),imageFile,{
            item : AvatarResponse? ->

            if(item != null) {
                // FotoId keeps its previous value when the response or its fotoId is null.
                if(item!!.fotoId!= null)
                    FotoId =  item.fotoId!!
            }
        },{
            error : VolleyError? ->
        })
    }

    override fun verificarIdUsuarioOneSignal() {
        val idUsuarioOneSignal = SharedLocalBD.getIdOneSignalUsuario(context)

        // Same registration as in NavigationBasePresenter: an empty id skips the call, and the
        // response is discarded.
        if(idUsuarioOneSignal!!.length > 0) {
            val usuarioOneSign = CadastrarIdOneSignal(idUsuarioOneSignal)
            apiClient.cadastroIdOneSignalUsuario(usuarioOneSign,{
                s: BaseResponse? ->
            },
           {
            s: VolleyError? ->
            })
        }
    }
}
