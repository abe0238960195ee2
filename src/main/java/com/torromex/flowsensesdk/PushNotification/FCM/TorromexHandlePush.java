/*
 * Turns an FCM data map into SDK actions. The constructor copies the data into a Bundle,
 * broadcasts it to the app's receiver and then runs handleTorromexPush. That method passes pushes
 * not marked as Torromex to the Cordova plugin. For the rest it parses the JSON under "data",
 * reads its type and push_uuid, and stops unless claimPushDisplay records that uuid for the first
 * time. An accepted push is tracked as push_arrived and then dispatched by type, either to
 * showMessage for a visible notification or to geofence, location and setting switches. The
 * pushUuid field is the state these steps share.
 */
package com.torromex.flowsensesdk.PushNotification.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.TorromexSDK;
import com.torromex.flowsensesdk.InAppEvent.InAppEvent;
import com.torromex.flowsensesdk.LocationService.GetInstantLocation;
import com.torromex.flowsensesdk.LocationService.LocationScheduler;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.RemoveGeofences;
import com.torromex.flowsensesdk.Network.UpdateGeofences;
import com.torromex.flowsensesdk.PushNotification.TorromexNotification;
import com.torromex.flowsensesdk.PushNotification.TorromexPresentNotification;
import com.torromex.flowsensesdk.PushNotification.TorromexPushService;
import com.torromex.flowsensesdk.PushNotification.PushCallbacks;
import com.torromex.flowsensesdk.storage.SharedPrefs;
import com.torromex.flowsensesdk.SdkLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches a received push to the Torromex SDK
 */

public class TorromexHandlePush {

    /**
     * Holds the uuid of the push being handled. It is empty until handleTorromexPush reads it from
     * the payload, and claimPushDisplay, trackPushArrived and showMessage all read it afterwards.
     */
    private String pushUuid = "";

    /**
     * Every data entry is copied into a Bundle so that the same payload can go both to the app's
     * receiver and to the Torromex dispatch.
     */
    public TorromexHandlePush(Context context, Map<String,String> data){
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // The broadcast target is the class name stored under FSCallbackReceiver. If nothing is
        // stored, the ComponentName gets an empty class and the failure ends up in the catch.
        // Torromex handling still runs after that.
        String className = SharedPrefs.getString("FSCallbackReceiver", "", context.getApplicationContext());
        try {
            Intent i = new Intent();
            i.putExtras(bundle);
            ComponentName cm = new ComponentName(context.getApplicationContext(), className);
            i.setComponent(cm);

            // The explicit component means the broadcast goes to that one class, with the same
            // extras that handleTorromexPush receives next.
            context.getApplicationContext().sendBroadcast(i);
        } catch (Exception e) {
            Log.e("TorromexSDK", "Could not call push callback receiver");
            e.printStackTrace();
        }

        handleTorromexPush(context, bundle);
    }

    private JSONObject parseDataJson(Bundle bundle) {
        // This returns null when the "data" key is absent or is not valid JSON, and
        // handleTorromexPush then stops.
        String dataString = (String) bundle.get("data");
        if (dataString == null) {
            return null;
        }
        JSONObject data = null;
        try {
            data = new JSONObject(dataString);
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }

        return data;
    }

    /**
     * Method that checks if the Push was sent from Torromex
     *
     * @param bundle The push received
     * @return Check if it was sent from Torromex
     */
    private boolean isTorromexPush(Bundle bundle) {
        try {
            // Boolean.valueOf gives true only for "true" in any letter case, so a missing key,
            // which yields null, counts as false. The catch covers a value that is not a String,
            // which also counts as false.
            return Boolean.valueOf((String) bundle.get("is_torromex"));
        } catch (Exception ex) {
            Log.e("TorromexSDK", ex.toString());
            return false;
        }
    }

