/*
 * Drives one test user through the app's real ApiClient against a StubServer, so that Home tests
 * can start from a known account and order state. reply turns any callback-style ApiClient call
 * into a blocking one. signIn and order are built on reply. signIn registers the user, signs in
 * through LoginPresenter and, when asked, verifies the phone and signs in again. order places one
 * order and can mark it collected. Every call shares the same api instance and application
 * context, so the signed-in state left by signIn is what order runs under.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import com.android.volley.Response
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarCodigoSmsRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarTelefoneRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RetirarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginContract
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginPresenter
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import server.StubServer

/** What a user did before reaching Home, through the app's own calls: sign in, confirm the phone, order. */
internal class HomeSession(private val server: StubServer) {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * One ApiClient, initialised with the application context, serves every request here,
     * including the LoginPresenter built in login.
     */
    val api = ApiClient().apply { init(context) }

    /** Waits for one ApiClient call: its response, or the VolleyError. */
    fun <T> reply(call: (Response.Listener<T>, Response.ErrorListener) -> Unit): Any {
        // Either listener may set result, so it holds the success value or the VolleyError.
        // Callers cast it, and a VolleyError would make a cast such as the one in order throw
        // ClassCastException.
        var result: Any? = null
        call(Response.Listener { result = it }, Response.ErrorListener { result = it })
        // If neither listener fires before AppHost.await gives up, the test fails here with "no
        // reply".
        assertTrue("no reply", AppHost.await { result != null })
        return result!!
    }

    /** Registers and signs in as LoginPresenter does; confirmed: the phone is verified first (statusCadastro 1). */
    fun signIn(confirmed: Boolean) {
        reply<CadastroUsuarioResponse> { ok, err -> api.cadastroUsuario(CadastroUsuarioRequest(nome = "Ana", sobreNome = "Lima",
                email = "ana@example.com", senha = "segredo", confirmaSenha = "segredo"), ok, err) }
        // The first sign-in comes before the phone steps, and the user id read below is taken
        // after it, which is why the !! there expects a stored user.
        login()
        // With confirmed false, the user is left registered and signed in, with the phone never
        // sent.
        if (!confirmed) return
        reply<BaseResponse> { ok, err -> api.enviarTelefone(false, EnviarTelefoneRequest("11988887777"), ok, err) }
        // The verification code is read back from the stub server by user id, in place of an SMS.
        val codigo = server.codigoVerificacao(AutenticacaoHelper.obterUsuarioCadastro(context)!!.usuarioId)
        reply<BaseResponse> { ok, err -> api.enviarCodigo(EnviarCodigoSmsRequest(codigo), ok, err) }
        // Signing in again after verification means the session no longer comes from the sign-in
        // made before it.
        login()
    }

    private fun login() {
        // Only finishScreen sets done. Every other view callback is a no-op, so a failed login
        // that only shows a message leaves done false and fails the assertion below.
        var done = false
        val view = object : LoginContract.UserView {
            override fun showProgress(show: Boolean) {}
            override fun finishScreen(viaMethod: String) { done = true }
            override fun passwordChangeLabel() {}
            override fun showSenakBarTop(msg: String, isSucess: Boolean) {}
            override fun closeProgress() {}
            override fun sendIdToTorromex() {}
            override fun goCadastroUsuario(usuarioRequest: CadastroUsuarioRequest) {}
            override fun showMsgRecuperarSenhaSucesso() {}
        }
        // The presenter gets the same api and context as the rest of the session, so its sign-in
        // affects later calls.
        LoginPresenter(context, view, api).login("ana@example.com", "segredo")
        assertTrue("not signed in", AppHost.await { done })
    }

    /** A pickup order of a water at the Cantina, paid in cash: its comanda. picked: the user has collected it. */
    fun order(picked: Boolean = false): Int {
        // The reply is cast straight to PedidoResponse, so an error reply throws
        // ClassCastException instead of returning a comanda.
        val pedido = reply<PedidoResponse> { ok, err -> api.adicionarPedido(AdicionarPedidoRequest(
                produtos = listOf(ProdutosItemRequest(produtoId = 104, quantidade = 1, acompanhamentos = arrayListOf())),
                estabelecimentoId = 1, tipoPagamento = 11, modalidadeRetirada = 2, pagarNaEntrega = true,
                konduto = null, ip = null, codigoComanda = ""), ok, err) } as PedidoResponse
        // The reply to retireiPedido is awaited only so that the pickup has been answered before
        // returning. Its content is not checked.
        if (picked) reply<BaseResponse> { ok, err -> api.retireiPedido(RetirarPedidoRequest(pedido.comandaBalcaoId), ok, err) }
        return pedido.comandaBalcaoId
    }
}
