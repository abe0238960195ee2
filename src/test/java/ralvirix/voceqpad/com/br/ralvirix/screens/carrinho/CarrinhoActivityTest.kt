/*
 * Tests the cart screen, opened through Cliente as the menu opens it, after a customer and a cart
 * have been prepared through the same helper. Items are edited and removed through their rows, and
 * orders go through payment choice, CVV dialog and purchase. Each step waits with Cliente.espera
 * so the main looper and server replies can catch up. Results are checked in the locally stored
 * cart (SharedLocalBD), in the orders the server reports as in progress, and in the receipt.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity

/** The cart screen, driven as the menu's cart bar opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarrinhoActivityTest {

    /**
     * Replaced in every setUp, so tearDown stops the server of the current test.
     */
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
        androidx.work.impl.WorkManagerImpl.setDelegate(null) // AppHost creates the WorkManager provider again in the next test
    }

    /**
     * The row's view holder exists only once the list has laid out that position; otherwise the !!
     * fails the test at once.
     */
    private fun linha(activity: CarrinhoActivity, i: Int) =
            activity.findViewById<RecyclerView>(R.id.list_produtos).findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun editsAnItemAndSwipesAnotherAway() {
        Cliente.entrar(context)
        // Fetches restaurant 2 with its menu; the item calls below take their products from it.
        val e = Cliente.estabelecimento(context, 2)
        Cliente.item(context, e, 202)
        Cliente.item(context, e, 201)
        val activity = Cliente.carrinho(e)

        // Row 0 is edited. After the change, the cart holds "Misto quente" with quantity 2, so
        // that is the row tapped here.
        linha(activity, 0).findViewById<TextView>(R.id.bt_editar_produto).performClick()
        Cliente.espera()
        // The edit dialog is a fragment added last to the activity's manager, so last() finds it
        // once espera has let it attach.
        val dialog = activity.supportFragmentManager.fragments.last()
        // One tap on bt_mais raises the quantity by one, from 1 to 2, before bt_adicionar saves
        // it.
        dialog.requireView().findViewById<android.view.View>(R.id.bt_mais).performClick()
        dialog.requireView().findViewById<Button>(R.id.bt_adicionar).performClick()
        Cliente.espera()

        // Row 1 is the other product; its delete button removes it from the cart.
        linha(activity, 1).findViewById<TextView>(R.id.bt_excluir_produto).performClick()
        Cliente.espera()

        val cart = SharedLocalBD.retornarPedidos(context)!!
        assertEquals(listOf("Misto quente" to 2), cart.map { it.produtoNome to it.quantidade })
        // The adapter shrinks along with the stored cart, so the screen and the storage agree.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.list_produtos).adapter!!.itemCount)
    }

    /** Taps "Comprar", types the CVV in the dialog it asks for, and lets the order go through. */
    private fun comprar(carrinho: CarrinhoActivity, cvv: String) {
        // "Comprar" opens an AlertDialog asking for the CVV; the dialog shows asynchronously,
        // hence the wait.
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        assertTrue(AppHost.await { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the dialog's view tree depth-first for the first EditText, which is where the
        // CVV goes.
        fun campo(v: View): EditText? = v as? EditText
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { campo(g.getChildAt(it)) } }
        campo(dialogo.window!!.decorView)!!.setText(cvv)
        // The positive button confirms the CVV and starts the payment.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Cliente.espera(2500) // the public IP, the analysis, then the order
    }

    @Test
    fun paysByCardAfterTheCvvAndADeclineKeepsTheCart() {
        Cliente.entrar(context)
        // The card must exist before the cart opens, so it is offered among the online payments.
        Cliente.cadastrarCartao("6370360000000007", "1230") // a meal voucher: the cart asks its CVV
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102)
        // Robolectric adds windows without the app-visible flag unless told, so the cart's Lottie view
        // would never play and the receipt that waits for its clip to end would never open; a device shows it.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        val carrinho = try { Cliente.carrinho(e) } finally { System.clearProperty("robolectric.areWindowsMarkedVisible") }
        // Picks the first pickup option; the paid order below reports modalidadeRetiradaId 2.
        Cliente.modalidade(carrinho, 0)
        // In the payment chooser, taps the online card whose label contains "0007".
        Cliente.escolherPagamento(carrinho) { Cliente.tocar(it.findViewById(R.id.recycler_online), "0007", R.id.relative_card) }

        comprar(carrinho, "1") // declined by the gateway
        // A declined payment leaves no order in progress, and the cart keeps its single item.
        assertEquals(emptyList<Any>(), Cliente.emAndamento(context))
        assertEquals(1, SharedLocalBD.retornarPedidos(context)!!.size)

        // The same cart screen is reused for the retry; only the CVV changes.
        comprar(carrinho, "123")
        val pago = Cliente.emAndamento(context).single()
        assertEquals(5, pago.tipoPagamento)
        assertEquals(2, pago.modalidadeRetiradaId)
        // Consumes the intent started last, which is the receipt.
        val recibo = shadowOf(carrinho).nextStartedActivity // the newest start, once the success clip has played
        assertEquals(ComprovanteActivity::class.java.name, recibo.component!!.className)
        assertEquals("SUCCESS", recibo.getStringExtra(ComprovanteActivity.RES_PAYMENT))
        // The cart is emptied only after a successful payment.
        assertTrue(SharedLocalBD.retornarPedidos(context).isNullOrEmpty())
    }

    @Test
    fun aTypedCouponIsAppliedOnceValidAndOfferedAgainNextTime() {
        Cliente.entrar(context)
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102)
        var carrinho = Cliente.carrinho(e)
        // The total before any coupon, kept as text to compare after each attempt.
        val total = carrinho.findViewById<TextView>(R.id.text_total).text.toString()
        fun aplicar(codigo: String) {
            carrinho.findViewById<EditText>(R.id.text_cupom).setText(codigo)
            carrinho.findViewById<View>(R.id.bt_cupom).performClick()
            // Gives the coupon check 800 ms to come back from the server.
            Cliente.espera(800)
        }
        aplicar("VERAO2020") // expired
        // A refused coupon leaves the button as "Aplicar" and the total unchanged.
        assertEquals("Aplicar", carrinho.findViewById<Button>(R.id.bt_cupom).text.toString())
        assertEquals(total, carrinho.findViewById<TextView>(R.id.text_total).text.toString())

        aplicar("BEMVINDO") // R$ 10 off
        // An accepted coupon turns the button into "Remover" and changes the total.
        assertEquals("Remover", carrinho.findViewById<Button>(R.id.bt_cupom).text.toString())
        val comDesconto = carrinho.findViewById<TextView>(R.id.text_total).text.toString()
        assertTrue("$total -> $comDesconto", comDesconto != total)

        // Reopening the cart screen for the same restaurant brings back the last accepted code and
        // the discounted total.
        carrinho = Cliente.carrinho(e) // the last coupon comes back by itself
        assertEquals("BEMVINDO", carrinho.findViewById<EditText>(R.id.text_cupom).text.toString())
        assertEquals(comDesconto, carrinho.findViewById<TextView>(R.id.text_total).text.toString())
    }

    @Test
    fun clearAllEmptiesACartThatHoldsAProductTheRestaurantNoLongerSells() {
        Cliente.entrar(context)
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102)
        // Adds a second item directly to the stored cart, with product 104 attached, so the server
        // sees a product it no longer sells when the order is placed.
        SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel("Sobremesa do dia", "", 999, null, 1, ArrayList(), 9.0, "", 0.0, false)
                .apply { produtoItem = e.categorias!!.flatMap { it.produtos!! }.first { it.id == 104 } }) // gone from the menu
        val carrinho = Cliente.carrinho(e)
        Cliente.modalidade(carrinho, 0)
        Cliente.escolherPagamento(carrinho) { it.findViewById<View>(R.id.relative_pix).performClick() }
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        Cliente.espera(2500)

        // The refused order lists each unavailable product on its own line, prefixed with "- ".
        assertEquals("- Produto indisponível\n", carrinho.findViewById<TextView>(R.id.txtProdutosIndisponiveis).text.toString())
        carrinho.findViewById<View>(R.id.bt_limpar_carrinho).performClick()
        // bt_limpar_carrinho clears the whole stored cart and closes the screen.
        assertTrue(SharedLocalBD.retornarPedidos(context).isNullOrEmpty())
        assertTrue(carrinho.isFinishing)
    }

    @Test
    fun theCpfGoesOnTheReceiptUntilTheUserUnticksIt() {
        Cliente.entrar(context)
        val e = Cliente.estabelecimento(context, 1) // asks for the CPF on the receipt
        // Places one Pix order for product 104. With semCpf true, the CPF box is unticked before
        // buying.
        fun pedirPorPix(semCpf: Boolean) {
            Cliente.item(context, e, 104)
            val carrinho = Cliente.carrinho(e)
            Cliente.modalidade(carrinho, 0)
            Cliente.escolherPagamento(carrinho) { it.findViewById<View>(R.id.relative_pix).performClick() }
            // The CPF is masked, showing only its last digits.
            assertEquals("***.***.789-01", carrinho.findViewById<TextView>(R.id.text_cpf).text.toString())
            if (semCpf) carrinho.findViewById<View>(R.id.box_cpf).performClick()
            carrinho.findViewById<View>(R.id.bt_comprar).performClick()
            Cliente.espera(2500)
        }
        pedirPorPix(false)
        pedirPorPix(true)
        // Fetches each in-progress order's receipt from the server and keeps its cpf.
        val cpfs = Cliente.emAndamento(context).map { p ->
            var r: PedidoResponse? = null
            Cliente.api(context).obterComprovante(p.comandaId, { r = it }, {})
            assertTrue(AppHost.await { r != null })
            r!!.cpf
        }
        // The newest order, placed with the box unticked, carries no CPF.
        assertEquals(listOf(null, "12345678901"), cpfs) // newest first
    }

    @Test
    fun aPendingTicketPaymentIsPolledUntilApproved() {
        Cliente.entrar(context)
        Cliente.cadastrarCartao("6033420000000001", "01011990") // a Ticket card: its gateway answers "pending" first
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102)
        val carrinho = Cliente.carrinho(e)
        Cliente.modalidade(carrinho, 0)
        // Chooses the online card ending in "0001" for this order.
        Cliente.escolherPagamento(carrinho) { Cliente.tocar(it.findViewById(R.id.recycler_online), "0001", R.id.relative_card) }

        // The 2500 ms wait inside comprar also covers the polling of the pending payment.
        comprar(carrinho, "123")
        // receipt is true only once the polling has seen the payment approved.
        assertTrue(Cliente.emAndamento(context).single().receipt) // paid now
    }
}
