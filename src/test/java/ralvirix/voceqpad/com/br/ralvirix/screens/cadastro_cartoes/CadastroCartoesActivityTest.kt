/*
 * Tests adding payment cards for a customer signed in through Cliente.entrar before each test.
 * Cliente.cadastrarCartao drives the card form and returns its screen. cartoes() then reads the
 * user's cards back from the server, so each test checks both the screen's outcome and what was
 * stored. tearDown clears the checkout SDK's payment summary, stops the server and resets
 * WorkManager's delegate, so no state carries over into the next test.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes

import android.app.Activity
import android.content.Context
import com.pelvinex.checkout.VisaCheckoutSdk
import com.pelvinex.checkout.VisaPaymentSummary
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
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrarCheckout.RegistrarVisaCheckoutActivity
import server.StubServer

/** Adding a card and Visa Checkout, driven on their screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CadastroCartoesActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
        // Cards belong to a user, so a session must exist before any card screen opens.
        Cliente.entrar(context)
    }

    @After
    fun tearDown() {
        // The summary is set on the SDK class itself and outlives the activity. Without clearing
        // it, a paid summary would make the next test's first checkout screen succeed.
        VisaCheckoutSdk.setPaymentSummary(null)
        server.stop()
        androidx.work.impl.WorkManagerImpl.setDelegate(null) // AppHost creates the WorkManager provider again in the next test
    }

    /**
     * Flattens every group of cards into "bandeira dados" strings, such as "Elo **** 0008". The
     * error callback is empty, so a failed request shows up as an await timeout.
     */
    private fun cartoes(): List<String> {
        var r: ObterCartoesResponse? = null
        Cliente.api(context).obterCartoes(0, false, false, { r = it }, {})
        assertTrue(AppHost.await { r != null })
        return r!!.cartoesUsuario.orEmpty().flatMap { it.cartoes.orEmpty() }.map { "${it.bandeira} ${it.dados}" }
    }

    @Test
    fun addsACardTokenisedAtTheGateway() {
        val tela = Cliente.cadastrarCartao("6504000000000008", "1230")
        // RESULT_OK shows the form finished with success once the card was saved.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals(listOf("Elo **** 0008"), cartoes())
    }

    @Test
    fun anExpiredCardIsRefusedAndNotSaved() {
        val tela = Cliente.cadastrarCartao("4111111111111111", "0120")
        // A refused card keeps the form open so the user can correct it.
        assertFalse(tela.isFinishing)
        assertEquals(emptyList<String>(), cartoes())
    }

    @Test
    fun aTicketCardIsSavedWithTheHoldersBirthDate() {
        val tela = Cliente.cadastrarCartao("6033420000000001", "01011990")
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals(listOf("Ticket Restaurante **** 0001"), cartoes())
    }

    @Test
    fun aCardTheGatewayRefusesIsReportedAndNotSaved() {
        val tela = Cliente.cadastrarCartao("4111111111111112", "1230") // fails the gateway's check digit
        // The server records the request it rejected; the test expects exactly one error, carrying
        // status 422.
        assertTrue(AppHost.await { server.erros().isNotEmpty() })
        assertTrue(server.erros().single().contains("422"))
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        // The screen shows the app's own erro_cadastro_cartao text, not the server's message.
        assertEquals(listOf(tela.getString(R.string.erro_cadastro_cartao)), avisos(tela))
        assertFalse(tela.isFinishing)
        assertEquals(emptyList<String>(), cartoes())
    }

    @Test
    fun visaCheckoutIsRegisteredOnlyWhenPaid() {
        var tela = Robolectric.buildActivity(RegistrarVisaCheckoutActivity::class.java).setup().get()
        // The result of await isn't asserted; the wait only gives the screen time to finish. With
        // no payment summary set, it ends cancelled.
        AppHost.await { tela.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).resultCode)
        assertEquals(emptyList<String>(), cartoes())

        // The call id given to the SDK is what appears as the card's masked data in the list
        // below.
        VisaCheckoutSdk.setPaymentSummary(VisaPaymentSummary("payment.success", "call-1"))
        tela = Robolectric.buildActivity(RegistrarVisaCheckoutActivity::class.java).setup().get()
        AppHost.await { tela.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        // Only the paid attempt registered a card; the cancelled one left the list empty.
        assertEquals(listOf("Visa Checkout **** call-1"), cartoes())
    }
}
