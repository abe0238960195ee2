/*
 * Asks for single fused location fixes, delivered as broadcasts back to this receiver. It then
 * processes each fix, whether it came from that broadcast or from a geofence trigger. Processing
 * writes the fix into LocationStore and EventModel, checks it against the stored geofences and
 * registers the nearest fences through GeofenceFactory. requestSingleUpdate and removeUpdates
 * build the same PendingIntent, so removal cancels whatever request is outstanding.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.torromex.flowsensesdk.DBHelper.DBHelper_Geofence;
import com.torromex.flowsensesdk.DBHelper.DBManager_Geofence;
import com.torromex.flowsensesdk.Helpers.LocationUtils;
import com.torromex.flowsensesdk.Model.EventModel;
import com.torromex.flowsensesdk.Model.LocationStore;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Receives the fused location fixes that the SDK asks for. Each fix is stored, checked against
 * the geofence database (check-in or departure) and the nearest geofences are watched.
 */
public class LocationFetcher extends BroadcastReceiver {

    public static void requestSingleUpdate(Context context) {
        // Without the ability to monitor location, nothing is requested.
        if (!LocationUtils.canMonitorLocation(context)) return;
        // Balanced power accuracy and one update: the request ends after the first fix. The 60000
        // ms interval is only the desired update rate.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(60000)
                .setNumUpdates(1);
        try {
            LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(request, pendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (SecurityException e) {
            Log.e("TorromexSDK", "Location permission denied");
        }
    }

    public static void removeUpdates(Context context) {
        // FLAG_NO_CREATE returns null when no request intent exists, so there is nothing to
        // remove.
        PendingIntent pending = pendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(pending);
            // Cancelling the intent as well means a later FLAG_NO_CREATE lookup finds nothing.
            pending.cancel();
        }
    }

    private static PendingIntent pendingIntent(Context context, int flags) {
        // Mutable from API 31 because the provider adds the LocationResult to the intent.
        if (Build.VERSION.SDK_INT >= 31) flags |= PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getBroadcast(context, 0, new Intent(context, LocationFetcher.class), flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationResult result = LocationResult.extractResult(intent);
        // A broadcast with no result or no last location is ignored.
        if (result != null && result.getLastLocation() != null) {
            onLocation(context, result.getLastLocation());
        }
    }

    public static void onLocation(Context context, Location location) {
        LocationStore store = LocationStore.getInstance();
        store.setLatitude(String.valueOf(location.getLatitude()), context);
        store.setLongitude(String.valueOf(location.getLongitude()), context);
        // Both setters take the fix's own time in milliseconds, not the time it was received.
        store.setDate(location.getTime(), context);
        store.setLongTime(location.getTime(), context);
        store.setAccuracy(location.getAccuracy());

        EventModel event = EventModel.getInstance(context);
        event.setLatitude(location.getLatitude());
        event.setLongitude(location.getLongitude());
        event.setLong_time(location.getTime());
        event.setAccuracy(location.getAccuracy());
        event.increasePoints();

        DBManager_Geofence db = DBManager_Geofence.getInstance(DBHelper_Geofence.getInstance(context));
        // Runs after the event fields are set, so the check sees this fix.
        db.isInsideGeofence(event, context);
        ArrayList<Geofence> nearest = db.getNearestFences(location.getLatitude(), location.getLongitude());
        // A null list registers nothing. Otherwise the nearest fences are registered again on
        // every fix.
        if (nearest != null) {
            new GeofenceFactory(context).addGeofences(nearest);
        }
    }
}
