/*
 * Stores geofences in one SQLite table and answers location queries against it through a shared
 * DBManager_Geofence. Fences enter through insertGeofence, which maps a GeofenceModel to columns.
 * On a table that lacks the LAT, LON, RADIUS, torromex and minDuration columns,
 * alterDBIfNeededWithCompletion must add them before the read methods run, because those methods
 * read them. Reads either test a point against each fence's N/S/E/W box (insidePOIIDs,
 * isInsideGeofence), select by fence centre (getNearestFences, the bounded getAllFences) or look
 * fences up by id (getGeofencesData). isInsideGeofence also updates the shared DeviceModel, fires
 * home and work actions and sends check-in or departure payloads.
 */
package com.torromex.flowsensesdk.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torromex.flowsensesdk.Helpers.PayloadBuilder;
import com.torromex.flowsensesdk.LocationService.GeofenceData;
import com.torromex.flowsensesdk.LocationService.GeofenceFactory;
import com.torromex.flowsensesdk.Model.DeviceModel;
import com.torromex.flowsensesdk.Model.EventModel;
import com.torromex.flowsensesdk.Model.GeofenceModel;
import com.torromex.flowsensesdk.Network.SendDepartureTask;
import com.torromex.flowsensesdk.Network.UpdateCheckInTask;
import com.torromex.flowsensesdk.SdkLogger;
import com.torromex.flowsensesdk.actions.GeofenceActionHelper;
import com.google.android.gms.location.Geofence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONStringer;

/**
 * Wraps a DBHelper_Geofence and asks it for a database handle on every call instead of holding one
 * open.
 */
public class DBManager_Geofence {

    /**
     * Set once by getInstance and then reused for the life of the process.
     */
    private static DBManager_Geofence sharedInstance;
    private final DBHelper_Geofence dbHelper;
    /**
     * Public and possibly null; alterDBIfNeededWithCompletion calls it only when at least one
     * column was actually added.
     */
    public DatabaseUpdateListener listener;

    public DBManager_Geofence(DBHelper_Geofence dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Checks whether the given column exists in the fences table.
     */
    private boolean columnExists(String columnName) {
        boolean result = false;
        try {
            // LIMIT 0 fetches no rows, but the cursor still lists the selected column. If the
            // column is missing, SQLite rejects the statement, the exception is logged and false
            // is returned.
            String query = "SELECT " + columnName + " FROM "
                    + DBHelper_Geofence.getTabelaGeofences() + " LIMIT 0";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery(query, null);
            if (c != null && c.getColumnIndex(columnName) != -1) {
                result = true;
            }
            c.close();
        } catch (Exception e) {
            Log.e("TorromexSDK", e.toString());
        }
        return result;
    }

    /**
     * Returns the shared instance, creating it if needed.
     */
    public static synchronized DBManager_Geofence getInstance(
            DBHelper_Geofence dbHelper) {
        // Only the helper passed on the first call is kept; later arguments are ignored once the
        // instance exists.
        if (sharedInstance == null)
            sharedInstance = new DBManager_Geofence(dbHelper);
        return sharedInstance;
    }

    /**
     * Checks if the database needs a new column and adds it, notifying the
     * listener when any column was added.
     */
    public void alterDBIfNeededWithCompletion() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean newColumnAdded = false;
        // LAT and LON are added as REAL and the other three as INTEGER. Each is added only when
        // columnExists reports it missing, so a second run adds nothing and does not notify the
        // listener.
        String[] newColumns = {"LAT", "LON", "RADIUS", "torromex", "minDuration"};
        for (String column : newColumns) {
            if (columnExists(column) == false) {
                String query;
                if (column.equals("LAT") || column.equals("LON")) {
                    query = "ALTER TABLE "
                            + DBHelper_Geofence.getTabelaGeofences()
                            + " ADD COLUMN " + column + " REAL";
                } else {
                    query = "ALTER TABLE "
                            + DBHelper_Geofence.getTabelaGeofences()
                            + " ADD COLUMN " + column + " INTEGER";
                }
                try {
                    db.execSQL(query);
                    SdkLogger.log(1, "Finished Updating " + column + " column");
                    newColumnAdded = true;

                } catch (Exception e) {
                    Log.e("TorromexSDK", "Failed at Updating " + column + " column");
                    Log.e("TorromexSDK", e.toString());
                    // A failed ALTER returns at once, so the remaining columns are not tried, db
                    // is not closed and the listener is not called, even when an earlier column
                    // was added.
                    return;
                }
            }
        }
        // Completion block
        db.close();
        if (newColumnAdded && this.listener != null) {
            this.listener.onDatabaseUpdated();
        }
    }

