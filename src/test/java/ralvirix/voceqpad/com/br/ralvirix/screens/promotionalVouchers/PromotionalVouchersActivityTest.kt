/*
 * One Robolectric test opens the vouchers screen for restaurant 1, with a signed-in session,
 * against a fresh StubServer. It waits for the pager to fill and lays the pager out so its pages
 * exist as views, then claims the same voucher twice. The first claim must raise the toolbar count
 * to 1. The second must be refused with a notice and leave the count unchanged.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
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
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import server.StubServer

/** The promotional vouchers (ProdutosPromocionais/Listar), one selected (Selecionar), as the map's voucher button opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PromotionalVouchersActivityTest {

    private lateinit var server: StubServer
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun listsTheActivePromotionsAndSelectsOneOnce() {
        Sessao.entrar(context)
        val intent = Intent(context, PromotionalVouchersActivity::class.java).putExtra(PromotionalVouchersActivity.RESTAURANT_ID, 1)
        val tela = Robolectric.buildActivity(PromotionalVouchersActivity::class.java, intent).setup().get()
        val pager = tela.findViewById<ViewPager>(R.id.vp_vouchers)
        assertTrue(AppHost.await { (pager.adapter?.count ?: 0) > 0 })
        assertEquals(2, pager.adapter!!.count) // the inactive promotion is left out
        // ViewPager creates its page views while it measures and lays out, and nothing attaches it
        // to a window here, so both steps are done by hand. With two pages and the default
        // offscreen limit of one, both pages become children.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1500)
        // The page is found by its name, so the order of the promotions does not matter.
        val suco = (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_view_promotional_voucher_tv_name).text.toString() == "Suco grátis" }
        val quero = suco.findViewById<View>(R.id.item_view_promotional_voucher_bt_i_want)

        quero.performClick()
        assertTrue(AppHost.await { tela.findViewById<TextView>(R.id.toolbar_voucher_count).text.toString() == "1" })
        quero.performClick()
        assertTrue(AppHost.await { avisos(tela).contains("Você já resgatou esta promoção.") })
        assertEquals("1", tela.findViewById<TextView>(R.id.toolbar_voucher_count).text.toString())
    }
}
