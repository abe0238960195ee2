package ralvirix.voceqpad.com.br.ralvirix.screens.splash

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView.HomeWebViewActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer
import java.util.concurrent.TimeUnit

/** Start: Splash launched with a notification's launchUrl, the app settings it keeps, and Home opening that page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SplashTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun launchUrlReachesHomeWhichOpensItAndTheWhatsAppSettingIsKept() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(SharedLocalBD.getConfiguracaoWhatsApp(context))
        val url = "https://pedidos-app.example/novidades"
        val splash = Robolectric.buildActivity(Splash::class.java,
                Intent(context, Splash::class.java).putExtra("launchUrl", url)).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeDeliveryActivity::class.java.name, home.component?.className)
        assertEquals(url, home.getStringExtra("launchUrl"))
        // aplicativos/obterconfiguracao: the seed asks for WhatsApp phone verification
        assertTrue(AppHost.await { SharedLocalBD.getConfiguracaoWhatsApp(context) })

        val tela = Robolectric.buildActivity(HomeDeliveryActivity::class.java, home).setup()
        val web = shadowOf(tela.get()).nextStartedActivity
        assertEquals(HomeWebViewActivity::class.java.name, web.component?.className)
        assertEquals(url, web.getStringExtra("url"))
        tela.pause().stop().destroy() // its orders-in-progress polling stops with it
    }
}
