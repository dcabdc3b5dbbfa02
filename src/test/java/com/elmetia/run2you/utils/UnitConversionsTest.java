/*
 * Calls UnitConversions' static formatters directly, with the Robolectric application as the
 * context for unit labels.
 */
package com.elmetia.run2you.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionsTest {

    @Test
    public void numbersDropTrailingZerosAndTimesShowDays() {
        // At most two decimals with grouping: 1234.5 keeps one, 100.0 drops both zeros and 0.001
        // rounds to 0.
        assertEquals("1,234.5", UnitConversions.formatDecimal(1234.5, 2));
        assertEquals("100", UnitConversions.formatDecimal(100.0, 2));
        assertEquals("0", UnitConversions.formatDecimal(0.001, 2));
        // As in the distance test, false selects miles: 12.34 / 1.609 is about 7.67, shown with
        // one decimal as 7.7.
        assertEquals("7.7", UnitConversions.getSpeedValue(12.34f, false));
        assertEquals("0:00:00", UnitConversions.convertSecondsToHMmSs(0));
        assertEquals("23:59:59", UnitConversions.convertSecondsToHMmSs(86399));
        // 90061 s is 86400 + 3600 + 60 + 1, so a day field appears only past 23:59:59.
        assertEquals("1:01:01:01", UnitConversions.convertSecondsToHMmSs(90061));
    }

    @Test
    public void distancesShowInKilometresOrMiles() {
        Context context = RuntimeEnvironment.getApplication();
        assertArrayEquals(new String[]{"5", "km"}, UnitConversions.getDistanceParts(context, 5000, true));
        // 5000 m is about 3.107 mi; the parts round it to 3.11, while getDistanceValue returns it
        // unrounded.
        assertArrayEquals(new String[]{"3.11", "mi"}, UnitConversions.getDistanceParts(context, 5000, false));
        assertEquals(3.107f, UnitConversions.getDistanceValue(5000, false), 1e-3f);
        assertEquals("mi", UnitConversions.getDistanceUnits(context, false));
    }
}
