/*
 * Seeds five tracks through DatabaseHelper before each test, opens the statistics screen with
 * AppDriver, picks 9 June in its date dialog, then reads the totals the screen shows. As the tests
 * use them, spinner positions 0 to 4 select day, week, month, year and all tracks.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final AppDriver driver = new AppDriver();

    /**
     * clear() zeroes every field first, so only the given parts plus the added milliseconds count;
     * at(8, 23, 59, 59, 999) is the last local millisecond before 9 June.
     */
    private static long at(int day, int hour, int minute, int second, int millis) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2021, Calendar.JUNE, day, hour, minute, second);
        return c.getTimeInMillis() + millis;
    }

    private static long noon(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    private void track(long start, int seconds, float meters, double kcal) {
        DatabaseHelper db = DatabaseHelper.getInstance(driver.app);
        db.createTrackDBRow(start);
        FitnessActivityData data = new FitnessActivityData();
        // For 600 elapsed seconds the finish lies 660 s after the start, and the screen's total
        // time follows that gap.
        data.finishTimestamp = start + seconds * 1000L + 60_000; // one paused minute
        data.elapsedSeconds = seconds;
        data.totalDistance = meters;
        data.totalCalories = kcal;
        db.saveTrackData(data);
    }

    @Before
    public void tracks() {
        // Tracks on the first and last millisecond of 9 June and one a millisecond before it make
        // any range that is off by one at either end change the counts.
        track(at(8, 23, 59, 59, 999), 60, 4000, 40);  // the day before 9 June
        track(at(9, 0, 0, 0, 0), 600, 1000, 100.6);   // 9 June, first instant
        track(at(9, 23, 59, 59, 999), 1200, 2000, 200.6); // 9 June, last instant
        track(at(15, 12, 0, 0, 0), 60, 8000, 80);     // 7th day from 9 June
        track(at(16, 0, 0, 0, 0), 60, 16000, 160);    // 8th day
        driver.launch();
        driver.navigate(R.id.statistics_activity);
        driver.activity.findViewById(R.id.activity_statistics_date_picker_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2021, Calendar.JUNE, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private void range(int position) {
        ((Spinner) driver.activity.findViewById(R.id.activity_statistics_spinner)).setSelection(position);
        AppDriver.idle();
    }

    @Test
    public void statisticsSumTheTracksOfTheChosenDay() {
        assertEquals("9.6.2021", driver.text(R.id.activity_statistics_date_picker_tv).trim());
        // The 00:00 and 23:59:59.999 tracks: 1000 + 2000 m is 3 km, 600 + 1200 s is 0:30:00, plus
        // two paused minutes 0:32:00, and 100.6 + 200.6 kcal is 301.2, shown as 301.
        assertEquals("2", driver.text(R.id.activity_statistics_number_of_tracks));
        assertEquals("3", driver.text(R.id.activity_statistics_distance_sum));
        assertEquals("km", driver.text(R.id.activity_statistics_distance_sum_units_tv));
        assertEquals("0:30:00", driver.text(R.id.activity_statistics_elapsed_sum));
        assertEquals("0:32:00", driver.text(R.id.activity_statistics_total_time));
        assertEquals("301", driver.text(R.id.activity_statistics_calorie_sum));
    }

    @Test
    public void aWeekIsSevenDaysFromTheChosenOneAndAllTakesEveryTrack() {
        // The week spans 9 to 15 June: both 9 June tracks and the 15 June one, 1 + 2 + 8 km; 16
        // June is the eighth day and is left out. All adds 4 and 16 km.
        range(1);
        assertEquals("3", driver.text(R.id.activity_statistics_number_of_tracks));
        assertEquals("11", driver.text(R.id.activity_statistics_distance_sum));
        range(4);
        assertEquals("5", driver.text(R.id.activity_statistics_number_of_tracks));
        assertEquals("31", driver.text(R.id.activity_statistics_distance_sum));
        range(0);
        assertEquals("2", driver.text(R.id.activity_statistics_number_of_tracks));
    }

    @Test
    public void aMonthOrAYearEndsOnTheDayBeforeTheSameDateLater() {
        track(noon(2021, Calendar.JULY, 8), 60, 1000, 10);
        track(noon(2021, Calendar.JULY, 9), 60, 1000, 10);
        track(noon(2022, Calendar.JUNE, 8), 60, 1000, 10);
        track(noon(2022, Calendar.JUNE, 9), 60, 1000, 10);
        // The month keeps 9, 9, 15 and 16 June and 8 July but not 9 July; the year adds 9 July and
        // 8 June of the next year but not its 9 June.
        range(2);
        assertEquals("5", driver.text(R.id.activity_statistics_number_of_tracks));
        range(3);
        assertEquals("7", driver.text(R.id.activity_statistics_number_of_tracks));
    }
}
