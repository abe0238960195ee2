/*
 * Tests the product dialogs that put items into the local cart. It covers the regular dialog with
 * required options, quantity and note; the salad builder with ingredients; a loyalty prize row
 * that adds a free item paid with points; and a closed store. Menus open through
 * CardapioTest.abrir, with location shadowed by SemLocalizacao. Rows are found by climbing from a
 * TextView with a product or option name up to the list's direct child. Results are read back from
 * SharedLocalBD, which returns null while nothing was added. Server answers are waited for with
 * AppHost.await.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioTest
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.SemLocalizacao
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente as Carrinho
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.Cliente
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer

/** A product with options, quantity and note goes from its dialog (or the salad one) into the cart, only while the store is open; a loyalty prize too, paid with the points. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [SemLocalizacao::class], instrumentedPackages = ["com.google.android.gms.location"])
class ProdutoDialogTest {

    private lateinit var server: StubServer
    /**
     * Read once when the test instance is built; Robolectric builds a new instance for each test.
     */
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

    private fun dialogo(menu: CardapioActivity): ProdutoDialogFragment = aberto(menu)

    /**
     * Waits for a fragment of type T, then requires exactly one, so the previous dialog must be
     * gone before the next one opens.
     */
    private inline fun <reified T : Fragment> aberto(menu: CardapioActivity): T {
        assertTrue(AppHost.await { menu.supportFragmentManager.fragments.any { it is T } })
        return menu.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun opcao(dialogo: Fragment, nome: String): View {
        val lista = dialogo.requireView().findViewById<RecyclerView>(R.id.recyclerview_acompanhamentos)
        // Width is exact, and height spec 0 is UNSPECIFIED, so the list can lay out every row; the
        // 5000 px layout binds them all.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        lista.layout(0, 0, 1080, 5000)
        val views = mutableListOf<View>()
        fun visitar(v: View) {
            views += v
            if (v is ViewGroup) for (i in 0 until v.childCount) visitar(v.getChildAt(i))
        }
        visitar(lista)
        // Matches by prefix, so "OBSERVAÇÃO" finds the longer title; the climb uses identity to
        // stop at the list's direct child.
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
        // Options load from the server, so the dialog is empty until the row appears.
        assertTrue(AppHost.await { opcao(dialogo, "Com gelo").isShown })

        adicionar.performClick() // "Gelo" is required
        // A wait that never succeeds, letting pending work run for the full timeout so the
        // empty-cart check below means something.
        AppHost.await { false }
        // null rather than an empty list: nothing has been stored yet.
        assertNull(SharedLocalBD.retornarPedidos(context))

        // ib_mais selects the option in this row.
        opcao(dialogo, "Com gelo").findViewById<View>(R.id.ib_mais).performClick()
        adicionar.performClick()
        val item = SharedLocalBD.retornarPedidos(context)!!.single()
        assertEquals(103, item.produtoId)
        assertEquals(1, item.quantidade)
        assertEquals(listOf("Com gelo"), item.acompanhamentos!!.map { it.nome })
    }

    @Test
    fun theQuantityAndNoteChosenInTheDialogReachTheCart() {
        val menu = CardapioTest.abrir(CardapioVerticalActivity::class.java, 1, "Suco de laranja")
        // Clicking the row itself opens the same dialog as its add button.
        linha(menu, "Suco de laranja").performClick()
        var dialogo = dialogo(menu)
        assertTrue(AppHost.await { opcao(dialogo, "Com gelo").isShown })
        opcao(dialogo, "Com gelo").findViewById<View>(R.id.ib_mais).performClick()
        val tela = dialogo.requireView()
        tela.findViewById<View>(R.id.bt_mais).performClick()
        tela.findViewById<View>(R.id.bt_mais).performClick()
        tela.findViewById<View>(R.id.bt_menos).performClick()
        // The quantity starts at 1, so plus, plus, minus gives 1 to 2 to 3 to 2.
        assertEquals("2", tela.findViewById<TextView>(R.id.text_quantidade).text.toString())
        tela.findViewById<View>(R.id.bt_adicionar).performClick()
        assertEquals(2, SharedLocalBD.retornarPedidos(context)!!.single().quantidade)

        // a product with no options keeps the note typed under "OBSERVAÇÃO ADICIONAL"
        AppHost.await { menu.supportFragmentManager.fragments.none { it is ProdutoDialogFragment } }
        linha(menu, "Lasanha").performClick()
        dialogo = dialogo(menu)
        (opcao(dialogo, "OBSERVAÇÃO") as ViewGroup).let { titulo ->
            val lista = titulo.parent as ViewGroup
            // The note field sits in the row right after the title row, so it is reached as the
            // title's next sibling.
            lista.getChildAt(lista.indexOfChild(titulo) + 1).findViewById<EditText>(R.id.edit_obs).setText("Bem passada")
        }
        dialogo.requireView().findViewById<View>(R.id.bt_adicionar).performClick()
        // The cart now holds two items, so the lasagna is picked by id.
        assertEquals("Bem passada", SharedLocalBD.retornarPedidos(context)!!.single { it.produtoId == 102 }.observacao)
    }

    @Test
    fun theSaladBuilderAddsTheChosenIngredientsQuantityAndNote() {
        // Store 12 opens the horizontal menu with the salad builder.
        val menu = CardapioTest.abrir(CardapioHorizontalHorizontalActivity::class.java, 12, "Salada da casa")
        // Clicks the card, the direct child of whichever RecyclerView holds the product's name.
        fun cartao(produto: String) {
            var v: View = CardapioTest.linhas(menu).first { it is TextView && it.text.toString() == produto }
            while (v.parent !is RecyclerView) v = v.parent as View
            v.performClick()
        }
        cartao("Salada da casa")
        var dialogo = aberto<ProdutoDialogInsalataFragment>(menu)
        assertTrue(AppHost.await { opcao(dialogo, "Rúcula").isShown })
        val adicionar = dialogo.requireView().findViewById<View>(R.id.bt_adicionar)
        adicionar.performClick() // a leaf is required
        // Checked with no wait, so the refusal here happens within the click.
        assertNull(SharedLocalBD.retornarPedidos(context))
        opcao(dialogo, "Rúcula").findViewById<View>(R.id.btn_add_item).performClick()
        dialogo.requireView().findViewById<View>(R.id.bt_mais).performClick()
        adicionar.performClick()
        val salada = SharedLocalBD.retornarPedidos(context)!!.single()
        // Compared as a list, so a failure shows both id and quantity together.
        assertEquals(listOf(1201, 2), listOf(salada.produtoId, salada.quantidade))
        assertEquals(listOf("Rúcula"), salada.acompanhamentos!!.map { it.nome })

        // a product with nothing to choose shows the note field instead
        AppHost.await { menu.supportFragmentManager.fragments.none { it is ProdutoDialogInsalataFragment } }
        cartao("Suco verde")
        // The type argument is inferred from dialogo's declared type,
        // ProdutoDialogInsalataFragment.
        dialogo = aberto(menu)
        dialogo.requireView().findViewById<View>(R.id.i_obs).findViewById<EditText>(R.id.edit_obs).setText("Sem açúcar")
        dialogo.requireView().findViewById<View>(R.id.bt_adicionar).performClick()
        // last(), because the salad is already in the cart.
        val suco = SharedLocalBD.retornarPedidos(context)!!.last()
        assertEquals(listOf(1202, 1), listOf(suco.produtoId, suco.quantidade))
        assertEquals("Sem açúcar", suco.observacao)
    }

    @Test
    fun anUnlockedPrizeFromTheMenusPrizeRowGoesToTheCartAndIsPaidWithThePoints() {
        // 4 lasagnas (R$ 180) paid at the Cantina: 6 points, enough for the juice (5), not the lasagna (10)
        val cliente = Cliente(context)
        cliente.pedir(1, 2, 102 to 4)
        val menu = CardapioTest.abrir(CardapioVerticalActivity::class.java, 1, "Espaguete à bolonhesa")
        // Prize rows keyed by their level text, such as "5" and "10"; pagina climbs from that text
        // to its ViewPager page.
        val premios = CardapioTest.linhas(menu).filter { it.id == R.id.text_selos_produto }.associateBy { (it as TextView).text.toString() }
        fun pagina(nivel: String): View {
            var v = premios.getValue(nivel)
            while (v.parent !is androidx.viewpager.widget.ViewPager) v = v.parent as View
            return v
        }
        pagina("10").performClick() // locked
        // The looper is drained, so no dialog can still be on its way when the next line checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(menu.supportFragmentManager.fragments.none { it is ProdutoDialogFragment })

        pagina("5").performClick()
        val dialogo = dialogo(menu)
        assertTrue(AppHost.await { opcao(dialogo, "Com gelo").isShown })
        opcao(dialogo, "Com gelo").findViewById<View>(R.id.ib_mais).performClick()
        dialogo.requireView().findViewById<View>(R.id.bt_adicionar).performClick()
        val item = SharedLocalBD.retornarPedidos(context)!!.single()
        assertEquals(103, item.produtoId)
        assertEquals(5.0, item.nivel!!, 0.0)
        assertTrue((item.fidelidadeProdutoPremioId ?: 0) > 0)
        // The prize enters the cart at price 0.0, with its level and prize id set.
        assertEquals(0.0, item.preco, 0.0)

        // the cart bar opens the cart at R$ 0, which "Comprar" pays with the loyalty points (FIDELIDADE)
        menu.findViewById<View>(R.id.cardapio_shop_cart_view).performClick()
        // The cart is built from the intent the menu started, so it reads the same stored items.
        val carrinho = Robolectric.buildActivity(CarrinhoActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        Carrinho.modalidade(carrinho, 0)
        // the phone is not verified yet: "Comprar" asks for it first and places nothing
        while (shadowOf(carrinho).nextStartedActivity != null) Unit
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        assertEquals(NumeroTelefoneActivity::class.java.name, shadowOf(carrinho).nextStartedActivity?.component?.className)
        // Setting statusCadastro to 1 on the stored user lets the second Comprar proceed to
        // placing the order.
        AutenticacaoHelper.salvarUsuarioCadastro(context, AutenticacaoHelper.obterUsuarioCadastro(context).apply { statusCadastro = 1 })
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        assertTrue(AppHost.await { Carrinho.emAndamento(context).size == 2 }) // the public IP, the analysis, then the order
        val pedido = Carrinho.emAndamento(context).first() // newest first
        assertEquals(15, pedido.tipoPagamento)
        var recibo: PedidoResponse? = null
        // The server's own receipt confirms the amount paid and the item's value.
        cliente.api.obterComprovante(pedido.comandaId, { recibo = it }, {})
        assertTrue(AppHost.await { recibo != null })
        assertEquals(0.0, recibo!!.valorPago, 0.0)
        // Only product 103 is on the receipt, at value 0.0.
        assertEquals(listOf(103 to 0.0), recibo!!.pedidoItems.map { it.produtoId to it.valor })
    }

    @Test
    fun aClosedRestaurantKeepsTheCartEmptyAndSaysWhy() {
        val menu = CardapioTest.abrir(CardapioVerticalActivity::class.java, 3, "Combinado 20 peças")
        linha(menu, "Combinado 20 peças").findViewById<View>(R.id.bt_adicionar).performClick()
        // Waits the full timeout, so a late add would have reached the cart before the checks.
        AppHost.await { false }
        assertNull(SharedLocalBD.retornarPedidos(context))
        // The refusal comes with a notice explaining it.
        assertTrue(avisos(menu).isNotEmpty())
    }
}
