/*
 * Keeps the unsent key values as one JSON string in SharedPrefs under FSKeyValues. Every read and
 * write is synchronized on the single instance. put merges new entries over old ones. remove
 * deletes only the entries whose value still matches what was sent, so a value changed while a
 * send was in flight survives it.
 */
package com.torromex.flowsensesdk.KeyValues;

import android.content.Context;

import com.torromex.flowsensesdk.storage.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The partner's key values that the server has not acknowledged yet, kept as one JSON object.
 */
public class KeyValuesStoreProvider {
    private static KeyValuesStoreProvider instance;
    private final Context context;

    private KeyValuesStoreProvider(Context context) {
        this.context = context;
    }

    public static synchronized KeyValuesStoreProvider getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValuesStoreProvider(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized JSONObject getPending() {
        try {
            // Read afresh on every call. An absent preference yields an empty object.
            return new JSONObject(SharedPrefs.getString("FSKeyValues", "{}", context));
        } catch (JSONException e) {
            // Stored text that is not valid JSON counts as nothing pending, and the next write
            // replaces it.
            return new JSONObject();
        }
    }

    public synchronized void put(JSONObject changes) throws JSONException {
        JSONObject pending = getPending();
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A later value replaces an earlier one for the same key. For example, pending {a:1}
            // plus changes {a:2,b:3} gives {a:2,b:3}.
            pending.put(key, changes.get(key));
        }
        SharedPrefs.setStringSync("FSKeyValues", pending.toString(), context);
    }

    /**
     * Drops the entries that were sent, unless they changed since.
     */
    public synchronized void remove(JSONObject sent) {
        JSONObject pending = getPending();
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Compares string forms, so the number 1 and the string "1" match. Sent {a:1} against
            // pending {a:2} keeps a, because it changed after sending. A key absent from pending
            // is left as is.
            if (String.valueOf(sent.opt(key)).equals(String.valueOf(pending.opt(key)))) {
                pending.remove(key);
            }
        }
        SharedPrefs.setStringSync("FSKeyValues", pending.toString(), context);
    }
}
