/*
 * Callback whose update notice simply forwards to the subclass's onCompletion.
 */
package com.torromex.flowsensesdk.DBHelper;

/**
 * Told when alterDBIfNeededWithCompletion has added columns to the geofence table.
 */
public abstract class DatabaseUpdateListener {
    public abstract void onCompletion();

    public void onDatabaseUpdated() {
        onCompletion();
    }
}
