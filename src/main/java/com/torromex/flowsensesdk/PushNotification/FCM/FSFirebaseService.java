package com.torromex.flowsensesdk.PushNotification.FCM;

import android.os.Handler;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.TokenHelper;
import com.torromex.flowsensesdk.PushNotification.TorromexPushService;
import com.torromex.flowsensesdk.errors.ErrorReporter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

/**
 * Receives Firebase Cloud Messaging pushes and token refreshes
 */

public class FSFirebaseService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The constructor does all the work: it forwards the push to the app's receiver and then
        // to the Torromex handling, so no reference needs to be kept.
        TorromexHandlePush torromexHandlePush = new TorromexHandlePush(this.getApplicationContext(), remoteMessage.getData());
    }

    @Override
    public void onNewToken(String s) {
        try {
            // The token work is posted to the main looper instead of running on the FCM worker
            // thread that calls onNewToken.
            Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("TorromexSDK", "On New Token");
                    TokenHelper.refreshToken(getApplicationContext());
                    try {
                        // Channels are created before the token is sent. An IOException is only
                        // logged, and any other failure inside the runnable is reported.
                        TorromexPushService.createDefaultNotificationChannels(getApplicationContext());
                        TokenHelper.sendToken(getApplicationContext());
                    } catch (IOException e) {
                        Log.e("TorromexSDK", "Could not get push token from FCM");
                    } catch (Exception e) {
                        ErrorReporter.report(getApplicationContext(), e);
                        Log.e("TorromexSDK", "Error sending token" + e.toString());
                    }
                }
            };
            mainHandler.post(myRunnable);
        } catch (Exception e){
            ErrorReporter.report(getApplicationContext(), e);
            Log.e("TorromexSDK", "Error retrieving token" + e.toString());
            e.printStackTrace();
        }
    }
}
