package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.content.Context
import android.content.Intent
import android.view.View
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import server.StubServer

/** The receipt and order tracking (ComprovanteActivity and its fragments) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ComprovanteActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context
    private lateinit var cliente: Cliente

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
        cliente = Cliente(context)
    }

    @After
    fun tearDown() = server.stop()

    private fun comprovante(comandaId: Int): PedidoResponse {
        var pedido: PedidoResponse? = null
        cliente.api.obterComprovante(comandaId.toLong(), { pedido = it }, {})
        AppHost.await { pedido != null }
        return pedido!!
    }

    private fun texto(activity: ComprovanteActivity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun pickupOrderShowsItsCallNumberAndIsMarkedPickedUp() {
        val pedido = cliente.pedir(1, 2, 102 to 1)
        // As Home's card of an order in progress opens it: the id only, the receipt comes from the server.
        val activity = Robolectric.buildActivity(ComprovanteActivity::class.java, Intent(context, ComprovanteActivity::class.java)
                .putExtra(ComprovanteActivity.IDCOMANDA, pedido.comandaBalcaoId)
                .putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL)
                .putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")).setup().get()
        assertTrue(AppHost.await { texto(activity, R.id.textview_numero_pedido) == "1" })
        assertEquals("Cantina Exemplo", texto(activity, R.id.text_nome_estabelecimento))
        assertEquals("Em preparo", texto(activity, R.id.textview_como_v_chamar))

        activity.findViewById<View>(R.id.bt_retirei).performClick()
        assertEquals(HomeDeliveryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(AppHost.await { !comprovante(pedido.comandaBalcaoId).emAndamento })

        // Reopened from the order history, a finished order shows the receipt with the same number.
        val recibo = Robolectric.buildActivity(ComprovanteActivity::class.java, Intent(context, ComprovanteActivity::class.java)
                .putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL)
                .putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
                .putExtra(ComprovanteActivity.PEDIDO_RESPONSE, pedido)
                .putExtra(ComprovanteActivity.IDCOMANDA, pedido.comandaBalcaoId)
                .putExtra(ComprovanteActivity.FROM_PEDIDOS, true)).setup().get()
        assertTrue(AppHost.await { texto(recibo, R.id.textview_n_pedido) == "1" })
        assertEquals("Rita Souza", texto(recibo, R.id.textview_nome))
    }
}
