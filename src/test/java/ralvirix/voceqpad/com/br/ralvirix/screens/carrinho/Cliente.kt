/*
 * Builds the customer state the cart and payment tests need by driving the app's own code:
 * ApiClient calls register and confirm a user, LoginPresenter logs in, and screens are built with
 * Robolectric and driven by clicks and typing. Replies arrive asynchronously, so each call stores
 * its reply in a local var and the helper waits on AppHost.await, espera or ate until it is set.
 * entrar must run before any helper that needs a session. estabelecimento feeds item and carrinho,
 * and the cart that carrinho returns feeds modalidade and escolherPagamento.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import org.junit.Assert.assertTrue
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ConfirmarCadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginContract
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginPresenter
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho.CarteiraCarrinhoActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.View

/** A customer for the cart tests: registered and logged in through the app's own LoginPresenter, with a menu and a cart. */
object Cliente {

    /**
     * Every call makes a new ApiClient and runs init(context) on it before any request, so no
     * client is shared between helpers.
     */
    fun api(context: Context) = ApiClient().apply { init(context) }

    /** Registers a user with a verified phone, then logs in as LoginActivity does (the session the app keeps). */
    fun entrar(context: Context, email: String = "cliente@example.com") {
        // Both callbacks set this var, so the wait below only shows that the server answered, not
        // that registration succeeded.
        var cadastro: Any? = null
        api(context).cadastroUsuario(CadastroUsuarioRequest(nome = "Bia", sobreNome = "Souza", email = email,
                senha = "segredo", confirmaSenha = "segredo", cpf = "12345678901"), { r -> cadastro = r }, { r -> cadastro = r })
        assertTrue(AppHost.await { cadastro != null })
        // The first login runs before confirmation because the confirm request reads the stored
        // user's id from SharedLocalBD.
        logar(context, email)
        // the phone, verified by the sign-in service, as NumeroTelefoneActivity's path ends; then the user logs in again
        var ok: Any? = null
        // The !! makes the test throw at once if no user was stored by the login above.
        api(context).confirmarCadastroUsuario(ConfirmarCadastroUsuarioRequest(SharedLocalBD.getUsuarioCadastro(context)!!.usuarioId,
                "11987654321"), { r -> ok = r }, { r -> ok = r })
        assertTrue(AppHost.await { ok != null })
        logar(context, email)
    }

    /**
     * Drives LoginPresenter through a minimal UserView in which only finishScreen and
     * showSenakBarTop set fim. The wait therefore ends on a finished screen or on a top message,
     * whether that message reports success or an error. All the other callbacks do nothing.
     */
    private fun logar(context: Context, email: String) {
        var fim = false
        val view = object : LoginContract.UserView {
            override fun showProgress(show: Boolean) {}
            override fun finishScreen(viaMethod: String) { fim = true }
            override fun passwordChangeLabel() {}
            override fun showSenakBarTop(msg: String, isSucess: Boolean) { fim = true }
            override fun closeProgress() {}
            override fun sendIdToTorromex() {}
            override fun goCadastroUsuario(usuarioRequest: CadastroUsuarioRequest) {}
            override fun showMsgRecuperarSenhaSucesso() {}
        }
        LoginPresenter(context, view, api(context)).login(email, "segredo")
        // A login that fails with a message also ends this wait. The assertion fails only if
        // neither callback is ever called.
        assertTrue(AppHost.await { fim })
    }

    /** The restaurant as the menu screen loads it for pickup. */
    fun estabelecimento(context: Context, id: Int): Estabelecimento {
        var e: Estabelecimento? = null
        // Only id varies between calls. The error callback is empty, so a failed load shows up
        // only as the await below returning false.
        api(context).obterEstabelecimento("", id, 0, "", "", -23.56, -46.65, { e = it }, {}, false)
        assertTrue(AppHost.await { e != null })
        return e!!
    }

    /** A cart line as the product dialog stores it. */
    fun item(context: Context, estabelecimento: Estabelecimento, produtoId: Int, quantidade: Int = 1): PedidoItemViewModel {
        // Searches every category's products for produtoId. first throws if no product matches,
        // and a null categorias or produtos list throws through !!.
        val produto = estabelecimento.categorias!!.flatMap { it.produtos!! }.first { it.id == produtoId }
        // valorEmbalagem and delivery fall back to 0.0 and false when the product leaves them
        // null, and the extras list starts empty.
        val item = PedidoItemViewModel(produto.nome, produto.descricao, produto.id, null, quantidade, ArrayList(),
                produto.valor!!, "", produto.valorEmbalagem ?: 0.0, produto.delivery ?: false)
        item.produtoItem = produto
        // Stores the line locally, so it must be added before carrinho opens the cart for the line
        // to be part of it.
        SharedLocalBD.adicionarPedidoItem(context, item)
        return item
    }

