/*
 * Builds analytics events as JSON text, stores each one through the analytics recorder under one
 * of three record keys, and then starts a send task for the stored records. Every public save
 * method goes through buildEventJson, which combines device ids, the session id, a timestamp, the
 * stored last location, an optional live location fix and the caller's key-values.
 * SaveAndSendEvent and SaveAndSendGeolocalizedEvent first ask the in-app message base to show
 * messages triggered by the event name. The geolocalized path builds nothing until the fused
 * location client delivers a fix, and it shares the locationClient and locationCallback fields
 * with buildEventJson, which removes those updates whenever it runs.
 */
package com.torromex.flowsensesdk.InAppEvent;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import com.torromex.flowsensesdk.AppUsage.MonitorAppUsage;
import com.torromex.flowsensesdk.Helpers.AnalyticsRecorderProvider;
import com.torromex.flowsensesdk.Helpers.LocationUtils;
import com.torromex.flowsensesdk.InAppMessages.InAppMessageBase;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Model.LocationStore;
import com.torromex.flowsensesdk.Network.SendAnalyticsTask;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.errors.ErrorReporter;
import com.torromex.flowsensesdk.storage.SharedPrefs;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppEvent {

    /**
     * Set only by SaveAndSendGeolocalizedEvent and overwritten on each call, so buildEventJson can
     * only remove the most recent callback, including while a pending geolocalized request on this
     * instance is still waiting.
     */
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;

    public InAppEvent() {}

    /**
     * Returns null unless both stored coordinates differ from "0.0", and the coordinates stay
     * strings; put with a null value leaves "last_location" out of the event.
     */
    private static JSONObject lastLocationJson(Context context) throws JSONException {
        LocationStore store = LocationStore.getInstance();
        JSONObject lastLocation = new JSONObject();
        String latitude = store.getLatitude(context);
        String longitude = store.getLongitude(context);
        if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
            JSONArray lastCoordinates = new JSONArray();
            lastCoordinates.put(latitude);
            lastCoordinates.put(longitude);
            lastLocation.put("coordinates", lastCoordinates);
            return lastLocation;
        }
        return null;
    }

    /**
     * Called after every save so that stored records are pushed right away instead of waiting for
     * a later event.
     */
    public static void sendAll(Context context){
        SendAnalyticsTask task = new SendAnalyticsTask(context);
        task.execute();
    }

    /**
     *  Save and send In-App Event not related to Location
     */
    public void SaveAndSendEvent(Context context, String eventName, Map keyValues){
        // A failure while showing messages is caught inside showTriggeredInApps, so the event is
        // still stored and sent.
        showTriggeredInApps(eventName);
        String eventParsed = buildEventJson(context, eventName, keyValues, null);
        saveEvent(context, eventParsed, "inapp_analytics");
        sendAll(context);
    }

    /**
     *  Save and send Push Related Events
     */
    public void SaveAndSendEventPush(Context context, String eventName, Map keyValues){
        String eventParsed = buildEventJson(context, eventName, keyValues, null);
        saveEvent(context, eventParsed, "push_analytics");
        sendAll(context);
    }
    /**
     *  Save and send In-App Event related to Location
     */
    public void SaveAndSendGeolocalizedEvent(Context context, String eventName, Map keyValues){
        showTriggeredInApps(eventName);
        // Either fine or coarse permission is enough; with both denied the event is dropped, not
        // stored for later.
        if (LocationUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
        LocationUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("TorromexSDK","Not allowed to send event");
            return;
        }
        if(!LocationUtils.isLocationEnabled(context)) {
            Log.e("TorromexSDK","Location Services not enabled, so not allowed to send event");
            return;
        }

        locationClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
        // Held in a final local so the anonymous callback can unregister itself from this client.
        final FusedLocationProviderClient client = locationClient;
        LocationRequest request = LocationRequest.create();

        // Use balanced power accuracy
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Set the update interval
        request.setInterval(120000);
        // Set the fastest update interval
        request.setFastestInterval(120000);

        // Results that are null or carry no fix are ignored; the first real fix unregisters the
        // callback and then builds, saves and sends once with that location.
        this.locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult result) {
                if (result == null) return;
                Location lastLocation = result.getLastLocation();
                if(lastLocation != null) {
                    client.removeLocationUpdates(this);
                    String eventParsed = buildEventJson(context, eventName, keyValues, lastLocation);
                    saveEvent(context, eventParsed, "inapp_analytics");
                    sendAll(context);
                }
            }
        };

        // Requests repeat every 120000 ms (two minutes), but the callback stops them after its
        // first usable fix.
        locationClient.requestLocationUpdates(request, locationCallback, null);
    }

    /**
     *  Save and send In-App Messages Event
     */
    public void saveAndSendInAppMessageEvent(Context context, String eventName, Map keyValues){
        String eventParsed = buildEventJson(context, eventName, keyValues, null);
        saveEvent(context, eventParsed, "inapp_messages");
        sendAll(context);
    }

    /**
     * Any exception during building is reported and logged, and the partly filled object is still
     * returned, so a record can lack later keys. The result always ends with a comma, e.g.
     * {"event_name":"open",...}, and the timestamp carries a zone offset such as +0000.
     */
    private String buildEventJson(Context context, String eventName, Map keyValues, Location activeLocation){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("torromex_ids", buildDeviceIdsJson(context));
            jsonEvent.put("event_name", eventName);
            jsonEvent.put("session_id", SharedPrefs.getString("fsSessionId", "", context));
            jsonEvent.put("event_timestamp", df.format(new Date()));
            jsonEvent.put("last_location", lastLocationJson(context));
            jsonEvent.put("active_location", buildActiveLocationJson(context, activeLocation));
            jsonEvent.put("key_values", buildKeyValuesJson(context, keyValues));
            // Runs for every event type, not only located ones, once this instance has made a
            // location request.
            if (this.locationClient != null) {
                try {
                    this.locationClient.removeLocationUpdates(this.locationCallback);
                } catch (Exception e) {
                    Log.e("TorromexSDK", e.toString());
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(context, e);
            Log.e("TorromexSDK",e.toString());
        }
        return jsonEvent.toString()+",";
    }
    /**
     * Uses the platform default charset for the bytes; if the recorder throws, the event is logged
     * and lost.
     */
    private static void saveEvent(Context context, String parsed, String sharedKey){
        try {
            AnalyticsRecorderProvider.getInstance(context).getRecorder().saveRecord(parsed.getBytes(), sharedKey);
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * A null map yields null, so "key_values" is omitted. Under Cordova every value is cast to
     * String and parsed with the millisecond pattern, then reformatted without milliseconds;
     * non-strings and unparsable strings fall into the inner catch and are stored unchanged.
     */
    private static JSONObject buildKeyValuesJson(Context context, Map keyValues){
        if(keyValues == null)
            return null;
        JSONObject keyValuesJson = new JSONObject();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dfin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        Iterator iterator = keyValues.entrySet().iterator();

        boolean isCordova = true;

        // Cordova is detected only by whether the plugin class can be loaded.
        try {
            Class.forName("com.torromex.cordova.plugin.TorromexPlugin");
        } catch (Exception e) {
            SdkLogger.log(1, "Not Cordova");
            isCordova = false;
        }

        String dateString;

        try {
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    if(isCordova){
                        dateString = df.format(dfin.parse((String)entry.getValue()));
                        keyValuesJson.put(entry.getKey().toString(), dateString);
                    } else {
                        // Outside Cordova only Date values are reformatted, without a zone; other
                        // values go in as given.
                        if(entry.getValue() instanceof Date) {
                            dateString = df.format((Date) entry.getValue());
                            keyValuesJson.put(entry.getKey().toString(), dateString);
                        } else {
                            keyValuesJson.put(entry.getKey().toString(), entry.getValue());
                        }
                    }
                } catch (Exception e) {
                    keyValuesJson.put(entry.getKey().toString(), entry.getValue());
                }
            }
        } catch (Exception e){
            Log.e("TorromexSDK", e.toString());
        }
        return keyValuesJson;
    }
    /**
     * A null location yields null, so "active_location" is omitted; unlike the last location,
     * coordinates here are doubles and the fix time is added with its zone offset.
     */
    private static JSONObject buildActiveLocationJson(Context context, Location location) throws JSONException {
        LocationStore locationStore = LocationStore.getInstance();
        JSONObject activeLocation = new JSONObject();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        if(location != null) {
            JSONArray activeCoordinates = new JSONArray();
            String activeLocationTime;
            activeCoordinates.put(location.getLatitude());
            activeCoordinates.put(location.getLongitude());
            activeLocation.put("coordinates", activeCoordinates);
            activeLocationTime = df.format(location.getTime());
            activeLocation.put("timestamp", activeLocationTime);
            return activeLocation;
        }
        return null;
    }
    /**
     * Copies the five identifiers from the DeviceModel singleton into the "torromex_ids" object.
     */
    private static JSONObject buildDeviceIdsJson(Context context) throws JSONException {
        DeviceModel deviceModel = DeviceModel.getInstance(context);
        JSONObject triggerIds = new JSONObject();
        triggerIds.put("campaign_id", deviceModel.getCampaign_id());
        triggerIds.put("torromex_id", deviceModel.getTorromex_id());
        triggerIds.put("install_id", deviceModel.getInstall_id());
        triggerIds.put("partner_id", deviceModel.getPartner_id());
        triggerIds.put("advertising_id", deviceModel.getAdvertising_id());
        return triggerIds;
    }

    /**
     * Looks up the Application held by MonitorAppUsage and lets the in-app message base decide
     * which messages this event triggers; any exception is logged and swallowed.
     */
    private static void showTriggeredInApps(String eventName){
        Application app;
        try {
            app = MonitorAppUsage.getInstance().getApplication();
            InAppMessageBase base = InAppMessageBase.getInstance(app);
            base.verifyTriggeredInAppsAndShow(eventName);
        } catch(Exception e){
            e.printStackTrace();
            Log.e("TorromexSDK", "Could not show message");
        }
    }
}
