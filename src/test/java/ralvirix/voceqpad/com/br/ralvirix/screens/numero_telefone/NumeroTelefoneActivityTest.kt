/*
 * Covers phone verification: sending a number from NumeroTelefoneActivity or straight through
 * NumeroTelefonePresenter, then entering the code on VerificacaoCodigoActivity or
 * VerificacaoCodigoWhatsActivity. server.codigoVerificacao gives the current code for a user id,
 * so tests can type the right code, build a wrong one, or see the code change after a resend.
 * conta logs in again and returns the server's reply, which is how statusCadastro and the stored
 * phone are checked on the server and not only in local storage. The companion helpers pedirCodigo
 * and digitar sit outside the instance so other tests can call them.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo.VerificacaoCodigoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo_whats.VerificacaoCodigoWhatsActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer
import java.util.concurrent.TimeUnit

/** Verify the phone: NumeroTelefonePresenter sends the number, the code screen checks the code the SMS carries. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NumeroTelefoneActivityTest {

    private lateinit var server: StubServer
    /**
     * A getter, so each use reads the current application instead of one kept from an earlier
     * test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    companion object {
        /** Sends the number as NumeroTelefoneActivity does and returns the code screen it would open, with the number it passes on. */
        fun pedirCodigo(numero: String): Intent {
            val context = RuntimeEnvironment.getApplication()
            var tela: Class<*>? = null
            val view = object : NumeroTelefoneContract.UserView {
                override fun showProgress(show: Boolean) {}
                // Any snackbar here is an error, so it throws with its message and the test fails
                // at once instead of timing out.
                override fun showSenakBarTop(msg: String, sucess: Boolean) = throw AssertionError(msg)
                override fun showVerificarCodigo() { tela = VerificacaoCodigoActivity::class.java }
                override fun showVerificarCodigoWhats() { tela = VerificacaoCodigoWhatsActivity::class.java }
            }
            // Which screen the presenter chooses is left to it; the WhatsApp setting in
            // SharedLocalBD is what turns the choice to VerificacaoCodigoWhatsActivity later in
            // this file.
            NumeroTelefonePresenter(context, view, ApiClient().apply { init(context) }).enviarTelefone(numero)
            assertTrue(AppHost.await { tela != null })
            return Intent(context, tela).putExtra("TELEFONE", numero)
        }

        /** Types the code one digit at a time, as the keyboard does. */
        fun digitar(tela: Activity, codigo: String) {
            val campo = tela.findViewById<EditText>(R.id.text_codigo)
            // Clears the field first so a second attempt does not add to the old digits; append
            // per character then changes the text once per digit, unlike setText, which puts the
            // whole code in at once.
            if (campo.text.isNotEmpty()) campo.setText("")
            codigo.forEach { campo.append(it.toString()) }
        }
    }

    private fun conta(): CadastroUsuarioResponse {
        var r: CadastroUsuarioResponse? = null
        // The error callback throws, so a failed login ends the test with the server's reply
        // instead of leaving r null.
        ApiClient().apply { init(context) }.efetuarLogin(LoginRequest("ana@example.com", "segredo"), { r = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { r != null })
        return r!!
    }

    @Test
    fun smsCodeVerifiesThePhone() {
        // The session user starts with an empty phone, so the screens have a number to verify and
        // statusCadastro to change.
        val usuario = Sessao.entrar(context, telefone = "")
        // the screen starts on Brazil: a mobile number there enables "Continuar", which sends it
        val telefone = Robolectric.buildActivity(NumeroTelefoneActivity::class.java).setup().get()
        telefone.findViewById<EditText>(R.id.text_number).setText("11987654321")
        val continuar = telefone.findViewById<View>(R.id.button_ok)
        // Continuar being enabled shows that the typed number was accepted for the default
        // country.
        assertTrue(continuar.isEnabled)
        continuar.performClick()
        var intent: Intent? = null
        // The lambda stores each read of nextStartedActivity, so the intent is kept from the first
        // poll that finds one.
        assertTrue(AppHost.await { intent = shadowOf(telefone).nextStartedActivity; intent != null })
        assertEquals(VerificacaoCodigoActivity::class.java.name, intent!!.component?.className)
        val codigo = server.codigoVerificacao(usuario.usuarioId)
        assertNotNull(codigo)

        val tela = Robolectric.buildActivity(VerificacaoCodigoActivity::class.java, intent).setup().get()
        // pasted whole, as an SMS autofill does
        tela.findViewById<EditText>(R.id.text_codigo).setText(codigo!!)
        assertTrue(AppHost.await { tela.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        // Verification is checked twice: status 1 in the locally stored user and status 1 plus the
        // number with its country code on the server.
        assertEquals(1, AutenticacaoHelper.obterUsuarioCadastro(context).statusCadastro)
        assertEquals(1, conta().statusCadastro)
        assertEquals("+5511987654321", conta().telefone)
    }

    @Test
    fun wrongCodeIsRefusedAndWhatsAppSettingPicksTheWhatsAppScreen() {
        val usuario = Sessao.entrar(context, telefone = "")
        val intent = pedirCodigo("+5511987654321")
        val certo = server.codigoVerificacao(usuario.usuarioId)!!
        // Each digit goes up by one modulo 10, so 0 becomes 1 and 9 becomes 0, and the wrong code
        // differs from the right one at every position.
        val errado = certo.map { ((it - '0' + 1) % 10).toString() }.joinToString("")

        val tela = Robolectric.buildActivity(VerificacaoCodigoActivity::class.java, intent).setup().get()
        digitar(tela, errado)
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        assertEquals(listOf("Código inválido."), avisos(tela))
        assertFalse(tela.isFinishing)
        // After a refused code the server still holds status 2, unverified.
        assertEquals(2, conta().statusCadastro)

        // With the WhatsApp setting stored, the same request now leads to the WhatsApp code
        // screen.
        SharedLocalBD.adicionarConfiguracapWhatsApp(context, true)
        val whats = pedirCodigo("+5511987654321")
        assertEquals(VerificacaoCodigoWhatsActivity::class.java.name, whats.component?.className)
        val telaWhats = Robolectric.buildActivity(VerificacaoCodigoWhatsActivity::class.java, whats).setup().get()
        // The code is read again after the second request instead of reusing certo, so the check
        // holds even if that request replaced it.
        telaWhats.findViewById<EditText>(R.id.text_codigo).setText(server.codigoVerificacao(usuario.usuarioId)!!) // pasted whole
        assertTrue(AppHost.await { telaWhats.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(telaWhats).resultCode)
        assertEquals(1, conta().statusCadastro)
    }

    @Test
    fun afterTwoSmsTheCallOptionAsksTheServerToCallAndItsCodeVerifies() {
        val usuario = Sessao.entrar(context, telefone = "")
        SharedLocalBD.adicionarConfiguracapWhatsApp(context, true)
        val tela = Robolectric.buildActivity(VerificacaoCodigoWhatsActivity::class.java, pedirCodigo("+5511987654321")).setup().get()
        val reenviar = tela.findViewById<TextView>(R.id.bt_reenviar)
        // WhatsApp, then SMS twice: each resend waits for its 30 s countdown
        repeat(3) {
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
            assertTrue(reenviar.isEnabled)
            val antes = server.codigoVerificacao(usuario.usuarioId)
            reenviar.performClick()
            assertTrue(AppHost.await { server.codigoVerificacao(usuario.usuarioId) != antes })
        }
        // After the third resend the button offers a phone call instead.
        assertEquals("Receber Ligação", reenviar.text.toString())
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        reenviar.performClick() // Usuarios/ConfirmarTelefonePorVoz
        // Once the call is requested the button is hidden and no warning is shown; the code the
        // server now holds then verifies the phone.
        assertTrue(AppHost.await { reenviar.visibility == View.GONE })
        assertTrue(avisos(tela).isEmpty())

        digitar(tela, server.codigoVerificacao(usuario.usuarioId)!!)
        assertTrue(AppHost.await { tela.isFinishing })
        assertEquals(1, conta().statusCadastro)
    }
}
