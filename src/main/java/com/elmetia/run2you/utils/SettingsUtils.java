/*
 * Wraps one private SharedPreferences file, named by SETTINGS_FILE_NAME, behind static getter and
 * setter pairs for user settings, map camera and style state, and a snapshot of an in-progress
 * recording. Each method opens the file anew from the given Context, so callers share state only
 * through the stored keys. Setters use apply(), which updates the in-memory values at once and
 * writes to disk in the background, so a read right after a save sees the new value. Getters
 * supply a fallback for keys never written, so reading before any save is allowed. Recovery data
 * is written as one batch and read back into a new FitnessActivityData.
 */
package com.elmetia.run2you.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.elmetia.run2you.R;
import com.elmetia.run2you.fitness.models.FitnessActivityData;

import static android.content.Context.MODE_PRIVATE;

/**
 * All members are static and there is no instance state; the key strings are the names stored on
 * disk, so changing a constant's value leaves data saved under the old name unreadable.
 */
public class SettingsUtils {

    //Shared preferences file name
    public static final String SETTINGS_FILE_NAME = "PrefsFile";
    /**
     * Key for a String that getUnitsSetting defaults to SETTINGS_METERS; saveUnitsSetting stores
     * whatever string it is given without checking it against SETTINGS_METERS or SETTINGS_FEET.
     */
    public static final String SETTINGS_UNITS = "units";
    /**
     * Key for a String that getGenderSetting defaults to SETTINGS_MALE when nothing has been
     * saved.
     */
    public static final String SETTINGS_GENDER = "gender";
    public static final String SETTINGS_MALE = "male";
    public static final String SETTINGS_FEMALE = "female";
    public static final String SETTINGS_METERS = "meters";
    public static final String SETTINGS_FEET = "feet";
    public static final String SETTINGS_NIGHT_MODE = "night_mode";
    /**
     * Flag that is only ever written as true by setLiveStatsHintShown; no method in this class
     * clears it.
     */
    public static final String SETTINGS_LIVE_STATS_HINT_SHOWN = "live_stats_hint_shown";
    /**
     * Used by getMapZoomLevel when no zoom was saved; because a saved zoom of 1.0 looks the same,
     * PREFS_MAP_ZOOM_HAS_BEEN_SET records whether a value exists.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 1.0F;
    public static final String PREFS_MAP_ZOOM_LEVEL = "prefs_map_zoom_level";
    public static final String PREFS_MAP_ZOOM_HAS_BEEN_SET = "prefs_map_zoom_has_been_set";
    /**
     * Latitude and longitude are stored as floats, so they keep only about seven significant
     * digits of the doubles held by LatLng.
     */
    public static final String PREFS_MAP_LAT = "prefs_map_lat_f";
    public static final String PREFS_MAP_LNG = "prefs_map_lng_f";
    public static final String PREFS_MAP_TYPE = "map_type";
    public static final String PREFS_MAP_STYLE = "prefs_map_style";
    /**
     * Style codes stored under PREFS_MAP_STYLE and resolved by getMapStyle into raw style
     * resources; a stored code outside 1 to 5 falls back to the normal style.
     */
    public static final int MAP_STYLE_BLACK = 1;
    public static final int MAP_STYLE_RETRO = 2;
    public static final int MAP_STYLE_NIGHT = 3;
    public static final int MAP_STYLE_AUBERGINE = 4;
    public static final int MAP_STYLE_NORMAL = 5;
    /**
     * Recovery keys: a recording flag plus the fields of one FitnessActivityData snapshot, written
     * by setPrefsRecoverTrackData and read by getPrefsRecoverTrackData.
     */
    public static final String PREFS_RECOVER_RECORDING = "prefs_recover_recording";
    public static final String PREFS_RECOVER_TRACK_ID = "prefs_recover_track_id";
    public static final String PREFS_RECOVER_TRACK_DISTANCE = "prefs_recover_track_distance";
    public static final String PREFS_RECOVER_TRACK_ELAPSED_SECONDS = "prefs_recover_track_elapsed_seconds";
    public static final String PREFS_RECOVER_TRACK_TOTAL_CALORIES = "prefs_recover_track_total_calories";
    public static final String PREFS_RECOVER_START_TIME = "prefs_recover_start_time";
    public static final String PREFS_RECOVER_TOTAL_PAUSED_TIME = "prefs_recover_total_paused_time";
    public static final String PREFS_RECOVER_SAVE_TIMESTAMP = "prefs_recover_save_timestamp";
    public static final String PREFS_RECOVER_STEP_COUNT = "prefs_recover_step_count";
    public static final String PREFS_RECOVER_MAX_SPEED = "prefs_recover_max_speed";
    public static final String PREFS_RECOVER_INITIAL_ALTITUDE = "prefs_recover_initial_altitude";
    public static final String PREFS_RECOVER_MAX_ALTITUDE = "prefs_recover_max_altitude";
    public static final String PREFS_RECOVER_MIN_ALTITUDE = "prefs_recover_min_altitude";
    public static final String SETTINGS_AUTO_PAUSE_ON = "auto_pause_on_off";
    /**
     * Weight is kept as a float, and getLastWeightSetting returns 80 when nothing has been saved.
     */
    public static final String SETTINGS_LAST_WEIGHT = "last_weight";
    public static final String SETTINGS_VIEW_PAGER_FRAGMENT_POSITION = "view_pager_fragment_position";

