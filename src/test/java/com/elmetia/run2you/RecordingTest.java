/*
 * Records tracks from the home screen through AppDriver, which feeds step-counter readings, GPS
 * fixes at given coordinates and timer ticks. The tests then read back the home fragment's latest
 * FitnessActivityParcelable, the views, the notification and the rows DatabaseHelper stored.
 * Expectations rest on a fixed walk: the first six fixes of a recording are not stored, stored
 * fixes are 0.0001 degrees (about 11.1 m) apart, and steps count from the first reading. The tests
 * cover live figures, manual and automatic pause, stopping with a long or short track, a cancelled
 * stop touch and a repeated service start.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elmetia.run2you.activities.ActivityResultsActivity;
import com.elmetia.run2you.dialogs.NothingToSaveDialog;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityParcelable;
import com.elmetia.run2you.fitness.models.FitnessActivityService;
import com.elmetia.run2you.fragments.FitnessActivityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A recording as the user makes it from the home screen, with GPS fixes and
 * step-counter readings from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Declared after driver so that driver.app exists when the singleton is fetched. Its tripID is
     * the track being recorded, and it reads -1 once a recording is stopped.
     */
    private final DatabaseHelper db = DatabaseHelper.getInstance(driver.app);

    private FitnessActivityParcelable lastData() {
        // Looks the fragment up on each call, so every call sees the data the fragment holds at
        // that moment.
        return driver.find(FitnessActivityFragment.class).fitnessActivityParcelable;
    }

    @Test
    public void recordingFeedsTheHomeScreenAndTheNotification() {
        driver.launch();
        driver.start();
        driver.steps(1000);
        driver.walk(12, 45.0, 15.0);
        driver.steps(1030);
        AppDriver.wait(1);

        // The first six fixes only settle the GPS.
        assertEquals(6, db.getTrackLocations(db.tripID).size());
        // Six stored fixes leave five gaps of about 11.1 m, 55.5 m in all, inside the 50 to 60
        // window.
        FitnessActivityParcelable data = lastData();
        assertTrue(data.totalDistance > 50 && data.totalDistance < 60);
        assertTrue(data.currentSpeed > 0);
        assertNotEquals("0", data.currentPace);
        assertTrue(data.totalCalories > 0);
        // 111 m is the altitude of the last of the twelve fixes.
        assertEquals(111, data.currentAltitude, 0.01);
        // 1030 minus the first reading of 1000 gives 30, because steps count from the first
        // counter reading and not from zero.
        assertEquals(30, data.stepCount);

        assertEquals("Recording", driver.text(R.id.fragment_fitness_activity_status_text));
        assertTrue(driver.shown(R.id.fragment_fitness_activity_gps_on));
        assertTrue(driver.shown(R.id.fragment_controls_stop_button));
        assertFalse(driver.shown(R.id.fragment_controls_start_button));
        assertFalse(driver.shown(R.id.bottom_navigation));

        NotificationManager notifications = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The recording notification is posted with id 1, and its big text carries three lines,
        // the first being the step count.
        Notification notification = shadowOf(notifications).getNotification(1);
        String[] lines = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().split("\n");
        assertEquals(3, lines.length);
        assertEquals("Steps:   30", lines[0]);

        // More than eight ticks without a fix: the GPS counts as lost.
        AppDriver.wait(10);
        assertTrue(driver.shown(R.id.fragment_fitness_activity_gps_off));
        // With the GPS lost, current speed drops to zero instead of keeping its last value.
        assertEquals(0, lastData().currentSpeed, 0);
    }

    @Test
    public void pauseStopsTimeStepsAndFixesUntilResume() throws InterruptedException {
        driver.launch();
        driver.start();
        driver.steps(100);
        // Nine fixes leave three stored once the six settling fixes are dropped.
        driver.walk(9, 45.0, 15.0);
        driver.steps(120);
        driver.click(R.id.fragment_controls_pause_button);
        AppDriver.wait(1);
        FitnessActivityParcelable paused = lastData();
        assertEquals("Paused", driver.text(R.id.fragment_fitness_activity_status_text));
        assertNotNull(driver.activity.findViewById(R.id.fragment_fitness_activity_time_text).getAnimation());
        assertTrue(driver.shown(R.id.fragment_controls_resume_button));

        driver.steps(150);
        driver.walk(3, 45.1, 15.0);
        // Real time passes here, so elapsedTime would grow if the clock kept running during the
        // pause.
        Thread.sleep(1100);
        AppDriver.wait(1);
        assertEquals(paused.elapsedTime, lastData().elapsedTime);
        // 120 − 100 = 20, because the 30 steps taken while paused (120 to 150) are not counted.
        assertEquals(20, lastData().stepCount);
        assertEquals(paused.totalDistance, lastData().totalDistance, 0);
        assertEquals(0, lastData().powerWatts, 0);
        // Still the three fixes from before the pause, because those sent while paused are not
        // stored.
        assertEquals(3, db.getTrackLocations(db.tripID).size());

        driver.click(R.id.fragment_controls_resume_button);
        driver.steps(160);
        driver.walk(3, 45.2, 15.0);
        assertEquals("Recording", driver.text(R.id.fragment_fitness_activity_status_text));
        // 20 + (160 − 150) = 30, because counting resumes from the first reading after resume.
        assertEquals(30, lastData().stepCount);
        // The jump across the pause adds no distance.
        assertTrue(lastData().totalDistance - paused.totalDistance < 30);
        // Fixes 0 to 2 predate the pause, so index 3 is the first fix stored after resume and
        // carries the isUnpaused flag.
        assertTrue(db.getTrackLatLngsWithPause(db.tripID).get(3).isUnpaused);
    }

    @Test
    public void autoPauseAfterEightQuietTicksAndResumeOnSteps() {
        driver.launch();
        driver.navigate(R.id.nav_settings);
        // One click turns auto-pause on, as SettingsTest also checks.
        driver.click(R.id.fragment_settings_auto_pause_on_off_switch);
        driver.navigate(R.id.nav_home);
        driver.start();
        // Seven quiet ticks keep the status on Recording, and by the tenth it has switched.
        AppDriver.wait(7);
        assertEquals("Recording", driver.text(R.id.fragment_fitness_activity_status_text));
        AppDriver.wait(3);
        assertEquals("Auto-paused", driver.text(R.id.fragment_fitness_activity_status_text));

        // A single counter reading is enough to leave auto-pause within two ticks.
        driver.steps(10);
        AppDriver.wait(2);
        assertEquals("Recording", driver.text(R.id.fragment_fitness_activity_status_text));
    }

    @Test
    public void holdingStopSavesATrackOfMoreThanTenFixesAndOffersItsResults() {
        driver.launch();
        driver.start();
        // Seventeen fixes leave eleven stored, just over the ten that a direct save needs.
        driver.walk(17, 45.0, 15.0);
        // Captured before stopping, because stopping sets tripID to -1.
        long trackId = db.tripID;
        driver.holdStop();

        assertEquals(-1, db.tripID);
        assertTrue(db.getTrack(trackId).finishTimestamp > 0);
        assertTrue(driver.shown(R.id.fragment_controls_start_button));
        assertEquals("00:00:00", driver.text(R.id.fragment_fitness_activity_time_text));
        assertNotNull(shadowOf(driver.app).getNextStoppedService());

        // After a saved stop, the positive button of the prompt opens the results for that trip
        // and passes its id as the tripID extra.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent results = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(ActivityResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(trackId, results.getLongExtra("tripID", 0));
    }

    @Test
    public void holdingStopOnTenFixesOrFewerAsksToDiscardOrSave() {
        driver.launch();
        driver.start();
        // Sixteen fixes store exactly ten, the largest count that still opens NothingToSaveDialog.
        driver.walk(16, 45.0, 15.0);
        driver.holdStop();
        NothingToSaveDialog dialog = driver.find(NothingToSaveDialog.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The positive button discards the track, so no track row remains.
        assertTrue(db.getAllTracks().isEmpty());

        driver.start();
        // Eight fixes store two, and this time the negative button keeps the track, saved with an
        // elapsed time.
        driver.walk(8, 45.0, 15.0);
        driver.holdStop();
        dialog = driver.find(NothingToSaveDialog.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(1, db.getAllTracks().size());
        assertTrue(db.getAllTracks().get(0).elapsedTime != null);
    }

    @Test
    public void aStopTouchThatIsCancelledDoesNotStopTheTrack() {
        driver.launch();
        driver.start();
        View stop = driver.activity.findViewById(R.id.fragment_controls_stop_button);
        // obtain takes down time, event time, action, x, y and meta state, so a DOWN followed by a
        // CANCEL is a hold that the system took away.
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Three ticks give a hold time to complete if the cancel were ignored, yet the track must
        // still be running.
        AppDriver.wait(3);

        assertTrue(driver.shown(R.id.fragment_controls_stop_button));
        assertFalse(driver.shown(R.id.activity_main_progress_stop));
        assertNotEquals(-1, db.tripID);
    }

    @Test
    public void aSecondStartOfTheRunningServiceLeavesNoLocationListenerBehind() {
        driver.launch();
        FitnessActivityService service = driver.start();
        // Start once more, as on a recreated home screen, which shows Start until the service's
        // next broadcast; the system hands the running service the new start.
        driver.activity.startRecording();
        // startId 2 marks this as the second start handed to the same running service.
        service.onStartCommand(shadowOf(driver.app).getNextStartedService(), 0, 2);
        driver.service.destroy();

        LocationManager locations = (LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE);
        // After destroy, neither start may leave a location listener registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
