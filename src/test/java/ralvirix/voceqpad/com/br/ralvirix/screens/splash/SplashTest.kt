package ralvirix.voceqpad.com.br.ralvirix.screens.splash

import android.app.Application
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import java.util.concurrent.TimeUnit

/** The app's start: the splash drops a pending order and opens the delivery home after 5 s. */
@RunWith(RobolectricTestRunner::class)

class SplashTest {

    @Test
    fun splashClearsPendingOrderAndOpensHomeDeliveryAfterFiveSeconds() {
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel("Suco", "", 8, null, 1, null, 5.0, ""))

        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()

        assertNull(SharedLocalBD.retornarPedidos(context))
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeDeliveryActivity::class.java.name, home.component?.className)
        assertTrue(home.getBooleanExtra("SPLASH", false))
        assertFalse(home.getBooleanExtra("DEEPLINK", true))
    }
}
