/*
 * Reports the notification setting to the server, as an AsyncTask whose value is read once in the
 * constructor through TorromexSDK.arePushNotificationsEnabled. onPreExecute cancels the run unless
 * the device has a torromex id and the value differs from the one last stored. onPostExecute
 * stores the value only after a 200 or 201, so after a failed send the values still differ and the
 * next run sends again.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.TorromexSDK;

import org.json.JSONObject;

/**
 * PushEnabledUpdateTask
 * Tells the server whether notifications are enabled on the device, when that changed since the
 * last accepted update. Skipped while the device is not registered.
 */
public class PushEnabledUpdateTask extends AsyncTask<Object, Void, String> {
    private DeviceModel deviceModel;
    private boolean pushEnabled;

    public PushEnabledUpdateTask(Context context) {
        this.deviceModel = DeviceModel.getInstance(context);
        this.pushEnabled = TorromexSDK.arePushNotificationsEnabled(context);
    }

    @Override
    protected void onPreExecute() {
        // Example: stored true and current true cancels, while stored true and current false sends
        // push_enabled false; a cancelled task never reaches onPostExecute.
        if (deviceModel.getTorromex_id() == null || deviceModel.getPushEnabled() == pushEnabled) {
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        if (isCancelled()) return null;
        String jsonBody = ParamEncoder.encode("push_enabled", pushEnabled);
        return new WebClient().updateDevice(jsonBody, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.log(1, "" + result);
        try {
            if (result != null) {
                String code = (String) new JSONObject(result).get("code");
                if (code.equals("201") || code.equals("200")) {
                    deviceModel.setPushEnabled(pushEnabled);
                }
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
    }
}
