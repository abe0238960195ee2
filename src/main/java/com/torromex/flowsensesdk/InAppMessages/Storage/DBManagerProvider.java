/*
 * Opens the in-app message database through one process-wide SQLiteOpenHelper and creates both
 * tables the first time the database is opened. SaveInAppMessagesTask hands the helper to
 * DBManager, which runs the queries.
 */
package com.torromex.flowsensesdk.InAppMessages.Storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The in-app message database: the messages received and a record of each time one was shown.
 */
public class DBManagerProvider extends SQLiteOpenHelper {
    static final String MESSAGES = "inapp_messages";
    static final String SHOWS = "inapp_shows";
    private static DBManagerProvider instance;

    private DBManagerProvider(Context context) {
        super(context, "fs_inapp.db", null, 1);
    }

    /**
     * Keeps only the application context, so the helper never holds an activity. The method is
     * synchronized so two threads cannot each build a helper.
     */
    public static synchronized DBManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DBManagerProvider(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MESSAGES + " (id TEXT PRIMARY KEY, trigger_event TEXT, on_launch INTEGER, json TEXT)");
        // There is no primary key here, so every show adds its own row, even a repeat for the same
        // message and session.
        db.execSQL("CREATE TABLE " + SHOWS + " (message_id TEXT, category TEXT, session_id TEXT, shown_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
