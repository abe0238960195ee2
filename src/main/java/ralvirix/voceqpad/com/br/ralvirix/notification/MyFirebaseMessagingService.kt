package ralvirix.voceqpad.com.br.ralvirix.notification

import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.torromex.flowsensesdk.PushNotification.FCM.TorromexHandlePush
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService  : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            // String?.toBoolean() is true only for "true" ignoring case; a missing or other value
            // gives false, so the push falls through to the normal handling below.
            val isTorroMex = remoteMessage.data["is_torromex"].toBoolean()

            if (isTorroMex){
                // Torromex pushes are handed off whole and nothing after this runs for them.
                TorromexHandlePush(applicationContext, remoteMessage.data)
                return
            }
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }

        // Messages with this key are dropped here; the check only returns, so nothing further is
        // done for them today.
        val isAfDeepLink = remoteMessage.data.containsKey("af-uinstall-tracking")
            if (isAfDeepLink) {
                return
            }
    }

    /**
     * Called when the registration token is refreshed.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        val testAppId = ""
        // With an empty testAppId this is always true, so the uninstall token is never sent as
        // written.
        val isMyAppId = testAppId.isEmpty()
        if(!isMyAppId) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token);
        }

        sendRegistrationToServer(token)
    }

    /**
     * Only logs the token; nothing is sent anywhere yet.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }
}
