/*
 * Brings the SDK's scheduled work back after the device restarts. It reschedules the daily jobs
 * and starts location monitoring again.
 */
package com.torromex.flowsensesdk.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torromex.flowsensesdk.DailyJobs.DailyJobScheduler;
import com.torromex.flowsensesdk.StartMonitoringLocation;

/**
 * A reboot clears alarms and jobs: the SDK's work is scheduled again.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action sent to this receiver is ignored, so only the completed boot triggers
        // the rescheduling.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            DailyJobScheduler.scheduleJobs(context);
            new StartMonitoringLocation(context);
        }
    }
}
