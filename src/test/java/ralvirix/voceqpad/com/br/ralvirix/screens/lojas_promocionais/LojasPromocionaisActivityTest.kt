/*
 * Opens LojasPromocionaisActivity against AppHost's server and checks that the list shows each
 * city as a header with its participating stores under it, in server order. The RecyclerView is
 * measured and laid out by hand so its rows exist as child views, then each row gives either its
 * header title or its store name.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais

import android.view.View
import android.view.ViewGroup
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
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import server.StubServer

/** The stores taking part in the active promotions (ProdutosPromocionais/ListarEstabelecimentos), by city, as the vouchers screen opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LojasPromocionaisActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun listsTheParticipatingStoresUnderTheirCity() {
        val tela = Robolectric.buildActivity(LojasPromocionaisActivity::class.java).setup().get()
        val lista = tela.findViewById<RecyclerView>(R.id.recyclerview_lojas)
        assertTrue(AppHost.await { (lista.adapter?.itemCount ?: 0) > 0 })
        // Measured 1080 px wide with an unspecified height and laid out 5000 px tall, so every row
        // of this short list gets a child view for childCount to count.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        lista.layout(0, 0, 1080, 5000)
        val textos = (0 until lista.childCount).map { linha ->
            val v = lista.getChildAt(linha)
            // A header row carries text_titulo and a store row text_loja; first() takes whichever
            // is present, and throws if a row has neither.
            listOf(R.id.text_titulo, R.id.text_loja).mapNotNull { v.findViewById<TextView>(it)?.text?.toString() }.first()
        }
        assertEquals(listOf("SÃO PAULO", "Cantina Exemplo", "Lanchonete Modelo", "CAMPINAS", "Sushi Campinas"), textos)
    }
}
