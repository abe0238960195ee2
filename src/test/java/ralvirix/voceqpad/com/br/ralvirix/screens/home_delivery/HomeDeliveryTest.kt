/*
 * Exercises HomeDeliveryActivity opened with SPLASH set: its highlights, banner and order cards,
 * the privacy and cookie sheets, the forced update panel, order rating and deep links. Each test
 * gets a StubServer from AppHost and a HomeSession bound to it, which signs users in, places
 * orders and makes raw api calls whose replies set up or verify server state. reseed swaps in a
 * server built from an edited seed, and session must be rebuilt with it. Every home screen opened
 * is recorded in screens so tearDown can pause, stop and destroy it before the server stops.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.Response
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AdicionarEnderecoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPedidosResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPoliticaResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView.HomeWebViewActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.PaymentPixActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer

/** The home screen as Splash opens it (SPLASH=true), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeDeliveryTest {

    private lateinit var server: StubServer
    private lateinit var session: HomeSession
    /**
     * Controllers of every activity a test builds; tearDown walks them so no screen keeps running
     * once the server is stopped.
     */
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * A getter, so each read asks Robolectric for the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
        session = HomeSession(server)
    }

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * extras runs after SPLASH is set, so a test can add deep-link extras or override it.
     */
    private fun openHome(extras: Intent.() -> Unit = {}): HomeDeliveryActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeDeliveryActivity::class.java)
                .putExtra("SPLASH", true).apply(extras)
        return Robolectric.buildActivity(HomeDeliveryActivity::class.java, intent).setup().also { screens += it }.get()
    }

    /**
     * True only for STATE_EXPANDED; a collapsed or hidden sheet counts as not shown.
     */
    private fun expanded(activity: HomeDeliveryActivity, id: Int) =
            BottomSheetBehavior.from(activity.findViewById<View>(id)).state == BottomSheetBehavior.STATE_EXPANDED

    /** Calls the server until cond holds on its reply (the app's posts run on Volley's own threads). */
    private fun <T> until(call: (Response.Listener<T>, Response.ErrorListener) -> Unit, cond: (T) -> Boolean) {
        // The cast is unchecked because T is erased; a reply of another type, such as an error,
        // only fails when cond reads it.
        @Suppress("UNCHECKED_CAST")
        assertTrue(AppHost.await { cond(session.reply(call) as T) })
    }

    @Test
    fun dashboardShowsHighlightsBannerAndOrdersInProgress() {
        session.signIn(confirmed = false)
        // The comanda id of the order placed for this user; the receipt intent must carry the same
        // id.
        val comanda = session.order()
        val activity = openHome()
        val pedidos = activity.findViewById<ViewPager>(R.id.pager_pedido_andamento)
        val destaques = activity.findViewById<ViewPager>(R.id.viewpager_destaques)
        // The pagers and the banner load from separate replies, so the test waits for all three
        // before counting pages.
        assertTrue(AppHost.await { pedidos.adapter != null && destaques.adapter != null && activity.findViewById<View>(R.id.view_banner).isShown })

        // the two active highlights of the seed; a tap opens the web content
        assertEquals(2, destaques.adapter!!.count)
        destaques.getChildAt(0).findViewById<View>(R.id.imageview_destaque).performClick()
        // Each nextStartedActivity removes the intent, so each check below sees only what the
        // click just before it started.
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(HomeWebViewActivity::class.java.name, web.component?.className)
        // The highlight's link is built on server.url().
        assertEquals("${server.url()}estabelecimento/1", web.getStringExtra("url"))

        // the order in progress: its card opens the receipt
        assertEquals(1, pedidos.adapter!!.count)
        pedidos.getChildAt(0).performClick()
        val recibo = shadowOf(activity).nextStartedActivity
        assertEquals(ComprovanteActivity::class.java.name, recibo.component?.className)
        assertEquals(comanda, recibo.getIntExtra(ComprovanteActivity.IDCOMANDA, 0))

        // the banner of the first open restaurant (the Cantina) opens its menu
        activity.findViewById<View>(R.id.img_banner).performClick()
        val cardapio = shadowOf(activity).nextStartedActivity
        assertEquals(CardapioVerticalActivity::class.java.name, cardapio.component?.className)
        assertEquals(1, cardapio.getIntExtra("ESTABELECIMENTO_ID", 0))
    }

    @Test
    fun refusingCookiesAfterAcceptingPrivacyTurnsAnalyticsOff() {
        session.signIn(confirmed = false)
        val activity = openHome()
        // The privacy sheet comes first; the cookie sheet only expands after the terms are ticked
        // and bt_continuar is pressed.
        assertTrue(AppHost.await { expanded(activity, R.id.bottom_sheet_politica_privacidade) })
        activity.findViewById<View>(R.id.relative_aceite_termos).performClick()
        activity.findViewById<View>(R.id.bt_continuar).performClick()
        assertTrue(AppHost.await { expanded(activity, R.id.bottom_sheet_politica_cookies) })
        activity.findViewById<View>(R.id.bt_recusar_cookies).performClick()

        // The refusal is stored locally at once, before the server is checked.
        assertFalse(SharedLocalBD.getCookies(context))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_background).visibility)
        // both answers reached the server: nothing is pending any more
        until<ObterPoliticaResponse>({ ok, err -> session.api.obterPoliticas(ok, err) }) { it.politicas.isNullOrEmpty() }
    }

    @Test
    fun policiesAreAskedOnlyOfASignedInUserAndOnlyThoseStillPending() {
        val guest = openHome()
        assertTrue(AppHost.await { guest.findViewById<View>(R.id.view_banner).isShown })
        // A guest gets the home screen with its banner but no privacy sheet.
        assertFalse(expanded(guest, R.id.bottom_sheet_politica_privacidade))

        session.signIn(confirmed = false)
        session.reply<BaseResponse> { ok, err -> session.api.aceitarPolitica(true, 2, ok, err) } // cookies, elsewhere
        val activity = openHome()
        assertTrue(AppHost.await { expanded(activity, R.id.bottom_sheet_politica_privacidade) })
        activity.findViewById<View>(R.id.relative_aceite_termos).performClick()
        activity.findViewById<View>(R.id.bt_continuar).performClick()
        // With cookies already accepted on the server, continuing leaves the cookie sheet closed
        // and the background hidden, and the cookie preference reads true locally.
        assertFalse(expanded(activity, R.id.bottom_sheet_politica_cookies))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_background).visibility)
        assertTrue(SharedLocalBD.getCookies(context))
    }

    /** Restarts the stand-in server on a copy of the seed that edit changes. */
    private fun reseed(edit: JsonObject.() -> Unit) {
        // The old server is passed so AppHost can replace it; the HomeSession is rebuilt because
        // the previous one was bound to the old server.
        server = AppHost.reseed(server, edit)
        session = HomeSession(server)
    }

    /** The seed's banners reduced to the one that pick chooses. */
    private fun bannerOnly(pick: (JsonArray) -> JsonElement) = reseed { add("Banners", JsonArray().apply { add(pick(getAsJsonArray("Banners"))) }) }

    @Test
    fun webAndCouponBannersAndAPendingPixCardOpenTheirScreens() {
        // a guest: the web banner (no restaurant) opens its page in the WebView
        bannerOnly { banners -> banners.single { it.asJsonObject.get("TipoAcaoId").asInt == 1 } }
        // With the seed cut to that one banner, img_banner can only show it; its url is built on
        // server.url().
        val guest = openHome()
        assertTrue(AppHost.await { guest.findViewById<View>(R.id.view_banner).isShown })
        guest.findViewById<View>(R.id.img_banner).performClick()
        val web = shadowOf(guest).nextStartedActivity
        assertEquals(HomeWebViewActivity::class.java.name, web.component?.className)
        assertEquals("${server.url()}promocao", web.getStringExtra("url"))

        // a coupon banner opens a confirmed user's coupons; an unpaid PIX order's card opens its PIX screen
        bannerOnly { banners -> banners[0].asJsonObject.deepCopy().apply { addProperty("EstabelecimentoId", 0); addProperty("TipoAcaoMobileId", 1) } }
        // Each reseed edits a fresh copy of the original seed, so banners[0] above is the seed's
        // first banner, not the web banner kept earlier, with EstabelecimentoId 0 and
        // TipoAcaoMobileId 1 set on a copy; signing in comes after the reseed because the session
        // was just rebuilt.
        session.signIn(confirmed = true)
        // The order is placed after signing in, on the new server, so the home screen shows it as
        // this user's order in progress.
        val pix = session.reply<PedidoResponse> { ok, err -> session.api.adicionarPedido(AdicionarPedidoRequest(
                produtos = listOf(ProdutosItemRequest(produtoId = 104, quantidade = 1, acompanhamentos = arrayListOf())),
                estabelecimentoId = 1, tipoPagamento = 19, modalidadeRetirada = 2, pagarNaEntrega = false,
                konduto = null, ip = null, codigoComanda = ""), ok, err) } as PedidoResponse
        val activity = openHome()
        val pedidos = activity.findViewById<ViewPager>(R.id.pager_pedido_andamento)
        assertTrue(AppHost.await { pedidos.adapter != null && activity.findViewById<View>(R.id.view_banner).isShown })
        activity.findViewById<View>(R.id.img_banner).performClick()
        val cupons = shadowOf(activity).nextStartedActivity
        assertEquals(CupomActivity::class.java.name, cupons.component?.className)
        // The coupon screen is opened with its menu extra set.
        assertTrue(cupons.getBooleanExtra("menu", false))

        pedidos.getChildAt(0).performClick()
        val telaPix = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentPixActivity::class.java.name, telaPix.component?.className)
        // The PIX screen gets the same comandaBalcaoId that the order reply returned.
        assertEquals(pix.comandaBalcaoId, telaPix.getIntExtra(PaymentPixActivity.COMMAND_ID, 0))
    }

    @Test
    fun forcedUpdateShowsThePanelWhoseButtonOpensTheStore() {
        // Only Ativa is changed; the rest of the seed's Configuracao stays as it is.
        reseed { getAsJsonObject("Configuracao").getAsJsonObject("AtualizacaoObrigatoria").addProperty("Ativa", true) }

        val activity = openHome() // a guest: the check runs for everyone
        val painel = activity.findViewById<View>(R.id.view_atualizacao)
        assertTrue(AppHost.await { painel.visibility == View.VISIBLE })
        activity.findViewById<View>(R.id.bt_atualizar).performClick()
        val loja = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, loja.action)
        // The store link is built from activity.packageName, so it follows the package the test
        // runs under.
        assertEquals(Uri.parse("market://details?id=${activity.packageName}"), loja.data)
    }

    @Test
    fun ratingTheLastOrderSendsStarsAndCommentThenAsksForAStoreReview() {
        session.signIn(confirmed = true)
        // session.order(picked = true) places the order that the rating sheet then asks about;
        // Cantina Exemplo is its restaurant, shown in txt_place.
        val comanda = session.order(picked = true)
        val activity = openHome()
        assertTrue(AppHost.await { expanded(activity, R.id.bottom_sheet_avaliacao) })
        assertEquals("Cantina Exemplo", activity.findViewById<TextView>(R.id.txt_place).text.toString())

        val estrelas = activity.findViewById<android.view.ViewGroup>(R.id.start_rate)
        // Child 4 is the fifth star, so the rating sent is 5, the value the server check at the
        // end expects.
        estrelas.getChildAt(4).performClick()
        activity.findViewById<EditText>(R.id.edit_coment).setText("Muito bom")
        activity.findViewById<View>(R.id.btn_send).performClick()

        // After sending, an alert dialog shows and the rating sheet is closed.
        assertTrue(AppHost.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertFalse(expanded(activity, R.id.bottom_sheet_avaliacao))
        // meusPedidos groups the orders, so they are flattened; exactly one must have this comanda
        // id, and its avaliacao must be 5.
        until<ObterPedidosResponse>({ ok, err -> session.api.obterPedidos(0, ok, err) }) { r ->
            r.meusPedidos.orEmpty().flatMap { it.pedidos }.single { it.comandaBalcaoId == comanda }.avaliacao == 5
        }
    }

    @Test
    fun closingTheRatingRefusesItAndOnlyAConfirmedUserIsAsked() {
        session.signIn(confirmed = false)
        session.order(picked = true)
        // An unconfirmed user with a rateable order still gets no rating sheet.
        val naoConfirmado = openHome()
        assertTrue(AppHost.await { naoConfirmado.findViewById<View>(R.id.view_banner).isShown })
        assertFalse(expanded(naoConfirmado, R.id.bottom_sheet_avaliacao))

        session.signIn(confirmed = true)
        val activity = openHome()
        assertTrue(AppHost.await { expanded(activity, R.id.bottom_sheet_avaliacao) })
        // Closing the sheet hides the background and clears the pending rating from
        // listarAvaliacao on the server.
        activity.findViewById<View>(R.id.img_close).performClick()

        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_background).visibility)
        until<AvaliacoesResponse>({ ok, err -> session.api.listarAvaliacao(ok, err) }) { it.avaliacoes.isNullOrEmpty() }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null) // no store prompt after a refusal
    }

    @Test
    fun productDeepLinkOpensTheMenuAtThatProduct() {
        val activity = openHome {
            putExtra("DEEPLINK", true)
            putExtra("DEEPLINKPATH", "https://pedidos-app.example/produto?produtoId=101&estabelecimentoId=1&modalidade=2")
        }
        // The home screen starts the restaurant list during setup, so it is read without waiting.
        val lista = shadowOf(activity).nextStartedActivity
        assertEquals(ListaEstabelecimentosActivity::class.java.name, lista.component?.className)

        // The list screen is built from that intent and registered for teardown; it then starts
        // the menu itself.
        val restaurantes = Robolectric.buildActivity(ListaEstabelecimentosActivity::class.java, lista).setup().also { screens += it }.get()
        var cardapio: Intent? = null
        assertTrue(AppHost.await {
            // takeIf drops any other activity the list starts while polling, since
            // nextStartedActivity has already taken it off the queue.
            cardapio = shadowOf(restaurantes).nextStartedActivity?.takeIf { it.component?.className == CardapioVerticalActivity::class.java.name }
            cardapio != null
        })
        assertEquals(1, cardapio!!.getIntExtra("ESTABELECIMENTO_ID", 0))
        // Both ids come from the link's query: estabelecimentoId=1 and produtoId=101.
        assertEquals(101, cardapio!!.getIntExtra("PRODUTO_DEEP_ID", 0))
    }

    @Test
    fun pickupAndDeliveryDeepLinksTakeTheirOwnFlows() {
        // Each call opens a new home screen with path appended to the link's host.
        fun link(path: String) = openHome { putExtra("DEEPLINK", true); putExtra("DEEPLINKPATH", "https://pedidos-app.example$path") }

        val balcao = shadowOf(link("/balcao")).nextStartedActivity
        assertEquals(ListaEstabelecimentosActivity::class.java.name, balcao.component?.className)
        assertFalse(balcao.getBooleanExtra("DEEP_LINK_PRODUTO", false))
        // The pickup link leaves the delivery flag off and is not treated as a product link.
        assertFalse(SharedLocalBD.isDelivery(context))

        // a guest's delivery: the address dialog, from the addresses kept on the phone
        link("/delivery")
        assertTrue(addressDialog().isShowing)
        assertTrue(SharedLocalBD.isDelivery(context))
        addressDialog().dismiss()

        // a delivery product link keeps its ids for after the address
        link("/produto?produtoId=101&estabelecimentoId=1&modalidade=4")
        // Unlike the modalidade=2 link in the previous test, this product link opens the address
        // dialog and stores its ids in SharedLocalBD for later.
        assertTrue(addressDialog().isShowing)
        assertEquals(101, SharedLocalBD.getIdProdutoDeepLink(context))
        assertEquals(1, SharedLocalBD.getIdEstabelecimentoDeepLink(context))
        addressDialog().dismiss()

        // a signed-in user's delivery: the addresses kept on the server
        session.signIn(confirmed = true)
        session.reply<AdicionarEnderecoResponse> { ok, err -> session.api.cadastrarEndereco(CadastrarEnderecoRequest(listOf(Endereco("Avenida Paulista", "900",
                "01310-100", "Bela Vista", "São Paulo", "SP", "Brasil", "", "", 1, "-23.5614", "-46.6559", null))), ok, err) }
        link("/delivery")
        // The dialog's list fills from the server reply, so the test waits until it holds the one
        // registered address.
        assertTrue(AppHost.await { addressDialog().findViewById<RecyclerView>(br.com.voceqpad.pokeyou.R.id.recyclerview_enderecos).adapter?.itemCount == 1 })
    }

    private fun addressDialog(): Dialog {
        // The latest dialog must contain view_endereco_entrega_dialog, so a different dialog fails
        // here rather than in a later check.
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.findViewById(R.id.view_endereco_entrega_dialog))
        return dialog
    }
}
