package ralvirix.voceqpad.com.br.ralvirix

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments.LaGuapaFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.splash.Splash
import server.StubServer
import java.util.concurrent.TimeUnit

/**
 * The app's start under Robolectric, its host here (README: "Start the app"): the stand-in server,
 * the Application from the manifest, the launcher Splash, its 5 s delay, then the home screen with
 * LaGuapaFragment's cards, whose visible texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        server.pointSettings()
        installManifestProviders()
    }

    @After
    fun tearDown() = server.stop()

    /** What Android does at process start: creates the content providers the manifest declares. */
    private fun installManifestProviders() {
        val context = RuntimeEnvironment.getApplication()
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>, it.authority)
        }
    }

    @Test
    fun startsOnTheHomeScreen() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeDeliveryActivity::class.java.name, next.component?.className)

        val home = Robolectric.buildActivity(HomeDeliveryActivity::class.java, next).setup().get()
        // Volley answers on its own threads and delivers on the main looper.
        repeat(50) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(home.supportFragmentManager.fragments.any { it is LaGuapaFragment })

        val texts = mutableListOf<String>()
        collectTexts(home.window.decorView, texts)
        println("=== ${home.javaClass.simpleName} ===")
        texts.forEach { println(it) }
        assertTrue(texts.isNotEmpty())
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
