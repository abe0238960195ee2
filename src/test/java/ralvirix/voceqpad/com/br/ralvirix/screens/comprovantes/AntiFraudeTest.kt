/*
 * Checks that confirming the anti-fraud notice on a delivery receipt clears it on the server. A
 * customer places a large delivery order, and the test reads that order's notice through the API.
 * It then opens ComprovanteActivity the way the cart does, waits for AntiFraudeDialogFragment and
 * clicks its button. Finally it polls the notice until the server reports it as no longer
 * available. setUp starts the server before the test creates the customer, and tearDown stops it
 * after each test.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.content.Context
import android.content.Intent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.VerificarAvisoAntiFraude
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view.AntiFraudeDialogFragment
import server.StubServer

/** The anti-fraud notice on a delivery receipt: AvisoAntifraude/VerificarDisponibilidade, the dialog, Confirmar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AntiFraudeTest {

    /**
     * Replaced by each setUp, so every test talks to a fresh server.
     */
    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun confirmingTheNoticeSendsItsIdAndTheOrdersId() {
        // Creating Cliente already registers and signs in, so the API calls below run as that
        // user.
        val cliente = Cliente(context)
        // Eight lasagnas delivered: past the amount the analysis sends to review.
        val pedido = cliente.pedir(1, 4, 102 to 8, enderecoId = cliente.endereco())
        // Set from the async callback; the error callback is empty, so a failed call leaves it
        // null until await gives up and the !! throws.
        var aviso: VerificarAvisoAntiFraude? = null
        cliente.api.verificarAvisoAntiFraude(pedido.comandaBalcaoId, { aviso = it }, {})
        AppHost.await { aviso != null }
        // The notice has an id of its own, so a swap of the two ids would be refused.
        assertNotEquals(pedido.comandaBalcaoId, aviso!!.avisoAntiFraudeId)

        // As the cart opens the receipt of a delivery order that was approved.
        val activity = Robolectric.buildActivity(ComprovanteActivity::class.java, Intent(context, ComprovanteActivity::class.java)
                .putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL)
                .putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
                .putExtra("FROM_CARRINHO", true)
                .putExtra(ComprovanteActivity.PEDIDO_RESPONSE, pedido)
                .putExtra(ComprovanteActivity.IDCOMANDA, 0)).setup().get()
        // A function rather than a value, because the dialog attaches after setup and is removed
        // after confirming; it returns null whenever no AntiFraudeDialogFragment is attached.
        fun dialogo() = activity.supportFragmentManager.fragments.filterIsInstance<AntiFraudeDialogFragment>().firstOrNull()
        // Waits for the view and not just the fragment, because the click below goes through
        // requireView.
        assertTrue(AppHost.await { dialogo()?.view != null })
        assertTrue(activity.supportFragmentManager.fragments.any { it is ComprovanteAprovadoEntregaFragment })

        // Confirming is asynchronous, so the server may still report the notice as available right
        // after this click.
        dialogo()!!.requireView().findViewById<View>(R.id.bt_aviso_antifraude_aux).performClick()
        // Each outer pass clears aviso and asks again, so the inner wait only ends on a fresh
        // answer; the loop ends once disponivel turns false.
        assertTrue(AppHost.await {
            aviso = null
            cliente.api.verificarAvisoAntiFraude(pedido.comandaBalcaoId, { aviso = it }, {})
            AppHost.await { aviso != null }
            !aviso!!.disponivel
        })
        // Once confirmed, the dialog is dismissed and the lookup returns null.
        assertEquals(null, dialogo())
    }
}
