/*
 * Drives LoginActivity under Robolectric against the StubServer that AppHost starts, covering the
 * forgot-password form in the e-mail dialog and Google sign-in. setUp runs Sessao.entrar and then
 * AutenticacaoHelper.sair, so each test opens the screen with no stored user, and tearDown stops
 * the server. esqueciSenha and enviar walk the dialog to the form and submit it, while
 * entrarComGoogle feeds the activity the result the sign-in screen would return. The Google test
 * chains LoginActivity, CadastroActivity, phone verification through HomeSession and a second
 * LoginActivity, so each step relies on the stored user state the step before it left.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.After
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarCodigoSmsRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarTelefoneRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro.CadastroActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeSession
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.views.CustomEditText
import server.StubServer
import java.util.concurrent.TimeUnit

/** Forgot password, from LoginActivity's e-mail dialog (Usuarios/RecuperarSenha); Google sign-in (Usuarios/LogarViaGoogle). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
        Sessao.entrar(RuntimeEnvironment.getApplication())
        // sair runs after entrar, so whatever entrar stored is cleared before any activity is
        // built; the Google test relies on this when it expects obterUsuario to be null after the
        // first sign-in.
        AutenticacaoHelper.sair(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the e-mail dialog, then "esqueci a senha"; returns the forgot-password form's label. */
    private fun esqueciSenha(tela: LoginActivity): TextView {
        tela.findViewById<Button>(R.id.bt_entrar_email).performClick()
        // The dialog's views are looked up only after the main looper has run the work that shows
        // them; the same idle follows the next click for the forgot-password form.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tela.window.decorView.findViewById<View>(R.id.bt_esqueci_senha).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return tela.window.decorView.findViewById(R.id.text_newpass)
    }

    private fun enviar(rotulo: TextView, email: String) {
        // The label's parent is taken as the form, so the e-mail field and send button are found
        // beside the label and not somewhere else in the window.
        val form = rotulo.parent as View
        form.findViewById<CustomEditText>(R.id.edit_email).text = email
        form.findViewById<View>(R.id.bt_enviar).performClick()
    }

    @Test
    fun forgotPasswordSendsANewOne() {
        val tela = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val rotulo = esqueciSenha(tela)
        enviar(rotulo, "ana@example.com")
        // AppHost.await polls until the label switches to the success text and returns false if it
        // never does, which assertTrue turns into a failure.
        assertTrue(AppHost.await { rotulo.text.toString() == "Enviamos uma nova senha para o seu email." })
        assertTrue(avisos(tela).isEmpty())
    }

    @Test
    fun forgotPasswordRefusesAnUnknownEmail() {
        val tela = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val rotulo = esqueciSenha(tela)
        // The label is read before sending so the last assert can show that a refused e-mail
        // leaves the form's text as it was.
        val antes = rotulo.text.toString()
        enviar(rotulo, "ninguem@example.com")
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        // Comparing the whole list checks that exactly one warning appeared, with the server's
        // refusal message.
        assertEquals(listOf("E-mail não cadastrado."), avisos(tela))
        assertEquals(antes, rotulo.text.toString())
    }

    /** Taps "Entrar com Google" and answers as Google's sign-in screen does: the account in the result. */
    private fun entrarComGoogle(tela: LoginActivity) {
        tela.findViewById<Button>(R.id.bt_entrar_google).performClick()
        // The started activity is taken off the for-result queue, giving the request whose intent
        // the result must answer.
        val pedido = shadowOf(tela).nextStartedActivityForResult
        shadowOf(tela).nextStartedActivity // the same start, off the plain list too
        val conta = GoogleSignInAccount.zaa("""{"id":"g-42","tokenId":"token-g","email":"gil@example.com","givenName":"Gil",
            "familyName":"Souza","expirationTime":"${Long.MAX_VALUE / 2}","obfuscatedIdentifier":"g-42","grantedScopes":[]}""")
        // The result goes back with RESULT_OK and the account under the "googleSignInAccount"
        // extra, the key the Google sign-in library reads the account from.
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", conta))
    }

    @Test
    fun unknownGoogleAccountRegistersThenAKnownOneIsSignedIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        entrarComGoogle(login)
        // For an account the server does not know, the login screen must start another activity,
        // checked below to be CadastroActivity, and store no user yet.
        assertTrue(AppHost.await { shadowOf(login).peekNextStartedActivity() != null })
        val paraCadastro = shadowOf(login).nextStartedActivity
        assertEquals(CadastroActivity::class.java.name, paraCadastro.component?.className)
        assertEquals(null, AutenticacaoHelper.obterUsuario(RuntimeEnvironment.getApplication()))

        // Usuarios/CadastrarViaGoogle with the CPF and birth date the form asks for
        val cadastro = Robolectric.buildActivity(CadastroActivity::class.java, paraCadastro).setup().get()
        cadastro.findViewById<CustomEditText>(R.id.edit_cpf).text = "11144477735"
        cadastro.findViewById<CustomEditText>(R.id.edit_data).text = "01/02/1985"
        cadastro.findViewById<Button>(R.id.bt_proximo).performClick()
        assertTrue(AppHost.await { shadowOf(cadastro).peekNextStartedActivity() != null })
        // A successful registration moves on to phone verification, not to the home screen.
        assertEquals(NumeroTelefoneActivity::class.java.name, shadowOf(cadastro).nextStartedActivity.component?.className)

        // the phone verified, the same Google account now simply signs in
        val context = RuntimeEnvironment.getApplication()
        // The phone is verified straight through the API: the number is sent, the code is read
        // from the server for the user id the registration stored, and the code is sent back.
        val sessao = HomeSession(server)
        sessao.reply<BaseResponse> { ok, err -> sessao.api.enviarTelefone(false, EnviarTelefoneRequest("11988887777"), ok, err) }
        val codigo = server.codigoVerificacao(AutenticacaoHelper.obterUsuarioCadastro(context).usuarioId)
        sessao.reply<BaseResponse> { ok, err -> sessao.api.enviarCodigo(EnviarCodigoSmsRequest(codigo), ok, err) }
        // Signing out clears the stored user, so the CPF and family name checked at the end can
        // only come from the second Google sign-in.
        AutenticacaoHelper.sair(context)
        val deNovo = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        entrarComGoogle(deNovo)
        // A known account signs in by finishing the login screen, with no registration screen
        // started.
        assertTrue(AppHost.await { deNovo.isFinishing })
        assertEquals(null, shadowOf(deNovo).peekNextStartedActivity())
        assertEquals("11144477735", AutenticacaoHelper.obterUsuario(context)?.cpf)
        assertEquals("Souza", AutenticacaoHelper.obterUsuarioCadastro(context).sobrenome)
    }
}
