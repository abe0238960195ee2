package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.errors.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateCampaignTask
 * Update the Campaign to the server
 */
public class UpdateCampaignTask extends AsyncTask<Object, Object, String> {
    // Device Model
    private DeviceModel deviceModel;

    // Context
    private Context context;

    /**
     * Constructor
     *
     * @param context           context of the caller
     */
    public UpdateCampaignTask(Context context) {
        this.deviceModel = DeviceModel.getInstance(context);
        this.context = context;
    }


    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Update Campaign");
        SdkLogger.log(1, ""+result);
        try {
            // Got some kind of result
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String successCode = (String) json.get("code");
                // A success with a new campaign UUID replaces both the campaign id and the
                // Torromex id. When the campaign is unchanged, the Torromex id is left alone.
                if (successCode.equals("201") || successCode.equals("200")) {
                    String campaignID = (String) json.get("campaign_uuid");
                    String torromexID = (String) json.get("torromex_uuid");

                    if(!campaignID.equals(this.deviceModel.getCampaign_id())) {
                        this.deviceModel.setCampaign_id(campaignID);
                        this.deviceModel.setTorromex_id(torromexID);
                    }

                    // Clear Geofence DB
                    DBHelper_Geofence dbHelper = DBHelper_Geofence.getInstance(context);
                    DBManager_Geofence dbRef = DBManager_Geofence.getInstance(dbHelper);

                    // Drop old data
                    dbRef.dropDB();

                    // Set LastModifiedInsert back to 0
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = prefs.edit();
                    // Resetting the last-modified marker to 0 makes the next geofence download
                    // fetch everything instead of only recent changes, which refills the database
                    // just dropped.
                    edit.putLong("FSLastModifiedInsert", 0L);
                    edit.apply();

                    // Clearing the failed flag here also starts UpdateGeofences. That order means
                    // the download runs after the drop and the marker reset.
                    saveCampaignState(false);
                } else {
                    // Save Campaign
                    saveCampaignState(true);
                }
            } else {
                // Save Campaign
                saveCampaignState(true);
            }
        }
        catch(JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }
        catch(Exception e){
            ErrorReporter.report(context, e);
            Log.e("TorromexSDK", e.toString());
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        String tag = "";

        WebClient webClient = new WebClient();

        // Sends an empty request body. The server's response alone supplies the campaign and
        // Torromex ids.
        return webClient.updateDevice(tag, this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
    }

    private void saveCampaignState(boolean state) {
        // Save campaign state to shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FSFailedUpdateCampaign", state);
        edit.apply();

        // Download POIs if update is done
        if(!state) {
            new UpdateGeofences(this.context).execute();
        }
    }
}
