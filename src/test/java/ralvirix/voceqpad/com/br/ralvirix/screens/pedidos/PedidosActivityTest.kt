/*
 * Checks PedidosActivity's order history against AppHost's server. One test places twelve orders
 * through Cliente, scrolls to load the pages, and expects every order exactly once, newest first,
 * with the empty state hidden. It then opens the newest order's receipt and its menu and checks
 * the extras sent. The other test, with no orders, expects the empty-state view. pedidos reads the
 * adapter's mList and keeps only Pedido entries, since the list also holds other items.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos

import android.content.Context
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.Cliente
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter.PedidoAbertoAdapter
import server.StubServer

/** The order history (PedidosActivity): Pedidos/Historico a page of 10 at a time, each order opening its receipt or, again, its restaurant's menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PedidosActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = server.stop()

    private fun pedidos(activity: PedidosActivity) =
            (activity.findViewById<RecyclerView>(R.id.recyclerview_pedidos).adapter as PedidoAbertoAdapter).mList.filterIsInstance<Pedido>()

    @Test
    fun historyPagesThroughEveryOrderAndOpensItsReceipt() {
        val cliente = Cliente(context)
        // Twelve orders need more than one page of 10; the ids are kept in the order the orders
        // were made.
        val feitos = (1..12).map { cliente.pedir(1, 2, 104 to it).comandaBalcaoId }
        val activity = Robolectric.buildActivity(PedidosActivity::class.java).setup().get()
        assertTrue(AppHost.await { pedidos(activity).size >= 10 })
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerview_pedidos)
        // Scrolling to the last item makes the list ask for the next page.
        lista.scrollToPosition(lista.adapter!!.itemCount - 1)
        assertTrue(AppHost.await { pedidos(activity).size >= 12 })
        // Twenty more scrolls with idling and 50 ms sleeps give any further page request time to
        // return, so an extra or repeated order would break the exact list check below.
        repeat(20) { // a page past the oldest brings nothing more
            lista.scrollToPosition(lista.adapter!!.itemCount - 1)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Newest first, every order once, none after the oldest.
        assertEquals(feitos.reversed(), pedidos(activity).map { it.comandaBalcaoId })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.relative_empty).visibility)

        // Adapter position 1 holds the newest order, feitos.last(), as the receipt check below
        // shows.
        lista.scrollToPosition(1)
        // The wait's result is not asserted; the !! on the next line fails if no holder appeared.
        AppHost.await { lista.findViewHolderForAdapterPosition(1) != null }
        lista.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.view_ver_pedido).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ComprovanteActivity::class.java.name, next.component?.className)
        assertEquals(feitos.last(), next.getIntExtra(ComprovanteActivity.IDCOMANDA, 0))
        // The receipt is told it was opened from the order list.
        assertTrue(next.getBooleanExtra(ComprovanteActivity.FROM_PEDIDOS, false))

        // "Pedir novamente" opens the restaurant's menu
        lista.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.textview_ir_cardapio).performClick()
        val menu = shadowOf(activity).nextStartedActivity
        assertEquals(CardapioVerticalActivity::class.java.name, menu.component?.className)
        // The menu is started with the order's restaurant id in ESTABELECIMENTO_ID.
        assertEquals(1, menu.getIntExtra("ESTABELECIMENTO_ID", 0))
    }

    @Test
    fun noOrdersShowsTheEmptyState() {
        // Only the Cliente is built and no order is placed, so the history comes back empty.
        Cliente(context)
        val activity = Robolectric.buildActivity(PedidosActivity::class.java).setup().get()
        assertTrue(AppHost.await { activity.findViewById<View>(R.id.relative_empty).visibility == View.VISIBLE })
        // The adapter holds no Pedido, so the empty state is not shown beside stale rows.
        assertEquals(0, pedidos(activity).size)
    }
}
