package ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo

import android.Manifest
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.After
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
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import server.StubServer
import java.util.concurrent.TimeUnit

/**
 * Paying a kilo comanda (HomeKiloActivity): the comanda's details come over a SignalR hub (WebSockets),
 * which the stand-in server does not serve, so the negotiate at the signalr setting fails and the screen
 * must give up with its message instead of waiting forever or opening the cart.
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = server.stop()

    private fun textos(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textos(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun scannedComandaWithoutAHubEndsInTheConnectionMessage() {
        var loja: Estabelecimento? = null
        ApiClient().apply { init(context) }.obterEstabelecimento("", 1, 0, "", "", 0.0, 0.0, { loja = it }, {}, false)
        AppHost.await { loja != null }
        val activity = Robolectric.buildActivity(HomeKiloActivity::class.java,
                HomeKiloActivity.startIntent(context, loja!!.copy(tipoCardapio = TipoCardapio.KILO))).setup().get()

        activity.handleResult(Result("12", null, null, BarcodeFormat.QR_CODE))
        repeat(10) { // the negotiate's answer (404) is delivered
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val mensagem = "Desculpe, não conseguimos nos conectar com o estabelecimento. Tente novamente daqui alguns minutos"
        fun mostra() = textos(activity.window.decorView).any { it.trim() == mensagem }
        // The screen keeps waiting for two minutes after the scan, then gives up.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS)
        assertFalse(mostra())
        var mostrou = false
        repeat(6) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            mostrou = mostrou || mostra()
        }
        assertTrue(mostrou)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
