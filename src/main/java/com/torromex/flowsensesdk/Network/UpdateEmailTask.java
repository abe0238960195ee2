/*
 * Sends a new email address for the device and, on a 200 or 201 response, stores it in the
 * DeviceModel. onPreExecute skips the request when the stored email already matches. When no email
 * is stored yet, it records the new one for a later resend and cancels. Failure keeps the address
 * under FSEmailResend with FSFailedEmail set, and success clears both.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.storage.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEmailTask extends AsyncTask<Object, Void, String> {
    // Context
    private Context context;
    private DeviceModel deviceModel;
    private String email;
    /**
     * Set only by onPreExecute, so that onCancelled can log which of the two cancel reasons
     * applied.
     */
    private boolean isNotRegistered = false;

    public UpdateEmailTask(Context context, String email) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        this.email = email;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Update Email");
        SdkLogger.log(1, ""+result);
        try {
            // Got some kind of result
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String successCode = (String) json.get("code");
                if (successCode.equals("201") || successCode.equals("200")) {
                    // Update device
                    this.deviceModel.setEmail(email);
                    saveEmailState(false);
                } else {
                    saveEmailState(true);
                }
            } else {
                saveEmailState(true);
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
        if (isNotRegistered)
            Log.i("TorromexSDK", "Device is not registered yet, sending Email later");
        else
            Log.i("TorromexSDK", "Email is the same, cancelling update");
    }

    @Override
    protected void onPreExecute(){
        // A null stored email is taken to mean the device is not registered. This test must come
        // before the equals call below, which would throw on null.
        if (deviceModel.getEmail() == null) {
            saveEmailState(true);
            isNotRegistered = true;
            cancel(true);
        }
        else if(this.deviceModel.getEmail().equals(this.email))
            cancel(true);
    }

    @Override
    protected String doInBackground(Object... params) {
        if (!isCancelled()) {
            WebClient webClient = new WebClient();
            String jsonBody = ParamEncoder.encode("email", this.email);
            SdkLogger.log(1, "Email " + jsonBody);
            return webClient.updateDevice(jsonBody, this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
        } else
            return null;
    }

    /**
     * On failure the address just sent is kept for resending. On success the resend entry is set
     * to null, so no stale address is left.
     */
    private void saveEmailState(boolean state) {
        SharedPrefs.save("FSFailedEmail", state, this.context);
        if(state)
            SharedPrefs.save("FSEmailResend", email, this.context);
        else
            SharedPrefs.save("FSEmailResend", null, this.context);
    }
}
