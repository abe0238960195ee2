/*
 * Declares the MVP contract for sign-up. The view shows progress, messages, the user's data and
 * the next step after success, while the presenter registers users, uploads an avatar image and
 * registers the OneSignal id.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro

import java.io.File

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CadastroContract
{
    interface UserView: View
    {
        fun showProgress(show:Boolean)
        fun showSenakBarTop(msg: String,sucess:Boolean)
        fun showDadosUser(usuario: CadastroUsuarioRequest)
        fun showAccountKit(method:String)
        fun sendIdToTorromex()
        fun sucessCadastro()

    }
    interface UserActionsListener<T : View> : Presenter<T> {
        fun cadastrarUser(usuario: CadastroUsuarioRequest)
        fun setUserInicial(usuario: CadastroUsuarioRequest)
        fun uploadImage(imageFile: File)
        fun verificarIdUsuarioOneSignal()
    }
}
