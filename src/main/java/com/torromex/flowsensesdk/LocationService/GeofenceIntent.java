/*
 * Alarm receiver that starts the geofence download task each time its daily alarm fires.
 */
package com.torromex.flowsensesdk.LocationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torromex.flowsensesdk.Network.UpdateGeofences;

/**
 * Alarm for the daily geofence download before API 21.
 */
public class GeofenceIntent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new UpdateGeofences(context).execute();
    }
}