    public long dbSize() {
        // Get the size of the device database
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Reports the size in bytes of the main database file. getWritableDatabase opens or
        // creates the database first, so getPath points at an existing file.
        File dbFile = new File(db.getPath());
        return dbFile.length();
    }

    /**
     * Removes every row but keeps the table and its added columns, so no column upgrade is needed
     * afterwards; the handle is closed when done.
     */
    public void dropDB() {
        /*
         * Deletes all the fences from the device.
         */
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        /*
         * Delete all rows of the table
         */
        db.execSQL("delete from " + DBHelper_Geofence.getTabelaGeofences());
        db.close();
    }

    /**
     * Returns one JSON object string per row, holding the id, the four box edges, the centre and
     * the radius, with each number narrowed to float.
     */
    public ArrayList<String> getAllFences() {
        // Construct the Json Array with all the fences
        ArrayList<String> fences = new ArrayList<String>();

        // Open DB
        String query = "select * from " + DBHelper_Geofence.getTabelaGeofences();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);

        // After moveToFirst succeeds, the loop calls moveToNext and stops at isAfterLast, so it
        // visits each row once; an empty table gives an empty list.
        if (c.moveToFirst()) {
            do {
                // Start reading
                float N = (float) c.getDouble(c.getColumnIndex("N"));
                float S = (float) c.getDouble(c.getColumnIndex("S"));
                float W = (float) c.getDouble(c.getColumnIndex("W"));
                float E = (float) c.getDouble(c.getColumnIndex("E"));
                float lat = (float) c.getDouble(c.getColumnIndex("LAT"));
                float lon = (float) c.getDouble(c.getColumnIndex("LON"));
                float radius = (float) c.getDouble(c.getColumnIndex("RADIUS"));
                String theID = c.getString(c.getColumnIndex("id"));

                // Prepare JsonStringer
                JSONStringer aJSON = new JSONStringer();
                // If building the JSON throws, the empty string is still added, so the list length
                // equals the row count.
                String record = "";
                try {
                    aJSON.object()
                            .key("id").value(theID)
                            .key("N").value(N)
                            .key("S").value(S)
                            .key("W").value(W)
                            .key("E").value(E)
                            .key("lat").value(lat)
                            .key("lon").value(lon)
                            .key("radius").value(radius)
                            .endObject();

                    record = aJSON.toString();

                } catch (Exception e) {
                    Log.e("TorromexSDK", "Error when parsing response from DB");
                }
                // Save the new POI
                fences.add(record);
                c.moveToNext();
            } while (!c.isAfterLast());
        }
        c.close();
        return fences;
    }

    public GeofenceData getGeofencesData(ArrayList<String> ids) {
        /*
         * Description - getGeofencesData method obtains the fences with respect to an array of geofence id's and collects their latitude & longitude and radius
         *               and returns that data
         * Parameters:
         *       ids: List of geofence id's for which we need the geofence data
         * Return:
         *      GeofenceData object containing Closed circular regions each represented by three double values {lat, lon and radius}
         */

        int minDuration = 60;

        ArrayList<double[]> fences = new ArrayList<double[]>();

        // Return null if no elements need to be searched
        if (ids.isEmpty())
            return null;
        // For ids [a, b], the loop below builds "WHERE ( id = ? OR id = ?);" with queryArgs {a,
        // b}. The early return for an empty list keeps the WHERE clause from being left
        // unfinished.
        String query = "SELECT * FROM " + DBHelper_Geofence.getTabelaGeofences() + " WHERE (";

        int index = 1;
        HashMap<String, ArrayList<String>> geofenceMap = new HashMap<String, ArrayList<String>>();
        String[] queryArgs = new String[ids.size()];
        // Get all data
        for (String anID : ids) {
            if (index == ids.size()) {
                query += " id = ?);";
            } else {
                query += " id = ? OR";
            }
            // index starts at 1, so index - 1 fills queryArgs from slot 0, and index == ids.size()
            // marks the last id, which closes the parenthesis.
            queryArgs[index - 1] = String.valueOf(anID);
            index++;

        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(query, queryArgs);
        if (c.moveToFirst()) {
            do {
                String poiId = c.getString(c.getColumnIndex("id"));

                String action = c.getString(c.getColumnIndex("action"));
                // Groups the matching ids by their action value, creating a new list the first
                // time an action appears.
                ArrayList<String> arrayList = geofenceMap.get(action);
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
                arrayList.add(poiId);
                geofenceMap.put(action, arrayList);

                // This is overwritten on each row, so GeofenceData gets the minDuration of the
                // last row read, or 60 when no row matched.
                minDuration = c.getInt(c.getColumnIndex("minDuration"));

                double lat = c.getDouble(c.getColumnIndex("LAT"));
                double lon = c.getDouble(c.getColumnIndex("LON"));
                // RADIUS is read as an int, so a stored 150.7 becomes 150.0 in the circle array.
                int radius = c.getInt(c.getColumnIndex("RADIUS"));

                double[] circle = new double[3];
                circle[0] = lat;
                circle[1] = lon;
                circle[2] = radius;
                fences.add(circle);
            } while (c.moveToNext());
        }
        // When no id matches, fences and geofenceMap are empty but an object is still returned,
        // unlike the null returned for an empty id list.
        GeofenceData data = new GeofenceData(fences, geofenceMap, minDuration);
        c.close();
        return data;
    }

    /**
     * Returns up to 90 fences, closest first, from those passing the torromex, minDuration and
     * RADIUS filters. Returns null, not an empty list, when nothing matches.
     */
    public ArrayList<Geofence> getNearestFences(double lat, double lon) {
        // Create final array with all the POI's
        ArrayList<Geofence> array = null;

        // Prepare query

        String latcomparator = String.format(Locale.US, "((LAT-(%f))*(LAT-(%f)))", lat, lat);
        // Locale.US keeps a decimal point in the numbers, so the SQL stays valid on devices whose
        // locale uses a comma. The ORDER BY sums squared degree differences: for lat 10, lon 20, a
        // fence at 11, 22 scores 1 + 4 = 5 and comes before a fence at 13, 20, which scores 9.
        String loncomparator = String.format(Locale.US, "((LON - (%f))*(LON - (%f)))", lon, lon);

        String comparingString = String.format(Locale.US, latcomparator + " + " + loncomparator);
        // Rows are filtered first, then ordered, then cut to 90; the three thresholds are compared
        // directly with the stored column values.
        String query = "SELECT * FROM " + DBHelper_Geofence.getTabelaGeofences() + " WHERE  (torromex = 0 AND minDuration < 176 AND RADIUS > 124) ORDER BY " + comparingString + "  ASC LIMIT 90;";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                // The list is created only when a row exists, which is why no match yields null.
                if (array == null)
                    array = new ArrayList<Geofence>();
                // Each Geofence is built from the row's id, centre and integer radius, with
                // minDuration multiplied by 1000, so a stored 30 is passed as 30000.
                Geofence fence = GeofenceFactory.createGeofence(c.getString(c.getColumnIndex("id")),
                        c.getDouble(c.getColumnIndex("LAT")),
                        c.getDouble(c.getColumnIndex("LON")),
                        c.getInt(c.getColumnIndex("RADIUS")),
                        c.getInt(c.getColumnIndex("minDuration")) * 1000);
                array.add(fence);
            } while (c.moveToNext());
        }
        c.close();
        return array;
    }

    /**
     * CONFLICT_REPLACE deletes any existing row that would break a uniqueness constraint and then
     * inserts the new one. The result is the new row id, or -1 on error.
     */
    public long insertGeofence(GeofenceModel fence) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insertWithOnConflict(DBHelper_Geofence.getTabelaGeofences(), null, this.toContentValues(fence),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @param aLocation
     * @return An array with the ID's of the FENCES that
     * are inside the quadrant of the current location
     */
    public ArrayList<String> insidePOIIDs(EventModel aLocation) {
        ArrayList<String> matching_POIs = new ArrayList<String>();
        float lat = (float) aLocation.getLatitude();
        float lon = (float) aLocation.getLongitude();

        // A location of exactly 0, 0 matches nothing and returns an empty list without opening the
        // database.
        if (lat == 0 && lon == 0) {
            return matching_POIs;
        }

        // Query
        String theQuery = "SELECT * FROM "
                + DBHelper_Geofence.getTabelaGeofences() + " WHERE "
                + "N > " + lat + " AND "
                + "S < " + lat + " AND "
                + "E > " + lon + " AND "
                + "W < " + lon + ";";
        // Open DB
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The box test is strict on all four edges, so a point lying exactly on N, S, E or W
        // counts as outside. lat and lon were narrowed to float before being written into the SQL
        // text.
        Cursor c = db.rawQuery(theQuery, null);

        if (c.moveToFirst()) {
            do {
                // Add to the array list all the IDs that are inside
                matching_POIs
                        .add(c.getString(c
                                .getColumnIndex("id")));
            } while (c.moveToNext());
        }
        c.close();
        return matching_POIs;
    }

    /**
     * check if the table of POI is empty
     *
     * @return true if the table has no rows
     */
    public boolean isEmpty() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + DBHelper_Geofence.getTabelaGeofences(), null);
        // count(*) always returns exactly one row, so moveToFirst always lands on a row and column
        // 0 holds the count.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count <= 0;
    }

    /**
     * Tests the location against each fence box. It then updates DeviceModel and sends network
     * traffic depending on whether any fence matched and on the stop-sending-check-in flag read at
     * entry.
     */
    public void isInsideGeofence(EventModel aLocation, Context context) {
        boolean stopCheckin = DeviceModel.getInstance(context).stopSendingCheckIn();
        String currentFenceID = DeviceModel.getInstance(context).getGeofenceID();
        DeviceModel deviceModel = DeviceModel.getInstance(context);
        float lat = (float) aLocation.getLatitude();
        float lon = (float) aLocation.getLongitude();

        // Query
        String theQuery = "SELECT * FROM "
                + DBHelper_Geofence.getTabelaGeofences() + " WHERE "
                + "N > " + lat + " AND "
                + "S < " + lat + " AND "
                + "E > " + lon + " AND "
                + "W < " + lon + ";";


        // Open DB
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(theQuery, null);
        HashMap<String, ArrayList<String>> deviceGeofences = new HashMap<String, ArrayList<String>>();

        boolean yesFoundCurrentGeofence = false;

        if (c.moveToFirst()) {
            // The first match after the check-in time is cleared to 0 records this location's
            // time; a nonzero time is left unchanged.
            if (deviceModel.getCheckInTime() == 0l) {
                deviceModel.setCheckInTime(aLocation.getLong_time());
            }
            do {
                String geofenceID = c.getString(c.getColumnIndex("id"));
                String action = c.getString(c.getColumnIndex("action"));
                ArrayList<String> geofenceIDs = deviceGeofences.get(action);
                if (geofenceIDs == null) {
                    geofenceIDs = new ArrayList<String>();
                }
                geofenceIDs.add(geofenceID);
                deviceGeofences.put(action, geofenceIDs);
                // Becomes true once any matching row carries the id stored in DeviceModel, and
                // stays true for the rest of the loop.
                yesFoundCurrentGeofence = (currentFenceID.equals(geofenceID)) ? true : yesFoundCurrentGeofence;

                if (geofenceID.equals("home")) {
                    // The enter action fires only when DeviceModel reports the device as not
                    // inside; setInsideGeofence is then called with this id.
                    if (!deviceModel.isInsideGeofence()) {
                        GeofenceActionHelper helper = new GeofenceActionHelper(context);
                        helper.onHomeEnter();
                    }
                    deviceModel.setInsideGeofence(geofenceID);
                } else if (geofenceID.equals("work")) {
                    if (!deviceModel.isInsideGeofence()) {
                        GeofenceActionHelper helper = new GeofenceActionHelper(context);
                        helper.onWorkEnter();
                    }
                    deviceModel.setInsideGeofence(geofenceID);
                }

            } while (c.moveToNext());

            // There are three outcomes. If the flag is set and the stored fence is no longer among
            // the matches, the flag is cleared, the check-in time restarts and a check-in is sent.
            // If the flag is clear, a check-in is sent on every call. If the flag is set and the
            // stored fence still matches, nothing is sent.
            if (stopCheckin == true && yesFoundCurrentGeofence == false) {
                deviceModel.setStopSendingCheckIn(false);
                deviceModel.setCheckInTime(aLocation.getLong_time());
                PayloadBuilder builder = new PayloadBuilder();
                String payload = builder.buildCheckInPayload(deviceGeofences, aLocation, context);

                new UpdateCheckInTask(context, false).execute(payload);
            } else if (stopCheckin == false) {
                SdkLogger.log(1, "Stop sending check-ins is false");
                PayloadBuilder builder = new PayloadBuilder();
                String payload = builder.buildCheckInPayload(deviceGeofences, aLocation, context);

                new UpdateCheckInTask(context, false).execute(payload);
            }
        } else {
            SdkLogger.log(1, "EVENT POINTS IS : " + EventModel.getInstance(context).getPoints());
            // Reached only when no fence box contains the point. If DeviceModel was inside, the
            // check-in state is reset, a departure payload is sent, and the home or work exit
            // action runs based on the id DeviceModel returns after the reset.
            if (deviceModel.isInsideGeofence()) {
                deviceModel.resetCheckIn();
                PayloadBuilder builder = new PayloadBuilder();
                String payload = builder.buildDeparturePayload(aLocation);
                new SendDepartureTask(payload, context, false).execute();
                if (deviceModel.getGeofenceID().equals("home")) {
                    GeofenceActionHelper helper = new GeofenceActionHelper(context);
                    helper.onHomeExit();
                } else if (deviceModel.getGeofenceID().equals("work")) {
                    GeofenceActionHelper helper = new GeofenceActionHelper(context);
                    helper.onWorkExit();
                }
            }
        }

        c.close();
    }

    public void removeGeofence(String id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // n is the number of rows removed, which is 0 when the id is absent. Errors are logged
            // and swallowed, so callers get no failure signal.
            int n = db.delete(DBHelper_Geofence.getTabelaGeofences(),
                    "id=?",
                    new String[]{id});
            SdkLogger.log(1, "Deleted entry " + n + " of database");


        } catch (Exception ex) {
            Log.e("TorromexSDK", "Error when deleting entry from DB");
        }

    }

    /**
     * Keys must match the table's column names, including the LAT, LON, RADIUS, torromex and
     * minDuration columns added by alterDBIfNeededWithCompletion.
     */
    private ContentValues toContentValues(GeofenceModel fence) {
        ContentValues out = new ContentValues();
        out.put("id", fence.getId());
        out.put("N", fence.getNorth());
        out.put("S", fence.getSouth());
        out.put("E", fence.getEast());
        out.put("W", fence.getWest());
        out.put("action", fence.getAction());
        out.put("RADIUS", fence.getRadius());
        out.put("LAT", fence.getLat());
        out.put("LON", fence.getLon());
        out.put("torromex", fence.getTorromex());
        out.put("minDuration", fence.getMinDuration());
        return out;
    }

    /**
     * Unlike getAllFences(), this selects fences whose centre lies strictly inside the given box,
     * not fences whose own edges contain a point. The arguments come in the order n, e, s, w.
     */
    public ArrayList<String> getAllFences(double n, double e, double s, double w) {
        //Construct the Json Array with all the fences
        ArrayList<String> fences = new ArrayList<String>();

        // Open DB
        String query = "SELECT * FROM " + DBHelper_Geofence.getTabelaGeofences() + " WHERE " +
                "LAT < " + n + " AND " +
                "LAT > " + s + " AND " +
                "LON > " + w + " AND " +
                "LON < " + e + ";";
        // The bounds are concatenated with Java's default double formatting, which does not depend
        // on the device locale.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                // Start reading
                float N = (float) c.getDouble(c.getColumnIndex("N"));
                float S = (float) c.getDouble(c.getColumnIndex("S"));
                float W = (float) c.getDouble(c.getColumnIndex("W"));
                float E = (float) c.getDouble(c.getColumnIndex("E"));
                float lat = (float) c.getDouble(c.getColumnIndex("LAT"));
                float lon = (float) c.getDouble(c.getColumnIndex("LON"));
                float radius = (float) c.getDouble(c.getColumnIndex("RADIUS"));
                String theID = c.getString(c.getColumnIndex("id"));

                // Prepare JsonStringer
                JSONStringer aJSON = new JSONStringer();
                // As in the unbounded version, a failed JSON build adds an empty string in place
                // of that record.
                String record = "";
                try {
                    aJSON.object()
                            .key("id").value(theID)
                            .key("N").value(N)
                            .key("S").value(S)
                            .key("W").value(W)
                            .key("E").value(E)
                            .key("lat").value(lat)
                            .key("lon").value(lon)
                            .key("radius").value(radius)
                            .endObject();

                    record = aJSON.toString();
                } catch (Exception e2) {
                    Log.e("TorromexSDK", "Error when parsing response from DB");
                }


                // Save the new POI
                fences.add(record);
                c.moveToNext();
            } while (!c.isAfterLast());
        }

        c.close();
        return fences;
    }
}
