/*
 * Sends a key-values JSON body, passed as the first execute argument, as a device update. On a 200
 * or 201 response it tells the shared KeyValuesSyncer to clear its synced entries. No failure flag
 * is written: a rejected or missing response is only logged and leaves the syncer as it was.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torromex.flowsensesdk.KeyValues.KeyValuesStoreProvider;
import com.torromex.flowsensesdk.KeyValues.KeyValuesSyncer;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateKeyValuesTask
 * Update the Key Values to the server
 */
public class UpdateKeyValuesTask extends AsyncTask<String, Void, String> {
    // Device Model
    private DeviceModel deviceModel;

    // Key Values JSON
    private String keyValuesJson;

    // Context
    private Context context;

    /**
     * Constructor
     *
     * @param context           context of the caller
     */
    public UpdateKeyValuesTask(Context context) {
        this.deviceModel = DeviceModel.getInstance(context);
        this.context = context;
    }


    @Override
    protected String doInBackground(String... params) {
        WebClient webClient = new WebClient();
        // Execute must be given at least one string, or params[0] throws.
        this.keyValuesJson = params[0];
        return webClient.updateDevice(keyValuesJson, this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Update Key Values");
        SdkLogger.log(1, ""+result);
        try {
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String successCode = (String) json.get("code");
                if (successCode.equals("201") || successCode.equals("200")) {
                    // Both singletons are obtained with this task's context. clearSynced runs only
                    // after the server accepts the body, so a failed send leaves the entries in
                    // the syncer.
                    KeyValuesSyncer.getInstance(KeyValuesStoreProvider.getInstance(context)).clearSynced();
                }

            }
        }
        catch(JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }
        catch(Exception e){
            Log.e("TorromexSDK", e.toString());
        }
    }
}
