/*
 * Turns a user's choice of live statistics into display strings. Two methods read the chosen type
 * code for each display slot from settings through SettingsUtils.getDataSetTypeAtPos, each with
 * its own fallback code per slot. getDataValues then maps one type code plus a
 * FitnessActivityParcelable snapshot to a localized label and a formatted value. Units follow the
 * unitsMetrics flag held on the application object. onUpdateDataSet is the selection dialog's
 * callback, and it re-reads both slot layouts.
 */
package com.elmetia.run2you.fitness.models;

import android.content.Context;

import com.elmetia.run2you.FitzeeeRunApplication;
import com.elmetia.run2you.R;
import com.elmetia.run2you.dialogs.LiveStatsSelectionDialogFragment;
import com.elmetia.run2you.fitness.providers.StepsProvider;
import com.elmetia.run2you.utils.SettingsUtils;
import com.elmetia.run2you.utils.UnitConversions;

import java.util.Locale;

public class LiveStatsData implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener {
    /**
     * Used for settings lookups and for the step-sensor check, and as the route to the application
     * object in getDataValues.
     */
    private Context context;

    public LiveStatsData(Context context) {
        this.context = context;
    }

    @Override
    public void onUpdateDataSet() {
        updateDataTypes();
        updateDataTypesInLiveStatsFragment();
    }

    // Defaults: steps (or current speed without a step sensor), calories, total distance
    public int[] updateDataTypes() {
        // The slot keys live_data_set_pos_1 to live_data_set_pos_3 are the same ones the four-slot
        // method reads, so a stored choice applies to both. Only the pos_1 fallback differs: 10
        // (steps) when a step sensor exists and 1 (current speed) otherwise, where the other
        // method always falls back to 1.
        return new int[]{
                SettingsUtils.getDataSetTypeAtPos(context,
                        "live_data_set_pos_1",
                        StepsProvider.stepSensorAvailable(context) ? 10 : 1),
                SettingsUtils.getDataSetTypeAtPos(context,
                        "live_data_set_pos_2",
                        4),
                SettingsUtils.getDataSetTypeAtPos(context,
                        "live_data_set_pos_3",
                        3)
        };
    }

    // Defaults: current speed, calories, total distance, average speed
    public int[] updateDataTypesInLiveStatsFragment() {
        // Adds a fourth slot, live_data_set_pos_4, which the three-slot method never reads.
        return new int[]{
                SettingsUtils.getDataSetTypeAtPos(context,
                        "live_data_set_pos_1",
                        1),
                SettingsUtils.getDataSetTypeAtPos(context,
                        "live_data_set_pos_2",
                        4),
                SettingsUtils.getDataSetTypeAtPos(context,
                        "live_data_set_pos_3",
                        3),
                SettingsUtils.getDataSetTypeAtPos(context,
                        "live_data_set_pos_4",
                        2)
        };
    }

