/*
 * Runs HomeKiloActivity against a StubServer with the camera permission granted, and feeds QR
 * results straight into handleResult in place of a camera. Virtual time is moved with
 * ShadowLooper.idleMainLooper. Short real sleeps let server replies land between looper runs. Each
 * timeout check advances to just before its limit, asserts that no message is shown yet, then
 * steps one second at a time past the limit. The stub's error log (server.erros) shows what the
 * app reported.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo

import android.Manifest
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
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
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import server.StubServer
import java.util.concurrent.TimeUnit

/**
 * Paying a kilo comanda (HomeKiloActivity): the negotiate at the signalr setting, the hub (SignalR
 * over a WebSocket) pushing the comanda's details, the cart paying them, the integration polled; and the
 * give-ups: a comanda the restaurant does not know (40 s, and the next scan is asked anew) and a negotiate that
 * fails (2 min).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeKiloActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
        // The permission is granted before every test, so that each activity is set up with the
        // camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Gathers the text of every TextView in a view tree, going depth-first. Views that are neither
     * TextView nor ViewGroup add nothing. This lets a message be found anywhere in the window.
     */
    private fun textos(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textos(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Compared after trim, so whitespace around the text in the layout does not affect the match.
     */
    private val mensagem = "Desculpe, não conseguimos nos conectar com o estabelecimento. Tente novamente daqui alguns minutos"

    @Test
    fun aScannedComandaComesOverTheHubIntoTheCartAndIsPaid() {
        Cliente.entrar(context)
        Cliente.cadastrarCartao("4111111111111111", "1230") // a credit card, the restaurant's only way to pay
        val loja = Cliente.estabelecimento(context, 8)
        val home = Robolectric.buildActivity(HomeKiloActivity::class.java, HomeKiloActivity.startIntent(context, loja)).setup().get()

        // A QR result carrying "812" stands in for scanning that comanda with the camera.
        home.handleResult(Result("812", null, null, BarcodeFormat.QR_CODE))
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity can still
        // take it when the cart is built below.
        assertTrue(Cliente.ate { shadowOf(home).peekNextStartedActivity() != null })
        assertEquals(listOf("Buffet por quilo" to 1, "Suco de laranja" to 2),
                SharedLocalBD.retornarPedidos(context)!!.map { it.produtoNome to it.quantidade })
        // 41 s of virtual time passes the 40 s give-up, which shows that the timer does not report
        // a comanda that already arrived.
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS)
        Cliente.espera(1000)
        assertEquals(emptyList<String>(), server.erros()) // the comanda that came is not reported as timed out

        // Windows marked visible, so the kilo loading's Lottie clips play (see CarrinhoActivityTest).
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        // The try/finally clears the property even if setup throws, so later tests run with the
        // default window visibility.
        val carrinho = try {
            Robolectric.buildActivity(CarrinhoActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        } finally { System.clearProperty("robolectric.areWindowsMarkedVisible") }
        Cliente.espera(500)
        assertEquals("812", carrinho.findViewById<TextView>(R.id.txt_nr_comanda).text.toString())
        // contains, not equals, is used so that the currency prefix and other text around the
        // value do not matter.
        assertTrue(carrinho.findViewById<TextView>(R.id.text_total).text.contains("43,47"))

        Cliente.escolherPagamento(carrinho) { Cliente.tocar(it.findViewById(R.id.recycler_online), "1111", R.id.relative_card) }
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        // Each clip's end starts the next: the order goes out at the third, the integration is polled at the fifth.
        fun recibo() = shadowOf(carrinho).peekNextStartedActivity()?.component?.className == ComprovanteActivity::class.java.name
        for (i in 0 until 600) {
            if (recibo()) break
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(recibo())
        val intent = shadowOf(carrinho).nextStartedActivity
        assertEquals(TipoCardapio.KILO, intent.getSerializableExtra(ComprovanteActivity.TIPO_CARDAPIO))
        assertTrue(intent.getBooleanExtra(ComprovanteActivity.KILO_INTEGRADO, false)) // ObterStatusIntegracao answered
        assertEquals(812, intent.getSerializableExtra(ComprovanteActivity.IDCOMANDA))
        assertEquals(43.47, (intent.getSerializableExtra(ComprovanteActivity.PEDIDO_RESPONSE) as PedidoResponse).valorPago, 0.001)
        assertEquals(5, Cliente.emAndamento(context).single().modalidadeRetiradaId) // the comanda's lines, priced by the server
    }

    @Test
    fun aComandaTheRestaurantDoesNotKnowIsGivenUpAfter40Seconds() {
        val loja = Cliente.estabelecimento(context, 8)
        val activity = Robolectric.buildActivity(HomeKiloActivity::class.java, HomeKiloActivity.startIntent(context, loja)).setup().get()
        fun mostra() = textos(activity.window.decorView).any { it.trim() == mensagem }

        activity.handleResult(Result("999", null, null, BarcodeFormat.QR_CODE))
        // 40 rounds of 100 ms give 4 s of virtual time and 2 s of real sleeps.
        repeat(40) { // the negotiate, the hub connection and, 2 s on, the request for the comanda
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        // 4 s + 35 s = 39 s of virtual time since the scan, still under the 40 s limit, so the
        // message must not show yet.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS)
        assertFalse(mostra())
        var mostrou = false
        // Ten one-second steps cover roughly 40 s to 49 s. mostrou stays true once the message is
        // seen, so the result does not depend on the message still showing at the end.
        repeat(10) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            mostrou = mostrou || mostra()
        }
        assertTrue(mostrou) // well before the two minutes of a hub that never answers
        assertNull(shadowOf(activity).nextStartedActivity)
        // Exactly one error was reported, naming the comanda that timed out.
        assertEquals(listOf("TimeOut signalR - ComadaId: 999"), server.erros())

        // the next scan waits for its own reply
        activity.handleResult(Result("812", null, null, BarcodeFormat.QR_CODE))
        // After a give-up, a fresh scan of a known comanda still reaches the cart.
        assertTrue(Cliente.ate { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(CarrinhoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aFailedNegotiateEndsInTheConnectionMessageAfterTwoMinutes() {
        // The SignalR base points at a path the stub does not serve, so the negotiate fails.
        System.setProperty("voceqpad.signalr.url", server.url() + "nada/")
        var loja: Estabelecimento? = null
        ApiClient().apply { init(context) }.obterEstabelecimento("", 1, 0, "", "", 0.0, 0.0, { loja = it }, {}, false)
        // The result of await is not asserted, so if nothing arrives, loja!! throws on the next
        // statement.
        AppHost.await { loja != null }
        val activity = Robolectric.buildActivity(HomeKiloActivity::class.java,
                HomeKiloActivity.startIntent(context, loja!!.copy(tipoCardapio = TipoCardapio.KILO))).setup().get()

        activity.handleResult(Result("12", null, null, BarcodeFormat.QR_CODE))
        // Ten looper runs with 50 ms real pauses give the failed negotiate's reply time to be
        // handled.
        repeat(10) { // the negotiate's answer (404) is delivered
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        fun mostra() = textos(activity.window.decorView).any { it.trim() == mensagem }
        // The screen keeps waiting for two minutes after the scan, then gives up.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS)
        // About 119 s after the scan, just under the two minutes, nothing is shown yet.
        assertFalse(mostra())
        var mostrou = false
        // Six one-second steps span roughly 120 s to 125 s, past the two-minute limit.
        repeat(6) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            mostrou = mostrou || mostra()
        }
        assertTrue(mostrou)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
