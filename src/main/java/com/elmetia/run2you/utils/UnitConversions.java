package com.elmetia.run2you.utils;

import android.content.Context;

import com.elmetia.run2you.R;

import java.util.Locale;

/**
 * Contains a variety of utility functions.
 */
public class UnitConversions {

    /**
     * These use the same file name and keys as SettingsUtils.SETTINGS_FILE_NAME, SETTINGS_UNITS,
     * SETTINGS_METERS and SETTINGS_FEET. Both sets must stay equal to read the same setting.
     */
    public static final String PREFS_NAME = "PrefsFile";
    public static final String PREFS_UNITS = "units";
    public static final String PREFS_METERS = "meters";
    public static final String PREFS_FEET = "feet";

    /**
     * One international mile is 1609.344 m; M_TO_MI and KM_TO_MI below are the inverse of this
     * factor.
     */
    public static final double MI_TO_KM = 1.6093440006146922;
    public static final double ML_TO_L = .001;

    //Conversion of seconds to minutes and milliseconds to seconds
    public static final double S_TO_MIN = 0.016666666666666666;
    public static final double MS_TO_S = 0.001;

    //Energy conversion constants
    static final double W_TO_KGM = 6.12;
    static final double W_TO_KCAL_S = 0.0002444;
    static final double KGM_TO_KCAL = 0.00234192037470726;
    public static final double L_TO_KCAL = 5.0;
    public static final double KG_TO_LB = 2.2046;

    private static final double M_TO_KM = 0.001;
    private static final double KM_TO_M = 1000.0;
    private static final double M_TO_MI = 0.000621371192;
    private static final double KM_TO_MI = 0.621371192;
    private static final double MI_TO_FT = 5280.0;
    /**
     * 1/5280, the inverse of MI_TO_FT.
     */
    public static final double FT_TO_MI = 1 / MI_TO_FT;
    private static final double M_TO_FT = 3.28083989376;

    private static final double S_TO_MS = 1000f;
    private static final double MIN_TO_S = 60.0f;
    /**
     * 1 m/s equals 3.6 km/h; for example 10 km/h / 3.6 is about 2.78 m/s.
     */
    private static final float KMH_MS = 3.6f;

