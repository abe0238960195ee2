/*
 * Alarm receiver that asks for one location fix, but only when CheckInScheduler.shouldCheckIn
 * allows a check-in.
 */
package com.torromex.flowsensesdk.LocationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm of check-ins before API 21 (see CheckInScheduler).
 */
public class CheckInAlarmIntent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (CheckInScheduler.shouldCheckIn(context)) {
            LocationFetcher.requestSingleUpdate(context);
        }
    }
}
