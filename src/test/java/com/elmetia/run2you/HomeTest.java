/*
 * Drives the app through AppDriver and checks the views, the GoogleMap inside MapFragment, the
 * values saved through SettingsUtils and the rows in DatabaseHelper. The map helper gets the map
 * object through getMapAsync, and press taps one button of a dialog fragment's AlertDialog.
 * recordAndDie imitates a process death: it destroys the service and the activity and clears the
 * in-memory recording state. The next launch must then rely only on what was saved.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.elmetia.run2you.dialogs.AppExitConfirmationDialog;
import com.elmetia.run2you.dialogs.LiveStatsSelectionDialogFragment;
import com.elmetia.run2you.dialogs.MapStylesSelectionDialog;
import com.elmetia.run2you.dialogs.RecoverTrackDialog;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fragments.FitnessActivityFragment;
import com.elmetia.run2you.fragments.LiveStatsFragment;
import com.elmetia.run2you.fragments.MainFitnessFragment;
import com.elmetia.run2you.fragments.MapFragment;
import com.elmetia.run2you.utils.SettingsUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The home screen, its stat tiles and live map, and what happens at start and on back around a
 * recording.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The helper for the driver's application context; the tests read the stored tracks and the
     * current tripID field from it.
     */
    private final DatabaseHelper db = DatabaseHelper.getInstance(driver.app);

    private GoogleMap map() {
        MapView view = driver.find(MapFragment.class).getView().findViewById(R.id.mapView);
        // The one-element array lets the anonymous callback hand the map back. idle runs the
        // callback, so map[0] is set by the return, or stays null if the callback never ran.
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        AppDriver.idle();
        return map[0];
    }

    private static int capImage(Object cap) {
        // A cap is identified by the drawable resource its bitmap came from; a cap that is not a
        // CustomCap fails the cast and the test.
        return ((CustomCap) cap).bitmapDescriptor.getResourceId();
    }

    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        AppDriver.idle();
    }

    @Test
    public void launcherOpensTheHomeScreen() {
        driver.launch();
        assertTrue(driver.shown(R.id.activity_main_toolbar));
        assertTrue(driver.shown(R.id.bottom_navigation));
        assertTrue(driver.visibleFragment() instanceof MainFitnessFragment);
        assertEquals("00:00:00", driver.text(R.id.fragment_fitness_activity_time_text));
        assertTrue(driver.shown(R.id.fragment_controls_start_button));
        assertFalse(driver.shown(R.id.fragment_controls_stop_button));
        // The pager and its dot indicator must agree on two pages.
        assertEquals(2, ((ViewPager) driver.activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, ((TabLayout) driver.activity.findViewById(R.id.fragment_main_fitness_tab_dots)).getTabCount());
        assertTrue(driver.find(MapFragment.class).getView().isShown());
    }

    @Test
    public void longPressOnATileChoosesTheStatItShows() {
        driver.launch();
        View tile = driver.find(FitnessActivityFragment.class).getView().findViewById(R.id.fragment_fitness_activity_data_set_2);
        tile.performLongClick();
        AppDriver.idle();
        // List position 5, the sixth entry, is stored as type 6 for tile position 2, so the stored
        // type is one more than the list index; position 9 below likewise becomes 10.
        AppDriver.pickItem(driver.find(LiveStatsSelectionDialogFragment.class), 5);
        assertEquals(6, SettingsUtils.getDataSetTypeAtPos(driver.app, "live_data_set_pos_2", 0));
        assertEquals("Maximum altitude(m)", ((TextView) tile.findViewById(R.id.include_fragment_grid_set_units)).getText());

        View statsTile = driver.find(LiveStatsFragment.class).getView().findViewById(R.id.fragment_grid_data_set_4);
        statsTile.performLongClick();
        AppDriver.idle();
        AppDriver.pickItem(driver.find(LiveStatsSelectionDialogFragment.class), 9);
        assertEquals(10, SettingsUtils.getDataSetTypeAtPos(driver.app, "live_data_set_pos_4", 0));
        assertEquals("Steps", ((TextView) statsTile.findViewById(R.id.include_fragment_grid_set_name)).getText());
    }

    @Test
    public void liveMapDrawsTheRouteSplitAtEachResumeAndFollowsTheExerciser() {
        driver.launch();
        driver.start();
        // Nine fixes before the pause, two while paused and three after it. The map should still
        // show just two segments of three points each, so the fixes made while paused add no
        // segment of their own.
        driver.walk(9, 45.0, 15.0);
        driver.click(R.id.fragment_controls_pause_button);
        driver.walk(2, 45.1, 15.0);
        driver.click(R.id.fragment_controls_resume_button);
        driver.walk(3, 45.2, 15.0);

        GoogleMap map = map();
        List<Polyline> segments = map.getPolylines();
        assertEquals(2, segments.size());
        assertEquals(3, segments.get(0).getPoints().size());
        assertEquals(R.drawable.ic_map_start, capImage(segments.get(0).getStartCap()));
        assertEquals(R.drawable.ic_map_pause, capImage(segments.get(0).getEndCap()));
        assertEquals(3, segments.get(1).getPoints().size());
        assertEquals(R.drawable.ic_map_pause, capImage(segments.get(1).getStartCap()));
        assertEquals(R.drawable.ic_map_exerciser, capImage(segments.get(1).getEndCap()));
        // The last fix of walk(3, 45.2, ...) is at 45.2 + 2 × 0.0001 = 45.2002, which the camera
        // should centre on at zoom 16.
        LatLng last = new LatLng(45.2002, 15.0);
        assertEquals(last.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0);

        // Stopping clears the route, and the last camera target and zoom are saved in settings;
        // the latitude is checked only to 1e-4 degrees.
        driver.holdStop();
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(last.latitude, SettingsUtils.getMapLatLng(driver.app).latitude, 1e-4);
        assertEquals(16f, SettingsUtils.getMapZoomLevel(driver.app), 0);

        // A second recording on the same screen: while paused the faint marker shows the fix.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        driver.start();
        driver.walk(8, 46.0, 15.0);
        driver.click(R.id.fragment_controls_pause_button);
        driver.fix(46.1, 15.0, 100);
        // The marker is read straight from the fragment's field rather than from the map.
        Marker marker = driver.find(MapFragment.class).currentLocationMarker;
        assertTrue(marker.isVisible());
        assertEquals(46.1, marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void styleButtonAppliesAndKeepsTheChosenStyle() {
        driver.launch();
        driver.find(MapFragment.class).getView().findViewById(R.id.fragment_map_styles_fab).performClick();
        AppDriver.idle();
        AppDriver.pickItem(driver.find(MapStylesSelectionDialog.class), 3);
        GoogleMap map = map();
        assertEquals(SettingsUtils.getMapStyle(driver.app).getJson(), map.getMapStyle().getJson());
        assertTrue(map.getMapStyle().getJson().length() > 2);

        driver.find(MapFragment.class).getView().findViewById(R.id.fragment_map_styles_fab).performClick();
        AppDriver.idle();
        AppDriver.pickItem(driver.find(MapStylesSelectionDialog.class), 5);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SettingsUtils.getMapType(driver.app));
    }

    /** The process dies mid-recording; a new process has no track and no recording running. */
    private long recordAndDie() {
        driver.launch();
        driver.start();
        driver.walk(10, 45.0, 15.0);
        // The service is destroyed first, then the activity is taken through pause, stop and
        // destroy.
        driver.service.destroy();
        driver.controller.pause().stop().destroy();
        ((FitzeeeRunApplication) driver.app).isRecording = false;
        // The app's recording flag and tripID live only in memory, so they are reset by hand. A
        // new process would start without them, leaving only what went to settings and the
        // database; the old id is returned for the checks.
        long trackId = db.tripID;
        db.tripID = -1;
        return trackId;
    }

    @Test
    public void anInterruptedRecordingCanBeContinuedOrDiscardedAtTheNextStart() {
        long trackId = recordAndDie();
        // The totals noted for recovery, as the last snapshot left them.
        float distance = SettingsUtils.getPrefsRecoverTrackData(driver.app).totalDistance;
        driver.launch();
        final RecoverTrackDialog dialog = driver.find(RecoverTrackDialog.class);
        // The recovery dialog's positive button is what starts the service, so pressing it is the
        // user action given to startService.
        driver.startService(new Runnable() {
            @Override
            public void run() {
                press(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        driver.walk(13, 45.1, 15.0);
        // The recovered recording keeps the old track id, and 11 points are expected under it
        // after the extra fixes.
        assertEquals(trackId, db.tripID);
        assertEquals(11, db.getTrackLocations(trackId).size());
        assertTrue(driver.find(FitnessActivityFragment.class).fitnessActivityParcelable.totalDistance >= distance);

        // The recovered track is stopped and kept. The second interrupted one is then discarded,
        // which should leave exactly one track and clear the recover flag.
        driver.holdStop();
        trackId = recordAndDie();
        driver.launch();
        press(driver.find(RecoverTrackDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db.getTrackLocations(trackId).isEmpty());
        assertEquals(1, db.getAllTracks().size());
        assertFalse(SettingsUtils.getPrefsRecoverRecording(driver.app));
    }

    @Test
    public void backWhileRecordingSavesOrDiscardsAndQuits() {
        driver.launch();
        driver.start();
        driver.walk(8, 45.0, 15.0);
        // Back during a recording should open the exit confirmation; yes saves the track with its
        // elapsed time and quits.
        driver.activity.onBackPressed();
        AppDriver.idle();
        press(driver.find(AppExitConfirmationDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.activity.isFinishing());
        assertEquals(1, db.getAllTracks().size());
        assertNotNull(db.getAllTracks().get(0).elapsedTime);

        driver.launch();
        driver.start();
        driver.walk(8, 45.0, 15.0);
        // The id is noted before the second back, whose no answer should delete this track's
        // points while the first saved track stays.
        long trackId = db.tripID;
        driver.activity.onBackPressed();
        AppDriver.idle();
        press(driver.find(AppExitConfirmationDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.activity.isFinishing());
        assertTrue(db.getTrackLocations(trackId).isEmpty());
        assertEquals(1, db.getAllTracks().size());
    }
}
