/*
 * Feeds pushes to the app's handlers the way the libraries would, then checks what they produce.
 * FCM data goes to MyFirebaseMessagingService, OneSignal notifications go to
 * MyNotificationReceivedHandler and to the opened handler the Application registered, and a
 * OneSignal player id goes to the subscription state. Results are observed from outside: posted
 * notifications through the shadow NotificationManager, started activities through Robolectric
 * shadows, sticky events on the default EventBus, and the player id on the StubServer. Sticky
 * events are cleared before and after each test because the default bus outlives a test.
 */
package ralvirix.voceqpad.com.br.ralvirix.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OSNotification
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationController
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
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
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioTest
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.SemLocalizacao
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView.HomeWebViewActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.splash.Splash
import ralvirix.voceqpad.com.br.ralvirix.util.MensageBus
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer

/** What arrives in the background: an FCM push to the manifest's service, a OneSignal push to its received and opened handlers, OneSignal's player id. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PushHandlersTest {

    private lateinit var server: StubServer
    /**
     * These are getters, so each use reads the current test's Application and its
     * NotificationManager.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        server = AppHost.start()
        EventBus.getDefault().removeAllStickyEvents()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().removeAllStickyEvents()
        server.stop()
    }

    private fun push(vararg data: Pair<String, String>) {
        // Robolectric creates the service through its lifecycle. The message is then handed
        // straight to onMessageReceived, carrying only a data map and a sender id.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("1234@fcm.googleapis.com").setData(mapOf(*data)).build())
    }

    @Test
    fun torromexPushIsHandedToTheSdkWhichPostsItsNotification() {
        push("is_torromex" to "true", "title" to "Promoção", "small_message" to "Hoje tem desconto",
                "data" to """{"type":0,"push_uuid":"push-1"}""")
        // The SDK posts asynchronously, so the count is polled for up to about 10 s.
        assertTrue(AppHost.await { notifications.size() == 1 })
        assertEquals("Promoção", notifications.allNotifications[0].extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun otherPushesPostNothing() {
        push("is_torromex" to "false", "title" to "Promoção", "data" to """{"type":0}""")
        // Neither a push with is_torromex false nor one carrying only af-uinstall-tracking posts
        // anything. A single idle runs whatever they queued on the main looper before the count is
        // read.
        push("af-uinstall-tracking" to "1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.size())
    }

    /** The event OneSignal hands to the extension named in the manifest; its 25 s display timeout is cancelled after the test. */
    private fun received(notification: OSNotification, run: (OSNotificationReceivedEvent) -> Unit) {
        // The constructor is private, so reflection opens it and passes a null controller.
        val event = OSNotificationReceivedEvent::class.java
                .getDeclaredConstructor(OSNotificationController::class.java, OSNotification::class.java)
                .apply { isAccessible = true }.newInstance(null, notification)
        try {
            run(event)
        } finally {
            fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
            // The cleanup reaches the private fields timeoutHandler, mHandler and timeoutRunnable
            // by name, so a renamed field fails with NoSuchFieldException. Because it sits in
            // finally, it also runs when run throws.
            val timeout = field(event, "timeoutHandler")
            (field(timeout, "mHandler") as Handler).removeCallbacks(field(event, "timeoutRunnable") as Runnable)
        }
    }

    @Test
    fun oneSignalUrlOpensTheWebViewOnHome() {
        // The home screen is created and resumed because the web view is started from it; the
        // Intent is read from the home activity's shadow.
        val home = Robolectric.buildActivity(HomeDeliveryActivity::class.java).setup()
        val url = "https://site.example/promocao"
        received(OSNotification.OSNotificationBuilder().setLaunchURL(url).build()) {
            MyNotificationReceivedHandler().remoteNotificationReceived(context, it)
        }
        val next: Intent = shadowOf(home.get()).nextStartedActivity
        assertEquals(HomeWebViewActivity::class.java.name, next.component?.className)
        // The URL travels in the url extra here. On a tapped push it travels as launchUrl to
        // Splash instead.
        assertEquals(url, next.getStringExtra("url"))
        home.pause().stop().destroy()
    }

    @Test
    fun onlyOrderReadyMessagesArePostedForTheReceipt() {
        fun receive(tipo: Int) = received(OSNotification.OSNotificationBuilder()
                .setAdditionalData(JSONObject("""{"tipo":$tipo,"comandaId":1001,"numeroChamada":7}""")).build()) {
            MyNotificationReceivedHandler().remoteNotificationReceived(context, it)
        }
        // tipo 1 leaves no sticky MensageBus; only tipo 2 below posts one.
        receive(1)
        assertNull(EventBus.getDefault().getStickyEvent(MensageBus::class.java))
        assertNull(EventBus.getDefault().getStickyEvent(String::class.java)) // no launch URL, no web page

        receive(2)
        val pronto = EventBus.getDefault().getStickyEvent(MensageBus::class.java)
        // The event carries comandaId and numeroChamada from the additional data, as Long 1001 and
        // Int 7.
        assertEquals(1001L, pronto.comprovante.comandaId)
        assertEquals(7, pronto.comprovante.numeroChamada)
    }

    @Test
    fun tappingAPushOpensSplashWithItsUrlOrTheReceipt() {
        // the handler the Application registered with OneSignal, which OneSignal calls when a push is tapped
        val handler = OneSignal::class.java.getDeclaredField("notificationOpenedHandler")
                .apply { isAccessible = true }.get(null) as OneSignal.OSNotificationOpenedHandler
        // Calls the handler as a tap would, then returns what was started from the application
        // context. Reading it removes it, so each call sees only its own start.
        fun tocar(notification: OSNotification): Intent {
            handler.notificationOpened(OSNotificationOpenedResult(notification, OSNotificationAction(OSNotificationAction.ActionType.Opened, null)))
            return shadowOf(context).nextStartedActivity
        }
        val url = "https://site.example/promocao"
        val splash = tocar(OSNotification.OSNotificationBuilder().setLaunchURL(url).build())
        assertEquals(Splash::class.java.name, splash.component?.className)
        assertEquals(url, splash.getStringExtra("launchUrl"))

        // Without a URL, tipo 5 with a comandaId opens ComprovanteActivity, with the id as an Int
        // extra.
        val recibo = tocar(OSNotification.OSNotificationBuilder().setAdditionalData(JSONObject("""{"tipo":5,"comandaId":1001}""")).build())
        assertEquals(ComprovanteActivity::class.java.name, recibo.component?.className)
        assertEquals(1001, recibo.getIntExtra("ID_COMANDA", 0))
    }

    @Test
    @Config(shadows = [SemLocalizacao::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun subscriptionObserverSendsThePlayerIdOfTheSignedInUser() {
        // The signed-in user; the server must record the player id against this user's id.
        val usuario = Sessao.entrar(context)
        val menu = CardapioTest.abrir(CardapioVerticalActivity::class.java, 1, "Espaguete à bolonhesa")
        // OneSignal's own server has registered the device: the SDK's subscription state takes its player id
        val estado = OneSignal::class.java.getDeclaredMethod("getCurrentSubscriptionState", Context::class.java)
                .apply { isAccessible = true }.invoke(null, context)
        // setUserId is reached by reflection on the SDK's private subscription state. The app must
        // react by sending player-77 for the signed-in user.
        estado.javaClass.getDeclaredMethod("setUserId", String::class.java).apply { isAccessible = true }.invoke(estado, "player-77")

        // Polled until the server holds player-77 for this user; the local copy is checked
        // afterwards.
        assertTrue(AppHost.await { server.playerId(usuario.usuarioId) == "player-77" })
        assertEquals("player-77", SharedLocalBD.getIdOneSignalUsuario(context))
        menu.finish()
    }
}
