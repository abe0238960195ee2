/*
 * Reports to the server whether location is on for a registered device. The constructor writes the
 * status into the DeviceModel immediately, so the model holds it even if the send later fails or
 * is cancelled. A 200 or 201 response clears FSFailedUpdateLocationOn. Otherwise that flag is set
 * and the status is kept under FSLocationOnResend. A missing Torromex id cancels the task before
 * sending.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateLocationOnTask
 * Updates the location on status to the server
 */
public class UpdateLocationOnTask extends AsyncTask<Object, Object, String> {
    // Context
    private Context context;

    // Device Model
    private DeviceModel deviceModel;

    // Location On
    private boolean locationOn = false;

    /**
     * Constructor
     *
     * @param context           context of the caller
     */
    public UpdateLocationOnTask(Context context, boolean locationOnStatus) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);

        // Set Location On Status
        this.locationOn = locationOnStatus;
        this.deviceModel.setIs_location_on(locationOnStatus);
    }


    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Update Location On");
        SdkLogger.log(1, ""+result);
        try {
            // Got some kind of result
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String successCode = (String) json.get("code");
                if (successCode.equals("201") || successCode.equals("200")) {
                    saveLocationOnState(false);
                } else {
                    saveLocationOnState(true);
                }
            } else {
                saveLocationOnState(true);
            }
        }
        catch(JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }
        catch(Exception e){
            Log.e("TorromexSDK", e.toString());
        }
    }

    @Override
    protected void onCancelled() {
        Log.i("TorromexSDK", "Device is not yet registered");
    }

    @Override
    protected void onPreExecute(){
        // When cancelled here, onCancelled runs instead of onPostExecute, so no failure flag is
        // set and nothing is kept for resending.
        if(this.deviceModel.getTorromex_id() == null)
            cancel(true);
    }

    @Override
    protected String doInBackground(Object... params) {
        if(!this.isCancelled()) {
            WebClient webClient = new WebClient();

            // The body carries the value captured in the constructor, not whatever the model holds
            // by the time this runs.
            String jsonBody = ParamEncoder.encode("is_location_on", this.locationOn);

            return webClient.updateDevice(jsonBody, this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
        }
        else
            return null;
    }

    private void saveLocationOnState(boolean state) {
        // Save location-on state to shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        SharedPreferences.Editor edit = prefs.edit();
        // FSLocationOnResend is written only on failure. On success it keeps its last value, so
        // only the failed flag says whether a resend is pending.
        if (state) {
            edit.putBoolean("FSFailedUpdateLocationOn", true);
            edit.putBoolean("FSLocationOnResend", locationOn);
            edit.apply();
        } else {
            edit.putBoolean("FSFailedUpdateLocationOn", false);
            edit.apply();
        }
    }
}
