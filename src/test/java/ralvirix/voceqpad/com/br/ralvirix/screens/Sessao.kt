/*
 * Helpers for tests of signed-in screens. entrar registers a user through ApiClient, waits for the
 * reply and stores the session and user records through AutenticacaoHelper. avisos collects top
 * snackbar texts, and escolherFoto answers a pending gallery request with the given bytes.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens

import android.content.Context
import org.junit.Assert.assertTrue
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper

/** Registers a user on the stand-in server and keeps the session as CadastroPresenter does. */
object Sessao {

    /**
     * Each call registers a new account with the given email and telefone, which default to the
     * same pair every time.
     */
    fun entrar(context: Context, email: String = "ana@example.com", telefone: String = "+5511999998888"): CadastroUsuarioResponse {
        val usuario = CadastroUsuarioRequest(nome = "Ana", sobreNome = "Lima", email = email, senha = "segredo",
                confirmaSenha = "segredo", cpf = "52998224725", dataNascimento = "10/05/1990", telefone = telefone)
        var resposta: CadastroUsuarioResponse? = null
        // The error listener raises an AssertionError instead of leaving resposta null until the
        // wait runs out.
        ApiClient().apply { init(context) }.cadastroUsuario(usuario, { resposta = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { resposta != null })
        val r = resposta!!
        // When sucesso is false, the server's mensagem becomes the failure text.
        assertTrue(r.mensagem, r.sucesso)
        AutenticacaoHelper.autenticar(context, r.usuarioId, r.authenticationToken)
        // The request is given the server's usuarioId before it is saved as the local user.
        usuario.usuarioId = r.usuarioId
        AutenticacaoHelper.salvarUsuario(context, usuario)
        AutenticacaoHelper.salvarUsuarioCadastro(context, r)
        return r
    }
}

/** The texts of the top snackbars (BaseActivity.showSneakBarTop) shown on the activity's screen. */
fun avisos(activity: android.app.Activity): List<String> {
    val out = mutableListOf<String>()
    fun visitar(v: android.view.View) {
        // Matches views by the snackbar text id and trims their text; visibility is not checked.
        if (v is android.widget.TextView && v.id == ralvirix.voceqpad.com.br.ralvirix.R.id.snackbar_text) out += v.text.toString().trim()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) visitar(v.getChildAt(i))
    }
    visitar(activity.window.decorView)
    return out
}

/** Answers the activity's gallery request (EasyImage) as the gallery does: a picture it serves through the content resolver. */
fun escolherFoto(activity: android.app.Activity, bytes: ByteArray) {
    // The byte count goes into the URI, so photos of different sizes get different URIs.
    val foto = android.net.Uri.parse("content://galeria/imagens/${bytes.size}")
    org.robolectric.Shadows.shadowOf(activity.contentResolver).registerInputStream(foto, java.io.ByteArrayInputStream(bytes))
    // The activity must already have asked for the gallery. Otherwise pedido is null and
    // delivering the result below throws.
    val pedido = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
    org.robolectric.Shadows.shadowOf(activity).nextStartedActivity // the same start, off the plain list too
    org.robolectric.Shadows.shadowOf(activity).receiveResult(pedido.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(foto))
}
