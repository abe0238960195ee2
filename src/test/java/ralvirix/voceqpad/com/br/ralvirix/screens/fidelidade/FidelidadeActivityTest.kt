/*
 * Signs in, opens FidelidadeActivity and, once its prize list has loaded, checks the row count,
 * the total of stamps and the message shown, all taken from the StubServer's seeded loyalty data.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade

import android.widget.TextView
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

/** Loyalty points: FidelidadeActivity shows the first card (Cartelas/Listar) and every card's prizes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FidelidadeActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun showsTheLoyaltyCardsAndTheirPrizes() {
        Sessao.entrar(RuntimeEnvironment.getApplication())
        val tela = Robolectric.buildActivity(FidelidadeActivity::class.java).setup().get()
        val premios = tela.findViewById<RecyclerView>(R.id.recycler_recompensas)
        // The list is filled from a server reply; polling until it has rows avoids reading a count
        // of 0 before that reply arrives.
        assertTrue(AppHost.await { (premios.adapter?.itemCount ?: 0) > 0 })
        // a header per card and a row per prize: Cantina (2 prizes) and Lanchonete (1)
        assertEquals(5, premios.adapter!!.itemCount)
        // 10 and the Cantina message come from the seed; both fields show the first card only,
        // while the list covers every card.
        assertEquals("10", tela.findViewById<TextView>(R.id.text_total_selos).text.toString())
        assertEquals("A cada R$ 30,00 em pedidos na Cantina, um selo!", tela.findViewById<TextView>(R.id.text_motivacional).text.toString())
    }
}
