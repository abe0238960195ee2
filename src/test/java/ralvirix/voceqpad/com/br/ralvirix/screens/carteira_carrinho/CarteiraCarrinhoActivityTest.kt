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
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import server.StubServer

/** Choosing how to pay (README job 19), opened from the cart's payment row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarteiraCarrinhoActivityTest {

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
    fun theChoiceGoesBackToTheCartAndPayOnDeliveryIsNotOfferedForPickup() {
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102) // R$ 45,00
        val carrinho = Cliente.carrinho(e)

        val pix = Cliente.escolherPagamento(carrinho) { it.findViewById<View>(R.id.relative_pix).performClick() }
        assertEquals("Pix", (shadowOf(pix).resultIntent.getSerializableExtra("CartaoSelecionado") as CartoesItem).bandeira)

        // pay on delivery is offered for the delivery modality only
        val retirada = Cliente.escolherPagamento(carrinho) {
            assertEquals(View.GONE, it.findViewById<View>(R.id.relative_entrega).visibility)
        }
        assertEquals(0, shadowOf(retirada).resultIntent.getIntExtra("TipoSelecaoCarteira", -1))
    }
}
