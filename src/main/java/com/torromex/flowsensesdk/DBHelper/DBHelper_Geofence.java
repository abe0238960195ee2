/*
 * Process-wide SQLiteOpenHelper for the version-1 database file fs_geofences.db, whose only table
 * is created on first open.
 */
package com.torromex.flowsensesdk.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's geofence database: one table of fences, read and written by DBManager_Geofence.
 */
public class DBHelper_Geofence extends SQLiteOpenHelper {
    private static final String TABELA_GEOFENCES = "geofences";
    private static DBHelper_Geofence instance;

    private DBHelper_Geofence(Context context) {
        super(context, "fs_geofences.db", null, 1);
    }

    public static synchronized DBHelper_Geofence getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton does not hold on to an
            // activity passed in.
            instance = new DBHelper_Geofence(context.getApplicationContext());
        }
        return instance;
    }

    public static String getTabelaGeofences() {
        return TABELA_GEOFENCES;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so this
        // statement runs once per install.
        db.execSQL("CREATE TABLE " + TABELA_GEOFENCES + " (id TEXT PRIMARY KEY, N REAL, S REAL, E REAL, W REAL,"
                + " action TEXT, LAT REAL, LON REAL, RADIUS INTEGER, torromex INTEGER, minDuration INTEGER)");
    }

    /**
     * The version passed to the constructor is 1, so SQLiteOpenHelper has no upgrade to run here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
