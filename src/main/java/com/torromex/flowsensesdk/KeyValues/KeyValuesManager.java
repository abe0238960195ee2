/*
 * Collects key-value updates in memory through setKeyValues. commitChanges merges them into the
 * persistent pending store and then starts a sync with the server.
 */
package com.torromex.flowsensesdk.KeyValues;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects key values (partner tags, SDK settings) and, on commitChanges, stores them as pending
 * and sends them to the server.
 */
public class KeyValuesManager {
    private final Context context;
    /**
     * Never cleared, so a second commitChanges sends everything set on this instance again.
     */
    private final JSONObject changes = new JSONObject();

    public KeyValuesManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setKeyValues(String key, Object value) {
        try {
            // A null value is stored as JSONObject.NULL, because JSONObject.put with null removes
            // the key instead of recording it.
            changes.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }
    }

    public void commitChanges() {
        KeyValuesStoreProvider store = KeyValuesStoreProvider.getInstance(context);
        try {
            store.put(changes);
        } catch (JSONException e) {
            Log.e("TorromexSDK", e.toString());
        }
        // Runs even when the merge failed, and then sends whatever was already pending.
        KeyValuesSyncer.getInstance(store).sync(context);
    }
}
