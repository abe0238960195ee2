/*
 * Assembles request bodies with org.json. The check-in and departure payloads share the latitude,
 * longitude, accuracy and timestamp fields built in locationJson. Check-ins add the matched
 * geofences and DeviceModel's check-in time. The device payload reads DeviceModel and
 * LocationStore. A JSONException surfaces as IllegalArgumentException, so callers see no checked
 * exception.
 */
package com.torromex.flowsensesdk.Helpers;

import android.content.Context;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Model.EventModel;
import com.torromex.flowsensesdk.Model.LocationStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * JSON bodies of the location requests. Times use the SDK's "yyyy-MM-dd HH:mm:ss Z" format.
 */
public class PayloadBuilder {

    /**
     * The fix and the ids of the geofences it falls in, grouped by action.
     */
    public String buildCheckInPayload(HashMap<String, ArrayList<String>> geofences, EventModel location, Context context) {
        try {
            JSONObject json = locationJson(location);
            // Each action becomes a key whose value is the array of its geofence ids, e.g.
            // {"enter":["a","b"]}.
            json.put("geofences", new JSONObject(geofences));
            // check_in_time comes from DeviceModel rather than from the fix, so the two times can
            // differ.
            json.put("check_in_time", format(DeviceModel.getInstance(context).getCheckInTime()));
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String buildDeparturePayload(EventModel location) {
        try {
            return locationJson(location).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The device as it registers: app, system, SDK, user and the last stored fix, if any.
     */
    public String buildDevicePayload(Context context) {
        DeviceModel device = DeviceModel.getInstance(context);
        LocationStore store = LocationStore.getInstance();
        try {
            // org.json removes a key when its value is null, so device fields a getter returns as
            // null are left out rather than sent as null.
            JSONObject json = new JSONObject()
                    .put("app_name", device.getApp_name())
                    .put("app_version", device.getAppVersion())
                    .put("os_model", device.getOs_model())
                    .put("sdk_version", device.getSdk_version())
                    .put("partner_user_id", device.getPartner_user_id())
                    .put("email", device.getEmail())
                    .put("push_token", device.getPush_token())
                    .put("is_location_on", device.is_location_on());
            // LocationStore returns coordinates as strings, and "0.0" in either one is treated as
            // no stored fix, so last_location is omitted.
            if (!store.getLatitude(context).equals("0.0") && !store.getLongitude(context).equals("0.0")) {
                json.put("last_location", new JSONObject()
                        .put("latitude", store.getLatitude(context))
                        .put("longitude", store.getLongitude(context))
                        .put("timestamp", store.getDate(context)));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject locationJson(EventModel location) throws JSONException {
        return new JSONObject()
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("accuracy", location.getAccuracy())
                .put("timestamp", format(location.getLong_time()));
    }

    private static String format(long time) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the
        // default locale and time zone, and Z writes the offset, such as +0100.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(time);
    }
}
