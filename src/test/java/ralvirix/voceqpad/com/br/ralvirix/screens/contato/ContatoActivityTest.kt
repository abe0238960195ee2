/*
 * Tests the contact form in ContatoActivity against the server. setUp starts the server and signs
 * a user in through Sessao.entrar, whose name the greeting shows. One test sends a message and
 * checks the form locks with no notice. The other checks that an empty message is refused locally,
 * while a blank one goes to the server, whose refusal re-enables the form.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.contato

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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import server.StubServer

/** Contact form: ContatoActivity sends the message (FaleConosco/Enviar). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ContatoActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
        Sessao.entrar(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Each call builds and sets up a new activity.
     */
    private fun abrir() = Robolectric.buildActivity(ContatoActivity::class.java).setup().get()

    @Test
    fun sendsTheMessage() {
        val tela = abrir()
        // The name in the greeting comes from the session that Sessao.entrar set up.
        assertEquals("E aí, Ana!", tela.findViewById<TextView>(R.id.user_title).text.toString())
        tela.findViewById<EditText>(R.id.mensagem).setText("O suco veio quente.")
        val enviar = tela.findViewById<Button>(R.id.enviar_contato)
        enviar.performClick()
        // The success text shows once the loading animation ends, which the placeholder animation never
        // does here; a refusal would show a message and unlock the field at once.
        repeat(40) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        // The field stays disabled after a successful send; a refusal would have enabled it again.
        assertFalse(tela.findViewById<EditText>(R.id.mensagem).isEnabled)
        // No notice means the server did not refuse the message.
        assertTrue(avisos(tela).isEmpty())
    }

    @Test
    fun refusesAnEmptyOrBlankMessage() {
        val tela = abrir()
        val mensagem = tela.findViewById<EditText>(R.id.mensagem)
        val enviar = tela.findViewById<Button>(R.id.enviar_contato)
        enviar.performClick()
        // An empty field is rejected before any request, so the notice is already there without
        // waiting.
        assertEquals(listOf("Digite uma mensagem."), avisos(tela))

        mensagem.setText("   ") // the app sends it; the server refuses it
        enviar.performClick()
        // The server's refusal arrives asynchronously as the second notice.
        assertTrue(AppHost.await { avisos(tela).size > 1 })
        assertEquals("Escreva sua mensagem.", avisos(tela)[1])
        // After a refusal both the field and the button are enabled again, so the user can retry.
        assertTrue(mensagem.isEnabled)
        assertTrue(enviar.isEnabled)
    }
}
