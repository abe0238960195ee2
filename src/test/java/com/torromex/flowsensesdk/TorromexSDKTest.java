/*
 * Tests three SDK jobs under Robolectric: sending the partner user id, showing a Torromex push,
 * and keeping a failed check-in queued. Each test starts work that completes outside the test's
 * own call, then polls by idling the main looper and sleeping 10 ms, up to 500 times (about 5
 * seconds), before it asserts. Two tests start a StubServer and call pointSettings on it. The
 * check-in test stops that server before any request, so the request fails.
 */
package com.torromex.flowsensesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.UpdateCheckInTask;
import com.torromex.flowsensesdk.PushNotification.FCM.TorromexHandlePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** The SDK jobs the app runs: the user id after login, a Torromex push, and a check-in resent at start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class TorromexSDKTest {

    @Test
    public void partnerUserIdIsPostedToTheSdkServer() throws Exception {
        StubServer server = StubServer.start(0);
        server.pointSettings();
        try {
            Context context = RuntimeEnvironment.getApplication();
            TorromexSDK.updatePartnerUserId("4321", context);

            // Accepted by the server, the id is stored, so the same id is not sent again.
            DeviceModel device = DeviceModel.getInstance(context);
            // The loop ends as soon as the stored id matches, so a fast success does not wait out
            // the full 5 seconds.
            for (int i = 0; i < 500 && !"4321".equals(device.getPartner_user_id()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("4321", device.getPartner_user_id());
            // Checks the other side too: the server must have received the same id that was stored
            // locally.
            assertEquals("4321", server.torromexPartnerUserId(null));
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void torromexPushShowsItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("is_torromex", "true");
        data.put("title", "Promoção");
        data.put("small_message", "Hoje tem desconto");
        // The nested data field is a JSON string, not a map.
        data.put("data", "{\"type\":0,\"push_uuid\":\"push-1\"}");

        // Only the constructor is called: it alone must trigger the handling that posts the
        // notification.
        new TorromexHandlePush(context, data);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        for (int i = 0; i < 500 && shadow.size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, shadow.size());
        Notification notification = shadow.getAllNotifications().get(0);
        assertEquals("Promoção", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hoje tem desconto", notification.extras.getString(Notification.EXTRA_TEXT));
        // On API 26 and above a notification must belong to a registered channel, and this runs at
        // sdk 35.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void aResentCheckInThatFailsStaysQueuedForTheNextStart() throws Exception {
        StubServer server = StubServer.start(0);
        server.pointSettings();
        // Settings still point at the stopped server, so the resend cannot reach anything.
        server.stop(); // the network fails: nothing answers
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String checkIn = "{\"latitude\":-23.5614,\"longitude\":-46.6559}";
        // commit writes synchronously, so both values are stored before the task runs.
        prefs.edit().putBoolean("FSFailedCheckIn", true).putString("FSCheckin", checkIn).commit();

        // as StartupSyncTask resends a failed check-in
        UpdateCheckInTask resend = new UpdateCheckInTask(context, true);
        resend.execute(checkIn);
        for (int i = 0; i < 500 && resend.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AsyncTask.Status.FINISHED, resend.getStatus());
        // After the failure, the flag and the stored JSON must be unchanged, so the next start can
        // resend the same check-in.
        assertTrue(prefs.getBoolean("FSFailedCheckIn", false));
        assertEquals(checkIn, prefs.getString("FSCheckin", null));
    }
}
