/*
 * Static helpers around the FCM token. refreshToken clears DeviceModel's sent flag, updateToken
 * sends only while that flag is clear, and sendToken fetches the token asynchronously and passes
 * it to TorromexPushToken.
 */
package com.torromex.flowsensesdk.Helpers;

import android.content.Context;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.PushNotification.FCM.TorromexPushToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

/**
 * Keeps the server's copy of the device's FCM token current.
 */
public class TokenHelper {
    /**
     * Sends the token unless the server already has it.
     */
    public static void updateToken(Context context) {
        if (DeviceModel.getInstance(context).sentTokenToServer()) return;
        try {
            sendToken(context);
        } catch (IOException e) {
            // Firebase not being set up is only logged; the sent flag is unchanged, so the next
            // updateToken tries again.
            Log.e("TorromexSDK", "Could not get push token from FCM");
        }
    }

    /**
     * A new token replaces the one the server has, so it must be sent again.
     */
    public static void refreshToken(Context context) {
        // Only clears the flag; the new token goes out at the next updateToken call.
        DeviceModel.getInstance(context).setSentTokenToServer(false);
    }

    /**
     * Asks FCM for the current token and sends it; IOException when FCM is not set up.
     */
    public static void sendToken(final Context context) throws IOException {
        FirebaseMessaging messaging;
        try {
            // getInstance throws IllegalStateException when no FirebaseApp exists. It is turned
            // into the IOException that updateToken handles.
            messaging = FirebaseMessaging.getInstance();
        } catch (IllegalStateException e) {
            throw new IOException("Firebase is not initialised", e);
        }
        // getToken is asynchronous, so sendToken returns before the token arrives, and failures
        // after that point are only logged.
        messaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    new TorromexPushToken(context, task.getResult()).execute();
                } else {
                    Log.e("TorromexSDK", "Could not get push token from FCM");
                }
            }
        });
    }
}
