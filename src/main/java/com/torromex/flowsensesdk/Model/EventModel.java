/*
 * Holds the state of one event in the default SharedPreferences behind a single shared instance:
 * start and end strings, position, accuracy, sigma, a time value, an ongoing flag and a point
 * counter. Every getter reads one key and every setter writes one, so the state survives process
 * restarts; the instance itself keeps only the context and a copy of the last point count.
 * getDuration combines the stored start and end strings into seconds. reset clears only the
 * ongoing flag and the counter.
 */
package com.torromex.flowsensesdk.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torromex.flowsensesdk.errors.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton class to store details of an event
 */
public class EventModel {
    /**
     * Created once by getInstance with the application context.
     */
    private static EventModel instance = null;
    private Context context;

    /**
     * Copy of the last value written to EventPoints; getPoints ignores it and reads storage.
     */
    private int points = 0;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private EventModel(Context context) {
        this.context = context;
    }

    public static synchronized EventModel getInstance(Context context) {
        if (instance == null) {
            instance = new EventModel(context.getApplicationContext());
        }
        return instance;
    }

    public float getAccuracy() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat("FSEventAccuracy", (float) 0.0);
    }

    /**
     * Parses both stored strings with the pattern yyyy-MM-dd HH:mm:ss Z and returns end minus
     * start in whole seconds. For example, a start at 10:00:00 and an end at 10:05:30 on the same
     * day and offset differ by 330000 ms, giving 330. Integer division truncates, so 1999 ms
     * becomes 1, and an end earlier than the start gives a negative result.
     */
    public long getDuration() {
        long duration = -1;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getDefault());

            Date date1 = simpleDateFormat.parse(getStart_datetime());
            Date date2 = simpleDateFormat.parse(getEnd_datetime());

            duration = (date2.getTime() - date1.getTime()) / 1000;
        } catch (Exception e) {
            ErrorReporter.report(context, e);
            Log.e("TorromexSDK", e.toString());
        }
        return duration;
    }

    public String getEnd_datetime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("FSEventEnd", null);
    }

    public double getLatitude() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value was narrowed to float when stored, so it comes back with float precision,
        // about seven significant digits, widened to double.
        return (double) preferences.getFloat("FSEventLatitude", (float) 0.0);
    }

    public long getLong_time() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("FSEventLongTime", 0);
    }

    public double getLongitude() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return (double) preferences.getFloat("FSEventLongitude",(float) 0.0);
    }

    public int getPoints() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("EventPoints", 0);
    }

    public double getSigma() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat("FSEventSigma", (float) 0.0);
    }

    public String getStart_datetime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("FSEventStart", null);
    }

    /**
     * Reads the stored count rather than the field, adds one and writes the result to both; an
     * empty store goes from 0 to 1.
     */
    public void increasePoints() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        points = preferences.getInt("EventPoints", 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("EventPoints", points);
        editor.apply();
    }

    public boolean isOngoing() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("FSEventOngoing", false);
    }

    /**
     * Start, end, position, accuracy, sigma and the time value keep their last stored values.
     */
    public void reset () {
        setOngoing(false);
        setPoints(0);
    }

    public void setAccuracy(float newAccuracy) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("FSEventAccuracy", newAccuracy);
        editor.apply();
    }

    public void setEnd_datetime(String end_datetime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FSEventEnd", end_datetime);
        editor.apply();
    }

    public void setLatitude(double newLatitude) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        // Narrowed to float before storing, matching how getLatitude reads it back; setLongitude
        // does the same.
        editor.putFloat("FSEventLatitude", (float) newLatitude);
        editor.apply();
    }

    public void setLong_time(long newLong_time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("FSEventLongTime", newLong_time);
        editor.apply();
    }

    public void setLongitude(double newLongitude) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("FSEventLongitude", (float) newLongitude);
        editor.apply();
    }

    public void setOngoing(boolean newOngoing) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FSEventOngoing", newOngoing);
        editor.apply();
    }

    /**
     * Updates the in-memory copy and the stored value together.
     */
    public void setPoints(int newPoints) {
        points = newPoints;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("EventPoints", points);
        editor.apply();
    }

    public void setSigma(double newSigma) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("FSEventSigma", (float) newSigma);
        editor.apply();
    }

    public void setStart_datetime(String start_datetime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FSEventStart", start_datetime);
        editor.apply();
    }
}
