/*
 * Pairs the profile screen with its presenter: the presenter loads and updates the user, and it
 * reports back through the view callbacks.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.perfil

import java.io.File
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface PerfilContract {
    /**
     * Implemented by PerfilActivity; showUsuario fills the form and finishPerfil closes it with
     * RESULT_OK.
     */
    interface UserView : View {
        fun showShimmer(show: Boolean)
        fun showUsuario(usuario: ObterUsuarioResponse)
        fun showProgress(show: Boolean)
        fun showSenakBarTop(msg: String, sucess: Boolean)
        fun finishPerfil()
    }

    interface UserActionsListener<T : View> : Presenter<T> {
        fun loadUsuario()
        fun setFileImage(image: File)
        fun enviarFoto()
        fun atualizarTelefone(telefone: String)
        /**
         * Takes the current and new password with the profile fields; the activity calls it only
         * once the new password and its confirmation match.
         */
        fun atualizarSenha(
            nome: String,
            sobrenome: String,
            senhaAtual: String,
            senha: String,
            dataNascimento: String,
            email: String
        )

        fun atualizarUsuario(nome: String, sobrenome: String, email: String)
    }
}
