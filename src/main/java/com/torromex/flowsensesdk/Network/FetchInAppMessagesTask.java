/*
 * Fetches in-app messages for the device in the background. On a 200 or 201 response it hands the
 * raw JSON to SaveInAppMessagesTask and records the time of the fetch. When onPreExecute cancels
 * the task, onCancelled logs the reason and onPostExecute does not run. The constructor's
 * lastUpdate value goes to the server along with the install id and auth token from the shared
 * DeviceModel.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.InAppMessages.Storage.SaveInAppMessagesTask;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.storage.SharedPrefs;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchInAppMessagesTask extends AsyncTask<String, Void, String> {

    private final Context context;

    /**
     * Sent to getInAppMessage as given by the caller. A successful fetch saves the current time in
     * milliseconds under FsLastUpdateInapp.
     */
    private long lastUpdate;

    public FetchInAppMessagesTask(Context context, long lastUpdate) {
        this.context = context;
        this.lastUpdate = lastUpdate;
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            WebClient webClient = new WebClient();
            DeviceModel deviceModel = DeviceModel.getInstance(context);

            return webClient.getInAppMessage(deviceModel.getInstall_id(), lastUpdate, deviceModel.getAuth_token());
        } else
            return null;
    }

    @Override
    protected void onCancelled() {
        Log.i("TorromexSDK", "Device not registered, cancelling in-app fetch");
    }

    @Override
    protected void onPreExecute(){
        // Without a Torromex id the fetch is cancelled. doInBackground sees isCancelled() and
        // returns null without any network call.
        if (DeviceModel.getInstance(context).getTorromex_id() == null) {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Only a successful response is logged; anything else is logged as an empty list
        String logged = "[]";
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                // A response without a code key throws JSONException, which is caught below. The
                // log then shows the empty list, and nothing is saved.
                String successCode = (String) json.get("code");
                if (successCode.equals("201") || successCode.equals("200")) {
                    new SaveInAppMessagesTask(context, result).execute();
                    SharedPrefs.save("FsLastUpdateInapp", new Date().getTime(), context);
                    logged = result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SdkLogger.log(1, "Got In App Messages: " + logged);
    }
}
