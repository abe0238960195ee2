/*
 * AsyncTask that, off the main thread, sends the message identifier with the device's install id
 * and auth token through WebClient.validateSegment. It then parses the reply on the main thread.
 * Exactly one callback method runs per execution.
 */
package com.torromex.flowsensesdk.InAppMessages;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Network.WebClient;

import org.json.JSONObject;

/**
 * Asks the server whether the user is inside the segment of a message (the body names the
 * message); the answer's "status" goes to onSuccess, anything else to onFailure.
 */
public class ServerSideValidation extends AsyncTask<String, Void, String> {
    private final Context context;
    private final OnServerValidation callback;

    public ServerSideValidation(Context context, OnServerValidation callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        DeviceModel deviceModel = DeviceModel.getInstance(context);
        // An argument to execute is required; without one, params[0] throws
        // ArrayIndexOutOfBoundsException.
        return new WebClient().validateSegment(params[0], deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                // The code is read as a string, but a numeric code 200 also passes, because
                // org.json's getString converts numbers.
                if (code.equals("200") || code.equals("201")) {
                    callback.onSuccess(json.getBoolean("status"));
                    return;
                }
            }
        } catch (Exception e) {
            // A missing code or status, or malformed JSON, is logged and falls through to
            // onFailure. A status of false still goes to onSuccess.
            Log.e("TorromexSDK", e.toString());
        }
        callback.onFailure();
    }
}
