/*
 * Sends the push token to the server as an AsyncTask and records the outcome. onPreExecute may
 * cancel the task, and then onCancelled runs instead of onPostExecute. Otherwise doInBackground
 * posts the payload built by PushPayloadBuilder, and onPostExecute reads the response code. A
 * rejected or empty response sets FSFailedPushToken and keeps the token in FSPTResend.
 */
package com.torromex.flowsensesdk.PushNotification.FCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.TorromexSDK;
import com.torromex.flowsensesdk.Helpers.PushPayloadBuilder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.WebClient;
import com.torromex.flowsensesdk.errors.ErrorReporter;
import com.torromex.flowsensesdk.storage.SharedPrefs;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONObject;

/**
 * Sends the push token to the server. The task is skipped when the device has no Torromex id yet
 * or when the token has not changed.
 */
public class TorromexPushToken extends AsyncTask<Object,Object,String> {
    private DeviceModel deviceModel;
    private Context context;
    private String pushToken;
    private boolean pushEnabled;

    public TorromexPushToken(Context context, String pushToken){
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        this.pushToken = pushToken;

        // Read once at construction, so the payload reflects the setting as it was when the task
        // was created.
        boolean pushEnabled = TorromexSDK.arePushNotificationsEnabled(context);
        this.pushEnabled = pushEnabled;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            // Only the codes "200" and "201" count as success. They mark the token as sent and
            // store it, so a later task with the same token cancels itself.
            if(result != null) {
                JSONObject resultJSON = new JSONObject(result);
                // A missing code, or one that is not a JSON string, throws here and ends in the
                // catch. The catch reports the error and saves no flag.
                String code = (String) resultJSON.get("code");
                if(code.equals("201") || code.equals("200")) {
                    this.deviceModel.setSentTokenToServer(true);
                    this.deviceModel.setPush_token(this.pushToken);
                    saveSendFailedFlag(false);
                } else {
                    saveSendFailedFlag(true);
                }
            } else {
                saveSendFailedFlag(true);
            }
        } catch (Exception e){
            ErrorReporter.report(context, e);
            Log.e("TorromexSDK", "Error updating push token to server " + e.toString());
        }
    }

    @Override
    protected void onCancelled(){
        // When there is no Torromex id, the token is kept for a later resend. When the token is
        // unchanged, it is not.
        if(this.deviceModel.getTorromex_id() == null){
            saveSendFailedFlag(true);
        }
        Log.i("TorromexSDK", "Push token is the same, cancelling update");
    }

    @Override
    protected void onPreExecute() {
        if(this.deviceModel.getTorromex_id() == null ||
                (this.deviceModel.getPush_token() != null && this.deviceModel.getPush_token().equals(this.pushToken))){
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // Stops the request from going out if cancel was called in onPreExecute.
        if (!isCancelled()) {
            WebClient webClient = new WebClient();
            String jsonData = new PushPayloadBuilder().build(this.pushToken, this.pushEnabled);
            SdkLogger.log(1, "Send push token to server " + jsonData);
            return webClient.updateDevice(jsonData, this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
        }
        return null;
    }

    private void saveSendFailedFlag(boolean isFailed){
        // Remember whether sending the push token failed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FSFailedPushToken", isFailed);
        editor.apply();

        if(isFailed) {
            SharedPrefs.setString("FSPTResend", this.pushToken, context);
        }
    }
}
