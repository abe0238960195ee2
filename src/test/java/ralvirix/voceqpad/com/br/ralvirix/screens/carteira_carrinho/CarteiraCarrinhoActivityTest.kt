/*
 * Tests the payment choice screen as the cart opens it, through Cliente's helpers, against a
 * server started before each test with a signed-in user. Each test builds a cart from restaurant 1
 * and passes a choice to escolherPagamento. It then reads the result intent that goes back to the
 * cart. The wallet test then places the order and checks the order and the wallet balance on the
 * server.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho

import android.content.Context
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterExtratoCarteiraResponse
import android.widget.TextView
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import server.StubServer

/** Choosing how to pay, opened from the cart's payment row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarteiraCarrinhoActivityTest {

    private lateinit var server: StubServer
    /**
     * Set in setUp after the server starts, because Cliente.entrar needs both the server and the
     * context.
     */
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
    fun theChoiceGoesBackToTheCartAndPayOnDeliveryIsNotOfferedForPickup() {
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102) // R$ 45,00
        val carrinho = Cliente.carrinho(e)

        // The choice clicks relative_pix and then bt_comprar, and CartaoSelecionado in the result
        // must carry the Pix choice.
        val pix = Cliente.escolherPagamento(carrinho) { it.findViewById<View>(R.id.relative_pix).performClick() }
        assertEquals("Pix", (shadowOf(pix).resultIntent.getSerializableExtra("CartaoSelecionado") as CartoesItem).bandeira)

        // pay on delivery is offered for the delivery modality only
        val retirada = Cliente.escolherPagamento(carrinho) {
            assertEquals(View.GONE, it.findViewById<View>(R.id.relative_entrega).visibility)
        }
        // With no option tapped, TipoSelecaoCarteira comes back as 0. The default of -1 would show
        // up only if the extra were missing.
        assertEquals(0, shadowOf(retirada).resultIntent.getIntExtra("TipoSelecaoCarteira", -1))
    }

    @Test
    fun walletCreditsPayTheWholeOrderAndTheRestStaysInTheWallet() {
        // Signing in again with this e-mail replaces the session that setUp created.
        Cliente.entrar(context, "cliente@empresa.example") // R$ 30,00 of credits from the company
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 104) // R$ 5,00
        val carrinho = Cliente.carrinho(e)
        // Picks the first modality, because none is preselected.
        Cliente.modalidade(carrinho, 0)
        val tela = Cliente.escolherPagamento(carrinho) {
            // The non-breaking space that the currency format can put after R$ is turned into a
            // plain space before comparing.
            assertEquals("R$ 30,00", it.findViewById<TextView>(R.id.tv_cash).text.toString().replace('\u00a0', ' '))
            it.findViewById<View>(R.id.card_saldo_cash).performClick()
        }
        // Only the order's 5.00 is taken from the wallet, not the whole 30.00 balance.
        assertEquals(5.0, shadowOf(tela).resultIntent.getDoubleExtra("UsoCarteira", 0.0), 0.001)
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        // This gives 2.5 s of looper time for the order to reach the server before it is queried.
        Cliente.espera(2500)

        // single() requires exactly one order in progress.
        assertEquals(21, Cliente.emAndamento(context).single().tipoPagamento)
        var extrato: ObterExtratoCarteiraResponse? = null
        Cliente.api(context).loadExtrato({ extrato = it }, {})
        assertTrue(AppHost.await { extrato != null })
        // 30.00 minus the 5.00 used leaves 25.00, and single() requires exactly one wallet.
        assertEquals(25.0, extrato!!.carteiras!!.single().saldo!!, 0.001)
    }
}
