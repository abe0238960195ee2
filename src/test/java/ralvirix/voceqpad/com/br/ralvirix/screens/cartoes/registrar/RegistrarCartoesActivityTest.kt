/*
 * Tests RegistrarCartoesActivity on two paths, each starting signed in against a server that is
 * started and stopped around every test. One path types a credit card in. The other answers the
 * card.io scan request with a ticket card number. Both paths must finish with RESULT_OK, and the
 * card list on the server, flattened to "bandeira dados" strings by cartoes, must then hold
 * exactly the card just entered.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrar

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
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
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import server.StubServer

/** The other card form (RegistrarCartoesActivity), which nothing in the build starts: typed entry, and card.io's scan result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RegistrarCartoesActivityTest {

    private lateinit var server: StubServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
        // Every test signs in first, so a session exists before the form saves a card.
        Sessao.entrar(context)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Lists the saved cards as "bandeira dados" strings across every card group, and orEmpty makes
     * null lists count as empty.
     */
    private fun cartoes(): List<String> {
        var r: ObterCartoesResponse? = null
        ApiClient().apply { init(context) }.obterCartoes(0, false, false, { r = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { r != null })
        return r!!.cartoesUsuario.orEmpty().flatMap { it.cartoes.orEmpty() }.map { "${it.bandeira} ${it.dados}" }
    }

    /**
     * The caller picks T, so a wrong type fails with a cast error where the view is used.
     */
    private fun <T : View> Activity.campo(id: Int): T = findViewById(id)

    @Test
    fun aTypedCreditCardIsTokenisedAndSaved() {
        val tela = Robolectric.buildActivity(RegistrarCartoesActivity::class.java).setup().get()
        Cliente.digitar(tela.campo(R.id.edittext_numero), "4111111111111111")
        // The expiry field appears only after the number is typed, and the last four digits, 1111,
        // are then shown.
        assertTrue(AppHost.await { tela.campo<View>(R.id.edittext_vencimento).visibility == View.VISIBLE })
        assertEquals("1111", tela.campo<TextView>(R.id.edittext_ultimos_numeros).text.toString())
        Cliente.digitar(tela.campo(R.id.edittext_vencimento), "1230")
        Cliente.digitar(tela.campo(R.id.edittext_cvv), "123")
        Cliente.digitar(tela.campo(R.id.edittext_nome), "BIA SOUZA")
        Cliente.digitar(tela.campo(R.id.edittext_cpf), "52998224725")
        tela.campo<View>(R.id.button_cadastrar).performClick()
        // Finishing with RESULT_OK, with the server then holding exactly one Visa card, shows that
        // the card was saved.
        assertTrue(AppHost.await { tela.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals(listOf("Visa **** 1111"), cartoes())
    }

    @Test
    fun aScannedTicketCardAsksTheBirthDateAndIsSaved() {
        val tela = Robolectric.buildActivity(RegistrarCartoesActivity::class.java).setup().get()
        tela.campo<View>(R.id.textview_ler_cartao).performClick()
        // The scan is started for a result. The test checks that it targets card.io and then
        // answers it itself.
        val scan = shadowOf(tela).nextStartedActivityForResult
        assertEquals(CardIOActivity::class.java.name, scan.intent.component?.className)
        // 13274388: card.io's RESULT_CONFIRMATION_SUPPRESSED (its class can't be initialised under Robolectric)
        shadowOf(tela).receiveResult(scan.intent, 13274388,
                Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, CreditCard("6033420000000001", 0, 0, null, null, null)))
        // The scanned ticket number must bring up the birth-date field and show the last four
        // digits, 0001.
        assertTrue(AppHost.await { tela.campo<View>(R.id.layout_nascimento).visibility == View.VISIBLE })
        assertEquals("0001", tela.campo<TextView>(R.id.edittext_ultimos_numeros).text.toString())
        Cliente.digitar(tela.campo(R.id.edittext_nascimento), "01011990")
        Cliente.digitar(tela.campo(R.id.edittext_nome), "ANA LIMA")
        tela.campo<View>(R.id.button_cadastrar).performClick()
        assertTrue(AppHost.await { tela.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        // The server must then hold exactly this one card, as a Ticket Restaurante.
        assertEquals(listOf("Ticket Restaurante **** 0001"), cartoes())
    }
}
