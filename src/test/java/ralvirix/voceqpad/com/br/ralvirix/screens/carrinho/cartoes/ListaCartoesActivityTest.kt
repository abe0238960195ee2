/*
 * Checks ListaCartoesActivity against a server that is started before each test and stopped after
 * it. A user signs in, a ticket card is saved through ApiClient, and the screen is then built from
 * an intent carrying the extras its code reads. The list is laid out by hand so its rows can be
 * inspected. One row is tapped, and the result the screen finishes with is checked field by field.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.cartoes

import android.app.Activity
import android.content.Intent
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
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import server.StubServer

/** The cart's card picker (ListaCartoesActivity), which nothing in the build starts: run with the extras its code reads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ListaCartoesActivityTest {

    private lateinit var server: StubServer
    /**
     * This is a getter, so each use reads the application of the test that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun listsTheWaysToPayAtTheRestaurantAndHandsBackTheOneTapped() {
        Sessao.entrar(context)
        var salvo: BaseResponse? = null
        ApiClient().apply { init(context) }.cadastrarCartaoTicket(CadastrarCartaoTicket("01011990", "6033420000000001", "Ana Lima"),
                { salvo = it }, { throw AssertionError(it) })
        // The save must report sucesso == true, and a failure reply throws from the error
        // callback.
        assertTrue(AppHost.await { salvo?.sucesso == true })

        // These key names must match the ones the screen reads. The modality and the 40.0 total
        // are given here so that the total can be checked when it comes back in the result.
        val intent = Intent(context, ListaCartoesActivity::class.java).putExtra("estabelecimento_id", 1)
                .putExtra("Modalidade", ModalidadeRetirada.LOCAL.value).putExtra("TotalCarrinho", 40.0)
        val tela = Robolectric.buildActivity(ListaCartoesActivity::class.java, intent).setup().get()
        val lista = tela.findViewById<RecyclerView>(R.id.recyclerview_cartoes)
        assertTrue(AppHost.await { (lista.adapter?.itemCount ?: 0) > 0 })
        // The list is measured and laid out by hand so that rows get holders and
        // findViewHolderForAdapterPosition can return them.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 1080, 1920)
        val linhas = (0 until lista.adapter!!.itemCount).mapNotNull { lista.findViewHolderForAdapterPosition(it)?.itemView }
                .filter { it.findViewById<TextView>(R.id.text_cartao) != null }
        assertEquals(listOf("**** 0001", "Pix"), linhas.map { it.findViewById<TextView>(R.id.text_cartao).text.toString() })

        // Tapping the card row must finish the screen with RESULT_OK and the chosen card.
        linhas[0].performClick()
        assertTrue(tela.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        val resultado = shadowOf(tela).resultIntent
        assertEquals("**** 0001", (resultado.getSerializableExtra("CartaoSelecionado") as CartoesItem).dados)
        // The total passed in comes back unchanged, and the delta of 0.0 demands exact equality.
        assertEquals(40.0, resultado.getSerializableExtra("TotalCarrinho") as Double, 0.0)
    }
}
