/*
 * Broadcast receiver fired by the daily alarm; it runs the alive work directly inside onReceive.
 */
package com.torromex.flowsensesdk.DailyJobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Daily alarm of the alive work before API 21.
 */
public class AliveAlarmIntent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AliveIntent.sendAlive(context);
    }
}
