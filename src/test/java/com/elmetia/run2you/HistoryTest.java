/*
 * Checks the history screen: the order and text of its rows, a short tap opening
 * ActivityResultsActivity for that track, and a long press plus confirmation deleting a track with
 * its stored points. Rows are pressed with real touch events on the RecyclerView, and the main
 * looper's clock is advanced between down and up. Whether a press counts as a tap or a long press
 * therefore depends only on how long it is held.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmetia.run2you.activities.ActivityResultsActivity;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final AppDriver driver = new AppDriver();

    /** Two recordings, 11 then 16 stored fixes (0.11 km, 0.17 km), then the history screen. */
    private RecyclerView historyOfTwoWalks() {
        // Each recordTrack call builds a fresh service and answers no to the results prompt, so
        // the two recordings end up as two separate tracks.
        driver.launch();
        driver.recordTrack(17);
        driver.recordTrack(22);
        driver.navigate(R.id.nav_my_trips);
        return driver.activity.findViewById(R.id.recycler_view);
    }

    /** A finger on the row's middle for holdMs, then lifted. */
    private static void press(RecyclerView list, int position, long holdMs) {
        View row = list.getChildAt(position);
        // The coordinates are in the list's frame: the row's offset plus half its width and height
        // lands on the row's centre.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // Both events share the down time, and the up event's time is read after the clock has
        // moved on by holdMs, so the gesture lasts exactly the hold.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTracksNewestFirstAndATapOpensThatTrack() {
        RecyclerView list = historyOfTwoWalks();
        // The database list is expected in the same newest-first order as the screen, so index 1
        // is the older 0.11 km track.
        List<FitnessActivityData> tracks = DatabaseHelper.getInstance(driver.app).getAllTracks();
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0), older = list.getChildAt(1);
        assertEquals("0.17", text(newest, R.id.my_trips_fragment_list_view_distance_text));
        assertEquals("km", text(newest, R.id.my_trips_fragment_list_view_distance_units));
        assertEquals("0.11", text(older, R.id.my_trips_fragment_list_view_distance_text));
        assertEquals(tracks.get(1).startTime, text(older, R.id.my_trips_fragment_list_view_description_text));
        assertEquals(tracks.get(1).elapsedTime, text(older, R.id.my_trips_fragment_list_view_elapsed_time_text));

        // 50 ms is far below the long-press timeout, so this is handled as a tap on the older row.
        press(list, 1, 50);
        Intent intent = shadowOf(driver.app).getNextStartedActivity();
        // The tap should start ActivityResultsActivity with that track's id in the long extra
        // tripID; the test then builds that activity from the same intent.
        assertEquals(tracks.get(1).trackId, intent.getLongExtra("tripID", -1));
        ActivityResultsActivity results = Robolectric.buildActivity(ActivityResultsActivity.class, intent).setup().get();
        assertEquals("0.11", ((TextView) results.findViewById(R.id.fragment_track_results_overview_distance_value)).getText().toString());
    }

    @Test
    public void longPressAndConfirmDeletesThatTrackAndItsPoints() {
        RecyclerView list = historyOfTwoWalks();
        DatabaseHelper db = DatabaseHelper.getInstance(driver.app);
        long newest = db.getAllTracks().get(0).trackId, older = db.getAllTracks().get(1).trackId;

        // Holding 100 ms past the long-press timeout fires the long click on the newest row, which
        // should open the delete dialog tagged deleteActivityDialog.
        press(list, 0, ViewConfiguration.getLongPressTimeout() + 100);
        DialogFragment dialog = (DialogFragment) driver.activity.getSupportFragmentManager().findFragmentByTag("deleteActivityDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0.11", text(list.getChildAt(0), R.id.my_trips_fragment_list_view_distance_text));
        assertEquals(1, db.getAllTracks().size());
        assertEquals(older, db.getAllTracks().get(0).trackId);
        // The deleted track loses its points too, while the remaining track keeps its 11 stored
        // fixes.
        assertEquals(0, db.getTrackLocations(newest).size());
        assertEquals(11, db.getTrackLocations(older).size());
    }
}
