/*
 * Sets up process-wide services when the app process starts: AppCompat vector support, Firebase
 * Analytics, the EasyImage picker, OneSignal push with a notification-opened handler, and a
 * Firebase Cloud Messaging token request. MultiDex is installed before any of this runs. onCreate
 * then stores the instance in a companion field, and getInstance hands that instance to the rest
 * of the app, throwing until the assignment has happened.
 */
package ralvirix.voceqpad.com.br.ralvirix.application

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.torromex.flowsensesdk.TorromexSDK
import com.torromex.flowsensesdk.PushNotification.TorromexNotification
import com.torromex.flowsensesdk.PushNotification.TorromexPushService
import com.torromex.flowsensesdk.PushNotification.PushCallbacks
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import pl.aprilapps.easyphotopicker.EasyImage
import ralvirix.voceqpad.com.br.ralvirix.notification.MyNotificationOpenedHandler

class VoceQPadApplication : Application() {

    /**
     * Assigned early in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onCreate() {
        super.onCreate()

        // Lets AppCompat views inflate vector drawables from resources on platform versions
        // without native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)


            firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        if ("".isNotEmpty()) {
            TorromexSDK.init("", this)
        }


        EasyImage.configuration(this)

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId("ONESIGNAL_APP_ID")
        // From here on, opened notifications are delivered to MyNotificationOpenedHandler.
        OneSignal.setNotificationOpenedHandler(MyNotificationOpenedHandler())

        // AppsFlyer
        if ("".isNotEmpty()) {
            initAppsFlyer()
        }

        // Assigned only after the SDKs above are set up, so a getInstance call made from inside
        // that setup would still throw.
        appInstance = this


        // init firebase messaging
        FirebaseApp.initializeApp(this)
        // The token arrives asynchronously after onCreate returns; on failure the listener logs a
        // warning under ContentValues.TAG and stops.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(ContentValues.TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            task.result


        }

        if ("".isNotEmpty()) {
            TorromexPushService.getInstance()
                .setPushCallback(object : PushCallbacks {
                    override fun clickedNotification(notification: TorromexNotification) {
                    }

                    override fun receivedNotification(notification: TorromexNotification) {
                    }
                })
        }


    }

    /**
     * Runs before onCreate, so classes in secondary dex files can be loaded by everything onCreate
     * touches.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }


    /**
     * Builds a listener that only logs attribution data, one line per key, then initializes
     * AppsFlyer with it and starts tracking for this application.
     */
    private fun initAppsFlyer() {
        val conversionDataListener: AppsFlyerConversionListener = object :
            AppsFlyerConversionListener {

            val LOG_TAG = "LOG_TAG"

            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
                // map is used only for its logging side effect; a null map logs nothing.
                data?.map {
                    Log.i(
                        LOG_TAG,
                        "conversion_attribute:  ${it.key} = ${it.value}"
                    )
                }
            }

            override fun onConversionDataFail(error: String?) {
                Log.e(LOG_TAG, "error onAttributionFailure :  $error")
            }

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
                data?.map {
                    Log.d(
                        LOG_TAG,
                        "onAppOpen_attribute: ${it.key} = ${it.value}"
                    )
                }
            }

            override fun onAttributionFailure(error: String?) {
                Log.e(LOG_TAG, "error onAttributionFailure :  $error")
            }

        }

        AppsFlyerLib.getInstance()
            .init(
                "",
                conversionDataListener,
                applicationContext
            )
        AppsFlyerLib.getInstance().start(this)
    }

    companion object {
        private var appInstance: VoceQPadApplication? = null
        /**
         * Throws IllegalStateException when onCreate has not stored an instance, either because
         * this class is not registered as the application in the manifest or because the call
         * comes too early.
         */
        fun getInstance(): VoceQPadApplication {
            if (appInstance == null)
                throw IllegalStateException("Configure a classe de Application no AndroidManifest.xml")
            return appInstance!!
        }
    }

}
