/*
 * Drives ComprovanteActivity through each kind of receipt it can show. Covers pickup, delivery
 * status polling, the ready screen's call and chat buttons, QR code, kilo, declined and bank
 * transfer receipts. Each test places a real order through Cliente, then builds the activity with
 * the intent extras a caller would send and reads the resulting views. Because server calls are
 * asynchronous, checks poll with AppHost.await or advance the main looper. One test restarts the
 * server with a modified seed, so it has to sign out and create a new Cliente.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RetirarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.avisos
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.replaceFragment
import server.StubServer

/** The receipt and order tracking (ComprovanteActivity and its fragments) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ComprovanteActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context
    /**
     * Created in setUp after the server starts; reassigned in the delivery test after the restart.
     */
    private lateinit var cliente: Cliente

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
        cliente = Cliente(context)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Fetches the receipt by comanda id (the API takes a Long), blocking until the callback fills
     * it in.
     */
    private fun comprovante(comandaId: Int): PedidoResponse {
        var pedido: PedidoResponse? = null
        cliente.api.obterComprovante(comandaId.toLong(), { pedido = it }, {})
        AppHost.await { pedido != null }
        return pedido!!
    }

    /**
     * Returns null when the view is not in the current fragment, so await lambdas can compare text
     * before the screen has switched without throwing.
     */
    private fun texto(activity: ComprovanteActivity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun pickupOrderShowsItsCallNumberAndIsMarkedPickedUp() {
        // Modality 2 without an address, a single item of product 102.
        val pedido = cliente.pedir(1, 2, 102 to 1)
        // As Home's card of an order in progress opens it: the id only, the receipt comes from the server.
        val activity = Robolectric.buildActivity(ComprovanteActivity::class.java, Intent(context, ComprovanteActivity::class.java)
                .putExtra(ComprovanteActivity.IDCOMANDA, pedido.comandaBalcaoId)
                .putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL)
                .putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")).setup().get()
        // The number appears only after the receipt is fetched from the server using IDCOMANDA.
        assertTrue(AppHost.await { texto(activity, R.id.textview_numero_pedido) == "1" })
        assertEquals("Cantina Exemplo", texto(activity, R.id.text_nome_estabelecimento))
        assertEquals("Em preparo", texto(activity, R.id.textview_como_v_chamar))

        // The click both starts HomeDeliveryActivity and updates the order on the server, which
        // the next line polls for until emAndamento turns false.
        activity.findViewById<View>(R.id.bt_retirei).performClick()
        assertEquals(HomeDeliveryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(AppHost.await { !comprovante(pedido.comandaBalcaoId).emAndamento })

        // Reopened from the order history, a finished order shows the receipt with the same number.
        val recibo = Robolectric.buildActivity(ComprovanteActivity::class.java, Intent(context, ComprovanteActivity::class.java)
                .putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL)
                .putExtra(ComprovanteActivity.RES_PAYMENT, "SUCCESS")
                .putExtra(ComprovanteActivity.PEDIDO_RESPONSE, pedido)
                .putExtra(ComprovanteActivity.IDCOMANDA, pedido.comandaBalcaoId)
                .putExtra(ComprovanteActivity.FROM_PEDIDOS, true)).setup().get()
        // The history receipt shows its number in textview_n_pedido, a different view from the
        // tracking screen's textview_numero_pedido.
        assertTrue(AppHost.await { texto(recibo, R.id.textview_n_pedido) == "1" })
        assertEquals("Rita Souza", texto(recibo, R.id.textview_nome))
    }

    /**
     * Same as tela, but returns the activity once it has been set up.
     */
    private fun abrir(pedido: PedidoResponse?, tipo: TipoCardapio, resultado: String?, vararg extras: Pair<String, Any>) =
            tela(pedido, tipo, resultado, *extras).get()

    /**
     * Returns the controller so a test can drive the lifecycle (pause, stop, resume) after setup.
     */
    private fun tela(pedido: PedidoResponse?, tipo: TipoCardapio, resultado: String?, vararg extras: Pair<String, Any>): ActivityController<ComprovanteActivity> {
        val intent = Intent(context, ComprovanteActivity::class.java).putExtra(ComprovanteActivity.TIPO_CARDAPIO, tipo)
                .putExtra(ComprovanteActivity.PEDIDO_RESPONSE, pedido).putExtra(ComprovanteActivity.RES_PAYMENT, resultado)
        // Only Int and Boolean extras are supported; any other value fails the cast. For example,
        // "FROM_CARRINHO" to true goes through putExtra(String, Boolean).
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as Boolean) }
        return Robolectric.buildActivity(ComprovanteActivity::class.java, intent).setup()
    }

    @Test
    fun deliveryReceiptFollowsTheOrderThroughTheServersStatuses() {
        // A server whose kitchen and courier are quick: ready 2 s after payment, delivered 4 s later.
        server.stop()
        // Relative path, so the test must run with the module directory as its working directory.
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        seed.getAsJsonObject("Configuracao").apply { addProperty("TempoPreparoSegundos", 2); addProperty("TempoEntregaSegundos", 4) }
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        // Set only around AppHost.start and cleared in finally, so later servers in the same JVM
        // use the default seed even if start throws.
        System.setProperty("voceqpad.stub.seed", file.path)
        try {
            server = AppHost.start()
        } finally {
            System.clearProperty("voceqpad.stub.seed")
        }
        // Without clearing the stored session, the new Cliente's wait for obterUsuario would pass
        // at once on the user saved in setUp.
        AutenticacaoHelper.sair(context)
        cliente = Cliente(context)
        // Modality 4 with a registered address, as the delivery receipt needs.
        val pedido = cliente.pedir(1, 4, 102 to 1, enderecoId = cliente.endereco())

        // As the cart opens it; the screen then polls Pedidos/ObterStatusDelivery every 3 s (the looper's clock).
        val controle = tela(pedido, TipoCardapio.NORMAL, "SUCCESS", "FROM_CARRINHO" to true, ComprovanteActivity.IDCOMANDA to 0)
        val activity = controle.get()
        assertTrue(activity.supportFragmentManager.fragments.any { it is ComprovanteAprovadoEntregaFragment })
        // Records each distinct title in the order it appeared, starting with the one shown on
        // open.
        val titulos = mutableListOf(texto(activity, R.id.textview_como_chamar))
        // the app goes to the background for a moment and comes back: the screen polls again
        controle.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        controle.start().resume()
        // A real-time cap of 15 s: each pass moves the looper clock by 1 s, which drives the
        // screen's polling, and sleeps 100 ms so real time also advances between passes.
        val fim = System.currentTimeMillis() + 15000
        while (titulos.last() != "Entregue" && System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(100)
            // Only appends on a change, so repeated polls with the same status add nothing; a
            // missing view adds null and breaks the final comparison.
            texto(activity, R.id.textview_como_chamar).let { if (it != titulos.last()) titulos += it }
        }
        // The exact list proves no status was skipped, repeated or shown out of order.
        assertEquals(listOf("Em preparo", "Saiu para entrega", "Entregue"), titulos)
    }

    @Test
    fun readyReceiptCallsTheStoreAfterThePermissionAndOpensWhatsApp() {
        val pedido = cliente.pedir(1, 2, 102 to 1)
        var retirado: BaseResponse? = null
        // Marking the order as picked up through the API first makes the receipt open on
        // ComprovanteProntoFragment.
        cliente.api.retireiPedido(RetirarPedidoRequest(pedido.comandaBalcaoId), { retirado = it }, {})
        assertTrue(AppHost.await { retirado?.sucesso == true })
        val activity = abrir(pedido, TipoCardapio.NORMAL, "SUCCESS", ComprovanteActivity.IDCOMANDA to pedido.comandaBalcaoId,
                ComprovanteActivity.FROM_PEDIDOS to true)
        assertTrue(AppHost.await { activity.supportFragmentManager.fragments.any { it is ComprovanteProntoFragment } })
        val tela = shadowOf(activity)

        // The call waits for the CALL_PHONE permission, then dials the store's number.
        activity.findViewById<View>(R.id.relative_ligar).performClick()
        // Robolectric records a permission request as a started activity with this action, so
        // nothing is dialled yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tela.nextStartedActivity.action)
        val pedidoPermissao = tela.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), pedidoPermissao.requestedPermissions.toList())
        // Robolectric does not answer the request by itself: the permission is granted on the
        // shadow app, then the result is delivered to the activity by hand.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        activity.onRequestPermissionsResult(pedidoPermissao.requestCode, pedidoPermissao.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        val ligacao = tela.nextStartedActivity
        assertEquals(Intent.ACTION_CALL, ligacao.action)
        // The dialled number comes from the store's data on the server.
        assertEquals(Uri.parse("tel:1133331000"), ligacao.data)

        // WhatsApp: nothing without the app; with it, the store's chat.
        val chat = activity.findViewById<View>(R.id.relative_chat)
        assertEquals(View.VISIBLE, chat.visibility)
        chat.performClick()
        // No installed package handles the chat intent yet, so the click starts nothing.
        assertEquals(null, tela.nextStartedActivity)
        val whatsapp = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
        shadowOf(activity.packageManager).addActivityIfNotPresent(whatsapp)
        // Registering the component with an ACTION_VIEW filter for https lets the package manager
        // resolve the chat intent on the next click.
        shadowOf(activity.packageManager).addIntentFilterForActivity(whatsapp, IntentFilter(Intent.ACTION_VIEW)
                .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        chat.performClick()
        val conversa = tela.nextStartedActivity
        // The intent is aimed at the chat app's package, not left to a chooser.
        assertEquals("com.whatsapp", conversa.`package`)
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=5511933331000"), conversa.data)
    }

    @Test
    fun qrCodeKiloAndDeclinedPaymentsGetTheirOwnReceipts() {
        val pedido = cliente.pedir(1, 2, 102 to 1)
        // QRCODE with FROM_CARRINHO opens ComprovanteAprovadoQrCodeFragment.
        val qr = abrir(pedido, TipoCardapio.QRCODE, "SUCCESS", "FROM_CARRINHO" to true)
        assertTrue(qr.supportFragmentManager.fragments.any { it is ComprovanteAprovadoQrCodeFragment })
        assertEquals("Cantina Exemplo", texto(qr, R.id.text_nome_estabelecimento))

        // A kilo comanda that the store's system could not close: its number and the warning.
        val kilo = abrir(pedido, TipoCardapio.KILO, "SUCCESS", ComprovanteActivity.IDCOMANDA to 57,
                ComprovanteActivity.KILO_INTEGRADO to false)
        assertEquals("57", texto(kilo, R.id.text_nr_comanda))
        assertEquals("A COMANDA FOI PAGA\nMAS TIVEMOS UM PROBLEMA\nEM DAR BAIXA NELA", texto(kilo, R.id.text_title_problema))

        // A payment method the store refuses (transfer): the cart opens the declined receipt; retrying closes it.
        var recusado: PedidoResponse? = null
        // Built by hand rather than through pedir, whose check would throw on the refused order;
        // payment type 12 and pagarNaEntrega false.
        cliente.api.adicionarPedido(AdicionarPedidoRequest(produtos = listOf(ProdutosItemRequest(102, codigo = 102, quantidade = 1,
                acompanhamentos = ArrayList())), estabelecimentoId = 1, tipoPagamento = 12, modalidadeRetirada = 2, enderecoId = 0,
                pagarNaEntrega = false, konduto = null, ip = "127.0.0.1", codigoComanda = ""), { recusado = it }, {})
        assertTrue(AppHost.await { recusado != null })
        // The "ERROR" result selects the declined receipt, whatever the order's contents.
        val negado = abrir(recusado, TipoCardapio.KILO, "ERROR", "FROM_CARRINHO" to true, ComprovanteActivity.IDCOMANDA to 0)
        assertEquals("NÃO CONSEGUIMOS EFETUAR SEU PAGAMENTO", texto(negado, R.id.tx_title))
        negado.findViewById<View>(R.id.textview_tentar_novamente).performClick()
        // Retrying finishes the receipt rather than starting another screen.
        assertTrue(negado.isFinishing)
    }

    @Test
    fun bankTransferReceiptUploadsThePickedPhotoAfterThePermissions() {
        val pedido = cliente.pedir(1, 2, 102 to 1)
        // A null payment result; the transfer fragment is then swapped in directly with
        // replaceFragment.
        val activity = abrir(pedido, TipoCardapio.NORMAL, null, "FROM_CARRINHO" to true, ComprovanteActivity.IDCOMANDA to 0)
        activity.replaceFragment(R.id.comprovante_content, ComprovanteTransferenciaFragment.newInstance(pedido, true))
        assertTrue(AppHost.await { texto(activity, R.id.textview_numero_pedido) == "1" })
        assertEquals("Rita Souza", texto(activity, R.id.textview_nome_usuario))

        // The camera and storage permissions first (Nammu), then the picker; the gallery hands back a photo.
        activity.findViewById<View>(R.id.linear_enviar_comprovante).performClick()
        val tela = shadowOf(activity)
        // All requested permissions are granted and reported as granted, with the result array
        // sized to the request.
        val permissoes = tela.lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*permissoes.requestedPermissions)
        activity.onRequestPermissionsResult(permissoes.requestCode, permissoes.requestedPermissions,
                IntArray(permissoes.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The picker is started for a result, so it is read from nextStartedActivityForResult
        // rather than nextStartedActivity.
        val escolha = tela.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, escolha.intent.action)
        val foto = Uri.parse("content://media/external/images/media/7")
        // Reading this uri yields four bytes, enough for the upload to have content to send.
        shadowOf(activity.contentResolver).registerInputStream(foto, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)))
        tela.receiveResult(escolha.intent, Activity.RESULT_OK, Intent().setData(foto))

        // The upload is asynchronous; the success notice is the sign that it finished.
        assertTrue(AppHost.await { avisos(activity).isNotEmpty() })
        assertEquals(listOf("Comprovante enviado com sucesso!"), avisos(activity))
        // Drains every started activity, since generateSequence stops at the first null; the list
        // is the failure message if HomeDeliveryActivity is not among them.
        val proximas = generateSequence { tela.nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(proximas.toString(), HomeDeliveryActivity::class.java.name in proximas)
    }
}
