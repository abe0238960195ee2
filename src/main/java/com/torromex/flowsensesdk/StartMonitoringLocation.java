/*
 * Starts scheduled location monitoring as a side effect of construction. It requires fine and
 * coarse location, plus background location on Android Q and later, and also requires
 * LocationUtils.canMonitorLocation to agree. A missing permission is only logged, and a false
 * canMonitorLocation result starts nothing and logs nothing.
 */
package com.torromex.flowsensesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.LocationUtils;
import com.torromex.flowsensesdk.LocationService.LocationScheduler;

public class StartMonitoringLocation {
    public StartMonitoringLocation(Context context) {
        if(LocationUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                LocationUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Background location is a separate grant only from Android Q onward; below Q, fine
            // and coarse location are enough.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(LocationUtils.checkPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if(LocationUtils.canMonitorLocation(context)) {
                        LocationScheduler.getInstance(context).startScheduling();
                    }
                } else {
                    Log.i("TorromexSDK", "Background location permission denied");
                }
            } else {
                if(LocationUtils.canMonitorLocation(context)) {
                    LocationScheduler.getInstance(context).startScheduling();
                }
            }
        } else {
            Log.i("TorromexSDK", "Location permission denied");
        }
    }
}