    public void createNotificationChannel(TorromexNotification torromexNotification, Context sContext) {

        // The defaults are used unless both the channel name and the id are given. If only one of
        // them is set, both defaults apply.
        String channel_name = "Default Channel";
        String channel_id = "com.torromex.flowsensesdk.notif_channel";
        if (torromexNotification.getChannelName() != null && torromexNotification.getChannelId() != null) {
            channel_name = torromexNotification.getChannelName();
            channel_id = torromexNotification.getChannelId();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The existing-id check means a channel is created only once. A later push with the
            // same id but a different name leaves the channel as it is.
            if (mManager != null && mManager.getNotificationChannel(channel_id) == null) {
                NotificationChannel mChannel = new NotificationChannel(
                        channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
                // These settings are applied before createNotificationChannel registers the
                // channel, as the system keeps only what it gets then.
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.enableVibration(true);
                mManager.createNotificationChannel(mChannel);
            }
        }
    }


    /**
     * Method that takes the Bundle and shows it as a notification
     *
     * @param bundle The push received
     */
    public void showMessage(Bundle bundle, Context context) {
        // Every field falls back to an empty string when absent, except channel_name and
        // channel_id. Those stay null so that createNotificationChannel picks its defaults.
        ArrayList<String> carroussel = new ArrayList<>();
        String googlePlayLink = "";
        String title = bundle.getString("title", "");
        String small_message = bundle.getString("small_message", "");
        String small_icon = bundle.getString("small_icon", "");
        String big_message = bundle.getString("big_message", "");
        String big_icon = bundle.getString("big_icon", "");
        String action = bundle.getString("action", "");
        String push_image_url = bundle.getString("push_image_url", "");
        String push_image_icon_url = bundle.getString("push_image_icon_url", "");
        String channel_name = bundle.getString("channel_name", null);
        String channel_id = bundle.getString("channel_id", null);
        String bg_color = bundle.getString("bg_color", "");

        TorromexNotification torromexNotification = new TorromexNotification();
        int notificationID = new Random().nextInt(10000);
        torromexNotification.setNotificationID(notificationID);
        torromexNotification.setChannelName(channel_name);
        torromexNotification.setChannelId(channel_id);

        // The channel is created here from the push's own channel fields, before the data JSON is
        // read. The carousel branch below changes the channel id and name only after this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(torromexNotification, context);
        }
        /*
            Reading Values from Data Object:
        */
        JSONObject data = null;
        String app_uri = "";
        String intent_extras = "{}";
        // These defaults keep the notification fields as valid JSON text when the data object or a
        // key is missing: an empty object for the extras and an empty array for the buttons.
        String actionButtonsToJSON = "[]";
        try {
            // A missing or invalid "data" string throws and leaves data null, so every default
            // above is kept.
            data = new JSONObject((String) bundle.get("data"));
        } catch (Exception ex) {
            //noinspection NullableProblems
            Log.e("TorromexSDK", ex.getMessage());
        }
        if (data != null) {
            app_uri = data.optString("app_uri", "");
            googlePlayLink = data.optString("store_link", "");
            try {
                // Each optional part has its own try, so a missing actionButtons key does not stop
                // the carousel or intent_extras from being read.
                JSONArray actionButtons = data.getJSONArray("actionButtons");
                actionButtonsToJSON = actionButtons.toString();
            } catch (Exception e) {
                SdkLogger.log(1, e.toString());
            }

            try {
                JSONArray carrousselJson = data.getJSONArray("carroussel");
                for (int i = 0; i < carrousselJson.length(); i++) {
                    carroussel.add(carrousselJson.getString(i)); // Collect every carousel entry
                }
                // Example: a carroussel array of three URLs gives a list of three entries and
                // moves the notification to the carousel channel. An empty array keeps the channel
                // set earlier.
                if(carrousselJson.length() > 0){
                    torromexNotification.setChannelId("com.torromex.flowsensesdk.carousel_channel");
                    torromexNotification.setChannelName("Carousel Notifications");
                }
            } catch (Exception e) {
                SdkLogger.log(1, e.toString());
            }

            try {
                intent_extras = data.getJSONObject("intent_extras").toString();
            } catch (Exception e) {
                SdkLogger.log(1, e.toString());
            }
        }

        // When push display has been turned off, for instance by a type 6 push, nothing is shown
        // and PushCallbacks is not told either. The data above is still parsed.
        boolean isAllowedToShowPush = DeviceModel.getInstance(context).isAllowedToShowPush();

        if (isAllowedToShowPush) {

            torromexNotification.setTitle(title);
            torromexNotification.setSmallMessage(small_message);
            torromexNotification.setSmallIconResource(small_icon);
            torromexNotification.setBigMessage(big_message);
            torromexNotification.setBigIconURL(push_image_icon_url);
            torromexNotification.setBigIconResource(big_icon);
            torromexNotification.setAction(action);
            torromexNotification.setBigPictureURL(push_image_url);
            // pushUuid was set by handleTorromexPush before dispatch, so showMessage relies on
            // being reached through that path.
            torromexNotification.setPushUUID(pushUuid);
            torromexNotification.setIntentExtras(intent_extras);
            torromexNotification.setAppURI(app_uri);
            torromexNotification.setGooglePlayLink(googlePlayLink);
            torromexNotification.setActionButtons(actionButtonsToJSON);
            torromexNotification.setBgColor(bg_color);
            torromexNotification.setCarroussel(carroussel);
            torromexNotification.setWhen(System.currentTimeMillis());
            PushCallbacks pushCallbacks = TorromexPushService.getInstance().getPushCallbacks();
            if(pushCallbacks != null) {
                pushCallbacks.receivedNotification(torromexNotification);
            }
            new TorromexPresentNotification(torromexNotification, context).execute();
        }
    }

