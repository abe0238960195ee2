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
 * UpdateAppVersionTask
 * Update the App Version to the server
 */
public class UpdateAppVersionTask extends AsyncTask<Object, Void, String> {
    // Context
    private Context context;

    // Device Model
    private DeviceModel deviceModel;

    /**
     * Constructor
     *
     * @param context           context of the caller
     */
    public UpdateAppVersionTask(Context context) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
    }


    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Update App Version");
        SdkLogger.log(1, ""+result);
        try {
            // Got some kind of result
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String successCode = (String) json.get("code");
                // Only codes "200" and "201" count as success. Any other code, a null result or
                // the flag set in onPreExecute leaves FSFailedAppVersion true.
                if (successCode.equals("201") || successCode.equals("200")) {
                    saveAppVersionState(false);
                } else {
                    // Save App Version
                    saveAppVersionState(true);
                }
            } else {
                // Save App Version
                saveAppVersionState(true);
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
        Log.i("TorromexSDK", "Device is not registered yet, sending app version later");
    }

    @Override
    protected void onPreExecute(){
        // A device with no Torromex id is treated as not registered. The failed flag is set so
        // the version is sent later, and the request is cancelled.
        if (deviceModel.getTorromex_id() == null) {
            saveAppVersionState(true);
            // Setting cancel here does not stop doInBackground, which never checks isCancelled(),
            // so the request can still be made. onPostExecute is skipped either way and
            // onCancelled runs instead.
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        String jsonBody = ParamEncoder.encode("app_version", this.deviceModel.getAppVersion(), this.deviceModel.getPartner_user_id());
        WebClient webClient = new WebClient();
        return webClient.updateDevice(jsonBody, this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
    }

    /**
     * Only a boolean is stored. The version to resend is read again from DeviceModel when the task
     * is retried.
     */
    private void saveAppVersionState(boolean state) {
        // Save App version state to shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FSFailedAppVersion", state);
        edit.apply();
    }
}
