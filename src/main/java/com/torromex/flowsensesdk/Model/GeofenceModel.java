/*
 * Read-only geofence record built only through fromJson. fromJson maps the server's short keys
 * onto fields and falls back to defaults for missing ones. The getters return each field
 * unchanged.
 */
package com.torromex.flowsensesdk.Model;

import org.json.JSONObject;

/**
 * One geofence as the server sends it and the geofence table stores it: a bounding box (N, S, E,
 * W), its centre and radius in metres, the action it belongs to ("home", "work" or a campaign
 * action), whether it is a Torromex-only fence and the minimum stay in seconds.
 */
public class GeofenceModel {
    private String id;
    private double north, south, east, west, lat, lon;
    private int radius, torromex, minDuration;
    private String action;

    public static GeofenceModel fromJson(JSONObject json) {
        GeofenceModel fence = new GeofenceModel();
        fence.id = json.optString("id");
        // optDouble gives NaN for a missing or non-numeric key, so an absent bound or centre
        // becomes NaN, not 0.
        fence.north = json.optDouble("N");
        fence.south = json.optDouble("S");
        fence.east = json.optDouble("E");
        fence.west = json.optDouble("W");
        fence.lat = json.optDouble("lat");
        fence.lon = json.optDouble("lon");
        // A missing radius becomes 0, and a missing id an empty string.
        fence.radius = json.optInt("radius");
        fence.action = json.optString("action", "");
        fence.torromex = json.optInt("torromex", 0);
        // A missing minDuration defaults to 60 seconds, and a missing torromex flag to 0.
        fence.minDuration = json.optInt("minDuration", 60);
        return fence;
    }

    public String getId() { return id; }
    public double getNorth() { return north; }
    public double getSouth() { return south; }
    public double getEast() { return east; }
    public double getWest() { return west; }
    public String getAction() { return action; }
    public int getRadius() { return radius; }
    public double getLat() { return lat; }
    public double getLon() { return lon; }
    public int getTorromex() { return torromex; }
    public int getMinDuration() { return minDuration; }
}
