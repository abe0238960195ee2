/*
 * Drives the Home delivery card's address dialog and CadastroEnderecoActivity under Robolectric,
 * against the StubServer that AppHost.start brings up for each test. Server state is set up and
 * read back directly through an ApiClient, via reply, which turns the client's two-callback calls
 * into a single waited-for value. The screens are then opened and clicked, and checked through the
 * intents they start. The Geocoder is shadowed by GeocoderDoAparelho, whose point geocoderAcha
 * sets and setUp clears.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.endereco

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarCodigoSmsRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarTelefoneRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEnderecosResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos_delivery.EstabelecimentosDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.views.CustomEditText
import server.StubServer

/** The Home "Delivery" card's address dialog, and the address form behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [GeocoderDoAparelho::class])
class EnderecoDeliveryTest {

    private lateinit var server: StubServer
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built on first use, which only happens inside a test body after setUp has started the
     * server; each test instance gets its own client.
     */
    private val api by lazy { ApiClient().apply { init(context) } }

    @Before
    fun setUp() {
        server = AppHost.start()
        // ponto lives in a companion object and so outlives the test instance; clearing it here
        // stops one test's geocoder point leaking into the next, so every test starts with no
        // address found.
        GeocoderDoAparelho.ponto = null
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Both callbacks store into the same variable, so the returned value is either the success
     * object or the error object; callers that expect a success cast it and fail on an error
     * reply. The assertion fails with "no reply" if neither callback fires before AppHost.await
     * gives up.
     */
    private fun <T> reply(call: ((T) -> Unit, (Any) -> Unit) -> Unit): Any {
        var result: Any? = null
        call({ result = it }, { result = it })
        assertTrue("no reply", AppHost.await { result != null })
        return result!!
    }

    /**
     * Reads the address list the server returns for obterEnderecos; enderecos must be non-null,
     * and an error reply fails the cast.
     */
    private fun enderecosNoServidor() =
        (reply<ObterEnderecosResponse> { ok, err -> api.obterEnderecos(ok, err) } as ObterEnderecosResponse).enderecos!!

    /**
     * A complete address with coordinates where only the number varies, so paulista() and
     * paulista("1000") are two distinct addresses on the same street, as the deletion test needs.
     */
    private fun paulista(numero: String = "900") =
        Endereco("Avenida Paulista", numero, "01310-100", "Bela Vista", "São Paulo", "SP", "Brasil", "", "", 1, "-23.5614", "-46.6559")

    private fun home() = Robolectric.buildActivity(HomeDeliveryActivity::class.java).setup().get().also {
        // nextStartedActivity removes each intent it returns, so the loop empties the queue and
        // later checks only see activities started by the test's own clicks.
        while (shadowOf(it).nextStartedActivity != null) Unit // the location permission request
    }

    /**
     * The dialog returned is whichever one Robolectric saw last, so callers rely on no other
     * dialog opening between the tap and this read.
     */
    private fun tocarCartaoDelivery(home: HomeDeliveryActivity): Dialog {
        home.findViewById<View>(R.id.view_delivery_pedir).performClick()
        assertTrue(AppHost.await { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog()
    }

    private fun linha(dialog: Dialog, posicao: Int): View {
        val lista = dialog.findViewById<RecyclerView>(br.com.voceqpad.pokeyou.R.id.recyclerview_enderecos)
        // A RecyclerView that has never been laid out has no view holders, so
        // findViewHolderForAdapterPosition would return null and the !! would throw; measuring and
        // laying it out in a 1000x2000 box binds the first rows.
        lista.measure(0, 0)
        lista.layout(0, 0, 1000, 2000)
        return lista.findViewHolderForAdapterPosition(posicao)!!.itemView
    }

    @Test
    fun choosingASavedAddressOpensTheRestaurantsThatDeliverThere() {
        Sessao.entrar(context)
        // The address is registered through the api before the home screen exists, so the dialog
        // finds it when it loads the signed-in user's list.
        reply<Any> { ok, err -> api.cadastrarEndereco(CadastrarEnderecoRequest(listOf(paulista())), ok, err) }
        val home = home()
        val dialog = tocarCartaoDelivery(home)

        val linha = linha(dialog, 0)
        // The row text is rua, numero - bairro: paulista() gives "Avenida Paulista", "900" and
        // "Bela Vista".
        assertEquals("Avenida Paulista, 900 - Bela Vista", linha.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_endereco).text.toString())
        linha.findViewById<View>(R.id.frame_swipe).performClick()
        // The started intent carries the chosen address itself, checked here by its CEP.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(EstabelecimentosDeliveryActivity::class.java.name, next.component?.className)
        assertEquals("01310-100", (next.getSerializableExtra("EdicaoEndereco") as Endereco).cep)
    }

    @Test
    fun deletingAnAddressRemovesItOnTheServerOnlyForAVerifiedUser() {
        // conta is kept because its usuarioId is needed for the verification code and its
        // statusCadastro is changed later.
        val conta = Sessao.entrar(context)
        reply<Any> { ok, err -> api.cadastrarEndereco(CadastrarEnderecoRequest(listOf(paulista(), paulista("1000"))), ok, err) }
        // A user whose phone is not verified deletes the local copy only.
        var dialog = tocarCartaoDelivery(home())
        linha(dialog, 0).findViewById<View>(R.id.ib_delete).performClick()
        // The condition never holds, so this only lets pending work run until AppHost.await times
        // out, and its false result is ignored; only after that wait does the count of 2 show that
        // nothing was deleted on the server.
        AppHost.await { false }
        assertEquals(2, enderecosNoServidor().size)
        dialog.dismiss()

        // The phone is sent and confirmed with the code the StubServer generated for this user,
        // and the stored account is saved with statusCadastro 1, so the next home screen sees a
        // verified user.
        reply<Any> { ok, err -> api.enviarTelefone(false, EnviarTelefoneRequest("11988887777"), ok, err) }
        reply<Any> { ok, err -> api.enviarCodigo(EnviarCodigoSmsRequest(server.codigoVerificacao(conta.usuarioId)), ok, err) }
        AutenticacaoHelper.salvarUsuarioCadastro(context, conta.apply { statusCadastro = 1 })
        dialog = tocarCartaoDelivery(home())
        linha(dialog, 0).findViewById<View>(R.id.ib_delete).performClick()
        // Row 0 was the first registered address, number 900, so after the delete the one left
        // must be 1000.
        assertTrue(AppHost.await { enderecosNoServidor().size == 1 })
        assertEquals("1000", enderecosNoServidor()[0].numero)
    }

    @Test
    fun aNewCepIsLookedUpAndOpensTheFormFilledIn() {
        // a guest: the addresses are the device's own
        val home = home()
        val dialog = tocarCartaoDelivery(home)
        dialog.findViewById<View>(R.id.bt_novo_endereco).performClick()
        val cep = dialog.findViewById<EditText>(R.id.text_cep)
        // Seven digits are rejected before any lookup: the error text is shown and no screen is
        // started.
        cep.setText("0131010")
        dialog.findViewById<View>(R.id.bt_novo_endereco_cep).performClick()
        assertEquals("CEP inválido", dialog.findViewById<TextView>(R.id.text_error).text.toString())
        assertNull(shadowOf(home).nextStartedActivity)

        // Eight digits are looked up, and the form opens with the found street and city in the
        // adicao_endereco extra.
        cep.setText("01310100")
        dialog.findViewById<View>(R.id.bt_novo_endereco_cep).performClick()
        var next: Intent? = null
        // next is assigned inside the condition because nextStartedActivity removes the intent,
        // which would otherwise be lost while polling.
        assertTrue(AppHost.await { next = shadowOf(home).nextStartedActivity; next != null })
        assertEquals(CadastroEnderecoActivity::class.java.name, next!!.component?.className)
        val endereco = next!!.getSerializableExtra("adicao_endereco") as Endereco
        assertEquals("Avenida Paulista", endereco.rua)
        assertEquals("São Paulo", endereco.cidade)
    }

    /**
     * Opens CadastroEnderecoActivity with extras set by intent; in these tests IsEdicao is 1 for a
     * new address and 2 for editing a saved one.
     */
    private fun formulario(intent: Intent.() -> Unit): CadastroEnderecoActivity {
        val i = Intent(context, CadastroEnderecoActivity::class.java).apply(intent)
        return Robolectric.buildActivity(CadastroEnderecoActivity::class.java, i).setup().get()
    }

    /**
     * Every name looked up from now on resolves to this point, until setUp clears it for the next
     * test.
     */
    private fun geocoderAcha(lat: Double, lng: Double) {
        GeocoderDoAparelho.ponto = lat to lng
    }

    /**
     * The number field is a CustomEditText wrapping an EditText, so the text goes to its inner
     * editText.
     */
    private fun CadastroEnderecoActivity.numero(valor: String) =
        findViewById<CustomEditText>(R.id.edit_numero).editText.setText(valor)

    @Test
    fun aNewAddressIsSavedOnTheServerAndOpensTheDeliveryList() {
        Sessao.entrar(context)
        geocoderAcha(-23.5614, -46.6559)
        val form = formulario {
            // The address arrives without number, country or coordinates; the coordinates come
            // from the geocoder point set above.
            putExtra("adicao_endereco", Endereco("Avenida Paulista", "", "01310-100", "Bela Vista", "São Paulo", "SP", "", "", "", null, null, null, null))
            putExtra("IsEdicao", 1)
        }
        form.findViewById<View>(R.id.bt_proximo).performClick()
        // Again only lets time pass, so the empty list below means nothing was sent, not that a
        // request is still pending.
        AppHost.await { false }
        assertTrue(enderecosNoServidor().isEmpty()) // the number is missing

        form.numero("900")
        form.findViewById<View>(R.id.bt_proximo).performClick()
        var next: Intent? = null
        assertTrue(AppHost.await { next = shadowOf(form).nextStartedActivity; next != null })
        assertEquals(EstabelecimentosDeliveryActivity::class.java.name, next!!.component?.className)
        val salvo = enderecosNoServidor().single()
        assertEquals("900", salvo.numero)
        // The intent carries the address as the server saved it, with the server's idEndereco.
        assertEquals(salvo.idEndereco, (next!!.getSerializableExtra("EdicaoEndereco") as Endereco).idEndereco)
    }

    @Test
    fun editsGoToTheServerAndAGuestsAddressStaysOnTheDevice() {
        // without a position from the geocoder nothing is saved
        val guest = formulario { putExtra("adicao_endereco", paulista()); putExtra("IsEdicao", 1) }
        // A guest with no geocoder point gets the nao_tem_localizacao warning.
        guest.findViewById<View>(R.id.bt_proximo).performClick()
        assertTrue(avisos(guest).contains(guest.getString(R.string.nao_tem_localizacao)))
        assertTrue(EnderecoLocalDB(context).retornaEnderecos().isNullOrEmpty())

        geocoderAcha(-23.5614, -46.6559)
        // Same screen, second try: with a point, the guest's address is kept in EnderecoLocalDB
        // rather than on the server.
        guest.findViewById<View>(R.id.bt_proximo).performClick()
        assertEquals("900", EnderecoLocalDB(context).retornaEnderecos()!!.single().numero)

        Sessao.entrar(context)
        reply<Any> { ok, err -> api.cadastrarEndereco(CadastrarEnderecoRequest(listOf(paulista())), ok, err) }
        val salvo = enderecosNoServidor().single()
        // The server's own copy, idEndereco included, is passed as EdicaoEndereco with IsEdicao 2.
        val edit = formulario { putExtra("EdicaoEndereco", salvo); putExtra("IsEdicao", 2) }
        edit.numero("1000")
        edit.findViewById<View>(R.id.bt_proximo).performClick()
        assertTrue(AppHost.await { enderecosNoServidor().single().numero == "1000" })
        // Same id and still a single address: the edit updated the record in place instead of
        // adding a new one.
        assertEquals(salvo.idEndereco, enderecosNoServidor().single().idEndereco)
    }
}
