/*
 * Robolectric tests feed decoded QR results straight into QRCodeProdutoActivity.handleResult,
 * skipping the camera, while a StubServer serves the products. emporio fetches the shop from the
 * server, abrir opens the scanner for it, and escanear scans one code. escanear returns the
 * product dialog that opened, or null when only a toast appeared. Adding from the dialog stores
 * the order in SharedLocalBD, and the tests read it back to see whether the cart changed.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode

import android.Manifest
import android.content.Context
import android.os.Looper
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.ProdutoDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer
import java.util.concurrent.TimeUnit

/** Scanning a product code (QRCodeProdutoActivity): Produtos/Post, the product dialog, the cart. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class QRCodeProdutoActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
        // The camera permission is granted before any scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = server.stop()

    /** The QR-code shop (Empório Honesto) as the server describes it. */
    private fun emporio(): Estabelecimento {
        var estabelecimento: Estabelecimento? = null
        ApiClient().apply { init(context) }.obterEstabelecimento("", 4, 0, "", "", 0.0, 0.0, { estabelecimento = it }, {}, false)
        // The wait's result is not checked; if no shop arrives, the !! below throws instead.
        AppHost.await { estabelecimento != null }
        return estabelecimento!!
    }

    private fun abrir(estabelecimento: Estabelecimento) =
            Robolectric.buildActivity(QRCodeProdutoActivity::class.java, QRCodeProdutoActivity.startIntent(context, estabelecimento)).setup().get()

    private fun escanear(activity: QRCodeProdutoActivity, codigo: String): ProdutoDialogFragment? {
        // Clears earlier toasts so that one left from a previous scan cannot end the wait below.
        ShadowToast.reset()
        activity.handleResult(Result(codigo, null, null, BarcodeFormat.QR_CODE))
        // Waits for either outcome of the scan: a product dialog or a toast.
        AppHost.await { activity.supportFragmentManager.fragments.any { it is ProdutoDialogFragment } || ShadowToast.getLatestToast() != null }
        // The dialog's title starts its marquee a second after it opens (a tap before that crashes the dialog).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return activity.supportFragmentManager.fragments.filterIsInstance<ProdutoDialogFragment>().firstOrNull()
    }

    @Test
    fun scannedProductGoesToTheCart() {
        val activity = abrir(emporio())
        // This code is the stub's cereal bar, as the assertion below names it.
        val dialogo = escanear(activity, "7891000100103")!!
        dialogo.requireView().findViewById<View>(R.id.bt_adicionar).performClick()
        // The order is stored asynchronously, so the test waits until a list exists.
        AppHost.await { SharedLocalBD.retornarPedidos(context) != null }
        assertEquals(listOf("Barra de cereal"), SharedLocalBD.retornarPedidos(context)!!.map { it.produtoNome })

        activity.findViewById<View>(R.id.shop_cart_view).performClick()
        // Tapping the cart view starts CarrinhoActivity.
        assertEquals(CarrinhoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun unknownCodeOrClosedShopAddsNothing() {
        val aberto = abrir(emporio())
        // An unknown code opens no dialog and only shows the invalid-code toast.
        assertEquals(null, escanear(aberto, "0000000000000"))
        assertEquals("Código Inválido", ShadowToast.getTextOfLatestToast())

        // The product is found, but a shop that is not open keeps it out of the cart.
        val fechado = abrir(emporio().copy(status = StatusEstabelecimento.FECHADO))
        escanear(fechado, "7891000100103")!!.requireView().findViewById<View>(R.id.bt_adicionar).performClick()
        // Runs every pending main-thread task, so any add the click queued has happened before the
        // cart is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Null means nothing was ever stored, since each Robolectric test starts with empty local
        // storage.
        assertEquals(null, SharedLocalBD.retornarPedidos(context))
    }
}