    /** Runs the main looper for about ms milliseconds (replies from the stand-in server arrive meanwhile). */
    fun espera(ms: Int = 300) = repeat(ms / 20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** Like AppHost.await, but lets the main looper's clock run too, so animations end and delayed posts fire. */
    fun ate(done: () -> Boolean): Boolean {
        // Runs at most 200 rounds, each advancing the looper clock by 100 ms and sleeping 50 ms.
        // That is about 20 s of looper time and 10 s of real time before it returns false.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Types into a field one key at a time, as a user does, so its masks and look-ups run. */
    fun digitar(campo: EditText, texto: String) = texto.forEach { campo.text.append(it); espera(60) }

    /** Adds a card on the card screen, step by step (number, name, expiry, CVV, CPF), and returns the screen. */
    fun cadastrarCartao(numero: String, validade: String, cvv: String = "123"): CadastroCartoesActivity {
        // setup() carries the activity through create, start and resume, and the espera after it
        // lets the first replies arrive before any typing.
        val a = Robolectric.buildActivity(CadastroCartoesActivity::class.java).setup().get()
        espera()
        digitar(a.findViewById(R.id.text_number), numero)
        espera()
        // Each bt_next click moves the form one step, so the number, name, expiry and CVV steps
        // each need their own click.
        a.findViewById<TextView>(R.id.bt_next).performClick()
        digitar(a.findViewById(R.id.text_nome), "BIA SOUZA")
        a.findViewById<TextView>(R.id.bt_next).performClick()
        digitar(a.findViewById(R.id.text_data), validade)
        a.findViewById<TextView>(R.id.bt_next).performClick()
        // The longer 900 ms waits after the expiry and CVV steps give the screen more time before
        // the next field is typed into.
        espera(900)
        digitar(a.findViewById(R.id.text_cvv), cvv)
        a.findViewById<TextView>(R.id.bt_next).performClick()
        espera(900)
        digitar(a.findViewById(R.id.text_cpf), "52998224725")
        a.findViewById<TextView>(R.id.button_cadastrar).performClick()
        // The result of the wait is not asserted, so the activity is returned whether or not it
        // finished and callers can check isFinishing.
        AppHost.await { a.isFinishing }
        return a
    }

    /** Opens the cart for a restaurant, as the menu's cart bar does. */
    fun carrinho(estabelecimento: Estabelecimento): CarrinhoActivity {
        // The intent comes from CarrinhoActivity.startIntent, so the screen receives the
        // restaurant the way the app passes it. About 500 ms of looper idling follows before the
        // screen is returned.
        val a = Robolectric.buildActivity(CarrinhoActivity::class.java, CarrinhoActivity.startIntent(org.robolectric.RuntimeEnvironment.getApplication(), estabelecimento)).setup().get()
        espera(500)
        return a
    }

    /** The user's orders in progress on the server (paid ones show their receipt), as Home lists them. */
    fun emAndamento(context: Context): List<ralvirix.voceqpad.com.br.ralvirix.data.model.PedidoAndamento> {
        var r: ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse? = null
        api(context).obterPedidosEmAndamento({ x -> r = x }, {})
        assertTrue(AppHost.await { r != null })
        // orEmpty turns a null list into an empty one, so a user with no orders in progress gets
        // an empty list rather than a failure.
        return r!!.pedidos.orEmpty()
    }

    /** Picks the cart's pickup modality at position i of its list (none is preselected). */
    fun modalidade(carrinho: CarrinhoActivity, i: Int) {
        // The row must already have a holder, which means it is bound and on screen. Otherwise !!
        // fails the test.
        val lista = carrinho.findViewById<RecyclerView>(R.id.list_modalidade)
        lista.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.box_item_modalidade).performClick()
        espera()
    }

    /** Taps the row of a list whose text holds texto. */
    fun tocar(lista: RecyclerView, texto: String, id: Int) {
        // Rows get holders only after the list is measured and laid out, and forcing 1080×2000
        // binds the visible ones. Rows outside that height have no holder, so the continue below
        // skips them.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 1080, 2000)
        for (i in 0 until lista.adapter!!.itemCount) {
            val v = lista.findViewHolderForAdapterPosition(i)?.itemView ?: continue
            val textos = mutableListOf<String>()
            // Collects the text of every TextView in the row, going depth-first through nested
            // ViewGroups.
            fun colher(x: View) {
                if (x is TextView) textos += x.text.toString()
                if (x is android.view.ViewGroup) for (j in 0 until x.childCount) colher(x.getChildAt(j))
            }
            colher(v)
            // This is a substring match, and only the first matching row is clicked. If that row
            // has no view with the given id, findViewById returns null and the click throws.
            if (textos.any { it.contains(texto) }) { v.findViewById<View>(id).performClick(); return }
        }
        throw AssertionError("no row with $texto")
    }

    /** The payment row of the cart: the payment screen it opens, the choice made there, handed back to the cart. */
    fun escolherPagamento(carrinho: CarrinhoActivity, escolha: (CarteiraCarrinhoActivity) -> Unit): CarteiraCarrinhoActivity {
        // The click starts the payment screen for a result. Robolectric records that start instead
        // of launching the screen.
        carrinho.findViewById<View>(R.id.bt_editar_cartao).performClick()
        // The request is taken from the for-result queue so that it can be answered later with
        // receiveResult.
        val pedido = shadowOf(carrinho).nextStartedActivityForResult
        shadowOf(carrinho).nextStartedActivity // the same start, off the plain list too
        // The payment screen is built by hand from the recorded intent, so it sees the same extras
        // the cart put in.
        val tela = Robolectric.buildActivity(CarteiraCarrinhoActivity::class.java, pedido.intent).setup().get()
        espera(800)
        // escolha runs on the built screen before bt_comprar, so it can tap an option or make
        // assertions on the views.
        escolha(tela)
        tela.findViewById<View>(R.id.bt_comprar).performClick()
        // The result goes back only if the screen finished. receiveResult hands its resultCode and
        // resultIntent to the cart as the answer to the original request.
        if (tela.isFinishing) shadowOf(carrinho).receiveResult(pedido.intent, shadowOf(tela).resultCode, shadowOf(tela).resultIntent)
        return tela
    }
}
