/*
 * Holder that groups geofence circles, their ids by action and a minimum stay, all set once in the
 * constructor.
 */
package com.torromex.flowsensesdk.LocationService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Geofences read for a set of ids: each fence as {lat, lon, radius}, the ids grouped by action,
 * and the minimum stay in seconds.
 */
public class GeofenceData {
    private final ArrayList<double[]> fences;
    private final HashMap<String, ArrayList<String>> idsByAction;
    private final int minDuration;

    public GeofenceData(ArrayList<double[]> fences, HashMap<String, ArrayList<String>> idsByAction, int minDuration) {
        // The lists are kept as passed, not copied, so the caller's later changes show through
        // here.
        this.fences = fences;
        this.idsByAction = idsByAction;
        this.minDuration = minDuration;
    }
}
