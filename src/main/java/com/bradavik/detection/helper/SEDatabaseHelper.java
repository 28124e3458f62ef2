/*
 * Keeps caregiver phone numbers, timestamped x/y/z sensor samples and per-seizure records in one
 * SQLite file. openDataBase copies a prebuilt file from the assets when no openable file exists,
 * because onCreate and onUpgrade leave the whole schema to that file. Most other methods get the
 * helper's own connection from getWritableDatabase, run one query or update, and log and swallow
 * exceptions, returning 0, false, an empty list or null instead. Sample rows belong to a seizure
 * through LOCAL_SEIZURE_ID, which matches the ID column of SEIZURE_METADATA. That row holds the
 * seizure's paging offset, sent flag, server id, status, start and end time and stop flag, and
 * getSeizureValues reads the samples 100 at a time. Most seizure methods are synchronized on the
 * instance, so through one helper they run one at a time.
 */
package com.bradavik.detection.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bradavik.detection.SELog;
import com.bradavik.detection.datamodels.SECareGiverModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To fetch data and manipulating the Local DB.
 */
public class SEDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Page size for getSeizureValues: each call returns at most this many sample rows, starting at
     * the offset the caller passes.
     */
    public static final int SEIZURE_VALUE_QUERY_LIMIT = 100;
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    // The Android's default system path of your application database.
    private final String DB_PATH;
    /**
     * Table and column names used to build SQL. Several queries also spell names like PHONENUMBER,
     * SEIZURE_DATA and DATE literally, so renaming a column means changing both the constant and
     * those strings.
     */
    private final String TABLE_CAREGIVER = "CAREGIVER";
    private final String TABLE_SIGNALS = "SIGNALS";
    private final String TABLE_SEIZURE_DATA = "SEIZURE_DATA";
    private final String TABLE_SEIZURE_META_DATA = "SEIZURE_METADATA";
    private final String CAREGIVER_PHONE_NUMBER = "PHONENUMBER";
    private final String X_AXIS = "XAXIS";
    private final String Y_AXIS = "YAXIS";
    private final String Z_AXIS = "ZAXIS";
    private final String SIGNALS = "SIGNALS";
    private final String DATE = "DATE";
    private final String DEVICE_TYPE = "DEVICE_TYPE";
    private final String ACCURACY = "ACCURACY";
    private final String LATITUDE = "LATITUDE";
    private final String LONGITUDE = "LONGITUDE";
    private final String REQUEST_BODY = "REQUEST_BODY";
    private final String UPLOAD_STATUS = "UPLOAD_STATUS";
    private final String SEIZURE_ID = "SEIZURE_ID";
    private final String ID = "ID";
    private final String OFFSET = "OFFSET";
    private final String SENT_STATUS = "SENT_STATUS";
    private final String LOCAL_SEIZURE_ID = "LOCAL_SEIZURE_ID";
    private final String SERVER_ID = "SERVER_ID";
    private final String SEIZURE_STATUS = "SEIZURE_STATUS";
    private final String SEIZURE_END_TIME = "SEIZURE_END_TIME";
    private final String IS_STOPPED = "IS_STOPPED";
    private final String SEIZURE_START_TIME = "SEIZURE_START_TIME";
    /**
     * The same name is used for the asset read in copyDataBase and for the file under the app's
     * database directory.
     */
    private static final String DB_NAME = "Seizure.sqlite";
    private final Context context;
    /**
     * Static, so every instance shares it. Only openDataBase assigns it, and only while it is
     * still null. The query methods declare a local named database that hides this field and use
     * getWritableDatabase instead.
     */
    private static SQLiteDatabase database = null;

    public SEDatabaseHelper(Context context) {
        // Version 1, with empty onCreate and onUpgrade, so the helper itself never creates or
        // migrates tables.
        super(context, DB_NAME, null, 1);
        this.context = context;
        // getDatabasePath gives the full path of the file. Its parent plus a slash is the
        // directory that openDataBase, copyDataBase and checkDataBase join with DB_NAME.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Opens the database, copying it from the assets first if it does not exist yet.
     */
    public void openDataBase() {
        final String path = DB_PATH + DB_NAME;
        try {
            if (database == null) {
                // Must run before the open, because opening a missing path with OPEN_READWRITE and
                // no create flag fails.
                createDataBase();
                database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (Exception ex) {
            // Exceptions are logged and dropped here. A failed open leaves the static field null,
            // so a later call tries again. The Error thrown in createDataBase is not an Exception
            // and passes through this catch.
            SELog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    private void createDataBase() {
        try {
            // Existence is decided by trying a read-only open, so a file SQLite cannot open counts
            // as absent and is copied over.
            final boolean dbExist = checkDataBase();
            if (!dbExist) {
                //By calling this method and empty database will be created into the default system path of your application
                //so we are going overwrite that database with our database.
                this.getReadableDatabase();
                // Closed before the copy, so the copied file is not hidden behind this connection.
                this.close();
                try {
                    copyDataBase();
                } catch (Exception e) {
                    SELog.d(getClass().toString(), "Copying error");
                    // Error is not an Exception, so neither the outer catch here nor the one in
                    // openDataBase stops it, and it reaches openDataBase's caller. copyDataBase
                    // already handles IOException itself, so only other exceptions from it lead
                    // here.
                    throw new Error("Error copying database!");
                }
            } else {
                // An existing file is left as it is; nothing is copied or migrated.
                SELog.d(getClass().toString(), "Error");
            }
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase() {
        try {
            //Open your local db as the input stream
            final InputStream externalDbStream = context.getAssets().open(DB_NAME);

            // Path to the just created empty db
            final String outFileName = DB_PATH + DB_NAME;

            //Open the empty db as the output stream
            final OutputStream localDbStream = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and a zero-length read also ends the loop. Each
            // chunk is written with its real length, so the last partial buffer adds no stray
            // bytes. Example: a 2,500-byte asset gives reads of 1024, 1024 and 452.
            while ((length = externalDbStream.read(buffer)) > 0) {
                localDbStream.write(buffer, 0, length);
            }

            //Close the streams
            localDbStream.close();
            externalDbStream.close();
        } catch (IOException ex) {
            SELog.e(TAG, ex.getMessage());
            // A partial copy would pass as the database on the next launch, so it is removed.
            new File(DB_PATH + DB_NAME).delete();
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDb = null;
        try {
            // OPEN_READONLY without the create flag fails on a missing file, so success means the
            // file exists and SQLite can open it.
            checkDb = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            SELog.d(getClass().toString(), "Error while checking db");
        }
        if (checkDb != null) {
            checkDb.close();
        }
        // True only when the open above succeeded. That handle is already closed here, and only
        // its non-null value matters.
        return checkDb == null ? false : true;
    }

    @Override
    public synchronized void close() {
        // Closes the shared static connection as well as the helper's own, so it affects every
        // instance that reads the static field.
        if (database != null)
            database.close();

        super.close();
    }

    /**
     * Left empty. When getReadableDatabase in createDataBase makes a fresh file, this runs on it,
     * and the copied asset then replaces that file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty too, so a change of version would alter no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * To insert the caregivers into the caregiver table.
     */
    public void insertCareGivers(List<SECareGiverModel> careGiversPhoneNumber) {

        try {
            final SQLiteDatabase database = getWritableDatabase();
            // One insert per entry, with no transaction. SQLiteDatabase.insert reports a failed
            // row by returning -1 without throwing, so later entries are still inserted. A null
            // list fails at size() and is only logged.
            for (int i = 0; i < careGiversPhoneNumber.size(); i++) {
                final ContentValues values = new ContentValues();
                values.put(CAREGIVER_PHONE_NUMBER, careGiversPhoneNumber.get(i).getPhoneNumber());
                database.insert(TABLE_CAREGIVER, null, values);
            }
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }


    /**
     * To get the Caregivers from caregiver database.
     *
     * @return A list of caregiver phone numbers.
     */
    public ArrayList<String> getCareGiverPhoneNumber() {
        final ArrayList<String> phoneNumbers = new ArrayList<>();
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Column 0 is PHONENUMBER. With no ORDER BY, rows come in whatever order SQLite
            // returns.
            final String query = "SELECT PHONENUMBER FROM CAREGIVER";
            final Cursor cursor = database.rawQuery(query, null);
            // moveToFirst is false on an empty table, which skips the do-while so no getString
            // runs without a current row.
            if (cursor.moveToFirst()) {
                do {
                    phoneNumbers.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
        // An empty list means either no rows or a failed query; callers cannot tell the two apart.
        return phoneNumbers;
    }

    /**
     * To delete all caregivers.
     */
    public void deleteAllCareGivers() {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Removes every row but keeps the table.
            database.execSQL("DELETE FROM " + TABLE_CAREGIVER);
        } catch (SQLException ex) {
            SELog.e(TAG, ex.getMessage());
        }

    }

    /**
     * Adds one number with no duplicate check here. Whether repeats are stored depends on the
     * table's constraints in the bundled file.
     */
    public void insertNewCaregiver(String caregiverPhoneNumber) {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(CAREGIVER_PHONE_NUMBER, caregiverPhoneNumber);
            database.insert(TABLE_CAREGIVER, null, values);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }

    }

    public void deleteCaregiver(String caregiverPhoneNumber) {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // The number is a bound argument. Every row with exactly that number is removed, and
            // nothing happens when none match.
            database.delete(TABLE_CAREGIVER, CAREGIVER_PHONE_NUMBER + "=?", new String[]{caregiverPhoneNumber});
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    /**
     * To insert the x,y,z axis values into the signals table.
     */
    public synchronized void insertDetails(double xAxis, double yAxis, double zAxis, double sValues, long dates, int accuracy, String deviceType, String latitude, String longitude, int newSeizureID) {

        // Writes one row per sample. DATE is the value getSeizureValues sends as
        // timestamp_in_nanoseconds and getLastSeizureEventTime converts from nanoseconds.
        // LOCAL_SEIZURE_ID ties the row to a SEIZURE_METADATA row, and the insert waits while any
        // other synchronized method of this instance runs.
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(X_AXIS, xAxis);
            values.put(Y_AXIS, yAxis);
            values.put(Z_AXIS, zAxis);
            values.put(SIGNALS, sValues);
            values.put(DATE, dates);
            values.put(ACCURACY, accuracy);
            values.put(DEVICE_TYPE, deviceType);
            // Coordinates are stored as strings and read back with getString in getSeizureValues.
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            values.put(LOCAL_SEIZURE_ID, newSeizureID);
            database.insert(TABLE_SIGNALS, null, values);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Stores a request body under a seizure id with an upload flag. getSeizureData later returns
     * the rows whose flag is still 0.
     */
    public void insertSeizureDetails(String seizureId, String jsonRequestBody, boolean isUploaded) {

        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(SEIZURE_ID, seizureId);
            values.put(REQUEST_BODY, jsonRequestBody);
            // ContentValues stores a Boolean as 1 or 0, which is what the UPLOAD_STATUS = 0 filter
            // in getSeizureData matches.
            values.put(UPLOAD_STATUS, isUploaded);
            database.insert(TABLE_SEIZURE_DATA, null, values);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    public synchronized ArrayList<ArrayList<String>> getSeizureData() {
        final ArrayList<ArrayList<String>> seizureDataList = new ArrayList<>();
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Each pending row becomes a two-element list: index 0 is SEIZURE_ID and index 1 is
            // REQUEST_BODY. Example: two unsent rows give [[id1, body1], [id2, body2]].
            final String searchQuery = "SELECT SEIZURE_ID , REQUEST_BODY FROM SEIZURE_DATA WHERE UPLOAD_STATUS = 0";
            Cursor cursor = null;
            cursor = database.rawQuery(searchQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    final ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(cursor.getString(0));
                    dataList.add(cursor.getString(1));
                    seizureDataList.add(dataList);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
        return seizureDataList;
    }

    public void updateSeizureData(boolean uploadStatus, String newSeizureId, String oldSeizureId) {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(UPLOAD_STATUS, uploadStatus);
            values.put(SEIZURE_ID, newSeizureId);
            // Rows are matched by the old id, and both the id and the flag are replaced. All rows
            // with that old id change, and none if no row matches.
            database.update(TABLE_SEIZURE_DATA, values, SEIZURE_ID + "=?", new String[]{oldSeizureId});
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Returns SIGNALS values whose DATE falls in a window ending at SEUtilities.getDefaultTime()
     * and starting 20000 lower, oldest first. It is neither synchronized nor inside a try, so
     * query errors reach the caller.
     */
    public ArrayList<Double> getSignalsDetails() {
        final ArrayList<Double> detailsList = new ArrayList<>();
        final SQLiteDatabase database = getWritableDatabase();
        // getDefaultTime is called twice, once for each bound, and both bounds are put in as
        // quoted literals. BETWEEN includes both ends; if both calls return 100000, the range is
        // 80000 to 100000.
        final String searchQuery = "SELECT SIGNALS FROM " + TABLE_SIGNALS
                + " WHERE " + DATE
                + " BETWEEN '" + (SEUtilities.getDefaultTime() - 20000)
                + "' AND '" + SEUtilities.getDefaultTime() + "' ORDER BY DATE ASC";
        Cursor cursor = database.rawQuery(searchQuery, null);
        if (cursor.moveToFirst()) {
            do {
                detailsList.add(cursor.getDouble(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return detailsList;
    }

    /**
     * To fetch a page of seizure signal values from database.
     *
     * @return JSON array containing seizure details.
     */
    synchronized public JSONArray getSeizureValues(int localSeizureId, int offset) {
        // Stays null when the page is empty or the query fails, so callers get null rather than an
        // empty array in both cases.
        JSONArray jsonAttributeArray = null;
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final String TIMESTAMP = "DATE";
            // Takes one seizure's rows in DATE order, skips offset rows and keeps at most 100.
            // Example: with 250 rows, offsets 0, 100 and 200 give 100, 100 and 50 rows, and offset
            // 300 gives none.
            final String searchQuery = "SELECT XAXIS ,YAXIS ,ZAXIS ," + TIMESTAMP + " ,DEVICE_TYPE ,ACCURACY ,LATITUDE ,LONGITUDE" + " FROM " + TABLE_SIGNALS + " WHERE " + LOCAL_SEIZURE_ID + " = " + localSeizureId + " ORDER BY " + TIMESTAMP + " ASC LIMIT " + SEIZURE_VALUE_QUERY_LIMIT + " OFFSET " + offset;
            Log.d(TAG, "getSeizureValues: Get seizure values query: " + searchQuery);
            cursor = database.rawQuery(searchQuery, null);
            SELog.d(TAG, "Cursor count value getSeizureValues: " + cursor.getCount());
            if (cursor != null) {
                // No rows left at this offset: every record of the seizure has been sent
                if (cursor.getCount() == 0) {
                    // This also runs for a seizure with no samples at all and for any offset past
                    // the end, marking it sent either way. The callee is synchronized on this same
                    // instance; Java monitors are reentrant, so the nested call does not block.
                    updateSeizureDataSentStatus(localSeizureId, true);
                }
                if (cursor.moveToFirst()) {
                    jsonAttributeArray = new JSONArray();
                    do {
                        // A JSONException on one row, such as a NaN coordinate that JSONObject
                        // rejects, drops only that row. The loop carries on with the next one.
                        try {
                            final JSONObject jsonData = new JSONObject();
                            jsonData.put("direction_x", cursor.getDouble(0));
                            jsonData.put("direction_y", cursor.getDouble(1));
                            jsonData.put("direction_z", cursor.getDouble(2));
                            // DATE is read as a long, while accuracy is read back as a string
                            // although insertDetails stores it as an int.
                            jsonData.put("timestamp_in_nanoseconds", cursor.getLong(3));
                            jsonData.put("device", cursor.getString(4));
                            jsonData.put("accuracy", cursor.getString(5));
                            jsonData.put("latitude", cursor.getString(6));
                            jsonData.put("longitude", cursor.getString(7));
                            // Always an empty string; no column is read for it.
                            jsonData.put("raw_data", "");
                            jsonAttributeArray.put(jsonData);
                        } catch (JSONException ex) {
                            SELog.e(TAG, ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return jsonAttributeArray;
    }

    /**
     * To get the last seizure id.
     *
     * @return last seizure id.
     */
    synchronized public int getLastSeizureId() {
        int lastSeizureId = 0;
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // ORDER BY ID DESC LIMIT 1 gives the largest ID. Example: IDs 1, 2 and 5 give 5. With
            // no rows or on error the result stays 0.
            final String QUERY = "SELECT " + ID + " FROM " + TABLE_SEIZURE_META_DATA + " ORDER BY " + ID + " DESC LIMIT 1";
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    lastSeizureId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getting last seizure id: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastSeizureId;
    }

    /**
     * To store the meta data of the seizure.
     *
     * @param newSeizureID          New seizure id.
     * @param offset                Offset marker.
     * @param isAllSeizureDataSent  Is seizure files send to server status.
     * @param seizureStartTimestamp Seizure start time.
     */
    synchronized public void insertSeizureMetaData(int newSeizureID, int offset, boolean isAllSeizureDataSent, long seizureStartTimestamp) {
        // Creates the metadata row that every later update finds by ID. SERVER_ID, SEIZURE_STATUS,
        // SEIZURE_END_TIME and IS_STOPPED are not set here and start at the table's defaults.
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(ID, newSeizureID);
            values.put(OFFSET, offset);
            // Stored as 1 or 0, matching the SENT_STATUS = 0 filter in getUnsentLocalSeizureIds
            // and the == 1 check in getSeizureSentStatus.
            values.put(SENT_STATUS, isAllSeizureDataSent);
            values.put(SEIZURE_START_TIME, seizureStartTimestamp);
            database.insert(TABLE_SEIZURE_META_DATA, null, values);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    /**
     * To get the offset of the seizure.
     *
     * @return seizure offset.
     */
    synchronized public int getSeizureOffset(int unsentLocalSeizureId) {
        int seizureOffset = 0;
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Returns 0 both when no row has that id and when the stored offset is 0, so a missing
            // seizure reads like one with nothing sent. If several rows share the id, the last one
            // read wins.
            final String QUERY = "SELECT " + OFFSET + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + ID + " = " + unsentLocalSeizureId;
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    seizureOffset = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getting seizure offset: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return seizureOffset;
    }

    synchronized public int getServerSeizureId(int localSeizureId) {
        int serverSeizureId = 0;
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Same lookup pattern. The result is 0 when no row matches and also when SERVER_ID is
            // NULL, since Android cursors read NULL as 0 through getInt.
            final String QUERY = "SELECT " + SERVER_ID + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + ID + " = " + localSeizureId;
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    serverSeizureId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getting server seizure id: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serverSeizureId;
    }

    /**
     * To update the seizure offset.
     *
     * @param seizureOffset New offset marker.
     * @param seizureId     Seizure ID.
     */
    synchronized public void updateSeizureOffset(int seizureOffset, int seizureId) {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(OFFSET, seizureOffset);
            // The id is joined into the WHERE clause, not bound. Every row with that ID gets the
            // new offset; if none match, update returns 0 and nothing fails.
            database.update(TABLE_SEIZURE_META_DATA, values, ID + "=" + seizureId, null);
            SELog.d(TAG, "updateSeizureOffset called, new seizure offset: " + seizureOffset);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Private; it is called only from getSeizureValues, when a page comes back empty.
     */
    synchronized private void updateSeizureDataSentStatus(int localSeizureId, boolean isSeizureDataSent) {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(SENT_STATUS, isSeizureDataSent);
            database.update(TABLE_SEIZURE_META_DATA, values, ID + "=" + localSeizureId, null);
            SELog.d(TAG, "updateSeizureDataSentStatus called, sent status: " + isSeizureDataSent);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    synchronized public void updateServerSeizureId(int serverSeizureId, int seizureId) {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put(SERVER_ID, serverSeizureId);
            // Writes SERVER_ID, which getServerSeizureId reads back for the same local ID.
            database.update(TABLE_SEIZURE_META_DATA, values, ID + "=" + seizureId, null);
            SELog.d(TAG, "updateServerSeizureId called, serverSeizureId: " + serverSeizureId);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    synchronized public ArrayList<Integer> getUnsentLocalSeizureIds() {
        // Null rather than an empty list when no seizure is unsent or the query fails, so callers
        // must check for null before iterating.
        ArrayList<Integer> unSentLocalSeizureIds = null;
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Only rows whose flag equals 0 match. A NULL SENT_STATUS is not equal to 0 in SQL, so
            // such rows are left out.
            final String QUERY = "SELECT " + ID + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + SENT_STATUS + " = 0";
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                unSentLocalSeizureIds = new ArrayList<Integer>();
                do {
                    unSentLocalSeizureIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getting seizure offset: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unSentLocalSeizureIds;
    }

    synchronized public void updateSeizureStatus(boolean seizureStatus, int seizureId) {

        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            // Stored as 1 or 0, which getSeizureStatus reads back.
            values.put(SEIZURE_STATUS, seizureStatus);
            database.update(TABLE_SEIZURE_META_DATA, values, ID + "=" + seizureId, null);
            SELog.d(TAG, "updateSeizureStatus called, seizure status: " + seizureStatus);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    synchronized public boolean getSeizureStatus(int unsentLocalSeizureId) {
        boolean seizureStatus = false;
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final String QUERY = "SELECT " + SEIZURE_STATUS + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + ID + " = " + unsentLocalSeizureId;
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Only a stored 1 gives true. A 0, a NULL (read as 0) or any other number
                    // gives false, and so does a missing row.
                    if (cursor.getInt(0) == 1) {
                        seizureStatus = true;
                    } else {
                        seizureStatus = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getting server seizure id: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return seizureStatus;

    }

    synchronized public void deleteSeizureData() {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Clears both seizure tables in two separate statements, while SIGNALS rows are kept.
            // If the second statement fails, the first has already taken effect.
            database.execSQL("DELETE FROM " + TABLE_SEIZURE_DATA);
            database.execSQL("DELETE FROM " + TABLE_SEIZURE_META_DATA);
        } catch (SQLException ex) {
            SELog.e(TAG, ex.getMessage());
        }
    }

    synchronized public void updateSeizureStopTime(int seizureId, long currentTimeStamp) {

        try {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            // Once this column is set, getSeizureIdForUnKnownDuration no longer matches the row,
            // because it requires a NULL end time.
            values.put(SEIZURE_END_TIME, currentTimeStamp);
            database.update(TABLE_SEIZURE_META_DATA, values, ID + "=" + seizureId, null);
            SELog.d(TAG, "updateSeizureStopTime called, seizure stop time: " + currentTimeStamp + " for id: " + seizureId);
        } catch (Exception ex) {
            SELog.e(TAG, "Caught exception in updateSeizureStopTime:" + ex.getMessage());
        }
    }

    synchronized public long getSeizureStopTime(int seizureId) {
        long seizureStopTime = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            // The > 0 filter means a NULL, zero or negative end time returns no row, so the method
            // gives 0 for both an unset time and a missing seizure.
            String QUERY = "SELECT " + SEIZURE_END_TIME + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + ID + " = " + seizureId + " AND " + SEIZURE_END_TIME + " > 0";
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    seizureStopTime = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getting seizure stop time: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return seizureStopTime;
    }

    synchronized public void updateSeizureStopStatus(int seizureId, boolean isUserStopped) {

        try {
            SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            // Either value, 1 or 0, makes IS_STOPPED non-null, so getSeizureIdForUnKnownDuration
            // stops matching this row.
            values.put(IS_STOPPED, isUserStopped);
            database.update(TABLE_SEIZURE_META_DATA, values, ID + "=" + seizureId, null);
            SELog.d(TAG, "updateSeizureStopStatus called, seizure stop status: " + isUserStopped);
        } catch (Exception ex) {
            SELog.e(TAG, "Caught exception in updateSeizureStopStatus:" + ex.getMessage());
        }
    }

    synchronized public boolean getSeizureStopStatus(int seizureId) {
        boolean isUserStopped = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            String QUERY = "SELECT " + IS_STOPPED + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + ID + " = " + seizureId;
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // True only for a stored 1; a 0, a NULL or a missing row all give false.
                    if (cursor.getInt(0) == 1) {
                        isUserStopped = true;
                    } else {
                        isUserStopped = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getSeizureStopStatus: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isUserStopped;
    }

    synchronized public long getLastSeizureEventTime(int seizureId) {
        long lastSeizureRecordTimeStamp = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            // DATE DESC LIMIT 1 gives the newest sample of the seizure, and 0 when it has none.
            String QUERY = "SELECT " + DATE + " FROM " + TABLE_SIGNALS + " WHERE " + LOCAL_SEIZURE_ID + " = " + seizureId + " ORDER BY " + DATE + " DESC LIMIT 1";
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    lastSeizureRecordTimeStamp = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            SELog.d(TAG, "Last seizure event time: " + lastSeizureRecordTimeStamp);
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getLastSeizureEventTime: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        SELog.d(TAG, "Last seizure event time in millis : " + (TimeUnit.MILLISECONDS.convert(lastSeizureRecordTimeStamp, TimeUnit.NANOSECONDS)) / 1000);
        // Converts nanoseconds to milliseconds, with integer division dropping the rest, then
        // divides by 1000, so the result is in whole seconds. Example: 5,600,000,000 gives 5600
        // and then 5.
        return TimeUnit.MILLISECONDS.convert(lastSeizureRecordTimeStamp, TimeUnit.NANOSECONDS) / 1000;

    }

    synchronized public int getSeizureDataCount(int seizureId) {
        Cursor cursor = null;
        int count = 0;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            final String TIMESTAMP = "DATE";
            // Selects all eight columns but uses only the row count. getCount covers every row of
            // the seizure, with no LIMIT or OFFSET as in getSeizureValues.
            final String searchQuery = "SELECT XAXIS ,YAXIS ,ZAXIS ," + TIMESTAMP + " ,DEVICE_TYPE ,ACCURACY ,LATITUDE ,LONGITUDE" + " FROM " + TABLE_SIGNALS + " WHERE " + LOCAL_SEIZURE_ID + " = " + seizureId;
            Log.d(TAG, "getSeizureDataCount: Get seizure values query: " + searchQuery);
            cursor = database.rawQuery(searchQuery, null);
            count = cursor.getCount();
            SELog.d(TAG, "Cursor count value getSeizureDataCount: " + count);
        } catch (Exception ex) {
            SELog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    synchronized public boolean getSeizureSentStatus(int unsentLocalSeizureId) {
        boolean isAllSeizureRecordSent = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            // True only for a stored 1, which getSeizureValues sets through
            // updateSeizureDataSentStatus once a page comes back empty.
            String QUERY = "SELECT " + SENT_STATUS + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + ID + " = " + unsentLocalSeizureId;
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) == 1) {
                        isAllSeizureRecordSent = true;
                    } else {
                        isAllSeizureRecordSent = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getSeizureStopStatus: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isAllSeizureRecordSent;
    }

    synchronized public long getSeizureStartTime(int seizureId) {
        long seizureStartTime = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getWritableDatabase();
            // Returns the SEIZURE_START_TIME written by insertSeizureMetaData, and 0 when no row
            // matches.
            String QUERY = "SELECT " + SEIZURE_START_TIME + " FROM " + TABLE_SEIZURE_META_DATA + " WHERE " + ID + " = " + seizureId;
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    seizureStartTime = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            SELog.d(TAG, "Last seizure event time: " + seizureStartTime);
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getLastSeizureEventTime: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        SELog.d(TAG, "Seizure event start time in millis : " + seizureStartTime);
        return seizureStartTime;

    }

    synchronized public int getSeizureIdForUnKnownDuration() {
        int localSeizureId = 0;
        Cursor cursor = null;
        try {
            final SQLiteDatabase database = getWritableDatabase();
            // Matches seizures that have neither an end time nor a stop flag. With no ORDER BY,
            // several matches come in whatever order SQLite returns and the last one read is kept.
            // With no match the result is 0.
            final String QUERY = "SELECT " + ID + " FROM " + TABLE_SEIZURE_META_DATA +
                    " WHERE " + SEIZURE_END_TIME + " is null " + " AND " + IS_STOPPED + " is null";
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    localSeizureId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            SELog.d(TAG, "getSeizureIdForUnKnownDuration: "+localSeizureId);
        } catch (Exception ex) {
            SELog.e(TAG, "Exception while getSeizureIdForUnKnownDuration: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localSeizureId;
    }
}
