/*
 * Tests the card list with its wallet balance and the wallet statement screen, each signing in and
 * talking to a server that is started and stopped around every test. Cards are saved and counted
 * directly through ApiClient, so the screen's output can be checked against the server's state.
 * lista lays the RecyclerView out on every call so that row holders exist. The statement test
 * signs in as a second user partway through to cover the case with no wallet.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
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
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_extrato.CarteiraExtratoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import server.StubServer

/** My cards (CarteiraActivity: list, wallet balance, remove) and the wallet statement (CarteiraExtratoActivity). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarteiraActivityTest {

    private lateinit var server: StubServer
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * This getter makes a new ApiClient on every use and initialises it with the current
     * application before it is used.
     */
    private val api get() = ApiClient().apply { init(context) }

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Counts the user's cards on the server by adding up the size of every group's cartoes. !!
     * fails the test if either list is null.
     */
    private fun cartoesNoServidor(): Int {
        var r: ObterCartoesResponse? = null
        api.obterCartoes(0, false, false, { r = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { r != null })
        return r!!.cartoesUsuario!!.sumOf { it.cartoes!!.size }
    }

    /**
     * The list is measured and laid out at 1080×1920 on every call, so rows loaded since the last
     * call also get holders.
     */
    private fun lista(tela: Activity): RecyclerView = tela.findViewById<RecyclerView>(R.id.recycler_cartoes).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun listsTheCardsAndWalletBalanceAndRemovesACard() {
        Sessao.entrar(context, email = "cliente@empresa.example") // the business grants this e-mail R$ 30
        var salvo: BaseResponse? = null
        api.cadastrarCartaoTicket(CadastrarCartaoTicket("01011990", "6033420000000001", "Ana Lima"), { salvo = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { salvo?.sucesso == true })

        val tela = Robolectric.buildActivity(CarteiraActivity::class.java).setup().get()
        assertTrue(AppHost.await { (lista(tela).adapter?.itemCount ?: 0) > 0 })
        // The expected text runs 30.0 through the app's own formatCurrency, so the check follows
        // whatever format the app uses.
        assertEquals(30.0.formatCurrency(), tela.findViewById<TextView>(R.id.tv_cash).text.toString())
        val linha = lista(tela).findViewHolderForAdapterPosition(0)!!.itemView
        // The ticket card saved above sits in the first row, under the title Ticket Restaurante.
        assertEquals("Ticket Restaurante", linha.findViewById<TextView>(R.id.tv_title_cartao).text.toString())

        // Removing a card takes two clicks: the row's delete button, then the confirm button.
        linha.findViewById<View>(R.id.bt_excluir).performClick()
        tela.findViewById<Button>(R.id.bt_confirmar_excluir).performClick()
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        assertEquals(listOf("Cartão removido com sucesso!"), avisos(tela))
        // The screen must show its empty state, and the server must agree that no cards remain.
        assertTrue(AppHost.await { tela.findViewById<View>(R.id.relative_empty).visibility == View.VISIBLE })
        assertEquals(0, cartoesNoServidor())
    }

    @Test
    fun statementShowsTheWalletMovementsAndBalanceOrNothingWithoutWallet() {
        Sessao.entrar(context, email = "cliente@empresa.example")
        val tela = Robolectric.buildActivity(CarteiraExtratoActivity::class.java).setup().get()
        val movimentos = tela.findViewById<RecyclerView>(R.id.recycler_extrato)
        assertTrue(AppHost.await { (movimentos.adapter?.itemCount ?: 0) > 0 })
        // The statement for this e-mail must hold exactly one movement.
        assertEquals(1, movimentos.adapter!!.itemCount)
        assertEquals(30.0.formatCurrency(), tela.findViewById<TextView>(R.id.tv_cash).text.toString())

        // Signs in as a second user in the same test. This e-mail has no wallet, so the screen
        // must show a zero balance and an empty list.
        Sessao.entrar(context, email = "sem.carteira@example.com")
        val vazia = Robolectric.buildActivity(CarteiraExtratoActivity::class.java).setup().get()
        // Waits until tv_cash has any text at all before checking its value.
        assertTrue(AppHost.await { vazia.findViewById<TextView>(R.id.tv_cash).text.isNotEmpty() })
        assertEquals(0.0.formatCurrency(), vazia.findViewById<TextView>(R.id.tv_cash).text.toString())
        assertEquals(0, vazia.findViewById<RecyclerView>(R.id.recycler_extrato).adapter!!.itemCount)
    }
}
