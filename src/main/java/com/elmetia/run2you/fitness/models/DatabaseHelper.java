/*
 * Recording runs through the active id: createTrackDBRow inserts the row and sets tripID,
 * insertIntoDBCurrentLocation appends points under that id, and saveTrackData fills in the same
 * row's summary. These three calls must come in that order. Readers such as getTrack,
 * getAllTracks, getListOfTracks and the two point readers take an explicit id or range instead, so
 * they work on any stored track. The user table is append-only, and only its newest row is read.
 * getInstance hands out the shared instance, so tripID is shared by every caller in the process.
 */
package com.elmetia.run2you.fitness.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The track store in "db.db": one row per track, its recorded points, and the user's weight and
 * age. FilesUtils backs this file up and restores it by overwriting it, so every call opens the
 * database and closes it again before returning; the next call then reads whatever file is there.
 * The methods are synchronized so that no call closes the database under another.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used by SQLiteOpenHelper as the file name in the app's database directory.
     */
    public static final String DATABASE_NAME = "db.db";
    /**
     * Raising it runs onUpgrade, which drops all three tables with their data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_TRACKS = "tracks";
    private static final String TABLE_LOCATIONS = "locations";
    private static final String TABLE_USER = "user";

    /**
     * Primary key in all three tables; in locations and user it also gives the insertion order
     * that queries sort by.
     */
    private static final String COL_ID = "_id";

    // tracks
    private static final String COL_START_TIMESTAMP = "start_timestamp";
    /**
     * This column and the others up to step_count are only written by saveTrackData. Until then
     * they are NULL, and getTrack reads them as 0 for numbers or null for text.
     */
    private static final String COL_FINISH_TIMESTAMP = "finish_timestamp";
    private static final String COL_AVG_SPEED = "avg_speed";
    private static final String COL_TOTAL_DISTANCE = "total_distance";
    private static final String COL_ELAPSED_TIME = "elapsed_time";
    private static final String COL_MAX_SPEED = "max_speed";
    private static final String COL_MAX_ALTITUDE = "max_altitude";
    private static final String COL_MIN_ALTITUDE = "min_altitude";
    private static final String COL_INITIAL_ALTITUDE = "initial_altitude";
    private static final String COL_FINAL_ALTITUDE = "final_altitude";
    /**
     * Text form of the finish, stored exactly as FitnessActivityData holds it; the millis go in
     * finish_timestamp.
     */
    private static final String COL_FINISH_TIME = "finish_time";
    private static final String COL_TOTAL_CALORIES = "total_calories";
    private static final String COL_ELAPSED_SECONDS = "elapsed_seconds";
    private static final String COL_STEP_COUNT = "step_count";
    /**
     * Only insertNote writes this column.
     */
    private static final String COL_NOTE = "note";

    // locations
    private static final String COL_TRACK_ID = "track_id";
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    private static final String COL_ALTITUDE = "altitude";
    private static final String COL_SPEED = "speed";
    private static final String COL_TIME = "time";
    /**
     * Stored as 1 or 0, since SQLite has no boolean type.
     */
    private static final String COL_UNPAUSED = "unpaused";

    // user
    private static final String COL_WEIGHT = "weight";
    private static final String COL_AGE = "age";

    /**
     * Same fallback as SettingsUtils.getLastWeightSetting.
     */
    private static final double DEFAULT_WEIGHT_KG = 80;

    /**
     * Process-wide cache behind getInstance; it is replaced when a different application context
     * is passed.
     */
    private static DatabaseHelper instance;

    /**
     * Compared in getInstance to decide whether the cached instance can be reused.
     */
    private final Context appContext;

    /**
     * Id of the track being recorded, or -1 when no track is active.
     */
    public long tripID = -1L;

    private DatabaseHelper(Context appContext) {
        // A null CursorFactory gives the standard SQLite cursors.
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
        // A rollback journal keeps every committed change in db.db itself, so a file copy is a
        // complete backup.
        setWriteAheadLoggingEnabled(false);
    }

    /**
     * One instance per application context, which means one per process in the app.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Reducing to the application context means the instance never holds the calling Activity
        // or Service.
        Context appContext = context.getApplicationContext();
        // Example: one call from an Activity and a later one from a Service both reduce to the
        // same application context, so the second call gets the same instance and the same tripID.
        if (instance == null || instance.appContext != appContext) {
            // A new instance starts with tripID -1, so an active id held by the old instance is
            // not carried over.
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    /**
     * Runs once, on the first getReadableDatabase or getWritableDatabase call when db.db does not
     * exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // elapsed_time and finish_time hold preformatted text, while elapsed_seconds and the two
        // timestamps hold numbers that range queries such as getListOfTracks use.
        db.execSQL("CREATE TABLE " + TABLE_TRACKS + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_START_TIMESTAMP + " INTEGER, "
                + COL_FINISH_TIMESTAMP + " INTEGER, "
                + COL_AVG_SPEED + " REAL, "
                + COL_TOTAL_DISTANCE + " REAL, "
                + COL_ELAPSED_TIME + " TEXT, "
                + COL_MAX_SPEED + " REAL, "
                + COL_MAX_ALTITUDE + " REAL, "
                + COL_MIN_ALTITUDE + " REAL, "
                + COL_INITIAL_ALTITUDE + " REAL, "
                + COL_FINAL_ALTITUDE + " REAL, "
                + COL_FINISH_TIME + " TEXT, "
                + COL_TOTAL_CALORIES + " REAL, "
                + COL_ELAPSED_SECONDS + " INTEGER, "
                + COL_STEP_COUNT + " INTEGER, "
                + COL_NOTE + " TEXT)");
        // track_id links a point to its tracks row by value only, with no foreign key, so
        // deleteTrack must remove the points itself.
        db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TRACK_ID + " INTEGER, "
                + COL_LATITUDE + " REAL, "
                + COL_LONGITUDE + " REAL, "
                + COL_ALTITUDE + " REAL, "
                + COL_SPEED + " REAL, "
                + COL_TIME + " INTEGER, "
                + COL_UNPAUSED + " INTEGER)");
        // Every point query and the point delete filter on track_id, which is what this index
        // serves.
        db.execSQL("CREATE INDEX locations_track_id ON " + TABLE_LOCATIONS + " (" + COL_TRACK_ID + ")");
        // Append-only history of weight and age; readers take the row with the highest _id.
        db.execSQL("CREATE TABLE " + TABLE_USER + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_WEIGHT + " REAL, "
                + COL_AGE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACKS);
        // All stored tracks, points and user rows are lost in an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        // Recreates the tables and the index; the index went away when its table was dropped.
        onCreate(db);
    }

    /**
     * Inserts a track row with the given start and makes it the active track (tripID).
     */
    public synchronized void createTrackDBRow(long startTimestamp) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_START_TIMESTAMP, startTimestamp);
            // insert returns the new row id, or -1 on failure. AUTOINCREMENT never reuses ids: if
            // tracks 1 to 5 were created and 5 was deleted, the next track still gets 6.
            tripID = getWritableDatabase().insert(TABLE_TRACKS, null, values);
        } finally {
            // Closes the database the helper opened; the next get*Database call opens the file
            // again.
            close();
        }
    }

    /**
     * Stores one point of the active track; isUnPaused marks the first point after a pause.
     */
    public synchronized void insertIntoDBCurrentLocation(Location location, boolean isUnPaused) {
        try {
            ContentValues values = new ContentValues();
            // createTrackDBRow must have run first, otherwise the point is stored under track_id
            // -1.
            values.put(COL_TRACK_ID, tripID);
            values.put(COL_LATITUDE, location.getLatitude());
            values.put(COL_LONGITUDE, location.getLongitude());
            values.put(COL_ALTITUDE, location.getAltitude());
            values.put(COL_SPEED, location.getSpeed());
            // The time of the fix in UTC milliseconds.
            values.put(COL_TIME, location.getTime());
            values.put(COL_UNPAUSED, isUnPaused ? 1 : 0);
            getWritableDatabase().insert(TABLE_LOCATIONS, null, values);
        } finally {
            close();
        }
    }

    /**
     * The track's points in recorded order, as GPS locations.
     */
    public synchronized ArrayList<Location> getTrackLocations(long trackId) {
        // Stays empty when the track has no points or does not exist.
        ArrayList<Location> locations = new ArrayList<>();
        try {
            Cursor cursor = queryTrackPoints(trackId);
            try {
                while (cursor.moveToNext()) {
                    // Only the five stored fields are restored; other Location fields such as
                    // accuracy and bearing stay unset, and the provider is always GPS.
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    // Column indexes follow the projection in queryTrackPoints: 0 latitude through
                    // 4 time.
                    location.setLatitude(cursor.getDouble(0));
                    location.setLongitude(cursor.getDouble(1));
                    location.setAltitude(cursor.getDouble(2));
                    location.setSpeed(cursor.getFloat(3));
                    location.setTime(cursor.getLong(4));
                    locations.add(location);
                }
            } finally {
                // The cursor is closed before the outer finally closes the database, so it never
                // outlives it.
                cursor.close();
            }
        } finally {
            close();
        }
        return locations;
    }

    /**
     * The track's points in recorded order, each with its unpaused flag.
     */
    public synchronized ArrayList<LatLngWithPause> getTrackLatLngsWithPause(long trackId) {
        ArrayList<LatLngWithPause> latLngs = new ArrayList<>();
        try {
            Cursor cursor = queryTrackPoints(trackId);
            try {
                while (cursor.moveToNext()) {
                    LatLngWithPause latLngWithPause = new LatLngWithPause();
                    latLngWithPause.latLng = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
                    // Column 5 is unpaused; any non-zero value counts as true.
                    latLngWithPause.isUnpaused = cursor.getInt(5) != 0;
                    latLngs.add(latLngWithPause);
                }
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
        return latLngs;
    }

    /**
     * Columns: latitude, longitude, altitude, speed, time, unpaused; ordered as inserted.
     */
    private Cursor queryTrackPoints(long trackId) {
        // Sorting by _id rather than by time returns points in insertion order, even when fix
        // times are out of order.
        return getReadableDatabase().query(TABLE_LOCATIONS,
                new String[]{COL_LATITUDE, COL_LONGITUDE, COL_ALTITUDE, COL_SPEED, COL_TIME, COL_UNPAUSED},
                COL_TRACK_ID + " = ?", new String[]{String.valueOf(trackId)},
                null, null, COL_ID + " ASC");
    }

    /**
     * Writes the finished track's summary into the active track row (tripID).
     */
    public synchronized void saveTrackData(FitnessActivityData data) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_AVG_SPEED, data.avgSpeed);
            values.put(COL_TOTAL_DISTANCE, data.totalDistance);
            values.put(COL_ELAPSED_TIME, data.elapsedTime);
            values.put(COL_MAX_SPEED, data.maxSpeed);
            values.put(COL_MAX_ALTITUDE, data.maxAltitude);
            values.put(COL_MIN_ALTITUDE, data.minAltitude);
            values.put(COL_INITIAL_ALTITUDE, data.initialAltitude);
            values.put(COL_FINAL_ALTITUDE, data.finalAltitude);
            values.put(COL_FINISH_TIME, data.finishTime);
            values.put(COL_TOTAL_CALORIES, data.totalCalories);
            values.put(COL_ELAPSED_SECONDS, data.elapsedSeconds);
            values.put(COL_FINISH_TIMESTAMP, data.finishTimestamp);
            values.put(COL_STEP_COUNT, data.stepCount);
            // Matches the row whose _id is tripID. If tripID is -1 or that row is gone, no row
            // matches and nothing is written, with no error.
            getWritableDatabase().update(TABLE_TRACKS, values, COL_ID + " = ?",
                    new String[]{String.valueOf(tripID)});
        } finally {
            close();
        }
    }

    /**
     * The whole stored track; an empty FitnessActivityData with only trackId set if there is no
     * such row.
     */
    public synchronized FitnessActivityData getTrack(long trackId) {
        // trackId is set before the query, so an empty result still tells which track was asked
        // for.
        FitnessActivityData data = new FitnessActivityData();
        data.trackId = trackId;
        try {
            // A null projection selects every column, so each value below is looked up by name.
            Cursor cursor = getReadableDatabase().query(TABLE_TRACKS, null, COL_ID + " = ?",
                    new String[]{String.valueOf(trackId)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    data.startTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COL_START_TIMESTAMP));
                    // startTime is not stored; it is derived from the timestamp on every read.
                    data.startTime = formatStartTime(data.startTimestamp);
                    data.finishTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COL_FINISH_TIMESTAMP));
                    data.avgSpeed = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_AVG_SPEED));
                    data.totalDistance = cursor.getFloat(cursor.getColumnIndexOrThrow(COL_TOTAL_DISTANCE));
                    data.elapsedTime = cursor.getString(cursor.getColumnIndexOrThrow(COL_ELAPSED_TIME));
                    data.maxSpeed = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_MAX_SPEED));
                    data.maxAltitude = cursor.getFloat(cursor.getColumnIndexOrThrow(COL_MAX_ALTITUDE));
                    data.minAltitude = cursor.getFloat(cursor.getColumnIndexOrThrow(COL_MIN_ALTITUDE));
                    data.initialAltitude = cursor.getFloat(cursor.getColumnIndexOrThrow(COL_INITIAL_ALTITUDE));
                    data.finalAltitude = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_FINAL_ALTITUDE));
                    data.finishTime = cursor.getString(cursor.getColumnIndexOrThrow(COL_FINISH_TIME));
                    data.totalCalories = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_TOTAL_CALORIES));
                    data.elapsedSeconds = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ELAPSED_SECONDS));
                    data.stepCount = cursor.getInt(cursor.getColumnIndexOrThrow(COL_STEP_COUNT));
                    int noteIndex = cursor.getColumnIndexOrThrow(COL_NOTE);
                    // isNull tells a note that was never written apart from one saved as empty
                    // text.
                    data.retrievedNote = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                }
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
        return data;
    }

    /**
     * Overwrites the note of any stored track, not only the active one; an unknown trackId updates
     * no row.
     */
    public synchronized void insertNote(String note, long trackId) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_NOTE, note);
            getWritableDatabase().update(TABLE_TRACKS, values, COL_ID + " = ?",
                    new String[]{String.valueOf(trackId)});
        } finally {
            close();
        }
    }

    /**
     * Removes a track that was never saved, with its points.
     */
    public synchronized void clearUnfinishedTrackFromDatabase(long trackId) {
        // Calling another synchronized method on the same object is allowed because Java monitors
        // are reentrant.
        deleteTrack(trackId);
    }

    /**
     * Removes the track row and all its points in one transaction.
     */
    public synchronized void deleteTrack(long trackId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] args = new String[]{String.valueOf(trackId)};
            // If either delete throws, setTransactionSuccessful is skipped and endTransaction
            // rolls both deletes back.
            db.beginTransaction();
            try {
                // Points are matched by track_id, the track row by _id, with the same id for both.
                db.delete(TABLE_LOCATIONS, COL_TRACK_ID + " = ?", args);
                db.delete(TABLE_TRACKS, COL_ID + " = ?", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            close();
        }
    }

    /**
     * Every track, newest first, with trackId, startTime, elapsedTime and totalDistance for the
     * history list.
     */
    public synchronized ArrayList<FitnessActivityData> getAllTracks() {
        ArrayList<FitnessActivityData> tracks = new ArrayList<>();
        try {
            // Ties in start_timestamp fall back to the higher _id, so of two tracks started in the
            // same millisecond the one created later comes first.
            Cursor cursor = getReadableDatabase().query(TABLE_TRACKS,
                    new String[]{COL_ID, COL_START_TIMESTAMP, COL_ELAPSED_TIME, COL_TOTAL_DISTANCE},
                    null, null, null, null, COL_START_TIMESTAMP + " DESC, " + COL_ID + " DESC");
            try {
                while (cursor.moveToNext()) {
                    FitnessActivityData data = new FitnessActivityData();
                    data.trackId = cursor.getLong(0);
                    data.startTimestamp = cursor.getLong(1);
                    data.startTime = formatStartTime(data.startTimestamp);
                    data.elapsedTime = cursor.getString(2);
                    data.totalDistance = cursor.getFloat(3);
                    tracks.add(data);
                }
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
        return tracks;
    }

    /**
     * Tracks that started within fromMillis..toMillis (both included), newest first.
     */
    public synchronized ArrayList<FitnessActivityData> getListOfTracks(long fromMillis, long toMillis) {
        ArrayList<FitnessActivityData> tracks = new ArrayList<>();
        try {
            // Example: fromMillis 1000 and toMillis 2000 keep tracks started at 1000 and at 2000.
            // The string arguments take the column's integer affinity, so the comparison is
            // numeric.
            Cursor cursor = getReadableDatabase().query(TABLE_TRACKS,
                    new String[]{COL_ID, COL_START_TIMESTAMP, COL_FINISH_TIMESTAMP, COL_TOTAL_CALORIES,
                            COL_ELAPSED_SECONDS, COL_TOTAL_DISTANCE},
                    COL_START_TIMESTAMP + " >= ? AND " + COL_START_TIMESTAMP + " <= ?",
                    new String[]{String.valueOf(fromMillis), String.valueOf(toMillis)},
                    null, null, COL_START_TIMESTAMP + " DESC, " + COL_ID + " DESC");
            try {
                while (cursor.moveToNext()) {
                    FitnessActivityData data = new FitnessActivityData();
                    data.trackId = cursor.getLong(0);
                    data.startTimestamp = cursor.getLong(1);
                    // Tracks never passed to saveTrackData have NULL in these summary columns,
                    // which read back as 0 here.
                    data.finishTimestamp = cursor.getLong(2);
                    data.totalCalories = cursor.getDouble(3);
                    data.elapsedSeconds = cursor.getInt(4);
                    data.totalDistance = cursor.getFloat(5);
                    tracks.add(data);
                }
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
        return tracks;
    }

    /**
     * Adds a user row; the getters read the newest one.
     */
    public synchronized void insertUserData(double weightKg, int age) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_WEIGHT, weightKg);
            values.put(COL_AGE, age);
            // Each call appends a row; earlier rows are kept but never read again.
            getWritableDatabase().insert(TABLE_USER, null, values);
        } finally {
            close();
        }
    }

    /**
     * Newest stored weight in kilograms, or 80 when none is stored.
     */
    public synchronized double getUserWeight() {
        try {
            Cursor cursor = queryNewestUser();
            try {
                // With no user row yet, the fallback weight is returned.
                return cursor.moveToFirst() ? cursor.getDouble(0) : DEFAULT_WEIGHT_KG;
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
    }

    /**
     * Newest stored age, or 0 when none is stored.
     */
    public synchronized int getUsersAge() {
        try {
            Cursor cursor = queryNewestUser();
            try {
                // 0 is returned both when no row exists and when 0 was stored.
                return cursor.moveToFirst() ? cursor.getInt(1) : 0;
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
    }

    /**
     * Columns: weight, age; at most the newest row.
     */
    private Cursor queryNewestUser() {
        // Sorting by _id descending with limit "1" returns only the last inserted row.
        return getReadableDatabase().query(TABLE_USER, new String[]{COL_WEIGHT, COL_AGE},
                null, null, null, null, COL_ID + " DESC", "1");
    }

    private static String formatStartTime(long startTimestamp) {
        // Day.month.year and 24-hour time, in the device's default locale and time zone; a new
        // formatter is made on each call.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // format(Object) takes the long as a Number and reads it as epoch milliseconds.
        return df.format(startTimestamp);
    }
}
