package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioTest
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.SemLocalizacao
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer

/** Job 13: a product with options goes from its dialog into the cart, only while the store is open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [SemLocalizacao::class], instrumentedPackages = ["com.google.android.gms.location"])
class ProdutoDialogTest {

    private lateinit var server: StubServer
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    /** The menu row of a product: the list's child that shows its name. */
    private fun linha(menu: CardapioActivity, produto: String): View {
        var v: View = CardapioTest.linhas(menu).first { it is TextView && it.text.toString() == produto }
        while ((v.parent as View).id != R.id.cardapio_recycler_view) v = v.parent as View
        return v
    }

    private fun dialogo(menu: CardapioActivity): ProdutoDialogFragment {
        assertTrue(AppHost.await { menu.supportFragmentManager.fragments.any { it is ProdutoDialogFragment } })
        return menu.supportFragmentManager.fragments.filterIsInstance<ProdutoDialogFragment>().single()
    }

    private fun opcao(dialogo: ProdutoDialogFragment, nome: String): View {
        val lista = dialogo.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos)
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        lista.layout(0, 0, 1080, 5000)
        val views = mutableListOf<View>()
        fun visitar(v: View) {
            views += v
            if (v is ViewGroup) for (i in 0 until v.childCount) visitar(v.getChildAt(i))
        }
        visitar(lista)
        var v = views.first { it is TextView && it.text.toString().startsWith(nome) }
        while (v.parent !== lista) v = v.parent as View
        return v
    }

    @Test
    fun aProductWithARequiredOptionGoesToTheCartOnceTheOptionIsChosen() {
        val menu = CardapioTest.abrir(CardapioVerticalActivity::class.java, 1, "Suco de laranja")
        linha(menu, "Suco de laranja").findViewById<View>(R.id.bt_adicionar).performClick()
        val dialogo = dialogo(menu)
        val adicionar = dialogo.requireView().findViewById<View>(R.id.bt_adicionar)
        assertTrue(AppHost.await { opcao(dialogo, "Com gelo").isShown })

        adicionar.performClick() // "Gelo" is required
        AppHost.await { false }
        assertNull(SharedLocalBD.retornarPedidos(context))

        opcao(dialogo, "Com gelo").findViewById<View>(R.id.ib_mais).performClick()
        adicionar.performClick()
        val item = SharedLocalBD.retornarPedidos(context)!!.single()
        assertEquals(103, item.produtoId)
        assertEquals(1, item.quantidade)
        assertEquals(listOf("Com gelo"), item.acompanhamentos!!.map { it.nome })
    }

    @Test
    fun aClosedRestaurantKeepsTheCartEmptyAndSaysWhy() {
        val menu = CardapioTest.abrir(CardapioVerticalActivity::class.java, 3, "Combinado 20 peças")
        linha(menu, "Combinado 20 peças").findViewById<View>(R.id.bt_adicionar).performClick()
        AppHost.await { false }
        assertNull(SharedLocalBD.retornarPedidos(context))
        assertTrue(avisos(menu).isNotEmpty())
    }
}
