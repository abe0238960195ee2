/*
 * Registers the device with the server once, as an AsyncTask. onPreExecute runs on the main
 * thread: it checks and claims the registering flag in DeviceModel. doInBackground posts the
 * payload from PayloadBuilder through WebClient.updateDevice. onPostExecute releases the flag and
 * stores the ids from an accepted answer. The flag keeps a second task from starting while one is
 * running, and a stored torromex id stops every later run.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.PayloadBuilder;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONObject;

import java.util.UUID;

/**
 * PendingLocationSender
 * Registers a device that has no Torromex id yet: it sends the device and its last stored
 * location, and keeps the ids that the server answers with. An install id is made first when the
 * device has none. Only one registration runs at a time.
 */
public class PendingLocationSender extends AsyncTask<Object, Void, String> {
    private Context context;
    private DeviceModel deviceModel;
    /**
     * True only when this task set the DeviceModel registering flag, so onCancelled never clears a
     * flag claimed by another running registration.
     */
    private boolean registering = false;

    public PendingLocationSender(Context context) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (deviceModel.getTorromex_id() != null || deviceModel.isDeviceRegistering()) {
            cancel(true);
            return;
        }
        registering = true;
        deviceModel.setIsDeviceRegistering(true);
        // The install id is made here, before doInBackground, because updateDevice sends it as the
        // Install-Id header of this same request.
        if (deviceModel.getInstall_id() == null) {
            deviceModel.setInstall_id(UUID.randomUUID().toString());
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        if (isCancelled()) return null;
        String jsonBody = new PayloadBuilder().buildDevicePayload(context);
        SdkLogger.log(1, "Registering device " + jsonBody);
        return new WebClient().updateDevice(jsonBody, deviceModel.getInstall_id(), deviceModel.getAuth_token());
    }

    @Override
    protected void onCancelled() {
        if (registering) deviceModel.setIsDeviceRegistering(false);
    }

    @Override
    protected void onPostExecute(String result) {
        // Released before parsing, so a failed request, a malformed answer or a non-success code
        // still lets a later task try again.
        deviceModel.setIsDeviceRegistering(false);
        SdkLogger.log(1, "" + result);
        try {
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String code = (String) json.get("code");
                if (code.equals("201") || code.equals("200")) {
                    String torromexId = json.optString("torromex_uuid", "");
                    // Empty or missing ids are skipped, so they never overwrite a value stored
                    // earlier.
                    if (!torromexId.isEmpty()) deviceModel.setTorromex_id(torromexId);
                    String campaignId = json.optString("campaign_uuid", "");
                    if (!campaignId.isEmpty()) deviceModel.setCampaign_id(campaignId);
                    String partnerId = json.optString("partner_uuid", "");
                    if (!partnerId.isEmpty()) deviceModel.setPartner_id(partnerId);
                }
            }
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
    }
}
