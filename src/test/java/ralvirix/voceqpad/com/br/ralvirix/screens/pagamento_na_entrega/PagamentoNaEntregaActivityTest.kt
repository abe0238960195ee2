/*
 * Tests paying in cash on delivery on PagamentoNaEntregaActivity. It fetches the restaurant's card
 * list through Cliente.api, stores the pay-on-delivery entries in SharedLocalBD where the screen
 * reads them, and opens the screen with a cart total of 50.0. It picks "Dinheiro", checks that
 * change below the total keeps the screen open, then that enough change closes it with the change
 * and the chosen entry in the result intent.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pagamento_na_entrega

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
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
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer

/** Paying on delivery on PagamentoNaEntregaActivity, started with the Intent ListaCartoesActivity sends. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS-w411dp-h891dp") // a device set outside Brazil: the change field is still in reais
class PagamentoNaEntregaActivityTest {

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
    fun cashAsksForChangeOfAtLeastTheTotalAndHandsItBack() {
        // the restaurant's pay-on-delivery methods, as the card list stores them when it loads
        var cartoes: ObterCartoesResponse? = null
        // The error callback does nothing, so a failed request shows up only as the await below
        // returning false.
        Cliente.api(context).obterCartoes(1, true, false, { cartoes = it }, {})
        assertTrue(AppHost.await { cartoes != null })
        SharedLocalBD.adicionarListaPagamentoEntrega(context, cartoes!!.cartoesPagamentoNaEntrega)
        val intent = Intent(context, PagamentoNaEntregaActivity::class.java).putExtra("TotalCarrinho", 50.0).putExtra("MODALIDADE", 4)
        val tela = Robolectric.buildActivity(PagamentoNaEntregaActivity::class.java, intent).setup().get()

        val lista = tela.findViewById<RecyclerView>(R.id.recyclerview_cartoes)
        // An exact 1080 by 2000 px layout gives every row a view holder, so
        // findViewHolderForAdapterPosition does not return null for any of them.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 1080, 2000)
        (0 until lista.adapter!!.itemCount).map { lista.findViewHolderForAdapterPosition(it)!!.itemView }
                .first { (it.findViewById<TextView?>(R.id.text_cartao)?.text ?: "") == "Dinheiro" }.performClick()
        assertEquals(View.VISIBLE, tela.findViewById<ViewGroup>(R.id.bottom_sheet_troco).visibility)

        val troco = tela.findViewById<EditText>(R.id.editText_troco)
        Cliente.digitar(troco, "1000") // R$ 10,00: less than the order
        tela.findViewById<View>(R.id.bt_confirmar).performClick()
        // R$ 10,00 is below the 50.0 total, so confirming must leave the screen open.
        assertFalse(tela.isFinishing)
        // The field keeps the digits already typed: "0" after "1000" gives 10000 cents, the R$
        // 100,00 the result then carries.
        Cliente.digitar(troco, "0") // R$ 100,00
        tela.findViewById<View>(R.id.bt_confirmar).performClick()

        assertTrue(tela.isFinishing)
        val escolha = shadowOf(tela).resultIntent
        assertEquals(100.0, escolha.getDoubleExtra("Troco", 0.0), 0.001)
        // The chosen entry comes back whole as a serialized CartoesItem under CartaoSelecionado.
        assertEquals(11, (escolha.getSerializableExtra("CartaoSelecionado") as CartoesItem).tipoCartao)
    }
}
