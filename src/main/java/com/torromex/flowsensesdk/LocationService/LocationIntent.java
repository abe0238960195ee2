/*
 * Alarm receiver that asks for one location fix each time it fires.
 */
package com.torromex.flowsensesdk.LocationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm of location monitoring before API 21: one fix each time.
 */
public class LocationIntent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationFetcher.requestSingleUpdate(context);
    }
}
