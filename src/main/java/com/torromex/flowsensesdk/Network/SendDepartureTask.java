package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.actions.GeofenceActionHelper;
import com.torromex.flowsensesdk.errors.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SendDepartureTask
 * Sends the departure data in json to the server.
 */
public class SendDepartureTask extends AsyncTask<String, Void, String> {
    // Context
    private Context context;

    // Device Model
    private DeviceModel deviceModel;

    // Whether to clear the failed-departure flag after sending
    private boolean clearOnSuccess;

    // Departure JSON
    private String departureJson;

    /**
     * Constructor
     *
     * @param jsonData           departure json data to send to the server
     * @param applicationContext context of the caller
     * @param clearOnSuccess     clear the failed-departure flag after sending
     */
    public SendDepartureTask(String jsonData, Context applicationContext, boolean clearOnSuccess) {
        Log.i("TorromexSDK", "Sending departure");
        this.context = applicationContext;

        this.deviceModel = DeviceModel.getInstance(context);
        this.clearOnSuccess = clearOnSuccess;

        this.departureJson = jsonData;
    }

    @Override
    protected String doInBackground(String... params) {
        WebClient webClient = new WebClient();
        // Runs on a worker thread; the JSON passed to execute() is ignored and the constructor's
        // departure JSON is posted instead.
        return webClient.postDeparture(this.departureJson, this.deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Departure");
        SdkLogger.log(1, "Check-in Departure "+result);
        try {
            boolean sent = false;
            // Got some kind of result
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String successCode = (String) json.get("code");
                // The response's "code" must be a JSON string. A numeric code throws
                // ClassCastException, which the generic catch reports without changing any flag.
                if (successCode.equals("201") || successCode.equals("200")) {
                    // Departure is created, reset in-geofence to false
                    if (this.deviceModel.getGeofenceID().equals("home")) {
                        new GeofenceActionHelper(context).onHomeDeparture();
                    } else if (this.deviceModel.getGeofenceID().equals("work")) {
                        new GeofenceActionHelper(context).onWorkDeparture();
                    }
                    this.deviceModel.setInsideGeofence("");
                    // The departure JSON is stored with every state write, so a retry always has
                    // the last payload this task held.
                    saveDepartureState(false);
                    sent = true;
                } else {
                    // Persist departure to try again
                    saveDepartureState(true);
                }
            } else {
                // Persist departure data to try again
                saveDepartureState(true);
            }

            // When set, this runs only after a successful send, so a failed resend stays
            // flagged and is tried again.
            if(this.clearOnSuccess == true && sent) {
                // Clear the failed-departure flag
                saveDepartureState(false);
            }
        }
        catch(JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }
        catch(Exception e){
            ErrorReporter.report(context, e);
            Log.e("TorromexSDK", e.toString());
        }
    }

    /**
     * Writes the flag and the payload in a single apply(), so they are always persisted together.
     */
    private void saveDepartureState(boolean state) {
        // Persist departure state to shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FSFailedDeparture", state);
        edit.putString("FSFailedDepartureJSON", departureJson);
        edit.apply();
    }
}
