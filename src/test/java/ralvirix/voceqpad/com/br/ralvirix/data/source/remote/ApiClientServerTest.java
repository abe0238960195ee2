/*
 * Runs one user's session against the StubServer through ApiClient. The steps are: sign up, a
 * failed login, a protected call that fails without a session, a real login whose token goes to
 * AutenticacaoHelper.autenticar, the policy list before and after accepting one, and the orders in
 * progress. Every call passes reply::set as both listeners, so one AtomicReference receives either
 * the response or the VolleyError. await() returns whichever arrives, and the cast that follows is
 * what checks which kind it was.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.source.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.volley.AuthFailureError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPoliticaResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse;
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper;
import server.StubServer;

/** ApiClient reaches the stand-in server through VolleyBase, with the session token of autenticar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientServerTest {

    private StubServer server;
    private Context context;
    private ApiClient api;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        server.pointSettings();
        context = RuntimeEnvironment.getApplication();
        api = new ApiClient();
        api.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for Volley's reply, delivered on the main looper: the response, or the VolleyError. */
    private static Object await(AtomicReference<Object> reply) throws InterruptedException {
        // 1000 rounds of 10 ms bound the wait at about 10 s, and assertNotNull turns a timeout
        // into a failure.
        for (int i = 0; i < 1000 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply", reply.get());
        return reply.get();
    }

    private CadastroUsuarioResponse login(String email, String senha) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        api.efetuarLogin(new LoginRequest(email, senha), reply::set, reply::set);
        // Both listeners share reply, so a VolleyError arriving here fails the test with a
        // ClassCastException.
        return (CadastroUsuarioResponse) await(reply);
    }

    @Test
    public void signedInUserAnswersPendingPolicies() throws Exception {
        CadastroUsuarioRequest cadastro = new CadastroUsuarioRequest();
        cadastro.setNome("Ana");
        cadastro.setEmail("ana@example.com");
        cadastro.setSenha("segredo");
        cadastro.setConfirmaSenha("segredo");
        AtomicReference<Object> reply = new AtomicReference<>();
        api.cadastroUsuario(cadastro, reply::set, reply::set);
        assertTrue(((CadastroUsuarioResponse) await(reply)).getSucesso());

        // A wrong password still arrives through the success listener, as a response with sucesso
        // false and the server's message.
        CadastroUsuarioResponse wrong = login("ana@example.com", "errada");
        assertFalse(wrong.getSucesso());
        assertEquals("E-mail ou senha inválidos.", wrong.getMensagem());

        // Without a session the protected paths fail, through the ErrorListener.
        reply.set(null);
        api.obterPedidosEmAndamento(reply::set, reply::set);
        assertTrue(await(reply) instanceof AuthFailureError);

        CadastroUsuarioResponse sessao = login("ana@example.com", "segredo");
        // Stores the session from the successful login. The calls below depend on it; the same
        // kind of call above failed without it.
        AutenticacaoHelper.INSTANCE.autenticar(context, sessao.getUsuarioId(), sessao.getAuthenticationToken());

        // Cleared before every call. If it were left set, await would return the previous reply
        // without waiting.
        reply.set(null);
        api.obterPoliticas(reply::set, reply::set);
        assertEquals(2, ((ObterPoliticaResponse) await(reply)).getPoliticas().size());

        reply.set(null);
        api.aceitarPolitica(true, 1, reply::set, reply::set);
        // Only waits for the acceptance to finish. Its reply is not checked; the list fetched next
        // is.
        await(reply);
        reply.set(null);
        api.obterPoliticas(reply::set, reply::set);
        ObterPoliticaResponse pendentes = (ObterPoliticaResponse) await(reply);
        // Two policies are pending before aceitarPolitica(true, 1) and one after it, and the one
        // left has tipo 2.
        assertEquals(1, pendentes.getPoliticas().size());
        assertEquals(2, pendentes.getPoliticas().get(0).getTipo());

        reply.set(null);
        api.obterPedidosEmAndamento(reply::set, reply::set);
        PedidosEmAndamentoResponse pedidos = (PedidosEmAndamentoResponse) await(reply);
        assertTrue(pedidos.getSucesso());
        // A newly registered user has no orders in progress, so the list is empty rather than
        // null.
        assertTrue(pedidos.getPedidos().isEmpty());
    }
}
