package ralvirix.voceqpad.com.br.ralvirix.screens.login

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.views.CustomEditText
import server.StubServer
import java.util.concurrent.TimeUnit

/** Forgot password, from LoginActivity's e-mail dialog (Usuarios/RecuperarSenha). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
        Sessao.entrar(RuntimeEnvironment.getApplication())
        AutenticacaoHelper.sair(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the e-mail dialog, then "esqueci a senha"; returns the forgot-password form's label. */
    private fun esqueciSenha(tela: LoginActivity): TextView {
        tela.findViewById<Button>(R.id.bt_entrar_email).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tela.window.decorView.findViewById<View>(R.id.bt_esqueci_senha).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return tela.window.decorView.findViewById(R.id.text_newpass)
    }

    private fun enviar(rotulo: TextView, email: String) {
        val form = rotulo.parent as View
        form.findViewById<CustomEditText>(R.id.edit_email).text = email
        form.findViewById<View>(R.id.bt_enviar).performClick()
    }

    @Test
    fun forgotPasswordSendsANewOne() {
        val tela = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val rotulo = esqueciSenha(tela)
        enviar(rotulo, "ana@example.com")
        assertTrue(AppHost.await { rotulo.text.toString() == "Enviamos uma nova senha para o seu email." })
        assertTrue(avisos(tela).isEmpty())
    }

    @Test
    fun forgotPasswordRefusesAnUnknownEmail() {
        val tela = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val rotulo = esqueciSenha(tela)
        val antes = rotulo.text.toString()
        enviar(rotulo, "ninguem@example.com")
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        assertEquals(listOf("E-mail não cadastrado."), avisos(tela))
        assertEquals(antes, rotulo.text.toString())
    }
}
