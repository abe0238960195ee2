/*
 * Takes the system's geofence transitions and feeds the location that caused each one into
 * LocationFetcher.onLocation. There, entry and exit are worked out from the fix itself, not from
 * the transition type.
 */
package com.torromex.flowsensesdk.LocationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives geofence transitions; the location that triggered one is handled like any other fix.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            Log.e("TorromexSDK", "Geofence event error");
            return;
        }
        Location location = event.getTriggeringLocation();
        // A transition without a triggering location is dropped.
        if (location != null) {
            LocationFetcher.onLocation(context, location);
        }
    }
}
