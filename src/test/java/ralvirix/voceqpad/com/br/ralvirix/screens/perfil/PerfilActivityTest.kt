/*
 * Robolectric tests drive the profile screen against a StubServer that AppHost starts fresh for
 * each test, after which Sessao.entrar signs a user in. Each test opens the screen through abrir,
 * edits views and clicks. It then checks the result in two places: locally, through
 * AutenticacaoHelper, toasts or notices, and on the server, by logging in again through logar.
 * tearDown stops the server, so every test starts from the seeded data.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.perfil

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.escolherFoto
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivityTest
import ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo.VerificacaoCodigoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import server.StubServer
import java.net.URL

/** Edit profile: PerfilActivity loads the user (Usuarios/obter), saves a new name or password (Usuarios/AtualizarPerfil), the photo, the phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PerfilActivityTest {

    private lateinit var server: StubServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
        Sessao.entrar(context)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The profile loads asynchronously, so a filled email field marks it as loaded; assertTrue
     * fails the test when AppHost.await returns false.
     */
    private fun abrir(): Activity {
        val tela = Robolectric.buildActivity(PerfilActivity::class.java).setup().get()
        assertTrue(AppHost.await { tela.findViewById<EditText>(R.id.edittext_email).text.isNotEmpty() })
        return tela
    }

    /**
     * Logs in through a new ApiClient on the same stub server. A wrong password still arrives in
     * the success callback with sucesso false, which the password test relies on, while the error
     * callback raises an AssertionError.
     */
    private fun logar(senha: String): CadastroUsuarioResponse {
        var r: CadastroUsuarioResponse? = null
        ApiClient().apply { init(context) }.efetuarLogin(LoginRequest("ana@example.com", senha), { r = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { r != null })
        return r!!
    }

    @Test
    fun savesANewName() {
        val tela = abrir()
        assertEquals("Lima", tela.findViewById<EditText>(R.id.edittext_sobrenome).text.toString())
        tela.findViewById<EditText>(R.id.edittext_nome).setText("Ana Maria")
        tela.findViewById<Button>(R.id.button_salvar).performClick()

        // Saving finishes the screen with RESULT_OK. The new name must then be in the stored user
        // and also on the server, seen through a fresh login.
        assertTrue(AppHost.await { tela.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals("Ana Maria", AutenticacaoHelper.obterUsuario(context)?.nome)
        assertEquals("Ana Maria", logar("segredo").nome)
    }

    @Test
    fun changesThePasswordOnlyWithTheCurrentOne() {
        val tela = abrir()
        tela.findViewById<TextView>(R.id.txt_info_login).performClick()
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.ll_passwords).visibility)
        val salvar = tela.findViewById<Button>(R.id.button_salvar)
        // The new password and its confirmation always match, so only the current password decides
        // the outcome.
        fun senhas(atual: String, nova: String) {
            tela.findViewById<EditText>(R.id.edittext_senha_atual).setText(atual)
            tela.findViewById<EditText>(R.id.edittext_nova_senha).setText(nova)
            tela.findViewById<EditText>(R.id.edittext_confirmar_senha).setText(nova)
            salvar.performClick()
        }

        // A wrong current password gets a toast and the server keeps the old password, so logging
        // in with the new one fails.
        senhas("errada", "nova123")
        assertTrue(AppHost.await { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Senha atual incorreta.", ShadowToast.getTextOfLatestToast())
        assertFalse(logar("nova123").sucesso)

        // With the right current password, only the new password logs in afterwards, which shows
        // the old one was replaced and not kept alongside it.
        senhas("segredo", "nova123")
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        assertEquals(listOf("Senha atualizada com sucesso!"), avisos(tela))
        assertTrue(logar("nova123").sucesso)
        assertFalse(logar("segredo").sucesso)
    }

    @Test
    fun pickedPhotoIsSentAsTheAvatar() {
        // The permissions are granted before the screen opens, so picking a photo runs without a
        // permission prompt.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val tela = abrir()
        tela.findViewById<View>(R.id.fab_editar_perfil).performClick()
        // Values past 127 wrap: index 47 gives 141, stored as -115. The pattern only has to match
        // byte for byte.
        val bytes = ByteArray(48) { (it * 3).toByte() }
        escolherFoto(tela, bytes)

        val id = AutenticacaoHelper.obterUsuarioCadastro(context).usuarioId
        // runCatching turns reads that fail while the upload is pending into null. The wait keeps
        // polling until the server serves exactly the picked bytes.
        assertTrue(AppHost.await { runCatching { URL("${server.url()}api/Avatar/Get/$id").readBytes() }.getOrNull()?.contentEquals(bytes) == true })
        assertTrue(tela.findViewById<Button>(R.id.button_salvar).isEnabled)
    }

    @Test
    fun changingThePhoneGoesThroughVerification() {
        val tela = abrir()
        tela.findViewById<View>(R.id.textview_editar_telefone).performClick()
        // The phone editor is started for a result but never run; its intent is kept so the test
        // can answer it later.
        val paraNumero = shadowOf(tela).nextStartedActivityForResult
        assertEquals(NumeroTelefoneActivity::class.java.name, paraNumero.intent.component?.className)

        // The code typed is the one the stub server recorded for the signed-in user's id.
        val verificacao = Robolectric.buildActivity(VerificacaoCodigoActivity::class.java,
                NumeroTelefoneActivityTest.pedirCodigo("+5511987654321")).setup().get()
        NumeroTelefoneActivityTest.digitar(verificacao, server.codigoVerificacao(AutenticacaoHelper.obterUsuarioCadastro(context).usuarioId)!!)
        assertTrue(AppHost.await { verificacao.isFinishing })
        // the number screen hands the verified result back (NumeroTelefoneActivity.onActivityResult)
        shadowOf(tela).receiveResult(paraNumero.intent, Activity.RESULT_OK, null)
        // RESULT_OK from the phone flow finishes the profile screen, and the server now holds the
        // verified number.
        assertTrue(tela.isFinishing)
        assertEquals("+5511987654321", logar("segredo").telefone)
    }
}
