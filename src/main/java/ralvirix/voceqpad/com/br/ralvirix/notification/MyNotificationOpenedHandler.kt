/*
 * Turns a tapped OneSignal notification into an activity launch from the application context.
 * Splash opens by default. When the notification has additional data, Gson reads that JSON into
 * NotificationResponse, and types 2 and 5 open ComprovanteActivity instead, carrying that object,
 * its comanda id and a NORMAL menu type. With no additional data, a non-empty launch URL is passed
 * to Splash as the launchUrl extra.
 */
package ralvirix.voceqpad.com.br.ralvirix.notification

import android.content.Intent
import com.google.gson.Gson
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import ralvirix.voceqpad.com.br.ralvirix.application.VoceQPadApplication
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.notification.model.NotificationResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.splash.Splash

class MyNotificationOpenedHandler: OneSignal.OSNotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        var notification = result?.notification
        var msg = notification?.additionalData

        val contexto = VoceQPadApplication.getInstance().applicationContext
        var intent = Intent(contexto, Splash::class.java)

        if (msg != null) {
            val gson = Gson()
            val notificationResponse = gson.fromJson(msg.toString(), NotificationResponse::class.java)

            if (notificationResponse.tipo == 2 || notificationResponse.tipo == 5) {
                intent = Intent(contexto, ComprovanteActivity::class.java).apply {
                    putExtra(ComprovanteActivity.COMPROVANTE, notificationResponse )
                    // The Long comandaId is narrowed to Int here, so ids past the Int range wrap
                    // around.
                    putExtra("ID_COMANDA", notificationResponse.comandaId.toInt() )
                    putExtra("FROM_CARRINHO", false )
                    putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL )
                }
            }
        }else{
            if (result?.notification?.launchURL.isNullOrEmpty()){

            }else{
                intent.putExtra("launchUrl",result?.notification?.launchURL)
            }
        }

        // Needed because the launch comes from the application context rather than from an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        contexto.startActivity(intent)
    }
}
