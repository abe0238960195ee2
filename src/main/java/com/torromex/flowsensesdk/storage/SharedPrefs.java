/*
 * Wraps one private SharedPreferences file, reached through the application context, with typed
 * getters and setters. save and upgrade both send their values through put, which picks the typed
 * setter from the runtime class of the value. upgrade copies old keys from the default preferences
 * into this file and never overwrites a value that is already here.
 */
package com.torromex.flowsensesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Map;

/**
 * The SDK's own preferences file. setString, putString, saveString and save write asynchronously;
 * the Sync variant writes before it returns.
 */
public class SharedPrefs {
    private static final String FILE = "com.torromex.flowsensesdk.prefs";

    private static SharedPreferences prefs(Context context) {
        // Because the file is opened through the application context, any Context, activity or
        // service, reaches the same file.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue, Context context) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue, Context context) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setString(String key, String value, Context context) {
        // apply updates memory at once and writes to disk later, so a read right after this
        // returns the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value, Context context) {
        setString(key, value, context);
    }

    public static void saveString(String key, String value, Context context) {
        setString(key, value, context);
    }

    public static void setStringSync(String key, String value, Context context) {
        // commit writes to disk before it returns; its boolean result is not passed on to the
        // caller.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type; null removes the key.
     */
    public static void save(String key, Object value, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // One editor holds one change, so apply stores it as a single edit.
        put(editor, key, value);
        editor.apply();
    }

    /**
     * Earlier SDK versions kept these values in the app's default preferences: copy the ones this
     * file does not hold yet.
     */
    public static void upgrade(Context context) {
        SharedPreferences current = prefs(context);
        SharedPreferences.Editor editor = current.edit();
        // Every entry of the default file is visited, whatever the type of its value.
        for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
            String key = entry.getKey();
            // A key already in this file keeps its value here. The prefix test is case-sensitive:
            // "FSid" and "fsid" are copied, but "Fsid" stays behind.
            if (!current.contains(key) && (key.startsWith("FS") || key.startsWith("fs"))) {
                put(editor, key, entry.getValue());
            }
        }
        // All copied keys are written by one apply, so they land together; the default file itself
        // is left unchanged.
        editor.apply();
    }

    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double or a Set, is stored as its toString text, so a
            // Double 1.5 can only be read back as the string "1.5".
            editor.putString(key, value.toString());
        }
    }
}
