/*
 * Wraps SharedLocalBD with the session's reads and writes. autenticar stores the id and token. The
 * obter and salvar pairs read and write the stored user, the registration response and the
 * MundiPagg id. sair clears all five by writing null. atualizarNomeUsuario reads the stored user,
 * changes its name and writes it back.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse

/**
 * The signed-in user and session, kept in SharedLocalBD: the id and token that autenticar stores
 * are what the requests read back through SharedLocalBD.getToken.
 */
object AutenticacaoHelper {

    /**
     * Overwrites any earlier session's id and token; the stored user itself is left as it is.
     */
    fun autenticar(context: Context?, usuarioId: Long, token: String?) {
        SharedLocalBD.setIdUsuario(context, usuarioId)
        SharedLocalBD.setToken(context, token)
    }

    // null when nobody is signed in
    fun obterUsuario(context: Context?) = SharedLocalBD.getUsuario(context)

    fun salvarUsuario(context: Context?, usuario: CadastroUsuarioRequest?) =
        SharedLocalBD.setUsuario(context, usuario)

    fun obterUsuarioCadastro(context: Context?) = SharedLocalBD.getUsuarioCadastro(context)

    fun salvarUsuarioCadastro(context: Context?, usuario: CadastroUsuarioResponse?) =
        SharedLocalBD.setUsuarioCadastro(context, usuario)

    /**
     * Null when there is no stored user or when it has no photo.
     */
    fun obterFotoUsuario(context: Context?): String? = obterUsuario(context)?.foto

    fun atualizarNomeUsuario(context: Context?, nome: String?) {
        // Without a stored user nothing is written, so a name set before sign-in is dropped.
        val usuario = obterUsuario(context) ?: return
        usuario.nome = nome
        salvarUsuario(context, usuario)
    }

    fun obterIdUsuarioMundiPagg(context: Context?): String? = SharedLocalBD.getIdUsuarioMundiPagg(context)

    fun salvarIdUsuarioMundiPagg(context: Context?, id: String?) =
        SharedLocalBD.setIdUsuarioMundiPagg(context, id)

    // Ends the session: id, token, both user copies and the MundiPagg id; the cart stays.
    fun sair(context: Context?) {
        SharedLocalBD.setToken(context, null)
        SharedLocalBD.setIdUsuario(context, null)
        SharedLocalBD.setUsuario(context, null)
        SharedLocalBD.setUsuarioCadastro(context, null)
        SharedLocalBD.setIdUsuarioMundiPagg(context, null)
    }
}