    public static String getUnitsSetting(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        return pref.getString(SETTINGS_UNITS, SETTINGS_METERS);
    }

    public static void saveUnitsSetting(Context context, String value)
    {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SETTINGS_UNITS, value);
        editor.apply();
    }

    public static void saveGenderSetting(Context context, String value)
    {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SETTINGS_GENDER, value);
        editor.apply();
    }

    public static String getGenderSetting(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        return pref.getString(SETTINGS_GENDER, SETTINGS_MALE);
    }

    /**
     * The caller chooses the key, and it shares the file with every constant key above, so passing
     * a name such as "night_mode" would overwrite that setting. SharedPreferences also throws
     * ClassCastException when getInt reads a key holding another type.
     */
    public static void saveDataSetTypeAtPos(Context context, String key, int pos) {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, pos);
        editor.apply();
    }

    /**
     * Reads the int that saveDataSetTypeAtPos stored under the same key, or defPos if that key was
     * never written.
     */
    public static int getDataSetTypeAtPos(Context context, String key, int defPos) {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        return pref.getInt(key, defPos);
    }

    public static boolean getLiveStatsHintShown(Context context) {
        //Without a context the hint is treated as already shown
        if (context == null)
            return true;

        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        // Defaults to false, so the hint counts as not yet shown until setLiveStatsHintShown runs
        // once.
        return pref.getBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, false);
    }

    public static void setLiveStatsHintShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, true);
        editor.apply();
    }

    /**
     * Stores the int as given; nothing here applies it, and the getter's fallback suggests an
     * AppCompatDelegate night mode constant is expected.
     */
    public static void setNightModePrefs(Context context, int value) {
        SharedPreferences defaultPreferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putInt(SETTINGS_NIGHT_MODE, value);
        editor.apply();
    }

    /**
     * Falls back to MODE_NIGHT_NO when nothing has been saved.
     */
    public static int getNightModePrefs(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        return preferences.getInt(SETTINGS_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The zoom and its has-been-set flag go into one editor, so a single apply stores both
     * together.
     */
    public static void setMapZoomLevel(Context context, float zoomLevel) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(PREFS_MAP_ZOOM_LEVEL, zoomLevel);
        editor.putBoolean(PREFS_MAP_ZOOM_HAS_BEEN_SET, true);
        editor.apply();
    }

    /**
     * Returns DEFAULT_ZOOM_LEVEL when nothing was saved; call zoomIsAlreadySet to tell that
     * fallback apart from a saved 1.0.
     */
    public static float getMapZoomLevel(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE)
                .getFloat(PREFS_MAP_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    public static boolean zoomIsAlreadySet(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE)
                .getBoolean(PREFS_MAP_ZOOM_HAS_BEEN_SET, false);
    }

    /**
     * Each coordinate is narrowed from double to float before it is stored.
     */
    public static void setMapLatLng(Context context, LatLng cameraTarget) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(PREFS_MAP_LAT, (float) cameraTarget.latitude);
        editor.putFloat(PREFS_MAP_LNG, (float) cameraTarget.longitude);
        editor.apply();
    }

    /**
     * Both coordinates default to 0, so before setMapLatLng has run this returns the point 0,0;
     * the floats are widened back to double by the LatLng constructor.
     */
    public static LatLng getMapLatLng(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        float latitude = preferences.getFloat(PREFS_MAP_LAT, 0);
        float longitude = preferences.getFloat(PREFS_MAP_LNG, 0);
        return new LatLng(latitude, longitude);
    }

    public static void setMapType(Context context, int mapType) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFS_MAP_TYPE, mapType);
        editor.apply();
    }

    /**
     * Falls back to MAP_TYPE_NORMAL when nothing has been saved.
     */
    public static int getMapType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        // MAP_TYPE_NORMAL is returned when no map type was saved.
        return preferences.getInt(PREFS_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Stores the style code without checking it; getMapStyle handles unknown values.
     */
    public static void setMapStylePrefs(Context context, int mapStyle) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFS_MAP_STYLE, mapStyle);
        editor.apply();
    }

    /**
     * The local named mapType holds the style code from PREFS_MAP_STYLE, defaulting to
     * MAP_STYLE_NORMAL. Each call loads a raw resource anew: a saved 3 loads night_map_style,
     * while a saved 7 matches no branch and gets normal_map_style.
     */
    public static MapStyleOptions getMapStyle(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        int mapType = preferences.getInt(PREFS_MAP_STYLE, MAP_STYLE_NORMAL);
        if (mapType == MAP_STYLE_BLACK) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.black_map_style);
        } else if (mapType == MAP_STYLE_RETRO) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.retro_map_style);
        } else if (mapType == MAP_STYLE_NIGHT) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.night_map_style);
        } else if (mapType == MAP_STYLE_AUBERGINE) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.aubergine_map_style);
        } else if (mapType == MAP_STYLE_NORMAL) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.normal_map_style);
        } else {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.normal_map_style);
        }
    }

    /**
     * Kept separate from the snapshot fields; setPrefsRecoverTrackData does not touch this flag,
     * so callers set it themselves.
     */
    public static void setPrefsRecoverRecording(Context context, boolean recording) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_RECOVER_RECORDING, recording);
        editor.apply();
    }

    public static boolean getPrefsRecoverRecording(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        // Defaults to false, so when nothing was saved there is nothing to recover.
        return prefs.getBoolean(PREFS_RECOVER_RECORDING, false);
    }

    /**
     * Writes the same key as setPrefsRecoverTrackData, so whichever of the two runs last sets the
     * stored id.
     */
    public static void setPrefsRecoverTrackID(Context context, long trackId) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_RECOVER_TRACK_ID, trackId);
        editor.apply();
    }

    /*
     * Returns -1 if ID was not saved
     */
    public static long getPrefsRecoverTrackID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        return prefs.getLong(PREFS_RECOVER_TRACK_ID, -1);
    }

    /**
     * trackData must not be null. All fields go through one editor and one apply, so they are
     * stored as a single batch. totalCalories and maxSpeed are cast to float before storing, so
     * they come back with float precision.
     */
    public static void setPrefsRecoverTrackData(Context context, FitnessActivityData trackData) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_RECOVER_TRACK_ID, trackData.trackId);
        editor.putFloat(PREFS_RECOVER_TRACK_DISTANCE, trackData.totalDistance);
        editor.putInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, trackData.elapsedSeconds);
        editor.putFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, (float) trackData.totalCalories);
        editor.putLong(PREFS_RECOVER_START_TIME, trackData.startTimestamp);
        editor.putLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, trackData.totalPausedTime);
        editor.putLong(PREFS_RECOVER_SAVE_TIMESTAMP, trackData.recoverSaveTimestamp);
        editor.putInt(PREFS_RECOVER_STEP_COUNT, trackData.stepCount);
        editor.putFloat(PREFS_RECOVER_INITIAL_ALTITUDE, trackData.initialAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_ALTITUDE, trackData.maxAltitude);
        editor.putFloat(PREFS_RECOVER_MIN_ALTITUDE, trackData.minAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_SPEED, (float) trackData.maxSpeed);
        editor.apply();
    }

    /**
     * Always returns a new object. Keys that were never written give -1 for the track id and zero
     * for every other field, so a trackId of -1 shows that no snapshot id was saved.
     */
    public static FitnessActivityData getPrefsRecoverTrackData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        FitnessActivityData trackData = new FitnessActivityData();
        trackData.trackId = prefs.getLong(PREFS_RECOVER_TRACK_ID, -1);
        trackData.totalDistance = prefs.getFloat(PREFS_RECOVER_TRACK_DISTANCE, 0.0f);
        trackData.elapsedSeconds = prefs.getInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, 0);
        // The stored float is widened back into the field, so any precision lost when it was saved
        // is not restored.
        trackData.totalCalories = prefs.getFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, 0.0f);
        trackData.startTimestamp = prefs.getLong(PREFS_RECOVER_START_TIME, 0);
        trackData.totalPausedTime = prefs.getLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, 0);
        trackData.recoverSaveTimestamp = prefs.getLong(PREFS_RECOVER_SAVE_TIMESTAMP, 0);
        trackData.stepCount = prefs.getInt(PREFS_RECOVER_STEP_COUNT, 0);
        trackData.initialAltitude = prefs.getFloat(PREFS_RECOVER_INITIAL_ALTITUDE, 0.0f);
        trackData.maxAltitude = prefs.getFloat(PREFS_RECOVER_MAX_ALTITUDE, 0.0f);
        trackData.minAltitude = prefs.getFloat(PREFS_RECOVER_MIN_ALTITUDE, 0.0f);
        trackData.maxSpeed = prefs.getFloat(PREFS_RECOVER_MAX_SPEED, 0.0f);
        return trackData;
    }

    public static void setAutoPauseOn(Context context, boolean autoPauseOn) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SETTINGS_AUTO_PAUSE_ON, autoPauseOn);
        editor.apply();
    }

    /**
     * Defaults to false, so auto-pause stays off until setAutoPauseOn(true) has been saved.
     */
    public static boolean getAutoPauseOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        return prefs.getBoolean(SETTINGS_AUTO_PAUSE_ON, false);
    }

    /**
     * The value is stored exactly as passed, with no unit conversion, and is narrowed to float.
     */
    public static void saveLastWeightSetting(Context context, double value)
    {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(SETTINGS_LAST_WEIGHT, (float) value);
        editor.apply();
    }

    /**
     * The float is widened to double, so a saved 72.3 comes back as 72.30000305175781, not exactly
     * 72.3.
     */
    public static double getLastWeightSetting(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        return pref.getFloat(SETTINGS_LAST_WEIGHT, 80);
    }

    public static void setViewPagerFragmentPosition(Context context, int position)
    {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SETTINGS_VIEW_PAGER_FRAGMENT_POSITION, position);
        editor.apply();
    }

    public static int getViewPagerFragmentPosition(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
        // Defaults to 0, the first pager position, when no position has been saved.
        return prefs.getInt(SETTINGS_VIEW_PAGER_FRAGMENT_POSITION, 0);
    }
}
