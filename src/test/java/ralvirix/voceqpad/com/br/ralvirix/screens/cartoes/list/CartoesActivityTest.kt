/*
 * Tests CartoesActivity built with no extras, against a server that is started and stopped around
 * the test. A user signs in and a ticket card is saved through ApiClient. The screen's list is
 * then laid out by hand and the card row is checked. The card is removed through the screen, and
 * the server is queried to confirm it is gone. Last, the add buttons must start the card form for
 * a result.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list

import android.view.View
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import server.StubServer

/** The cards screen (CartoesActivity), which nothing in the build starts: run as its code reads it (no extras). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CartoesActivityTest {

    private lateinit var server: StubServer
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * This getter makes a new ApiClient on every use and initialises it with the current
     * application.
     */
    private val api get() = ApiClient().apply { init(context) }

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun listsTheUsersCardsRemovesOneAndOpensTheCardForm() {
        Sessao.entrar(context)
        var salvo: BaseResponse? = null
        api.cadastrarCartaoTicket(CadastrarCartaoTicket("01011990", "6033420000000001", "Ana Lima"), { salvo = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { salvo?.sucesso == true })

        val tela = Robolectric.buildActivity(CartoesActivity::class.java).setup().get()
        val lista = tela.findViewById<RecyclerView>(R.id.recyclerview_cartoes)
        // At least two rows are needed because the card sits at position 1.
        assertTrue(AppHost.await { (lista.adapter?.itemCount ?: 0) > 1 })
        // Holders exist only after measuring and layout, and findViewHolderForAdapterPosition
        // needs them.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 1080, 1920)
        val linha = lista.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("**** 0001", linha.findViewById<TextView>(R.id.text_cartao).text.toString())

        // ic_delete opens a confirmation that names the card, and button_sim then confirms the
        // removal.
        linha.findViewById<View>(R.id.ic_delete).performClick()
        assertEquals("**** 0001", tela.findViewById<TextView>(R.id.text_cartao_to_remove).text.toString())
        tela.findViewById<View>(R.id.button_sim).performClick()
        assertTrue(AppHost.await { avisos(tela).isNotEmpty() })
        assertEquals(listOf("Cartão removido com sucesso!"), avisos(tela))
        var r: ObterCartoesResponse? = null
        api.obterCartoes(0, false, false, { r = it }, { throw AssertionError(it) })
        assertTrue(AppHost.await { r != null })
        // After the removal the server returns no card groups at all.
        assertEquals(0, r!!.cartoesUsuario!!.size)

        // Reaching the card form takes two clicks, button_cadastrar and then relative_add_cartoes.
        tela.findViewById<View>(R.id.button_cadastrar).performClick()
        tela.findViewById<View>(R.id.relative_add_cartoes).performClick()
        // The form is started for a result and Robolectric records the start, so only the target
        // class of the intent is checked.
        assertEquals(CadastroCartoesActivity::class.java.name, shadowOf(tela).nextStartedActivityForResult.intent.component?.className)
    }
}
