/*
 * Tests CupomActivity as the cart opens it. A coupon code is typed and registered, the list fills
 * from the server, and tapping a row either returns the coupon to the cart or shows a bottom sheet
 * when the coupon excludes a cart item. The cart is seeded through SharedLocalBD before the screen
 * opens, so the screen can check the chosen coupon against those items. Server answers are
 * asynchronous and are waited for through the notice list or the adapter's item count.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cupom

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer

/** Coupons: register a code, list it, and hand the chosen one back to the cart. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CupomActivityTest {

    private lateinit var server: StubServer
    /**
     * A getter, so each access asks RuntimeEnvironment for the application again.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
        Sessao.entrar(context)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Stores one cart line (quantity 1, price 40.0) through SharedLocalBD, which the screen checks
     * a chosen coupon against.
     */
    private fun noCarrinho(id: Int, nome: String, categoria: Int) = SharedLocalBD.adicionarPedidoItem(context,
            PedidoItemViewModel().apply { produtoId = id; produtoNome = nome; categoriaId = categoria; quantidade = 1; preco = 40.0 })

    /** The coupon screen as the cart opens it (no "menu" extra). */
    private fun abrir() = Robolectric.buildActivity(CupomActivity::class.java, Intent(context, CupomActivity::class.java)).setup().get()

    /**
     * Registration is asynchronous; callers wait on the notices or the list.
     */
    private fun cadastrar(tela: Activity, codigo: String) {
        tela.findViewById<EditText>(R.id.editCoupom).setText(codigo)
        tela.findViewById<Button>(R.id.btnAdd).performClick()
    }

    private fun lista(tela: Activity) = tela.findViewById<RecyclerView>(R.id.recyclerCupom)

    /**
     * A RecyclerView has no view holders until it is measured and laid out; without this,
     * findViewHolderForAdapterPosition returns null and the !! throws. Only the first row is
     * tapped.
     */
    private fun escolher(tela: Activity) {
        val lista = lista(tela)
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 1080, 1920)
        lista.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cupomRoot).performClick()
    }

    @Test
    fun registersACouponAndReturnsTheChosenOneToTheCart() {
        noCarrinho(101, "Espaguete à bolonhesa", 11)
        val tela = abrir()
        cadastrar(tela, "BEMVINDO")
        // The list fills only after the server accepts the code.
        assertTrue(AppHost.await { (lista(tela).adapter?.itemCount ?: 0) > 0 })
        assertEquals(listOf("Cupom adicionado com sucesso!"), avisos(tela))
        assertEquals(1, lista(tela).adapter!!.itemCount)

        escolher(tela)
        assertTrue(AppHost.await { tela.isFinishing })
        // The cart receives RESULT_OK with the coupon serialized under "CupomSelecionado".
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertEquals("BEMVINDO", (shadowOf(tela).resultIntent.getSerializableExtra("CupomSelecionado") as Cupons).nome)
    }

    @Test
    fun refusesExpiredOrUnknownCodesAndACouponThatExcludesACartItem() {
        noCarrinho(104, "Água", 12)
        val tela = abrir()
        cadastrar(tela, "VERAO2020")
        // Each wait is on the notice count, so the second refusal is read only after the first has
        // arrived.
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        cadastrar(tela, "NAOEXISTE")
        assertTrue(AppHost.await { avisos(tela).size > 1 })
        // The order of the notices follows the order of the codes typed.
        assertEquals(listOf("Este cupom expirou.", "Cupom inválido."), avisos(tela))

        cadastrar(tela, "BEMVINDO") // excludes product 104, which is in the cart
        assertTrue(AppHost.await { (lista(tela).adapter?.itemCount ?: 0) > 0 })
        escolher(tela)
        val aviso = tela.findViewById<View>(R.id.bottom_sheet_cupom_invalido)
        // The invalid-coupon bottom sheet appears instead of the result, and the screen stays
        // open.
        assertTrue(AppHost.await { aviso.visibility == View.VISIBLE })
        assertFalse(tela.isFinishing)
    }
}
