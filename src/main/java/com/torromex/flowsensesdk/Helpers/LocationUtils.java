/*
 * Static checks that gate location monitoring: runtime permission, the device's location providers
 * and Google Play services. canMonitorLocation combines all three.
 */
package com.torromex.flowsensesdk.Helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationUtils {
    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED through ContextCompat, so it
     * can be called on any API level.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * The device's location setting: GPS or network location switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as location off instead of throwing.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Location is switched on and Google Play services can give fused locations.
     */
    public static boolean isLocationAvailable(Context context) {
        // Short-circuits, so Play services are not queried when location is off.
        return isLocationEnabled(context)
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Fine or coarse location granted, and location available.
     */
    public static boolean canMonitorLocation(Context context) {
        // Either permission is enough; coarse alone still passes.
        boolean granted = checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return granted && isLocationAvailable(context);
    }
}
