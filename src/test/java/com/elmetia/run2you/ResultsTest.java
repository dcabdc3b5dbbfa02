/*
 * Opens ActivityResultsActivity on a track recorded through AppDriver, or on one written straight
 * into DatabaseHelper. It checks the overview texts, the route drawn on the map, pace formatting,
 * note saving and back handling. recordAndViewResults walks seventeen fixes with 250 steps, holds
 * Stop and taps the positive prompt button, then returns the intent the app started. open builds
 * the activity from any such intent and idles before views are read.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elmetia.run2you.activities.ActivityResultsActivity;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityData;
import com.elmetia.run2you.fragments.FragmentActivityResultsAndMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private final AppDriver driver = new AppDriver();

    /** Records a walk with steps, holds Stop and taps View results; returns the intent the app starts. */
    private Intent recordAndViewResults() {
        driver.launch();
        driver.start();
        driver.steps(1000);
        driver.walk(17, 45.0, 15.0);
        // 1250 − 1000 = 250 steps, the count the overview must show.
        driver.steps(1250);
        driver.holdStop();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return shadowOf(driver.app).getNextStartedActivity();
    }

    private static ActivityResultsActivity open(Intent intent) {
        // setup runs create, start and resume, and every caller reads views only after the
        // AppDriver.idle that follows.
        ActivityResultsActivity results = Robolectric.buildActivity(ActivityResultsActivity.class, intent).setup().get();
        AppDriver.idle();
        return results;
    }

    private static String text(ActivityResultsActivity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void viewResultsShowsTheRecordedTrackAndItsRoute() {
        Intent intent = recordAndViewResults();
        assertEquals(ActivityResultsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityResultsActivity results = open(intent);

        // 11 stored fixes, 0.0001 degrees (11.1 m) apart, altitudes 106..116 m
        assertEquals("0.11", text(results, R.id.fragment_track_results_overview_distance_value));
        assertEquals("Distance (km)", text(results, R.id.fragment_track_results_overview_distance_text));
        assertEquals("106", text(results, R.id.fragment_track_results_overview_initial_altitude_value));
        assertEquals("116", text(results, R.id.fragment_track_results_overview_final_altitude_value));
        assertEquals("116", text(results, R.id.fragment_track_results_overview_max_altitude_value));
        assertEquals("106", text(results, R.id.fragment_track_results_overview_min_altitude_value));
        assertEquals("Maximum altitude (m)", text(results, R.id.fragment_track_results_overview_max_altitude_unit));
        assertEquals("250", text(results, R.id.fragment_track_results_overview_step_count));
        assertEquals("2.2", text(results, R.id.fragment_track_results_overview_calorie));
        // Times come from the device clock, so they are checked against the stored track
        FitnessActivityData track = DatabaseHelper.getInstance(driver.app).getTrack(intent.getLongExtra("tripID", 0));
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        assertEquals(clock.format(track.startTimestamp), text(results, R.id.fragment_track_results_overview_track_start_time));
        assertEquals(clock.format(track.finishTimestamp), text(results, R.id.fragment_track_results_overview_arrival_time));
        // The stored elapsed time is a string, and the view shows it unchanged.
        assertEquals(track.elapsedTime, text(results, R.id.fragment_track_results_overview_ride_time));

        FragmentActivityResultsAndMap fragment = (FragmentActivityResultsAndMap) results.getSupportFragmentManager().findFragmentById(R.id.activity_results_fragment);
        // The first polyline is the route, and it holds the eleven stored fixes.
        List<LatLng> route = fragment.map.getPolylines().get(0).getPoints();
        assertEquals(11, route.size());
        // 45.0 + 6 × 0.0001 = 45.0006, because the six settling fixes are not part of the route.
        // The last point is fix 16 at 45.0016.
        assertEquals(45.0006, route.get(0).latitude, 1e-9);
        assertEquals(45.0016, route.get(10).latitude, 1e-9);
    }

    @Test
    public void aPaceOfAnHourOrMoreShowsItsWholeMinutes() {
        DatabaseHelper db = DatabaseHelper.getInstance(driver.app);
        // Creates a track row directly, and the intent below reads its id from db.tripID, so no
        // recording is needed.
        db.createTrackDBRow(System.currentTimeMillis());
        FitnessActivityData track = new FitnessActivityData();
        track.avgSpeed = 0.6502; // km/h: 5536 s a kilometre
        db.saveTrackData(track);
        ActivityResultsActivity results = open(new Intent(driver.app, ActivityResultsActivity.class)
                .putExtra("tripID", db.tripID));
        // 3600 / 0.6502 ≈ 5536.8 s, or 5536 whole seconds: 92 minutes 16 seconds, shown as 92:16
        // with no rollover of minutes into hours.
        assertEquals("92:16", text(results, R.id.fragment_results_overview_avg_pace));
    }

    @Test
    public void noteIsSavedWithTheTrackAndShownWhenItIsReopened() {
        Intent intent = recordAndViewResults();
        ActivityResultsActivity results = open(intent);
        results.findViewById(R.id.fragment_track_results_map_edit_note_icon).performClick();
        // The note editor is a framework android.app.AlertDialog, unlike the androidx dialogs
        // elsewhere, so the cast differs.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragment_results_edit_note_dialog)).setText("Easy loop");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("Easy loop", text(results, R.id.fragment_track_results_overview_note_text));

        // Reopening with the same intent builds a fresh activity, so the note must come back from
        // storage.
        ActivityResultsActivity reopened = open(intent);
        assertEquals("Easy loop", text(reopened, R.id.fragment_track_results_overview_note_text));
    }

    @Test
    public void backBringsTheHiddenSheetBackBeforeLeaving() {
        ActivityResultsActivity results = open(recordAndViewResults());
        FragmentActivityResultsAndMap fragment = (FragmentActivityResultsAndMap) results.getSupportFragmentManager().findFragmentById(R.id.activity_results_fragment);
        // A tap on the map, as the map reports it, hides the sheet.
        fragment.onMapClick(new LatLng(45.0, 15.0));
        AppDriver.idle();
        assertTrue(fragment.bottomSheetIsHidden());

        // The first back only brings the hidden sheet back, and the second one finishes the
        // activity.
        results.onBackPressed();
        AppDriver.idle();
        assertFalse(results.isFinishing());
        assertFalse(fragment.bottomSheetIsHidden());
        results.onBackPressed();
        assertTrue(results.isFinishing());
    }
}