    /**
     * Returns a two-element array {label, value}. The label is a localized name, with the unit in
     * parentheses for every type except steps. Codes: 1 current speed, 2 average speed, 3
     * distance, 4 calories, 5 altitude, 6 max altitude, 7 min altitude, 8 power, 9 max speed, 10
     * steps, 11 current pace, 12 average pace. Any other code falls through to the final branch
     * and renders exactly like 1.
     */
    public String[] getDataValues(int dataType, FitnessActivityParcelable fitnessActivityData) {
        // The cast requires the application class to be FitzeeeRunApplication. The unit preference
        // is read once per call, so one result never mixes units.
        FitzeeeRunApplication app = (FitzeeeRunApplication) context.getApplicationContext();
        boolean metricUnitsPreference = app.globalPreferences.unitsMetrics;
        // This local shadows the field, so every string below resolves against the application
        // context.
        Context context = app.getApplicationContext();
        String[] liveStatsData = new String[2];
        if (dataType == 1) {
            liveStatsData[0] = context.getString(R.string.speed) + "(" + UnitConversions.getSpeedUnits(context, metricUnitsPreference) + ")";
            liveStatsData[1] = UnitConversions.getSpeedValue(fitnessActivityData.currentSpeed, metricUnitsPreference);
        } else if (dataType == 3) {
            liveStatsData[0] = context.getString(R.string.distance) + "(" + UnitConversions.getDistanceUnits(context, metricUnitsPreference) + ")";
            // Locale.US in the formats keeps a dot as the decimal separator whatever the device
            // locale is.
            float value = UnitConversions.getDistanceValue(fitnessActivityData.totalDistance, metricUnitsPreference);
            // Distances above 9.9 get one decimal and smaller ones get two. For example, 12.345
            // gives "12.3" and 3.456 gives "3.46".
            if (value > 9.9)
                liveStatsData[1] = String.format(Locale.US, "%.1f", value);
            else
                liveStatsData[1] = String.format(Locale.US, "%.2f", value);
        } else if (dataType == 4) {
            liveStatsData[0] = context.getString(R.string.calories) + "(" + context.getString(R.string.calorie_unit) + ")";
            // The cast truncates rather than rounds, so 123.9 calories shows as "123".
            liveStatsData[1] = String.format(Locale.US, "%d", (int) fitnessActivityData.totalCalories);
        } else if (dataType == 5) {
            liveStatsData[0] = context.getString(R.string.altitude) + "(" + UnitConversions.getHeightUnits(context, metricUnitsPreference) + ")";
            // The converted height is truncated toward zero, so -3.7 becomes "-3". The same holds
            // for the max and min altitude branches.
            liveStatsData[1] = String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivityData.currentAltitude, metricUnitsPreference));
        } else if (dataType == 9) {
            liveStatsData[0] = context.getString(R.string.maximum_speed) + "(" + UnitConversions.getSpeedUnits(context, metricUnitsPreference) + ")";
            liveStatsData[1] = UnitConversions.getSpeedValue(fitnessActivityData.maxSpeed, metricUnitsPreference);
        } else if (dataType == 2) {
            liveStatsData[0] = context.getString(R.string.average_speed) + "(" + UnitConversions.getSpeedUnits(context, metricUnitsPreference) + ")";
            liveStatsData[1] = UnitConversions.getSpeedValue(fitnessActivityData.averageSpeed, metricUnitsPreference);
        } else if (dataType == 6) {
            liveStatsData[0] = context.getString(R.string.maximum_altitude) + "(" + UnitConversions.getHeightUnits(context, metricUnitsPreference) + ")";
            liveStatsData[1] = String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivityData.maxAltitude, metricUnitsPreference));
        } else if (dataType == 7) {
            liveStatsData[0] = context.getString(R.string.minimum_altitude) + "(" + UnitConversions.getHeightUnits(context, metricUnitsPreference) + ")";
            liveStatsData[1] = String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivityData.minAltitude, metricUnitsPreference));
        } else if (dataType == 8) {
            liveStatsData[0] = context.getString(R.string.power) + "(" + context.getString(R.string.power_units) + ")";
            // Power is shown as whole watts, truncated like calories.
            liveStatsData[1] = String.format(Locale.US, "%d", (int) fitnessActivityData.powerWatts);
        } else if (dataType == 10) {
            liveStatsData[0] = context.getString(R.string.steps);
            liveStatsData[1] = String.format(Locale.US, "%d", fitnessActivityData.stepCount);
        } else if (dataType == 11) {
            liveStatsData[0] = context.getString(R.string.current_pace) + "(" + context.getString(R.string.minutes) + "/" + UnitConversions.getDistanceUnits(context, metricUnitsPreference) + ")";
            // Pace arrives already as a string and is passed through unchanged. Only the label's
            // distance unit follows the preference.
            liveStatsData[1] = fitnessActivityData.currentPace;
        } else if (dataType == 12) {
            liveStatsData[0] = context.getString(R.string.avg_pace) + "(" + context.getString(R.string.minutes) + "/" + UnitConversions.getDistanceUnits(context, metricUnitsPreference) + ")";
            liveStatsData[1] = fitnessActivityData.avgPace;
        } else {
            // Fallback for unknown codes. It guarantees both array slots are always filled.
            liveStatsData[0] = context.getString(R.string.speed) + "(" + UnitConversions.getSpeedUnits(context, metricUnitsPreference) + ")";
            liveStatsData[1] = UnitConversions.getSpeedValue(fitnessActivityData.currentSpeed, metricUnitsPreference);
        }

        return liveStatsData;
    }
}
