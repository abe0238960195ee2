/*
 * Submits the records held by the shared Kinesis Firehose recorder, but only when the device
 * reports a connected active network. Offline, the records stay in the recorder. The returned
 * string is only logged.
 */
package com.torromex.flowsensesdk.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.torromex.flowsensesdk.Helpers.AnalyticsRecorderProvider;
import com.torromex.flowsensesdk.SdkLogger;

/**
 * SendAnalyticsTask
 * Sends the recorded analytics when the device is online
 */
public class SendAnalyticsTask extends AsyncTask<String, Void, String> {
    // Context
    private Context context;

    public SendAnalyticsTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            KinesisFirehoseRecorder recorder = AnalyticsRecorderProvider.getInstance(context).getRecorder();
            // Check internet
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, so the null test
            // must come before isConnected.
            if(activeNetwork != null && activeNetwork.isConnected()) {
                SdkLogger.log(1, "Connected to the Internet, sending In App Analytics");
                try {
                    recorder.submitAllRecords();
                } catch (Exception ex) {
                    Log.e("TorromexSDK", "Error sending analytics: " + ex.toString());
                }
            }
            // Reached both online and offline. An exception while getting the recorder or the
            // connectivity service falls to the outer catch and yields null, which onPostExecute
            // logs as the text null.
            return recorder.toString();
        }
        catch(Exception e){
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.log(1, ""+result);
    }
}
