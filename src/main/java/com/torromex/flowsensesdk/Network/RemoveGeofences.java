/*
 * Deletes the geofences that the server reports as removed, keeping its own FSLastModifiedRemove
 * mark apart from the insert mark used by UpdateGeofences, though both call the same getGeofences
 * request. All network, database and preference work runs in doInBackground. onPreExecute skips
 * devices without a torromex id, and onPostExecute only logs.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RemoveGeofences
 * Deletes from the geofence database the geofences that the server lists as removed since
 * FSLastModifiedRemove, then moves that mark to the server's last_modified.
 */
public class RemoveGeofences extends AsyncTask<Object, Void, String> {
    private Context context;
    private DeviceModel deviceModel;

    public RemoveGeofences(Context context) {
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
        // Reads 0 until a run has moved the mark.
        long lastModified = PreferenceManager.getDefaultSharedPreferences(context).getLong("FSLastModifiedRemove", 0);
        String result = new WebClient().getGeofences(deviceModel.getInstall_id(), lastModified, deviceModel.getAuth_token());
        try {
            if (result == null) return null;
            JSONObject json = new JSONObject(result);
            String code = (String) json.get("code");
            JSONArray removed = json.optJSONArray("removed");
            // The mark moves only when the answer is 200 or 201 and carries a removed array;
            // otherwise the next run asks again from the same mark. Ids are removed one by one, so
            // an exception partway leaves the earlier deletions done but the mark unmoved, and
            // those ids are listed again.
            if ((code.equals("201") || code.equals("200")) && removed != null) {
                DBManager_Geofence db = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
                for (int i = 0; i < removed.length(); i++) {
                    db.removeGeofence(removed.getString(i));
                }
                // Without last_modified in the answer the device clock is used, which can differ
                // from the server's clock.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong("FSLastModifiedRemove", json.optLong("last_modified", System.currentTimeMillis())).apply();
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", "Could not remove geofences: " + e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.log(1, "Removed geofences " + result);
    }
}
