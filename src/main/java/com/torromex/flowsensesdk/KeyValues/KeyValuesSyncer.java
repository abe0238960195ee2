/*
 * Snapshots the pending key values, sends them through UpdateKeyValuesTask and remembers the
 * snapshot. clearSynced later removes exactly that snapshot from the store.
 */
package com.torromex.flowsensesdk.KeyValues;

import android.content.Context;

import com.torromex.flowsensesdk.Helpers.ParamEncoder;
import com.torromex.flowsensesdk.Network.UpdateKeyValuesTask;

import org.json.JSONObject;

/**
 * Sends the pending key values; what the server accepted is cleared by clearSynced.
 */
public class KeyValuesSyncer {
    private static KeyValuesSyncer instance;
    private final KeyValuesStoreProvider store;
    /**
     * Only the latest snapshot is kept. A second sync before clearSynced replaces it with the
     * newer pending set.
     */
    private JSONObject sending;

    private KeyValuesSyncer(KeyValuesStoreProvider store) {
        this.store = store;
    }

    public static synchronized KeyValuesSyncer getInstance(KeyValuesStoreProvider store) {
        // The store passed on later calls is ignored; the first one stays in use.
        if (instance == null) {
            instance = new KeyValuesSyncer(store);
        }
        return instance;
    }

    public synchronized void sync(Context context) {
        JSONObject pending = store.getPending();
        // When nothing is pending, no request is made and any earlier snapshot is kept.
        if (pending.length() == 0) return;
        sending = pending;
        new UpdateKeyValuesTask(context).execute(ParamEncoder.encode("key_values", pending));
    }

    public synchronized void clearSynced() {
        if (sending != null) {
            store.remove(sending);
            sending = null;
        }
    }
}
