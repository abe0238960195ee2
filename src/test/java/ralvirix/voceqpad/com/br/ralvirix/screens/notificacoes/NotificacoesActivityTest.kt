/*
 * Enters a session with Sessao.entrar, opens NotificacoesActivity, waits for its list to fill from
 * the server, then checks the exact item count and that the empty-state view is hidden.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes

import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import server.StubServer

/** Notifications: NotificacoesActivity lists the active ones (Notificacoes/Listar). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotificacoesActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun listsTheActiveNotifications() {
        // The session is entered before the activity is built, so the screen starts with a stored
        // user when it asks for the list.
        Sessao.entrar(RuntimeEnvironment.getApplication())
        val tela = Robolectric.buildActivity(NotificacoesActivity::class.java).setup().get()
        val lista = tela.findViewById<RecyclerView>(R.id.recyclerview_notificacoes)
        assertTrue(AppHost.await { (lista.adapter?.itemCount ?: 0) > 0 })
        // The wait stops at the first nonzero count; this exact count then checks that the
        // server's full list, two items, arrived.
        assertEquals(2, lista.adapter!!.itemCount)
        assertEquals(View.GONE, tela.findViewById<View>(R.id.relative_empty).visibility)
    }
}
