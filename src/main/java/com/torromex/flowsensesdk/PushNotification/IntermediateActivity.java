/*
 * Handles the tap on a notification or on one of its buttons, then finishes at once. Values come
 * from the parceled TorromexNotification when present, else from the pushOptions bundle, and a
 * tapped button may override the activity and the app URI. The click is sent as a push_clicked
 * event and reported to PushCallbacks. The notification is then cancelled and the chosen target is
 * started with the notification's extras.
 */
package com.torromex.flowsensesdk.PushNotification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.torromex.flowsensesdk.InAppEvent.InAppEvent;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Opened by a tap on a Torromex notification or on one of its buttons. It records the click, tells
 * the app's PushCallbacks, closes the notification and opens the target: the app URI, else the
 * named activity, else the app's launcher; the store link when the URI has no app to open it.
 */
public class IntermediateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.setExtrasClassLoader(TorromexNotification.class.getClassLoader());
        TorromexNotification notification = intent.getParcelableExtra("notification");
        Bundle options = intent.getBundleExtra("pushOptions");
        // An empty bundle lets the lookups below return null or 0 instead of failing on a null
        // bundle.
        if (options == null) options = new Bundle();
        Bundle button = intent.hasExtra("actionButton") ? intent.getBundleExtra("actionButton") : options.getBundle("actionButton");

        String activity = intent.hasExtra("activity") ? intent.getStringExtra("activity") : options.getString("activity");
        String pushUuid = notification != null ? notification.getPushUUID() : options.getString("pushUUID");
        String appUri = notification != null ? notification.getAppURI() : options.getString("appURI");
        String storeLink = notification != null ? notification.getGooglePlayLink() : options.getString("storeLink");
        // With neither a notification nor a pushID option, getInt returns 0, so the cancel below
        // targets id 0.
        int pushId = notification != null ? notification.getNotificationID() : options.getInt("pushID");
        // Button values win over both sources, but only for the keys the button actually holds.
        if (button != null) {
            if (button.getString("action") != null) activity = button.getString("action");
            if (button.getString("app_uri") != null) appUri = button.getString("app_uri");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("push_uuid", pushUuid);
        // The pattern gives the local date and 24-hour time with a numeric zone offset such as
        // +0100.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));
        if (button != null) params.put("button", button.getString("text"));
        new InAppEvent().SaveAndSendEventPush(getApplicationContext(), "push_clicked", params);

        PushCallbacks callbacks = TorromexPushService.getInstance().getPushCallbacks();
        // Only a parceled notification is reported; taps that arrive with pushOptions alone reach
        // no callback.
        if (callbacks != null && notification != null) {
            callbacks.clickedNotification(notification);
        }
        NotificationManagerCompat.from(this).cancel(pushId);

        Intent target;
        // Order of preference: a non-empty app URI, then a named activity in this package, then
        // the launcher intent; fs_no_activity_flag counts as no activity.
        if (appUri != null && !appUri.isEmpty()) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        } else if (activity != null && !activity.isEmpty() && !activity.equals("fs_no_activity_flag")) {
            target = new Intent().setClassName(getPackageName(), activity);
        } else {
            // getLaunchIntentForPackage can return null, in which case nothing is started and the
            // activity just finishes.
            target = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (target != null) {
            addExtras(target, notification != null ? notification.getIntentExtras() : null, options.getBundle("intentExtras"));
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                Log.e("TorromexSDK", "No activity for " + target);
                // The store link is tried only when no activity handles the chosen target, and a
                // failure there is ignored.
                if (storeLink != null && !storeLink.isEmpty()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        }
        finish();
    }

    /**
     * Bundle extras go in first, then each JSON key as a string, so a JSON key replaces a bundle
     * extra of the same name; malformed JSON leaves only the bundle extras.
     */
    private static void addExtras(Intent target, String json, Bundle extras) {
        if (extras != null) target.putExtras(extras);
        if (json == null) return;
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                target.putExtra(key, object.optString(key));
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", "Invalid intent extras: " + e.toString());
        }
    }
}
