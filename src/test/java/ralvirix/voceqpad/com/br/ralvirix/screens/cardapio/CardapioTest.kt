/*
 * Tests a restaurant's menu in its vertical and horizontal layouts. Each test opens the menu
 * through abrir, which polls until a given product's name is on screen. linhas lays the
 * RecyclerView out at a fixed size and walks the whole view tree; textos reduces that tree to the
 * texts of its TextViews, and the assertions work on those. SemLocalizacao gives the location
 * client an immediate, empty answer, so screens that ask for the device's position don't wait
 * forever.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.adapter.CardapioCategoriaActivity
import server.StubServer
import java.util.concurrent.TimeUnit

/** A restaurant's menu, in both layouts, for pickup or delivery (its fee), and a search in it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [SemLocalizacao::class], instrumentedPackages = ["com.google.android.gms.location"])
class CardapioTest {

    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private lateinit var server: StubServer
    /**
     * Read once per instance; JUnit builds a new instance for every test, so this is always the
     * current test's application.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    companion object {
        /** Lays the menu's list out and returns every view in it. */
        fun linhas(activity: Activity, lista: Int = R.id.cardapio_recycler_view): List<View> {
            // Looks the list up by id, so the same helper serves any screen whose list uses that
            // id.
            val recycler = activity.findViewById<RecyclerView>(lista)
            // Exact width with height spec 0, an unspecified height, so the RecyclerView measures
            // itself at whatever height its content needs.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
            // A 20000-pixel height lets the RecyclerView bind as many rows as fit. Rows beyond
            // that would not exist as views and would be missing from the result.
            recycler.layout(0, 0, 1080, 20000)
            val out = mutableListOf<View>()
            // Depth-first, parent before children, so the list's own view comes first and rows
            // follow in child order.
            fun visitar(v: View) {
                out += v
                if (v is ViewGroup) for (i in 0 until v.childCount) visitar(v.getChildAt(i))
            }
            visitar(recycler)
            return out
        }

        // Button, EditText and the SearchView's text box are TextViews too, so their texts are
        // included.
        fun textos(activity: Activity, lista: Int = R.id.cardapio_recycler_view) = linhas(activity, lista).filterIsInstance<TextView>().map { it.text.toString() }

        fun abrir(activity: Class<out CardapioActivity>, id: Int, produto: String): CardapioActivity {
            // Builds the vertical menu's intent for restaurant id, then retargets it to the
            // requested activity class while keeping its extras.
            val intent = CardapioVerticalActivity.startIntent(RuntimeEnvironment.getApplication(), id).setClass(RuntimeEnvironment.getApplication(), activity)
            RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0) // declared in the manifest, or this throws
            val menu = Robolectric.buildActivity(activity, intent).setup().get()
            // The menu loads asynchronously; waiting for a known product means the list is filled
            // before the caller asserts on it.
            assertTrue(AppHost.await { textos(menu).contains(produto) })
            return menu
        }
    }

    @Test
    fun theMenuShowsTheRestaurantsProductsAndASearchNarrowsThem() {
        val menu = abrir(CardapioVerticalActivity::class.java, 1, "Espaguete à bolonhesa")
        // The restaurant's name and all four products show together before any search.
        assertTrue(textos(menu).containsAll(listOf("Cantina Exemplo", "Lasanha", "Suco de laranja", "Água")))

        // The search box lives in the list's view tree, so it is found through linhas rather than
        // by id.
        val busca = linhas(menu).filterIsInstance<SearchView>().first()
        // true submits the query, as the keyboard's search key would.
        busca.setQuery("laranja", true)
        // The filtered list arrives asynchronously; "Lasanha" vanishing shows the filter took
        // effect.
        assertTrue(AppHost.await { !textos(menu).contains("Lasanha") })
        assertTrue(textos(menu).contains("Suco de laranja"))

        // clearing the box brings the whole menu back after 3 s
        busca.setQuery("", false)
        // Advances the main looper's clock by 3 s, so the delayed reset runs without waiting real
        // time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(textos(menu).contains("Lasanha"))

        // words with a space between them are searched together ("de" alone is also in the spaghetti's description)
        busca.setQuery("de laranja", true)
        assertTrue(AppHost.await { textos(menu).let { it.contains("Suco de laranja") && !it.contains("Espaguete à bolonhesa") } })
    }

    @Test
    fun aDeliveryMenuShowsTheFeeForTheChosenAddress() {
        // a guest's address on Faria Lima, 6 km from the Cantina: its 8 km area's fee
        EnderecoLocalDB(context).apply {
            // Delivery mode is set before the menu opens, so the menu loads in delivery mode.
            setDelivery(true)
            // Latitude and longitude are null, so only the address text is available to place the
            // guest.
            setEnderecoSelecionado(EnderecoViewModel("Avenida Brigadeiro Faria Lima", "3500", "04538-132", "Itaim Bibi", "São Paulo", "SP", "Brasil", latitude = null, longitude = null))
        }
        val menu = abrir(CardapioVerticalActivity::class.java, 1, "Lasanha")
        // The fee is shown with a comma as the decimal separator, as in "9,90".
        assertTrue(AppHost.await { textos(menu).any { it.contains("9,90") } })
    }

    @Test
    fun theAisleMenuOpensAWholeCategoryFromVerTudo() {
        val menu = abrir(CardapioHorizontalHorizontalActivity::class.java, 2, "X-Salada")
        // Several rows may carry a bt_ver_tudo button; only the first one actually shown is
        // tapped.
        linhas(menu).first { it.id == R.id.bt_ver_tudo && it.isShown }.performClick()
        // Consumes the intent the tap started and passes it on, so the category screen gets the
        // same extras.
        val next = shadowOf(menu).nextStartedActivity
        assertEquals(CardapioCategoriaActivity::class.java.name, next.component?.className)
        val categoria = Robolectric.buildActivity(CardapioCategoriaActivity::class.java, next).setup().get()
        // The category screen lists its products in a RecyclerView with a different id, hence the
        // explicit list id.
        assertTrue(AppHost.await { textos(categoria, R.id.recyclerview_produtos).contains("Misto quente") })
    }
}
