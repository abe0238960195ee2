/*
 * Sends the partner user id given to the constructor and records the outcome in DeviceModel and
 * SharedPrefs. onPreExecute cancels when the id is null or already stored, and doInBackground
 * posts it. onPostExecute treats anything but a 200 or 201 as failure.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.storage.SharedPrefs;

import org.json.JSONObject;

/**
 * UpdatePartnerUserId
 * Sends the partner's own id of the signed-in user to the server. An id equal to the stored one
 * is not sent again; a failed send is kept under FSPartnerUserIDResend for StartupSyncTask.
 */
public class UpdatePartnerUserId extends AsyncTask<Object, Void, String> {
    private Context context;
    private DeviceModel deviceModel;
    private String partnerUserId;

    public UpdatePartnerUserId(Context context, String partnerUserId) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        this.partnerUserId = partnerUserId;
    }

    @Override
    protected void onPreExecute() {
        if (partnerUserId == null || partnerUserId.equals(deviceModel.getPartner_user_id())) {
            cancel(true);
        }
    }

    @Override
    protected void onCancelled() {
        // Runs for both cancel cases in onPreExecute, a null id as well as an unchanged one, and
        // takes the place of onPostExecute, so neither pref is written.
        Log.i("TorromexSDK", "Partner user id is the same, cancelling update");
    }

    @Override
    protected String doInBackground(Object... params) {
        if (isCancelled()) return null;
        String jsonBody = ParamEncoder.encode("partner_user_id", partnerUserId);
        SdkLogger.log(1, "Partner user id " + jsonBody);
        return new WebClient().updateDevice(jsonBody, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.log(1, "" + result);
        // Starts as failed, so a null answer and a parse exception both count as failure without
        // extra branches.
        boolean failed = true;
        try {
            if (result != null) {
                String code = (String) new JSONObject(result).get("code");
                failed = !(code.equals("201") || code.equals("200"));
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
        if (!failed) deviceModel.setPartner_user_id(partnerUserId);
        SharedPrefs.save("FSFailedPartnerUserID", failed, context);
        // On failure the id is kept for a later resend; on success both prefs are reset to false
        // and null, so no stale resend remains.
        SharedPrefs.save("FSPartnerUserIDResend", failed ? partnerUserId : null, context);
    }
}
