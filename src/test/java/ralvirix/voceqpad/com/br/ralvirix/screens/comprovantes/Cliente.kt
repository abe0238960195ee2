/*
 * Provides a signed-in customer for tests and places orders and addresses through the app's
 * ApiClient. The constructor registers a user, logs in through LoginPresenter and waits until
 * AutenticacaoHelper holds the user, so pedir and endereco only run after sign-in. Every call
 * turns a callback API into a blocking one: the result goes into a local var that AppHost.await
 * polls.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.content.Context
import org.junit.Assert.assertNotNull
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AdicionarEnderecoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginPresenter
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper

/** A customer signed in through the app's own login, and orders placed for them the way the cart places them. */
class Cliente(private val context: Context) {

    /**
     * Used by the tests directly as well (cliente.api), so their calls run in the same signed-in
     * session.
     */
    val api = ApiClient().apply { init(context) }

    init {
        var cadastro: Any? = null
        // Both callbacks set cadastro, so a refused registration still ends the wait and the login
        // below is attempted anyway.
        api.cadastroUsuario(CadastroUsuarioRequest(nome = "Rita", sobreNome = "Souza", email = "rita@example.com",
                senha = "segredo", confirmaSenha = "segredo"), { cadastro = it }, { cadastro = it })
        AppHost.await { cadastro != null }
        LoginPresenter(context, null, api).login("rita@example.com", "segredo")
        // Login completes asynchronously; the assertion fails with "login" if no user was stored
        // before await gave up.
        AppHost.await { AutenticacaoHelper.obterUsuario(context) != null }
        assertNotNull("login", AutenticacaoHelper.obterUsuario(context))
    }

    /** Pedidos/Adicionar paying on delivery (cash), products as (id, quantity), as CarrinhoPresenter builds the request. */
    fun pedir(estabelecimentoId: Int, modalidade: Int, vararg produtos: Pair<Int, Int>, enderecoId: Int = 0): PedidoResponse {
        // Each pair becomes one product whose id also serves as codigo, with no side items; for
        // example 102 to 8 asks for eight of product 102.
        val request = AdicionarPedidoRequest(produtos = produtos.map { ProdutosItemRequest(it.first, codigo = it.first,
                quantidade = it.second, acompanhamentos = ArrayList()) }, estabelecimentoId = estabelecimentoId,
                tipoPagamento = 11, modalidadeRetirada = modalidade, enderecoId = enderecoId, pagarNaEntrega = true,
                konduto = null, ip = "127.0.0.1", codigoComanda = "")
        var pedido: PedidoResponse? = null
        // The error callback is empty, so a failed request surfaces as a timed-out wait followed
        // by the !! throwing.
        api.adicionarPedido(request, { pedido = it }, {})
        AppHost.await { pedido != null }
        // check throws IllegalStateException with the server's message, or "pedido" when there is
        // none, whenever sucesso is false.
        return pedido!!.also { check(it.sucesso) { it.mensagem ?: "pedido" } }
    }

    /** A delivery address on Av. Paulista (enderecosdelivery/cadastrar); its id. */
    fun endereco(): Int {
        var resposta: AdicionarEnderecoResponse? = null
        api.cadastrarEndereco(CadastrarEnderecoRequest(listOf(Endereco("Avenida Paulista", "900", "01310-100", "Bela Vista",
                "São Paulo", "SP", "Brasil", isSelected = true))), { resposta = it }, {})
        AppHost.await { resposta != null }
        // The id returned here is what pedir expects as enderecoId for a delivery order.
        return resposta!!.enderecoDeliveryId
    }
}
