/*
 * Sends the phone number given to the constructor as a one-field device update and stores it
 * locally only after the server answers 200 or 201. Any other code, a null answer from WebClient
 * or an unparsable body leaves the stored number unchanged.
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
 * PhoneNumberUpdateTask
 * Sends the user's phone number to the server and stores it once the server accepts it.
 */
public class PhoneNumberUpdateTask extends AsyncTask<Object, Void, String> {
    private DeviceModel deviceModel;
    private String phoneNumber;

    public PhoneNumberUpdateTask(Context context, String phoneNumber) {
        this.deviceModel = DeviceModel.getInstance(context);
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected String doInBackground(Object... params) {
        String jsonBody = ParamEncoder.encode("phone_number", phoneNumber);
        return new WebClient().updateDevice(jsonBody, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.log(1, "" + result);
        try {
            if (result != null) {
                // WebClient always adds "code" as the HTTP status in string form, so the cast
                // holds for any non-null result; other 2xx codes such as 204 count as failure
                // here.
                String code = (String) new JSONObject(result).get("code");
                if (code.equals("201") || code.equals("200")) {
                    deviceModel.setPhoneNumber(phoneNumber);
                }
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
    }
}
