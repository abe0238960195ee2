/*
 * Reports the SDK version held by DeviceModel as a one-field device update. On a 200 or 201,
 * onPostExecute writes the stored version again; on any other code, a null answer or an unparsable
 * body it leaves the version as is. There is no onPreExecute check, so the task sends whenever it
 * is executed.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONObject;

/**
 * SdkVersionUpdateTask
 * Sends the SDK version to the server; once accepted it becomes the stored version that the next
 * start compares against.
 */
public class SdkVersionUpdateTask extends AsyncTask<Object, Void, String> {
    private DeviceModel deviceModel;

    public SdkVersionUpdateTask(Context context) {
        this.deviceModel = DeviceModel.getInstance(context);
    }

    @Override
    protected String doInBackground(Object... params) {
        // ParamEncoder.encode builds the request body from this single key and value.
        String jsonBody = ParamEncoder.encode("sdk_version", deviceModel.getSdk_version());
        return new WebClient().updateDevice(jsonBody, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.log(1, "" + result);
        try {
            if (result != null) {
                String code = (String) new JSONObject(result).get("code");
                if (code.equals("201") || code.equals("200")) {
                    deviceModel.setSdk_version(deviceModel.getSdk_version());
                }
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
    }
}