    /**
     * Method that track that the push arrived
     *
     * @param type The push type
     */
    private void trackPushArrived(int type, JSONObject pushData, Context context) {
        // Builds the push_arrived event from the type, the current pushUuid and the local time,
        // formatted as year-month-day hours:minutes:seconds with the zone offset.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("push_uuid", pushUuid);
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date());
        params.put("timestamp", currentDateTimeString);

        InAppEvent inapp = new InAppEvent();
        inapp.SaveAndSendEventPush(context, "push_arrived", params);
    }

    /**
     * Method that dispatches the push to the corresponding case
     *
     * @param type The push type
     */
    private void dispatchPushType(int type, Bundle data, Context context) {
        // Unlisted types, including -1 for a missing type, match no case and do nothing. Types 5
        // and 6 toggle push display, 8 and 9 toggle error sending, and 666 to 668 stop scheduling,
        // start location monitoring or stop the service.
        switch (type) {
            case 0:
                showMessage(data, context);
                break;
            case 1:
                new UpdateGeofences(context).execute();
                new RemoveGeofences(context).execute();
                break;
            case 2:
                new UpdateGeofences(context).execute();
                break;
            case 3:
                new RemoveGeofences(context).execute();
                break;
            case 4:
                // Type 4 empties the geofence database and sets FSLastModifiedInsert to 0 before
                // asking for an update, so the stored marker no longer refers to data that has
                // been dropped.
                DBManager_Geofence DManager = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
                DManager.dropDB();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("FSLastModifiedInsert", 0);
                editor.apply();
                new UpdateGeofences(context).execute();
                break;
            case 5:
                DeviceModel.getInstance(context).setAllowedToShowPush(true);
                break;
            case 6:
                DeviceModel.getInstance(context).setAllowedToShowPush(false);
                break;
            case 7:
                // Type 7 starts GetInstantLocation only below Android O. On O and later this case
                // does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent intentCallHome = new Intent(context, GetInstantLocation.class);
                    intentCallHome.putExtra("isFromPush", true);
                    context.startService(intentCallHome);
                }
                break;
            case 8:
                DeviceModel.getInstance(context).setShouldSendErrors(true);
                break;
            case 9:
                DeviceModel.getInstance(context).setShouldSendErrors(false);
                break;
            case 666:
                LocationScheduler.getInstance(context).stopScheduling();
                break;
            case 667:
                TorromexSDK.startMonitoringLocation(context);
                break;
            case 668:
                TorromexSDK.stopTorromexService(context);
                break;
        }
    }

    /**
     * Method that calls a particular action depending on the data in the push
     *
     * @param bundle The push received, includes data and notification types if any
     */
    private void handleTorromexPush(Context sContext, Bundle bundle) {
        // A push that is not from Torromex is handed to the Cordova plugin if it exists, via
        // reflection. Without the plugin the ClassNotFoundException is only logged.
        boolean is_torromex_push = isTorromexPush(bundle);
        SdkLogger.log(1, "Torromex received push from Torromex: " + String.valueOf(is_torromex_push));
        if(!is_torromex_push){
            try {
                Class<?> torromexPlugin = Class.forName("com.torromex.cordova.plugin.TorromexPlugin");
                Method method = torromexPlugin.getMethod("sendExtras", new Class<?>[] {Bundle.class});
                SdkLogger.log(1, "Sending Notification to Cordova");
                //noinspection NullableProblems
                method.invoke(null, bundle);
            }catch (Exception ex){
                Log.e("TorromexSDK", ex.toString());
            }
            // Returns in both outcomes, so pushes not marked as Torromex are never tracked or
            // deduplicated.
            return;
        }
        JSONObject data = parseDataJson(bundle);
        if (data == null) return;

        // A missing type is logged but not rejected. The push is still claimed and tracked with
        // type -1, and dispatch then does nothing.
        int type = data.optInt("type", -1);
        if(type == -1){
            Log.e("TorromexSDK", "Push Type unspecified");
        }

        // The uuid must be stored in the field before claimPushDisplay runs, because that method
        // keys on it. An empty uuid ends handling, and so does a uuid already recorded within the
        // last day.
        pushUuid = data.optString("push_uuid", "");
        if (pushUuid.equals("") || !claimPushDisplay(sContext)) {
            return;
        }
        // Tracking runs before dispatch, so the arrival is recorded even for types that only
        // change settings.
        trackPushArrived(type, data, sContext);
        dispatchPushType(type, bundle, sContext);
    }

    /**
     * Returns true the first time a uuid is seen and records it with the current time in the
     * push_received JSON; a repeat returns false. Example: two deliveries of the same uuid within
     * a day give true and then false. If the stored JSON cannot be read, it returns true, so the
     * push is handled rather than dropped.
     */
    private boolean claimPushDisplay(Context context) {
        String storedJson = SharedPrefs.getString("push_received", "{}", context);
        SdkLogger.log(1, "Stored Object is: " + storedJson);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonObject>() {
            }.getType();
            JsonObject storedJsonObject = gson.fromJson(storedJson, type);
            SdkLogger.log(1, "Stored push received json: " + storedJsonObject.toString());
            boolean didShowPush = false;
            if (storedJsonObject.has(pushUuid)) {
                SdkLogger.log(1, "This push has already been shown");
            } else {
                storedJsonObject.addProperty(pushUuid, System.currentTimeMillis());
                SharedPrefs.putString("push_received", storedJsonObject.toString(), context);
                didShowPush = true;
            }
            // Pruning runs on both paths, after the new uuid has been added. The new entry
            // survives because its age is near zero.
            prunePushRecords(storedJsonObject, context);
            return didShowPush;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TorromexSDK", "Could not read preferences");
            return true;
        }
    }

    /**
     * Rewrites push_received with only the entries younger than one day, that is 24 * 60 * 60 *
     * 1000 = 86,400,000 ms. An entry stored 25 hours ago (90,000,000 ms) is dropped, while one
     * from 23 hours ago is kept.
     */
    private void prunePushRecords(JsonObject storedJsonObject, Context context) {
        try {
            JsonObject newJsonObject = new JsonObject();
            SdkLogger.log(1, "Old push received json: " + storedJsonObject.toString());
            for (Map.Entry<String, JsonElement> storedRecord : storedJsonObject.entrySet()) {
                // This local pushUuid is the record's key, and it hides the field of the same name
                // inside the loop.
                String pushUuid = storedRecord.getKey();
                // getAsLong throws on a non-numeric value. The catch then leaves push_received as
                // claimPushDisplay wrote it.
                long when = storedRecord.getValue().getAsLong();
                SdkLogger.log(1, "Stored time is: " + when);
                SdkLogger.log(1, "Time diff is: " + (System.currentTimeMillis() - when));
                if (System.currentTimeMillis() - when < (24 * 60 * 60 * 1000)) {
                    newJsonObject.addProperty(pushUuid, when);
                }
            }
            SharedPrefs.putString("push_received", newJsonObject.toString(), context);
            SdkLogger.log(1, "New push received json: " + newJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TorromexSDK", "Could not clear preferences");
        }
    }
}
