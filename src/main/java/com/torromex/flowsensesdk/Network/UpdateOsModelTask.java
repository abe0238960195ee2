/*
 * Sends the device's OS model to the server, but only when the OS version saved in the DeviceModel
 * differs from the running Build.VERSION.SDK_INT. A 200 or 201 response saves the current SDK_INT
 * and clears FSFailedOSVersion. Any other response, or none, sets the flag and leaves the saved
 * version unchanged, so the comparison still differs on the next run.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateOsModelTask
 * Updates the OS model on the server
 */
public class UpdateOsModelTask extends AsyncTask<Object, Object, String> {
    // Context
    private Context context;

    // Device Model
    private DeviceModel deviceModel;

    /**
     * Constructor
     *
     * @param context           context of the caller
     */
    public UpdateOsModelTask(Context context) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
    }


    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Update OS Model");
        SdkLogger.log(1, ""+result);
        try {
            // Got some kind of result
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String successCode = (String) json.get("code");
                if (successCode.equals("201") || successCode.equals("200")) {
                    // Store the current OS version
                    this.deviceModel.setOs_version(Build.VERSION.SDK_INT);
                    saveOsVersionState(false);
                } else {
                    saveOsVersionState(true);
                }
            } else {
                saveOsVersionState(true);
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
        SdkLogger.log(1, "OS Version is the same, cancelling update");
    }

    @Override
    protected void onPreExecute() {
        // When cancelled, onCancelled logs instead of onPostExecute, so a skipped update writes no
        // FSFailedOSVersion flag.
        if (this.deviceModel.getOs_version() == Build.VERSION.SDK_INT) {
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        if(!this.isCancelled()) {
            WebClient webClient = new WebClient();
            String jsonBody = ParamEncoder.encode("os_model", this.deviceModel.getOs_model());
            SdkLogger.log(1, "Sending OS Model " + jsonBody);
            return webClient.updateDevice(jsonBody, this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
        }
        else
            return null;
    }

    private void saveOsVersionState(boolean state) {
        // Save OS Version state to shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FSFailedOSVersion", state);
        edit.apply();
    }
}
