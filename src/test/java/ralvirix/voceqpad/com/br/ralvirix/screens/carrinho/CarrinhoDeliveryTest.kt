/*
 * Tests the cart in delivery mode. carrinhoDelivery saves an address on the server, reads it back
 * and stores it as the selected address, turns delivery on, and opens a cart with one lasagna.
 * Each test then picks a payment and a delivery time and buys through comprarSemCvv. The
 * assertions read the order back through recibo, which takes the user's only order in progress and
 * fetches its receipt.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import android.view.View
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEnderecosResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import server.StubServer

/** The cart in delivery mode: a scheduled time, paying on delivery with change. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarrinhoDeliveryTest {

    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        server.stop()
        // Resets WorkManager's delegate after each test, as the other cart tests do.
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
    }

    /** A delivery cart of a lasagna (R$ 45,00 + R$ 5,00 fee) at the Cantina, to the user's saved address, chosen as the delivery list stores it. */
    private fun carrinhoDelivery(): CarrinhoActivity {
        Cliente.entrar(context)
        val api = Cliente.api(context)
        var salvo: Any? = null
        // Both callbacks set salvo, so the wait ends on failure too. The later single() on the
        // address list then catches a failed save.
        api.cadastrarEndereco(CadastrarEnderecoRequest(listOf(Endereco("Avenida Paulista", "900", "01310-100", "Bela Vista",
                "São Paulo", "SP", "Brasil", "", "", 1, "-23.5614", "-46.6559"))), { salvo = it }, { salvo = it })
        assertTrue(AppHost.await { salvo != null })
        var lista: ObterEnderecosResponse? = null
        api.obterEnderecos({ lista = it }, {})
        assertTrue(AppHost.await { lista != null })
        // Copies the server's stored address, id included, into the form the delivery list stores;
        // the string coordinates become doubles, or null if they don't parse.
        with(lista!!.enderecos!!.single()) {
            EnderecoLocalDB(context).setEnderecoSelecionado(EnderecoViewModel(rua, numero, cep, bairro, cidade, estado, pais,
                    complemento, referencia, tipoEndereco, latitude?.toDoubleOrNull(), longitude?.toDoubleOrNull(), idEndereco))
        }
        // Delivery is switched on before the cart opens, so the cart shows the delivery fee and
        // the delivery payments.
        EnderecoLocalDB(context).setDelivery(true)
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102)
        return Cliente.carrinho(e)
    }

    /** The receipt of the user's only order, as the server now holds it. */
    private fun recibo(): PedidoResponse {
        var r: PedidoResponse? = null
        // single() requires exactly one order in progress, so a second order would fail this
        // helper.
        Cliente.api(context).obterComprovante(Cliente.emAndamento(context).single().comandaId, { r = it }, {})
        assertTrue(AppHost.await { r != null })
        return r!!
    }

    /** Taps "Comprar" for a payment that asks no CVV and lets the order go through. */
    private fun comprarSemCvv(carrinho: CarrinhoActivity): PedidoResponse {
        // The button is enabled only once a payment and a delivery time are chosen; checking this
        // first gives a clear failure instead of a silent tap.
        assertTrue(carrinho.findViewById<View>(R.id.bt_comprar).isEnabled)
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        Cliente.espera(2500) // the public IP, the analysis, then the order
        return recibo()
    }

    @Test
    fun paysOnDeliveryInCashWithChangeForMoreThanTheTotal() {
        val carrinho = carrinhoDelivery()
        Cliente.escolherPagamento(carrinho) {
            it.findViewById<View>(R.id.relative_entrega).performClick()
            Cliente.tocar(it.findViewById(R.id.recycler_entrega), "Dinheiro", R.id.relative_card)
            val troco = it.findViewById<EditText>(R.id.et_troco)
            // The total is R$ 45,00 + R$ 5,00 = R$ 50,00, so R$ 10,00 of change is refused and the
            // chooser stays open.
            Cliente.digitar(troco, "1000") // R$ 10,00: less than the order
            it.findViewById<View>(R.id.bt_comprar).performClick()
            assertFalse(it.isFinishing)
            Cliente.digitar(troco, "0") // R$ 100,00
        }
        // Picks the usual delivery time instead of scheduling, which enables bt_comprar.
        carrinho.findViewById<View>(R.id.view_agendamento_carrinho_retirada_check).performClick() // the usual delivery time
        val recibo = comprarSemCvv(carrinho)
        assertEquals(true, recibo.pagarNaEntrega)
        assertEquals(11, recibo.tipoPagamento)
        // The amount paid is the full total, 45.0 + 5.0 = 50.0; the change typed doesn't alter it.
        assertEquals(50.0, recibo.valorPago, 0.001)
    }

    @Test
    fun aScheduledDeliveryTimeReachesTheOrder() {
        val carrinho = carrinhoDelivery()
        Cliente.escolherPagamento(carrinho) {
            it.findViewById<View>(R.id.relative_entrega).performClick()
            Cliente.tocar(it.findViewById(R.id.recycler_entrega), "Débito", R.id.relative_card)
        }
        // A payment on delivery shows the scheduling box.
        assertEquals(View.VISIBLE, carrinho.findViewById<View>(R.id.carrinho_agendamento).visibility)
        assertFalse(carrinho.findViewById<View>(R.id.bt_comprar).isEnabled) // no time chosen yet

        // Choosing "agendar" opens a bottom sheet, found below by its tag once espera has let it
        // attach.
        carrinho.findViewById<View>(R.id.view_agendamento_carrinho_agendar_check).performClick()
        Cliente.espera(800)
        val folha = carrinho.supportFragmentManager.findFragmentByTag("AgendarEntregaBottomSheet")!!.requireView()
        val horarios = folha.findViewById<RecyclerView>(R.id.bottom_sheet_agendar_entrega_horarios)
        // Measuring and laying out the slots list makes its rows exist, so position 0 can be read
        // and tapped.
        horarios.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        horarios.layout(0, 0, 1080, 2000)
        val primeiro = horarios.findViewHolderForAdapterPosition(0)!!.itemView
        // The first slot's subtitle is the time that should reach the order.
        val hora = primeiro.findViewById<TextView>(R.id.item_agendar_entrega_subtitle).text.toString()
        primeiro.performClick()
        folha.findViewById<View>(R.id.bottom_sheet_agendar_entrega_button).performClick()
        Cliente.espera()

        // dataAgendamento holds a date and a time separated by a space; the part after the first
        // space must equal the slot's subtitle.
        assertEquals(hora, comprarSemCvv(carrinho).dataAgendamento!!.substringAfter(" "))
    }

}
