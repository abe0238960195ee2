/*
 * Singleton over DBManagerProvider's database, which has two tables. Messages are stored as Gson
 * JSON with trigger columns for lookup. Shows have one row per display, with time, category and
 * session. The counts are COUNT queries over shows filtered by message, category, time window or
 * session. The session-start methods detach old shows from sessions and prune rows past 31 days.
 * Times are milliseconds from System.currentTimeMillis.
 */
package com.torromex.flowsensesdk.InAppMessages.Storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torromex.flowsensesdk.InAppMessages.TorromexInAppModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the in-app messages and counts how often they were shown. Count types are windows: 0 the
 * last day, 1 the last week, any other the last 31 days, which is as long as shows are kept.
 */
public class DBManager {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static DBManager instance;
    private final DBManagerProvider provider;
    private final Gson gson = new Gson();

    private DBManager(DBManagerProvider provider) {
        this.provider = provider;
    }

    /**
     * The first provider wins; later calls ignore their argument.
     */
    public static synchronized DBManager getInstance(DBManagerProvider provider) {
        if (instance == null) {
            instance = new DBManager(provider);
        }
        return instance;
    }

    /**
     * Replaces the stored messages with the ones received.
     */
    public synchronized void saveMessages(List<TorromexInAppModel> messages) {
        SQLiteDatabase db = provider.getWritableDatabase();
        // One transaction makes the delete and the inserts atomic, so a failure part-way leaves
        // the old messages in place.
        db.beginTransaction();
        try {
            db.delete(DBManagerProvider.MESSAGES, null, null);
            for (TorromexInAppModel message : messages) {
                ContentValues values = new ContentValues();
                values.put("id", message.messageId);
                values.put("trigger_event", message.triggerEvent);
                values.put("on_launch", message.triggeredOnLaunch ? 1 : 0);
                // The whole model is stored as JSON; id, trigger_event and on_launch exist only as
                // columns to select on.
                values.put("json", gson.toJson(message));
                // CONFLICT_REPLACE keeps only the last of several messages sharing an id: two with
                // id "m1" leave one row.
                db.insertWithOnConflict(DBManagerProvider.MESSAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<TorromexInAppModel> getLaunchMessages() {
        // Rows are decoded from JSON, so each call returns new objects.
        return readMessages("on_launch = 1", null);
    }

    public ArrayList<TorromexInAppModel> getTriggeredMessages(String eventName) {
        return readMessages("trigger_event = ?", new String[]{eventName});
    }

    public void saveMessageShown(TorromexInAppModel in, String sessionId) {
        ContentValues values = new ContentValues();
        values.put("message_id", in.messageId);
        values.put("category", in.category);
        values.put("session_id", sessionId);
        values.put("shown_at", System.currentTimeMillis());
        // Each call adds a new row, so every matching count grows by one.
        provider.getWritableDatabase().insert(DBManagerProvider.SHOWS, null, values);
    }

    public long getShowCount(int countType) {
        // With countType 1 at time T, this counts shows whose shown_at is at least T - 604800000.
        return countShows("shown_at >= ?", new String[]{since(countType)});
    }

    public long getMessageShowCount(String messageId, int countType) {
        return countShows("message_id = ? AND shown_at >= ?", new String[]{messageId, since(countType)});
    }

    public long getCategoryShowCount(String category, int countType) {
        return countShows("category = ? AND shown_at >= ?", new String[]{category, since(countType)});
    }

    /**
     * Session counts have no time window; they only see shows that still carry this session id.
     */
    public long getSessionShowCount(String sessionId) {
        return countShows("session_id = ?", new String[]{sessionId});
    }

    public long getMessageSessionShowCount(String messageId, String sessionId) {
        return countShows("message_id = ? AND session_id = ?", new String[]{messageId, sessionId});
    }

    public long getCategorySessionShowCount(String category, String sessionId) {
        return countShows("category = ? AND session_id = ?", new String[]{category, sessionId});
    }

    /**
     * Drops the shows that no counting window reaches any more.
     */
    public void cleanUpForNewSession() {
        // 31 days matches the longest window in since, so every count type still finds all the
        // rows it needs.
        provider.getWritableDatabase().delete(DBManagerProvider.SHOWS, "shown_at < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - 31 * DAY)});
    }

    /**
     * Earlier shows stop counting for the session limits; they still count for the windows.
     */
    public void resetForNewSession() {
        ContentValues values = new ContentValues();
        values.putNull("session_id");
        // Updates every row with no where clause, so shows saved before this call no longer match
        // any session id.
        provider.getWritableDatabase().update(DBManagerProvider.SHOWS, values, null, null);
    }

    private ArrayList<TorromexInAppModel> readMessages(String selection, String[] args) {
        ArrayList<TorromexInAppModel> messages = new ArrayList<>();
        // Only the json column is read; the other columns just serve the selection.
        Cursor c = provider.getReadableDatabase().query(DBManagerProvider.MESSAGES, new String[]{"json"}, selection, args,
                null, null, null);
        try {
            while (c.moveToNext()) {
                messages.add(gson.fromJson(c.getString(0), TorromexInAppModel.class));
            }
        } finally {
            c.close();
        }
        return messages;
    }

    private long countShows(String selection, String[] args) {
        // queryNumEntries runs a COUNT query, so no rows are loaded.
        return DatabaseUtils.queryNumEntries(provider.getReadableDatabase(), DBManagerProvider.SHOWS, selection, args);
    }

    private static String since(int countType) {
        // Any type other than 0 or 1, negatives included, falls back to 31 days. Windows slide
        // back from the call time, not by calendar days: type 0 at 18:00 counts from 18:00 the day
        // before.
        long window = countType == 0 ? DAY : countType == 1 ? 7 * DAY : 31 * DAY;
        return String.valueOf(System.currentTimeMillis() - window);
    }
}
