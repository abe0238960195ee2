package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro

import android.Manifest
import android.view.View
import android.widget.Button
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.escolherFoto
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro.CompletarCadastro.CompletarCadastroActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.views.CustomEditText
import server.StubServer
import java.net.URL

/** Register (CadastroActivity), register after a social sign-in of an unknown account, and complete registration. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CadastroActivityTest {

    /**
     * Replaced in every setUp, so tearDown always stops the server of the test that just ran.
     */
    private lateinit var server: StubServer
    /**
     * A getter, not a stored value, so each use reads the application Robolectric created for the
     * current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Writes each text into the CustomEditText with the paired view id, in the order given; a
     * later pair for the same id overwrites an earlier one.
     */
    private fun CadastroActivity.preencher(vararg campos: Pair<Int, String>) =
        campos.forEach { (id, texto) -> findViewById<CustomEditText>(id).text = texto }

    /**
     * Fills all seven fields, with name, surname, CPF and birth date fixed. Only the e-mail and
     * the two password fields vary, so a test can make the passwords differ, as
     * refusesAnInvalidFormAndATakenEmail does with "segredo" and "segredo2".
     */
    private fun CadastroActivity.formulario(email: String, senha: String, confirma: String) = preencher(
        R.id.edit_nome to "Bia", R.id.edit_sobre_nome to "Souza", R.id.edit_email to email,
        R.id.edit_cpf to "52998224725", R.id.edit_data to "10/05/1990", R.id.edit_senha to senha, R.id.edit_confirme_senha to confirma)

    /**
     * Logs in through a fresh ApiClient and returns the response, whose sucesso says whether the
     * server accepted the credentials. The error callback throws, so a failed request fails the
     * test. If await times out, the assertTrue fails before r!! is reached.
     */
    private fun logar(email: String, senha: String): CadastroUsuarioResponse {
        var r: CadastroUsuarioResponse? = null
        ApiClient().apply { init(context) }.efetuarLogin(LoginRequest(email, senha), { r = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { r != null })
        return r!!
    }

    @Test
    fun registersKeepsTheSessionAndGoesToPhoneVerification() {
        // setup() runs the activity through create, start and resume, so its views exist and react
        // to clicks.
        val tela = Robolectric.buildActivity(CadastroActivity::class.java).setup().get()
        tela.formulario("bia@example.com", "segredo", "segredo")
        tela.findViewById<Button>(R.id.bt_proximo).performClick()

        // peek leaves the started intent in place; nextStartedActivity on the next line consumes
        // it.
        assertTrue(AppHost.await { shadowOf(tela).peekNextStartedActivity() != null })
        assertEquals(NumeroTelefoneActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)
        // The session is saved locally by the time the next screen starts, with the e-mail typed
        // in the form.
        assertEquals("bia@example.com", AutenticacaoHelper.obterUsuario(context)?.email)
        // A successful login proves the account was created on the server with the CPF and surname
        // from the form.
        val conta = logar("bia@example.com", "segredo")
        assertTrue(conta.sucesso)
        assertEquals("52998224725", conta.cpf)
        assertEquals("Souza", conta.sobrenome)
    }

    @Test
    fun refusesAnInvalidFormAndATakenEmail() {
        val tela = Robolectric.buildActivity(CadastroActivity::class.java).setup().get()
        // empty form: every field marked, nothing sent
        tela.findViewById<Button>(R.id.bt_proximo).performClick()
        // With every field empty, the click saves no session, and the next line shows no account
        // reached the server.
        assertNull(AutenticacaoHelper.obterUsuario(context))
        assertFalse(logar("bia@example.com", "segredo").sucesso)

        // passwords that differ
        tela.formulario("bia@example.com", "segredo", "segredo2")
        tela.findViewById<Button>(R.id.bt_proximo).performClick()
        // The same activity is reused; differing passwords also create no account, so this login
        // still fails.
        assertFalse(logar("bia@example.com", "segredo").sucesso)

        // an e-mail already registered: the server's refusal is shown and the screen stays
        Sessao.entrar(context, email = "bia@example.com")
        // Sessao.entrar leaves the account on the server. Clearing only the local session makes
        // the form's e-mail a taken one while no user is signed in.
        AutenticacaoHelper.sair(context)
        tela.formulario("bia@example.com", "segredo", "segredo")
        tela.findViewById<Button>(R.id.bt_proximo).performClick()
        // The refusal arrives asynchronously, so the test polls until a notice shows before
        // comparing its text.
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        assertEquals(listOf("E-mail já cadastrado."), avisos(tela))
        assertNull(shadowOf(tela).peekNextStartedActivity())
        assertNull(AutenticacaoHelper.obterUsuario(context))
    }

    @Test
    fun unknownFacebookAccountRegistersWithoutPasswordThenSignsIn() {
        // The Facebook SDK can't sign in here: the request is the one its callback builds.
        val conta = { CadastroUsuarioRequest(nome = "Caio", sobreNome = "Reis", email = "caio@example.com",
                facebookId = "fb-77", tokenFace = "token-fb") }
        // loginFace is given the request the social sign-in callback would build, because the SDK
        // can't run in this test.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.loginFace(conta())
        assertTrue(AppHost.await { shadowOf(login).peekNextStartedActivity() != null })
        val paraCadastro = shadowOf(login).nextStartedActivity
        // An account the server doesn't know is sent to registration, and no session is saved yet
        // (next line).
        assertEquals(CadastroActivity::class.java.name, paraCadastro.component?.className)
        assertNull(AutenticacaoHelper.obterUsuario(context))

        // The intent from the login screen is passed on, so the form opens prefilled with its
        // extras.
        val tela = Robolectric.buildActivity(CadastroActivity::class.java, paraCadastro).setup().get()
        assertEquals("caio@example.com", tela.findViewById<CustomEditText>(R.id.edit_email).text)
        // The account signs in without a password, so the password field is hidden.
        assertEquals(View.GONE, tela.findViewById<View>(R.id.edit_senha).visibility)
        // Only CPF and birth date are typed; the name, surname and e-mail come from the intent.
        tela.preencher(R.id.edit_cpf to "11144477735", R.id.edit_data to "01/02/1985")
        tela.findViewById<Button>(R.id.bt_proximo).performClick()
        assertTrue(AppHost.await { shadowOf(tela).peekNextStartedActivity() != null })
        assertEquals(NumeroTelefoneActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)

        // the same account now signs in; its phone is not verified yet (statusCadastro 2)
        AutenticacaoHelper.sair(context)
        // A new login screen is built for the second attempt, because the first one has already
        // started its next activity.
        val deNovo = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        deNovo.loginFace(conta())
        assertTrue(AppHost.await { shadowOf(deNovo).peekNextStartedActivity() != null })
        assertEquals(NumeroTelefoneActivity::class.java.name, shadowOf(deNovo).nextStartedActivity.component?.className)
        // The CPF typed during registration is now in the local session, so the second login
        // loaded the stored account.
        assertEquals("11144477735", AutenticacaoHelper.obterUsuario(context)?.cpf)
    }

    @Test
    fun completesCpfAndBirthDateThenAsksForThePhone() {
        // Signs in a default account first, since completing a registration acts on the current
        // user.
        Sessao.entrar(context)
        val tela = Robolectric.buildActivity(CompletarCadastroActivity::class.java).setup().get()
        tela.findViewById<CustomEditText>(R.id.edit_cpf).text = "11144477735"
        tela.findViewById<CustomEditText>(R.id.edit_data).text = "01/02/1985"
        tela.findViewById<Button>(R.id.bt_proximo).performClick()

        assertTrue(AppHost.await { shadowOf(tela).peekNextStartedActivity() != null })
        assertEquals(NumeroTelefoneActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)
        var usuario: ObterUsuarioResponse? = null
        // Reads the user back from the server to prove the CPF and birth date were saved remotely
        // and not only on the device.
        ApiClient().apply { init(context) }.obterUsuario({ usuario = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { usuario != null })
        assertEquals("11144477735", usuario?.cpf)
        assertEquals("01/02/1985", usuario?.dataNascimento)
        // The local session is updated with the same CPF.
        assertEquals("11144477735", AutenticacaoHelper.obterUsuario(context)?.cpf)
    }

    @Test
    fun photoPickedBeforeTheAccountExistsIsUploadedOnceRegistered() {
        // Granting both permissions up front lets the photo tap go straight to picking, with no
        // permission prompt left open.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val tela = Robolectric.buildActivity(CadastroActivity::class.java).setup().get()
        tela.findViewById<View>(R.id.iv_perfil).performClick()
        // Bytes 0 to 63 in order, so any truncated or reordered upload fails the byte comparison
        // below.
        val bytes = ByteArray(64) { it.toByte() }
        // Hands these bytes to the screen as the picked photo, before any account exists.
        escolherFoto(tela, bytes)

        tela.formulario("bia@example.com", "segredo", "segredo")
        tela.findViewById<Button>(R.id.bt_proximo).performClick()
        assertTrue(AppHost.await { shadowOf(tela).peekNextStartedActivity() != null })
        // The new user's id, read from the registration data stored locally, names the avatar URL
        // below.
        val id = AutenticacaoHelper.obterUsuarioCadastro(context).usuarioId
        // Avatar/Post/{id} went out as multipart: the server serves the same bytes back
        assertTrue(AppHost.await { runCatching { URL("${server.url()}api/Avatar/Get/$id").readBytes() }.getOrNull()?.contentEquals(bytes) == true })
    }
}
