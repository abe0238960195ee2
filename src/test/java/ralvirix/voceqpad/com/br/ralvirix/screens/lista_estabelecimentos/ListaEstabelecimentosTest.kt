/*
 * Drives the pickup list (ListaEstabelecimentosActivity) and the delivery list
 * (EstabelecimentosDeliveryActivity) against a StubServer, and asserts which activity each tap,
 * search or city choice starts. abrirLista waits for the first reply. naCidade goes through the
 * city picker's result. cartoes lays the RecyclerView and each row's ViewPager out by hand at
 * fixed pixel sizes so their cards exist, then indexes them by name. proxima waits for the next
 * started intent and consumes it. One test reseeds the stub's data with extra restaurants to
 * exercise paging.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cidade
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.SemLocalizacao
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cidades.CidadesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo.HomeKiloActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos_delivery.EstabelecimentosDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.manutencao.ManutencaoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import server.StubServer

/** The restaurants that deliver to an address, and those for pickup by city and search, each type opening its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ListaEstabelecimentosTest {

    private lateinit var server: StubServer
    /**
     * Application context, used to build the delivery list's intents.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * nextStartedActivity removes the intent it returns, so two calls in a row give successive
     * launches. The result of await is ignored, so null comes back if nothing starts, and callers'
     * !! then throws.
     */
    private fun Activity.proxima(): Intent? {
        var next: Intent? = null
        AppHost.await { next = shadowOf(this).nextStartedActivity; next != null }
        return next
    }

    /** The restaurant cards of the pickup list, by name, as laid out on screen. */
    private fun cartoes(lista: ListaEstabelecimentosActivity): Map<String, View> {
        val recycler = lista.findViewById<RecyclerView>(R.id.recyclerview_estabelecimentos)
        // A height spec of 0 is UNSPECIFIED mode, so the list measures to its content. The 6000 px
        // layout then lets enough rows get view holders, because rows that are not laid out return
        // null below.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        recycler.layout(0, 0, 1080, 6000)
        val out = mutableMapOf<String, View>()
        for (i in 0 until recycler.adapter!!.itemCount) {
            // while loading, the list shows shimmer rows, which hold no cards
            val pager = recycler.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<ViewPager>(R.id.viewpager_cluster) ?: continue
            // Each row's ViewPager is measured and laid out at 1080×1200 so that it creates its
            // page views. Only the pages it has created (childCount) are read.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
            pager.layout(0, 0, 1080, 1200)
            for (j in 0 until pager.childCount) {
                val card = pager.getChildAt(j)
                // Cards are keyed by the name shown, so two cards with the same name would keep
                // only the later one.
                out[card.findViewById<TextView>(R.id.textview_restaurante_nome).text.toString()] = card
            }
        }
        return out
    }

    private fun abrirLista(): ListaEstabelecimentosActivity {
        val lista = Robolectric.buildActivity(ListaEstabelecimentosActivity::class.java).setup().get()
        // the reply names the city; the shimmer rows shown while loading already count as items
        assertTrue(AppHost.await { lista.findViewById<TextView>(R.id.text_cidades).text.isNotEmpty() })
        return lista
    }

    @Test
    fun pickupListShowsTheCitysRestaurantsAndATapOpensTheMenu() {
        val lista = abrirLista()
        assertEquals("São Paulo", lista.findViewById<TextView>(R.id.text_cidades).text.toString())
        val cartoes = cartoes(lista)
        // The first city's three restaurants, as served by the stub.
        assertEquals(setOf("Cantina Exemplo", "Lanchonete Modelo", "Empório Honesto"), cartoes.keys)

        cartoes.getValue("Cantina Exemplo").performClick()
        val menu = lista.proxima()!!
        assertEquals(CardapioVerticalActivity::class.java.name, menu.component?.className)
        assertEquals(1, menu.getIntExtra("ESTABELECIMENTO_ID", 0))
        // a QR code menu goes to the product scanner
        cartoes.getValue("Empório Honesto").performClick()
        assertEquals(QRCodeProdutoActivity::class.java.name, lista.proxima()!!.component?.className)
    }

    @Test
    fun aSearchOrCityWithOneRestaurantOpensItsMenuDirectly() {
        var lista = abrirLista()
        // With submit set to true, setQuery runs the search. A single match opens that
        // restaurant's menu with no list in between.
        lista.findViewById<SearchView>(R.id.sv_busca).setQuery("lanches", true)
        val menu = lista.proxima()!!
        assertEquals(CardapioHorizontalHorizontalActivity::class.java.name, menu.component?.className)
        assertEquals(2, menu.getIntExtra("ESTABELECIMENTO_ID", 0))

        // a salad bar, alone in its city, opens its horizontal menu
        lista = naCidade(Cidade(4, "Ribeirão Preto"))
        // Only the establishment id is checked here, through the intent taken by proxima.
        assertEquals(12, lista.proxima()!!.getIntExtra("ESTABELECIMENTO_ID", 0))

        // a QR code restaurant under maintenance goes to the maintenance notice
        lista = naCidade(Cidade(3, "Santos"))
        // Only the target screen is checked for this city.
        assertEquals(ManutencaoActivity::class.java.name, lista.proxima()!!.component?.className)
    }

    /** The pickup list after the user picks the city in CidadesActivity. */
    private fun naCidade(cidade: Cidade): ListaEstabelecimentosActivity {
        val lista = abrirLista()
        // Tapping the city bar starts CidadesActivity. Its result is fed back by hand below, with
        // the chosen city in the "CIDADES" extra.
        lista.findViewById<View>(R.id.linear_cidades).performClick()
        val cidades = shadowOf(lista).nextStartedActivity
        assertEquals(CidadesActivity::class.java.name, cidades.component?.className)
        shadowOf(lista).receiveResult(cidades, Activity.RESULT_OK, Intent().putExtra("CIDADES", cidade))
        return lista
    }

    /** Lays the screen out and scrolls it to y, by default its end, as a swipe does. */
    private fun rolar(lista: ListaEstabelecimentosActivity, y: Int? = null) {
        val scroll = lista.findViewById<ScrollView>(R.id.scrollView)
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 1080, 1920)
        // Scrolling to the child's full height goes past the bottom. ScrollView clamps the
        // position to the last reachable y, so this lands exactly at the end.
        scroll.scrollTo(0, y ?: scroll.getChildAt(0).height)
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageOfTheCity() {
        // Ribeirão Preto with 13 restaurants: its salad bar and 12 copies of another, each at its own address
        server = AppHost.reseed(server) {
            val todos = getAsJsonArray("Estabelecimentos")
            val modelo = todos[0].asJsonObject
            for (i in 1..12) todos.add(modelo.deepCopy().apply {
                addProperty("Id", 100 + i); addProperty("Nome", "Cantina $i"); addProperty("CidadeId", 4)
                getAsJsonObject("Localizacao").addProperty("Endereco", "Rua Nova, $i")
            })
        }
        val lista = naCidade(Cidade(4, "Ribeirão Preto"))
        val itens = { lista.findViewById<RecyclerView>(R.id.recyclerview_estabelecimentos).adapter!!.itemCount }
        val progresso = lista.findViewById<View>(R.id.progressbar_restaurantes)
        assertTrue(AppHost.await { cartoes(lista).containsKey("Cantina 1") })
        // The first page shows 10 of the 13 restaurants.
        assertEquals(10, itens())

        rolar(lista)
        // The progress bar is already visible right after the scroll, before the next page's reply
        // arrives.
        assertEquals(View.VISIBLE, progresso.visibility)
        assertTrue(AppHost.await { progresso.visibility == View.GONE })
        // The second page brings the remaining 3, for a total of 10 + 3 = 13.
        assertEquals(13, itens())
        assertEquals(setOf("Saladeria Verde") + (1..12).map { "Cantina $it" }, cartoes(lista).keys)

        // past the last page nothing is added, and the same list height asks for nothing more
        rolar(lista)
        assertTrue(AppHost.await { progresso.visibility == View.GONE })
        // Moving one pixel up, with the list height unchanged, must not start another page
        // request.
        rolar(lista, lista.findViewById<ScrollView>(R.id.scrollView).scrollY - 1)
        assertEquals(View.GONE, progresso.visibility)
        assertEquals(13, itens())
    }

    @Test
    @Config(shadows = [SemLocalizacao::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun aKiloOrMaintenanceCardOpensItsScreenAndPullToRefreshDropsTheSearch() {
        var lista = naCidade(Cidade(2, "Campinas"))
        assertTrue(AppHost.await { cartoes(lista).containsKey("Restaurante Balança") })
        val cartoes = cartoes(lista)
        cartoes.getValue("Restaurante Balança").performClick()
        assertEquals(HomeKiloActivity::class.java.name, lista.proxima()!!.component?.className)
        cartoes.getValue("Empório da Estação").performClick() // a barcode store under maintenance
        assertEquals(ManutencaoActivity::class.java.name, lista.proxima()!!.component?.className)

        // pull to refresh starts over at the first city: its name and its restaurants, once
        val itens = abrirLista().findViewById<RecyclerView>(R.id.recyclerview_estabelecimentos).adapter!!.itemCount
        atualizar(lista)
        assertTrue(AppHost.await { lista.findViewById<TextView>(R.id.text_cidades).text.toString() == "São Paulo" })
        // A fixed wait instead of a condition, so that a late duplicate page would have time to
        // arrive before the count is compared.
        Cliente.espera(1000) // every reply in
        assertEquals(setOf("Cantina Exemplo", "Lanchonete Modelo", "Empório Honesto"), cartoes(lista).keys)
        assertEquals(itens, lista.findViewById<RecyclerView>(R.id.recyclerview_estabelecimentos).adapter!!.itemCount)

        lista = abrirLista()
        val busca = lista.findViewById<SearchView>(R.id.sv_busca)
        // The query "an" narrows the list to two of the three cards before the refresh.
        busca.setQuery("an", true)
        assertTrue(AppHost.await { cartoes(lista).keys == setOf("Cantina Exemplo", "Lanchonete Modelo") })
        atualizar(lista)
        // The refresh brings all three cards back and, as the next checks show, empties the query
        // and stops the spinner.
        assertTrue(AppHost.await { cartoes(lista).size == 3 })
        assertEquals("", busca.query.toString())
        assertEquals(false, lista.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing)
    }

    /** The pull-to-refresh gesture's end: the listener the screen gave its SwipeRefreshLayout. */
    private fun atualizar(lista: ListaEstabelecimentosActivity) {
        val swipe = lista.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun entregaPara(endereco: Endereco): EstabelecimentosDeliveryActivity {
        // The address travels in the "EdicaoEndereco" extra.
        val intent = Intent(context, EstabelecimentosDeliveryActivity::class.java).putExtra("EdicaoEndereco", endereco)
        return Robolectric.buildActivity(EstabelecimentosDeliveryActivity::class.java, intent).setup().get()
    }

    @Test
    fun deliveryListForAnAddressOpensTheOnlyRestaurantThatDeliversThere() {
        // Only one restaurant delivers to this address, so the screen opens that restaurant's menu
        // and finishes itself.
        val lista = entregaPara(Endereco("Avenida Paulista", "900", "01310-100", "Bela Vista", "São Paulo", "SP", "Brasil", "", "", 1, "-23.5614", "-46.6559", 7))
        val menu = lista.proxima()!!
        assertEquals(CardapioVerticalActivity::class.java.name, menu.component?.className)
        assertEquals(1, menu.getIntExtra("ESTABELECIMENTO_ID", 0))
        assertTrue(lista.isFinishing)
    }

    @Test
    fun deliveryListForAnUnknownAddressShowsNothingAndTheServersMessage() {
        // An address with blank fields and null coordinates, which the stub does not recognise.
        val lista = entregaPara(Endereco("Rua Sem Nome", "1", "99999-999", "", "", "", "", "", "", null, null, null, null))
        assertTrue(AppHost.await { avisos(lista).isNotEmpty() })
        assertEquals(listOf("Não encontramos o endereço informado."), avisos(lista))
        // With no match, the list is hidden and no screen is started. The server's message is the
        // only output.
        assertEquals(View.GONE, lista.findViewById<View>(R.id.recyclerview_estabelecimentos).visibility)
        assertEquals(null, shadowOf(lista).nextStartedActivity)
    }
}
