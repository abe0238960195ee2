/*
 * Keeps the last known location in the default SharedPreferences: latitude and longitude as
 * strings, a date string and a millisecond time. A shared instance is built without a context, so
 * every storage method takes one as a parameter. The latitude and longitude setters also copy the
 * value into fields that toString uses, while the getters read storage. Accuracy lives only in a
 * field and is never persisted.
 */
package com.torromex.flowsensesdk.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.errors.ErrorReporter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class LocationStore implements Serializable {
    private static LocationStore instance = null;
    /**
     * These fields only hold values set in this process; after a restart toString shows null for
     * both until the setters run again.
     */
    private String latitude;
    private String longitude;
    private float accuracy;

    public static synchronized LocationStore getInstance() {
        if (instance == null) {
            instance = new LocationStore();
        }
        return instance;
    }

    public void setLatitude(String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FSLocationLat", value);
        editor.apply();

        this.latitude = value;
    }

    public long getLongTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("FSLocationLongTime", 0);
    }

    public String getLongitude(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the string 0.0 when no longitude has been stored; getLatitude does the same.
        return preferences.getString("FSLocationLon", "0.0");
    }

    @Override
    public String toString() {
        // Built from the fields, not storage, with a degree sign after each value.
        return latitude + "º / " + longitude + "º";
    }

    public String getLatitude(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("FSLocationLat", "0.0");
    }

    public void setLongitude(String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FSLocationLon", value);
        editor.apply();

        this.longitude = value;
    }

    public String getDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the epoch written in the same pattern setDate uses.
        return preferences.getString("FSLocationDate", "1970-01-01 00:00:00 Z");
    }

    /**
     * Formats the millisecond time with the pattern yyyy-MM-dd HH:mm:ss Z in the default time
     * zone, parses that text and formats it again, which yields the same string. If any step
     * throws, the error is reported and an empty string is stored in place of a date.
     */
    public void setDate(Long newPing, Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        String dateString = "";
        try {
            dateString = simpleDateFormat.format(simpleDateFormat.parse(simpleDateFormat.format(newPing)));
        } catch (Exception e) {
            ErrorReporter.report(context, e);
            Log.e("TorromexSDK", e.toString());
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FSLocationDate", dateString);
        editor.apply();
    }

    public void formatTime(Long newPing) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        simpleDateFormat.format(newPing);
    }

    public void setLongTime(long newPing, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("FSLocationLongTime", newPing);
        editor.apply();
    }

    /**
     * Kept only in memory; nothing in this class writes accuracy to preferences.
     */
    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setUnused(int unused) {
    }
}
