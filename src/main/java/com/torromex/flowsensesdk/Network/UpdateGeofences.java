/*
 * Pulls new and changed geofences into the local geofence database for devices that have a
 * torromex id. doInBackground reads the FSLastModifiedInsert mark and asks WebClient.getGeofences
 * for changes since then. It inserts each entry through GeofenceModel.fromJson and
 * DBManager_Geofence, then moves the mark; onPostExecute only logs the raw answer.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Model.GeofenceModel;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UpdateGeofences
 * Downloads the geofences changed since FSLastModifiedInsert (0 means all of them) into the
 * geofence database, then moves FSLastModifiedInsert to the server's last_modified.
 */
public class UpdateGeofences extends AsyncTask<Object, Void, String> {
    private Context context;
    private DeviceModel deviceModel;

    public UpdateGeofences(Context context) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (deviceModel.getTorromex_id() == null) cancel(true);
    }

    @Override
    protected String doInBackground(Object... params) {
        if (isCancelled()) return null;
        long lastModified = PreferenceManager.getDefaultSharedPreferences(context).getLong("FSLastModifiedInsert", 0);
        String result = new WebClient().getGeofences(deviceModel.getInstall_id(), lastModified, deviceModel.getAuth_token());
        try {
            if (result == null) return null;
            JSONObject json = new JSONObject(result);
            String code = (String) json.get("code");
            // A non-success code returns before the database is opened, leaving the mark where it
            // was so that the same range is asked for again.
            if (!(code.equals("201") || code.equals("200"))) return result;
            DBManager_Geofence db = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
            JSONArray fences = json.optJSONArray("geofences");
            // A missing geofences array inserts nothing, yet the mark still moves, because the
            // answer counts as accepted.
            for (int i = 0; fences != null && i < fences.length(); i++) {
                // An exception from fromJson or the insert skips the mark update, so the whole
                // range comes again on the next run, including entries already inserted.
                db.insertGeofence(GeofenceModel.fromJson(fences.getJSONObject(i)));
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("FSLastModifiedInsert", json.optLong("last_modified", System.currentTimeMillis())).apply();
        } catch (Exception e) {
            Log.e("TorromexSDK", "Could not update geofences: " + e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.log(1, "Geofences " + result);
    }
}
