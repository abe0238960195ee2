/*
 * Takes a client, after Cliente.entrar, from the cart of restaurant 2 to EntregaActivity and back
 * to the server. The cart is opened on one item and its third modality is tapped, and the intent
 * the cart starts for a result is replayed into a new EntregaActivity. The spot's fields are then
 * filled and saved, and obterEntrega shows what the server kept.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEntregaResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import server.StubServer

/** The in-venue delivery spot: chosen in the cart, given on EntregaActivity, kept by the server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EntregaActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
        Cliente.entrar(context)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theSpotIsAskedForOnlyWithItsRequiredFieldAndKept() {
        val e = Cliente.estabelecimento(context, 2)
        Cliente.item(context, e, 202)
        val carrinho = Robolectric.buildActivity(CarrinhoActivity::class.java, CarrinhoActivity.startIntent(context, e)).setup().get()
        Cliente.espera()
        // "Entrega" is the third modality of this restaurant
        val modalidades = carrinho.findViewById<RecyclerView>(R.id.list_modalidade)
        modalidades.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.box_item_modalidade).performClick()
        // peek leaves the intent queued, so the condition can look at it repeatedly; the next line
        // then takes it.
        assertTrue(AppHost.await { shadowOf(carrinho).peekNextStartedActivityForResult() != null })
        val pedido = shadowOf(carrinho).nextStartedActivityForResult
        assertEquals(EntregaActivity::class.java.name, pedido.intent.component?.className)

        // Robolectric does not launch activities that are started, so the test builds
        // EntregaActivity itself from the same intent.
        val tela = Robolectric.buildActivity(EntregaActivity::class.java, pedido.intent).setup().get()
        Cliente.espera()
        val campos = tela.findViewById<RecyclerView>(R.id.recycler_locais)
        // Row i of recycler_locais holds one field of the spot: row 0 is the required one and row
        // 1 the other, going by the checks below.
        fun campo(i: Int) = campos.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<EditText>(R.id.mensagem)
        campo(1).setText("janela")
        tela.findViewById<TextView>(R.id.bt_salvar_endereco).performClick()
        Cliente.espera()
        assertFalse(tela.isFinishing) // "Mesa" is required
        campo(0).setText("12")
        tela.findViewById<TextView>(R.id.bt_salvar_endereco).performClick()
        Cliente.espera()

        var r: ObterEntregaResponse? = null
        // The error callback is empty, so a failed call leaves r null and the await below fails
        // the test.
        Cliente.api(context).obterEntrega(2, { r = it }, {})
        assertTrue(AppHost.await { r != null })
        // The values come back in row order, row 0 first.
        assertEquals(listOf("12", "janela"), r!!.campos!!.map { it.valor })

    }
}
