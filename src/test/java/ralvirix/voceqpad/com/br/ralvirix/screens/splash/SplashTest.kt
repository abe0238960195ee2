/*
 * Robolectric tests start Splash in the two ways a link can reach it: as a launchUrl extra, or as
 * Play services dynamic link data. They check the intent Splash sends to HomeDeliveryActivity.
 * Splash also fetches the app settings from the StubServer and stores them in SharedLocalBD. One
 * test then builds Home from that intent to see it open the page in HomeWebViewActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.splash

import android.content.Intent
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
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

/** Start: Splash launched with a notification's launchUrl or a dynamic link, the app settings it keeps, and Home opening that page. */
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
        // Local storage starts empty in each test, so the setting is off until the server answers.
        assertFalse(SharedLocalBD.getConfiguracaoWhatsApp(context))
        val url = "https://pedidos-app.example/novidades"
        val splash = Robolectric.buildActivity(Splash::class.java,
                Intent(context, Splash::class.java).putExtra("launchUrl", url)).setup().get()
        // Advances the main looper clock by five seconds, running any tasks Splash posted in that
        // span, before looking for the screen it started.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeDeliveryActivity::class.java.name, home.component?.className)
        assertEquals(url, home.getStringExtra("launchUrl"))
        // aplicativos/obterconfiguracao: the seed asks for WhatsApp phone verification
        assertTrue(AppHost.await { SharedLocalBD.getConfiguracaoWhatsApp(context) })

        // Home opens the page as soon as it is set up, passing the same URL as its url extra.
        val tela = Robolectric.buildActivity(HomeDeliveryActivity::class.java, home).setup()
        val web = shadowOf(tela.get()).nextStartedActivity
        assertEquals(HomeWebViewActivity::class.java.name, web.component?.className)
        assertEquals(url, web.getStringExtra("url"))
        tela.pause().stop().destroy() // its orders-in-progress polling stops with it
    }

    @Test
    fun dynamicLinkOpenedByPlayServicesReachesHomeAsItsDeepLink() {
        val context = RuntimeEnvironment.getApplication()
        val link = "https://pedidos-app.example/produto?produtoId=101&estabelecimentoId=1&modalidade=2"
        // the already resolved link, in the extra Play services adds when it opens the app from it
        val intent = Intent(context, Splash::class.java)
        // DynamicLinkData takes the short link and then the resolved deep link, with the rest left
        // empty. Serializing it under this key builds the extra that Firebase reads when the app
        // opens.
        SafeParcelableSerializer.serializeToIntentExtra(
                DynamicLinkData("https://pedidos-app.example/l/abc", link, 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        val splash = Robolectric.buildActivity(Splash::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeDeliveryActivity::class.java.name, home.component?.className)
        // Home gets the deep-link flag and the full link, query string included.
        assertTrue(home.getBooleanExtra("DEEPLINK", false))
        assertEquals(link, home.getStringExtra("DEEPLINKPATH"))
    }
}
