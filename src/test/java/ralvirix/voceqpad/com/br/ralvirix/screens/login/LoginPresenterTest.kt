/*
 * Calls LoginPresenter directly with a view object that records only finishScreen and snackbar
 * calls, as strings in calls, so whole sequences can be compared. Each test starts its own
 * StubServer on port 0 and points the settings at it. It then registers an account through
 * ApiClient, logs in once with a wrong password and once with the right one, and finally makes a
 * request that needs the stored session. Every other view callback does nothing, so progress and
 * label changes are not checked here.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.login

import android.app.Application
import android.content.Context
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import server.StubServer

/** E-mail login through LoginPresenter, as LoginActivity builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginPresenterTest {

    private lateinit var server: StubServer
    private lateinit var context: Context
    /**
     * Entries read "finish <method>" or "snack <message> <isSucess>", and the list is cleared
     * between logins so each assert sees only one attempt's calls.
     */
    private val calls = mutableListOf<String>()

    private val view = object : LoginContract.UserView {
        override fun showProgress(show: Boolean) {}
        override fun finishScreen(viaMethod: String) { calls += "finish $viaMethod" }
        override fun passwordChangeLabel() {}
        override fun showSenakBarTop(msg: String, isSucess: Boolean) { calls += "snack $msg $isSucess" }
        override fun closeProgress() {}
        override fun sendIdToTorromex() {}
        override fun goCadastroUsuario(usuarioRequest: CadastroUsuarioRequest) {}
        override fun showMsgRecuperarSenhaSucesso() {}
    }

    @Before
    fun setUp() {
        server = StubServer.start(0)
        server.pointSettings()
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * A fresh ApiClient is built for every call, so the final request can only pass using session
     * data kept outside any one client instance.
     */
    private fun api() = ApiClient().apply { init(context) }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    private fun await(done: () -> Boolean) {
        repeat(1000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        fail("no reply")
    }

    @Test
    fun emailLoginKeepsTheUserAndSessionOnlyWithTheRightPassword() {
        // Both the success and error callbacks set cadastro, so the wait ends on either outcome
        // and the login asserts then show whether the account exists.
        var cadastro: Any? = null
        api().cadastroUsuario(CadastroUsuarioRequest(nome = "Ana", sobreNome = "Lima", email = "ana@example.com",
                senha = "segredo", confirmaSenha = "segredo"), { cadastro = it }, { cadastro = it })
        await { cadastro != null }
        val presenter = LoginPresenter(context, view, api())

        presenter.login("ana@example.com", "errada")
        await { calls.isNotEmpty() }
        assertEquals(listOf("snack E-mail ou senha inválidos. false"), calls)
        // A rejected password must leave no stored user behind.
        assertNull(AutenticacaoHelper.obterUsuario(context))

        calls.clear()
        presenter.login("ana@example.com", "segredo")
        await { calls.isNotEmpty() }
        assertEquals(listOf("finish Via_Email"), calls)
        // The stored user's surname matches the registration, so login saved the server's record.
        assertEquals("Lima", AutenticacaoHelper.obterUsuario(context)?.sobreNome)

        // The session that login kept opens a path that needs it.
        var pedidos: Any? = null
        api().obterPedidosEmAndamento({ pedidos = it }, { pedidos = it })
        await { pedidos != null }
        assertTrue(pedidos is PedidosEmAndamentoResponse)
    }
}
