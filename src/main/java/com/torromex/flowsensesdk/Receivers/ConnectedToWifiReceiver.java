/*
 * On each broadcast, checks whether the active network is a connected Wi-Fi network. Only then
 * does it start the startup sync task and send every stored in-app event.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torromex.flowsensesdk.Helpers.StartupSyncTask;
import com.torromex.flowsensesdk.InAppEvent.InAppEvent;

/**
 * Once the device is on Wi-Fi, what waited for a connection is sent: failed updates and the
 * recorded analytics.
 */
public class ConnectedToWifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both give null here, and the
        // check below treats null as not on Wi-Fi.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Mobile data and other network types fail this test, so this receiver never starts the
        // uploads on them.
        if (network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI) {
            new StartupSyncTask(context).execute();
            InAppEvent.sendAll(context.getApplicationContext());
        }
    }
}