    /**
     * Separates distance value and unit into several different parts: whole part (three digits),
     * fractional part (three digits), main unit and secondary unit
     * @param value distance value in meters
     * @param metric flag if use metric system
     * @return separated distance
     */
    public static String[] getSeparateDistanceParts(Context ctx, float value, boolean metric) {
        // Element 0 is the whole part, left-padded to at least three digits. Element 1 is the
        // first three fractional digits, truncated rather than rounded. Example: 1234.5 m metric
        // is 1.2345 km, giving "001" and "234". Whole parts of 1000 or more keep all their digits.
        String[] finalString = new String[4];
        // NaN or infinite input yields "0" and "0", unpadded, instead of three-digit parts.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            finalString[0] = "0";
            finalString[1] = "0";
            finalString[2] = ctx.getString(metric ? R.string.unit_kilometer : R.string.unit_mile);
            finalString[3] = ctx.getString(metric ? R.string.unit_meter : R.string.unit_empty);
        } else {
            if (metric) {
                value = (float)(value * M_TO_KM);
            } else {
                value = (float)(value * M_TO_MI);
            }
            int wholePart = (int)Math.floor(value);
            String wholeString = String.valueOf(wholePart);
            if (wholePart < 10) {
                wholeString = "00" + String.valueOf(wholePart);
            } else if (wholePart < 100) {
                wholeString = "0" + String.valueOf(wholePart);
            }
            float fractionPart = value - wholePart;
            fractionPart *= 1000;
            int decimalPart = (int)Math.floor(fractionPart);
            String decimalString = String.valueOf(decimalPart);
            if (decimalPart < 10) {
                decimalString = "00" + String.valueOf(decimalPart);
            } else if (decimalPart < 100) {
                decimalString = "0" + String.valueOf(decimalPart);
            }

            finalString[0] = wholeString;
            finalString[1] = decimalString;
            finalString[2] = ctx.getString(metric ? R.string.unit_kilometer : R.string.unit_mile);
            finalString[3] = ctx.getString(metric ? R.string.unit_meter : R.string.unit_empty);
        }
        return finalString;
    }

    /**
     * Returns distance value and units.
     * @param ctx context
     * @param value distance value in meters
     * @param metric flag if use metric system
     * @return distance value and units
     */
    public static String[] getDistanceParts(Context ctx, float value, boolean metric) {
        String[] finalString = new String[2];
        // On NaN or infinite input the value is null, and the unit is metres or feet rather than
        // the kilometre or mile unit of the normal path. Callers must check element 0 for null.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            finalString[0] = null;
            finalString[1] = ctx.getString(metric ? R.string.unit_meter : R.string.unit_feet);
        } else {
            String units;
            if (metric) {
                units = ctx.getString(R.string.unit_kilometer);
                value = (float)(value * M_TO_KM);
            } else {
                units = ctx.getString(R.string.unit_mile);
                value = (float)(value * M_TO_MI);
            }
            finalString[0] = formatDecimal(value, 2);
            finalString[1] = units;
        }
        return finalString;
    }

    /**
     * Returns height elevation value and units.
     * @param ctx context
     * @param value elevation value in meters
     * @param metric flag if use metric system
     * @return elevation value and units
     */
    public static String[] getHeightParts(Context ctx, float value, boolean metric) {
        String[] finalString = new String[2];
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            finalString[0] = null;
            finalString[1] = ctx.getString(metric ? R.string.unit_meter : R.string.unit_feet);
        } else {
            String units;
            // The input is already in metres, so the metric path needs no conversion.
            if (metric) {
                units = ctx.getString(R.string.unit_meter);
            } else {
                units = ctx.getString(R.string.unit_feet);
                value = (float)(value * M_TO_FT);
            }
            finalString[0] = formatDecimal(value, 2);
            finalString[1] = units;
        }
        return finalString;
    }

    /**
     * Returns speed value and units
     * @param ctx context
     * @param value speed in km/h
     * @param metric flag if use metric system
     * @return speed value and units
     */
    public static String[] getSpeedParts(Context ctx, float value, boolean metric) {
        String[] finalString = new String[2];
        // Both elements are null on NaN or infinite input.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            finalString[0] = null;
            finalString[1] = null;
        } else {
            String units;
            if (metric) {
                units = ctx.getString(R.string.km_h);
            } else {
                units = ctx.getString(R.string.unit_mile_hour);
                value = (float)(value * KM_TO_MI);
            }
            finalString[0] = formatDecimal(value, 2);
            finalString[1] = units;
        }
        return finalString;
    }

    /**
     * Returns speed value only, formatted with at most 1 decimal place
     * @param value speed in km/h
     * @param metric flag if use metric system
     * @return speed value
     */
    public static String getSpeedValue(float value, boolean metric) {
        if (!metric) {
            // Example: 12.34 km/h becomes about 7.668 mi/h, shown as "7.7".
            value = (float)(value * KM_TO_MI);
        }
        return formatDecimal(value, 1);
    }

    /**
     * Returns speed value only
     * @param value speed in km/h
     * @param metric flag if use metric system
     * @return speed value
     */
    public static float getSpeedValueInFloat(float value, boolean metric) {
        if (metric) {
            return value;
        } else {
            return (float)(value * KM_TO_MI);
        }
    }

    /**
     * Returns speed units
     * @param ctx context
     * @param metric flag if use metric system
     * @return speed units
     */
    public static String getSpeedUnits(Context ctx, boolean metric) {
        if (metric) {
            return ctx.getString(R.string.km_h);
        } else {
            return ctx.getString(R.string.unit_mile_hour);
        }
    }

    public static float getHeightValue(float value, boolean metric) {
        if (metric) {
            return value;
        } else {
            return (float)(value * M_TO_FT);
        }
    }

    public static String getHeightUnits(Context ctx, boolean metric) {
        if (metric) {
            return ctx.getString(R.string.unit_meter);
        } else {
            return ctx.getString(R.string.unit_feet);
        }
    }

    public static float getDistanceValue(float value, boolean metric) {
        if (metric) {
            value = (float)(value * M_TO_KM);
        } else {
            value = (float)(value * M_TO_MI);
        }
        return value;
    }

    public static String getDistanceUnits(Context ctx, boolean metric) {
        if (metric) {
            return ctx.getString(R.string.unit_kilometer);
        } else {
            return ctx.getString(R.string.unit_mile);
        }
    }

    /**
     * Formats decimal to US locale string.
     */
    public static String formatDecimal(double value, int decimalPlaces) {
        // The US locale gives '.' as the decimal point and ',' as the grouping separator. Trailing
        // zeros are stripped, then a bare trailing point. So 1234.5 with two places becomes
        // "1,234.50", then "1,234.5", and 3.0 becomes "3.00", then "3".
        String decimalString = String.format(Locale.US, "%1$,." + decimalPlaces + "f", value);
        // remove the trailing zeros
        decimalString = decimalString.replaceAll("[0]*$", "");
        // remove the trailing decimal point
        decimalString = decimalString.replaceAll("\\.$", "");
        return decimalString;
    }

    /**
     * Converts seconds to [days:]hours:minutes:seconds
     */
    public static String convertSecondsToHMmSs(long seconds) {
        // Example: 3725 s gives "1:02:05". 90061 s reaches a day and gives "1:01:01:01". Hours
        // wrap at 24 once days are shown.
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        long d = seconds / (60 * 60 * 24);
        if (d < 1) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        else{
            return String.format("%d:%02d:%02d:%02d", d, h, m, s);
        }
    }

    /**
     * The weight is taken in kilograms. Imperial output converts to pounds first, then keeps one
     * decimal: 80 kg is 176.368 lb, shown as "176.4".
     */
    public static String getWeightUnitsValue(double weight, boolean metric)
    {
        String value;

        if (!metric)
        {
            value = formatDecimal(convertKGtoLBS(weight), 1);
        }
        else
        {
            value = formatDecimal(weight, 1);
        }
        return value;
    }

    public static double convertKGtoLBS(double weightKG)
    {
        return weightKG * KG_TO_LB;
    }

    /**
     * Divides by the same KG_TO_LB factor that convertKGtoLBS multiplies by, so converting one way
     * and back returns the original up to double rounding.
     */
    public static double convertLBSToKG(double weightLBS)
    {
        return  weightLBS / KG_TO_LB;
    }

    public static float convertKMHtoMS(float value)
    {
        return value / KMH_MS;
    }

    public static float convertMS_KMH(float value)
    {
        return value * KMH_MS;
    }
}
