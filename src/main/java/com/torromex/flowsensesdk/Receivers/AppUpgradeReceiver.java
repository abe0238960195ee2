/*
 * Brings the SDK's scheduled work back after this app's package is replaced. It reschedules the
 * daily jobs and starts location monitoring again.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torromex.flowsensesdk.DailyJobs.DailyJobScheduler;
import com.torromex.flowsensesdk.StartMonitoringLocation;

/**
 * After an update of the app its alarms are gone: the SDK's work is scheduled again.
 */
public class AppUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action sent to this receiver is ignored, so only a replacement of this app
        // triggers the rescheduling.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            DailyJobScheduler.scheduleJobs(context);
            new StartMonitoringLocation(context);
        }
    }
}
