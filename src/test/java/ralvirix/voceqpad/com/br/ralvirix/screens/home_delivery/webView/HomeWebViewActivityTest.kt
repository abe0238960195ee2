/*
 * Opens HomeWebViewActivity under Robolectric with a url extra, then reads from the WebView's
 * shadow what it loaded and how its WebViewClient handles a link. Each test starts a StubServer
 * through AppHost and stops it afterwards.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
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
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import server.StubServer

/** Web content: HomeWebViewActivity opens the page with JavaScript on, and links stay inside the WebView. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeWebViewActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun opensThePageAndKeepsLinksInside() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeWebViewActivity::class.java).putExtra("url", "promocoes.example/verao")
        val tela = Robolectric.buildActivity(HomeWebViewActivity::class.java, intent).setup().get()
        val web = tela.findViewById<WebView>(R.id.webview)
        assertEquals("http://promocoes.example/verao", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)

        // A hand-built WebResourceRequest stands for a user tapping a main-frame GET link, so that
        // shouldOverrideUrlLoading can be called directly on the screen's client.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://promocoes.example/regras")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the client handled the link itself. The next two checks show it loaded the
        // link in the same WebView and started no other activity.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        assertEquals("https://promocoes.example/regras", shadowOf(web).lastLoadedUrl)
        assertEquals(null, shadowOf(tela).nextStartedActivity) // no browser
    }
}
