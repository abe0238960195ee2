/*
 * Runs when a OneSignal notification arrives and rebroadcasts parts of it as sticky EventBus
 * events before the notification is shown. A non-empty launch URL is posted as a plain String.
 * Additional data is parsed with Gson into NotificationResponse, and only types 2 and 5 are
 * wrapped in MensageBus and posted. At the end the event is completed with its own notification,
 * so display goes ahead unchanged.
 */
package ralvirix.voceqpad.com.br.ralvirix.notification

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import org.greenrobot.eventbus.EventBus
import ralvirix.voceqpad.com.br.ralvirix.notification.model.NotificationResponse
import ralvirix.voceqpad.com.br.ralvirix.util.MensageBus

class MyNotificationReceivedHandler : OneSignal.OSRemoteNotificationReceivedHandler  {
    override fun remoteNotificationReceived(context: Context?, notificationReceivedEvent: OSNotificationReceivedEvent?) {
        val launchUrl = notificationReceivedEvent?.notification?.launchURL

        if (!launchUrl.isNullOrEmpty()){
            val eventBus = EventBus.getDefault()
            // Sticky, so a subscriber that registers later still receives the latest URL.
            eventBus.postSticky(launchUrl)
        }


        val additionalData = notificationReceivedEvent?.notification?.additionalData

        if (additionalData != null) {

            val gson = Gson()
            val notificationResponse = gson.fromJson<NotificationResponse>(additionalData.toString(), NotificationResponse::class.java)

            if (notificationResponse.tipo == 2 || notificationResponse.tipo == 5) {
                val mensage = MensageBus(notificationResponse)
                val eventBus = EventBus.getDefault()
                eventBus.postSticky(mensage)
            }
            Log.i("ReceivedHandler", "MSG: $additionalData")
        }
        notificationReceivedEvent?.complete(notificationReceivedEvent.notification)
    }
}
