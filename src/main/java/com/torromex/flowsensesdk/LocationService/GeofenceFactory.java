/*
 * Wraps the Play services geofencing client. createGeofence builds one circular fence, and
 * addGeofences registers a batch behind a single broadcast PendingIntent. removeGeofences
 * unregisters by that same intent. Because add and remove share the intent from pendingIntent, one
 * removal clears every fence registered here, whatever its id.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.LocationUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Builds geofences and registers or removes them with the system; their transitions reach
 * GeofenceBroadcastReceiver.
 */
public class GeofenceFactory {
    private final Context context;

    public GeofenceFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A circle watched for entry, exit and a stay of loiteringDelay milliseconds.
     */
    public static Geofence createGeofence(String id, double lat, double lon, int radius, int loiteringDelay) {
        // The radius is in metres and the loitering delay in milliseconds, so 60000 means a
        // one-minute stay. Fences never expire, so they stay until removeGeofences.
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(lat, lon, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(loiteringDelay)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL
                        | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    public void addGeofences(List<Geofence> geofences) {
        // An empty batch, or no ability to monitor location, returns without calling the client.
        if (geofences.isEmpty() || !LocationUtils.canMonitorLocation(context)) return;
        // INITIAL_TRIGGER_DWELL fires a dwell transition, after the loitering delay, for fences
        // the device is already inside when they are added.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                .addGeofences(geofences)
                .build();
        try {
            LocationServices.getGeofencingClient(context).addGeofences(request, pendingIntent());
        } catch (SecurityException e) {
            Log.e("TorromexSDK", "Location permission denied");
        }
    }

    public void removeGeofences() {
        LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent());
    }

    private PendingIntent pendingIntent() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a mutability flag is required. The intent must be mutable so the system can
        // add the geofencing event to it.
        if (Build.VERSION.SDK_INT >= 31) flags |= PendingIntent.FLAG_MUTABLE;
        // Request code 0 and the same explicit intent each time, so every call yields the same
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceBroadcastReceiver.class), flags);
    }
}
