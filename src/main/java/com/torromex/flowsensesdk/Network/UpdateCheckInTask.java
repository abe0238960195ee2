/*
 * Posts a check-in JSON body, passed as the first execute argument, and applies the server's
 * answer about geofence presence to the shared DeviceModel. The task is cancelled before sending
 * while CampaignUpdateStatus reports a failed campaign update. On a 200 or 201 response,
 * stop_sending and poi_unique_uuid update the model, may trigger home or work arrival actions, and
 * clear FSFailedCheckIn. Any other response, or none, sets that flag. Each time the flag is
 * written, the body is also saved under FSCheckin.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.actions.GeofenceActionHelper;
import com.torromex.flowsensesdk.errors.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateCheckInTask
 * Updates check-in to the server
 */
public class UpdateCheckInTask extends AsyncTask<String, Void, String> {
    // Context
    private Context context;

    // Device Model
    private DeviceModel deviceModel;

    // Whether to clear the failed check-in flag after sending
    private boolean resendOnSuccess;

    /**
     * Set from params[0] in doInBackground and written under FSCheckin by saveCheckInState, which
     * runs only from onPostExecute, after it has been set.
     */
    private String checkInJson;

    /**
     * Constructor
     *
     * @param context           context of the caller
     */
    public UpdateCheckInTask(Context context, boolean resendOnSuccess) {
        this.context = context;
        this.deviceModel = DeviceModel.getInstance(context);
        // When true, a successful send clears FSFailedCheckIn a second time. It changes nothing
        // when the send fails.
        this.resendOnSuccess = resendOnSuccess;
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            // Execute must be given at least one string, or params[0] throws.
            this.checkInJson = params[0];
            WebClient webClient = new WebClient();
            return webClient.postArrival(params[0], this.deviceModel.getInstall_id(), this.deviceModel.getAuth_token());
        }
        else
            return null;
    }

    @Override
    protected void onCancelled() {
        Log.i("TorromexSDK", "Failed Campaign update, cancelling check-in");
    }

    @Override
    protected void onPreExecute(){
        // Cancelling here makes onCancelled run instead of onPostExecute, so no FSFailedCheckIn
        // flag or FSCheckin body is written for the skipped check-in.
        if (CampaignUpdateStatus.hasFailed(this.context)) {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("TorromexSDK", "Update Check-in");
        SdkLogger.log(1, ""+result);
        try {
            boolean sent = false;
            // Got some kind of result
            if (result != null) {
                JSONObject json = new JSONObject(result);

                String successCode = (String) json.get("code");
                if (successCode.equals("201") || successCode.equals("200")) {
                    // A missing or mistyped stop_sending or poi_unique_uuid throws inside this
                    // block. The inner catch only logs it, and the flag is still cleared below,
                    // because only the response code decides success.
                    try {
                        // Stop sending check-in for the day
                        boolean stopSending = (Boolean) json.get("stop_sending");

                        // Set geofence ID if user is still in geofence
                        String poiUniqueUuid = (String) json.get("poi_unique_uuid");
                        deviceModel.setStopSendingCheckIn(stopSending);

                        // User is still inside of geofence
                        if(!poiUniqueUuid.equals("")) {
                            Log.i("TorromexSDK", "User is in fact inside of the geofence: " + poiUniqueUuid);
                            // An arrival action fires only when the reported geofence differs from
                            // the stored one, so repeated check-ins in the same place don't repeat
                            // it. Example: stored home and reported home does nothing. Stored
                            // empty and reported work sets work, then calls onWorkArrival.
                            if(!poiUniqueUuid.equals(deviceModel.getGeofenceID())) {

                                // Set new geofence
                                deviceModel.setInsideGeofence(poiUniqueUuid);
                                if (poiUniqueUuid.equals("home")) {
                                    GeofenceActionHelper geofenceActionHelper = new GeofenceActionHelper(context);
                                    geofenceActionHelper.onHomeArrival();
                                } else if (poiUniqueUuid.equals("work")) {
                                    GeofenceActionHelper geofenceActionHelper = new GeofenceActionHelper(context);
                                    geofenceActionHelper.onWorkArrival();
                                }
                            }
                        } else {
                            // user not in geofence
                            deviceModel.setCheckInTime(0L);
                            deviceModel.setInsideGeofence("");
                        }
                    } catch (Exception e) {
                        Log.e("TorromexSDK", e.toString());
                    }

                    saveCheckInState(false);
                    sent = true;
                } else {
                    // Save Check-in
                    saveCheckInState(true);
                }
            } else {
                // Save Check-in
                saveCheckInState(true);
            }

            // When set, this runs only after a successful send, so a failed resend stays
            // flagged and is tried again.
            if(this.resendOnSuccess == true && sent) {
                // Clear the failed check-in flag
                saveCheckInState(false);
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

    private void saveCheckInState(boolean state) {
        // Save check-in state to shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FSFailedCheckIn", state);
        edit.apply();

        // The same editor is applied a second time to add the body, so FSCheckin holds the last
        // body this task sent, whether the send succeeded or failed.
        edit.putString("FSCheckin", this.checkInJson);
        edit.apply();
    }
}
