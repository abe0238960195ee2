/*
 * Robolectric tests hand a table's QR URL to QRCodeCheckinActivity.handleResult, which asks the
 * StubServer for the shop named by the EstabelecimentoId query value. A known shop leads to
 * RestauranteCheckinActivity, whose buy button opens the product scanner carrying that shop. An
 * unknown shop gets a toast and no navigation.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode_checkin

import android.Manifest
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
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
import org.robolectric.shadows.ShadowToast
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurante_checkin.RestauranteCheckinActivity
import server.StubServer

/** Checking in at a table by QR code: QRCodeCheckinActivity, ObterDadosEstabelecimento, RestauranteCheckinActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class QRCodeCheckinActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun tableCodeOpensTheShopsWelcomeAndItsScanner() {
        val activity = Robolectric.buildActivity(QRCodeCheckinActivity::class.java).setup().get()
        activity.handleResult(Result("https://www.checkin-app.example/HonestStore?EstabelecimentoId=4", null, null, BarcodeFormat.QR_CODE))
        var next: android.content.Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so the intent is
        // captured inside the wait rather than read again afterwards.
        assertTrue(AppHost.await { shadowOf(activity).nextStartedActivity?.also { next = it } != null })
        assertEquals(RestauranteCheckinActivity::class.java.name, next!!.component?.className)

        // The welcome screen is built from the exact intent the scanner sent.
        val checkin = Robolectric.buildActivity(RestauranteCheckinActivity::class.java, next).setup().get()
        assertEquals("Bem-Vindo à Empório Honesto!", checkin.findViewById<TextView>(R.id.text_nome).text.toString())
        checkin.findViewById<View>(R.id.bt_comprar).performClick()
        val scanner = shadowOf(checkin).nextStartedActivity
        assertEquals(QRCodeProdutoActivity::class.java.name, scanner.component?.className)
        // The shop travels to the scanner as a serialized Estabelecimento extra and still has id
        // 4.
        assertEquals(4, (scanner.getSerializableExtra(QRCodeProdutoActivity.ESTABELECIMENTO) as Estabelecimento).id)
    }

    @Test
    fun unknownTableCodeIsRefused() {
        val activity = Robolectric.buildActivity(QRCodeCheckinActivity::class.java).setup().get()
        // Id 99 is not in the stub's data.
        activity.handleResult(Result("https://www.checkin-app.example/HonestStore?EstabelecimentoId=99", null, null, BarcodeFormat.QR_CODE))
        assertTrue(AppHost.await { ShadowToast.getLatestToast() != null })
        assertEquals("Código Inválido", ShadowToast.getTextOfLatestToast())
        // Null means no screen was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
