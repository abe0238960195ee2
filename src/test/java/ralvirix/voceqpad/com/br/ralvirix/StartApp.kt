/*
 * Drives the launcher flow end to end. It puts an item in the cart, builds Splash, checks that the
 * cart is now empty, advances the main looper 5 s so the splash's delayed start runs, and follows
 * the started Intent into HomeDeliveryActivity. Once the network replies have been delivered, it
 * checks that LaGuapaFragment is attached. It then walks the window's view tree and prints every
 * visible non-blank text, failing only if there is none.
 */
package ralvirix.voceqpad.com.br.ralvirix

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments.LaGuapaFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.splash.Splash
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer
import java.util.concurrent.TimeUnit

/**
 * The app's start under Robolectric, its host here (README: "Start the app"): the stand-in server,
 * the Application from the manifest, the launcher Splash, its 5 s delay, then the home screen with
 * LaGuapaFragment's cards, whose visible texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
class StartApp {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun startsOnTheHomeScreen() {
        val context = RuntimeEnvironment.getApplication()
        // The cart gets an item first, so the null check below proves the splash removed it, not
        // merely that the cart started empty.
        SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel("Suco", "", 8, null, 1, null, 5.0, ""))
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertNull(SharedLocalBD.retornarPedidos(context)) // the splash clears the cart
        // Moves the paused looper's clock forward 5 s, running everything posted with a delay up
        // to that point.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeDeliveryActivity::class.java.name, next.component?.className)

        // Built from the Intent the splash started, so its extras reach the home screen just as in
        // the app.
        val home = Robolectric.buildActivity(HomeDeliveryActivity::class.java, next).setup().get()
        // Volley answers on its own threads and delivers on the main looper.
        AppHost.await { false }
        assertTrue(home.supportFragmentManager.fragments.any { it is LaGuapaFragment })

        val texts = mutableListOf<String>()
        collectTexts(home.window.decorView, texts)
        println("=== ${home.javaClass.simpleName} ===")
        texts.forEach { println(it) }
        assertTrue(texts.isNotEmpty())
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // on screen: shown, and not moved out of the window (a hidden bottom sheet is)
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        // The return above stops the walk, so children of a hidden or off-window view are never
        // visited.
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
