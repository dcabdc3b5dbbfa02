/*
 * Exercises backup and restore of recorded tracks from the history screen's options menu, using
 * AppDriver to record tracks and answer dialogs under Robolectric. The backup is expected as
 * activities.bk in the FitzeeeRun folder of external storage. Confirming a restore either restarts
 * MainActivity with only the backed-up tracks or, with no backup file, shows a toast and keeps the
 * activity running. Storage permission is first denied in one test, and the permission result is
 * then replayed by hand.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elmetia.run2you.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final AppDriver driver = new AppDriver();

    /** Taps an item of the history screen's options menu (handled by HistoryFragment, not the activity). */
    private void menu(int itemId) {
        // getOptionsMenu gives the menu the activity built, including items the shown fragment
        // added, and performIdentifierAction dispatches the item as a tap would.
        Menu menu = shadowOf(driver.activity).getOptionsMenu();
        menu.performIdentifierAction(itemId, 0);
        AppDriver.idle();
    }

    @Test
    public void restoreBringsBackTheTracksOfTheBackupAndRestartsTheApp() {
        driver.launch();
        // The 17 fixes give the 0.11 km track checked after the restore; at backup time it is the
        // only track.
        driver.recordTrack(17);
        driver.navigate(R.id.nav_my_trips);
        menu(R.id.mytracks_activity_menu_backup_tracks_item);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FitzeeeRun/activities.bk").isFile());

        driver.navigate(R.id.nav_home);
        // This 22-fix track exists only after the backup, so the restore must drop it and leave
        // one row.
        driver.recordTrack(22);
        driver.navigate(R.id.nav_my_trips);
        menu(R.id.mytracks_activity_menu_restore_tracks_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        // Restore finishes the activity and starts MainActivity again. Robolectric only records
        // that intent, so the test builds the new activity from it itself.
        assertTrue(driver.activity.isFinishing());
        Intent restart = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        driver.controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        driver.activity = driver.controller.get();
        driver.navigate(R.id.nav_my_trips);
        RecyclerView list = driver.activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0.11", ((TextView) list.getChildAt(0).findViewById(R.id.my_trips_fragment_list_view_distance_text)).getText().toString());
    }

    @Test
    public void backupAsksForStorageAndGoesOnOnceTheUserAllowsIt() {
        shadowOf(driver.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.launch();
        driver.navigate(R.id.nav_my_trips);
        menu(R.id.mytracks_activity_menu_backup_tracks_item);
        File backup = new File(Environment.getExternalStorageDirectory(), "FitzeeeRun/activities.bk");
        assertFalse(backup.exists());

        // Robolectric leaves the request unanswered. The test grants the permission and calls
        // onRequestPermissionsResult with the same request code, as the system does once the user
        // allows it.
        String[] asked = shadowOf(driver.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(driver.app).grantPermissions(asked);
        driver.activity.onRequestPermissionsResult(shadowOf(driver.activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(backup.isFile());
    }

    @Test
    public void restoreWithoutABackupSaysSoAndKeepsTheApp() {
        driver.launch();
        driver.navigate(R.id.nav_my_trips);
        menu(R.id.mytracks_activity_menu_restore_tracks_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        assertEquals(driver.app.getString(R.string.failed_to_restore_backup_file), ShadowToast.getTextOfLatestToast());
        // The toast is matched against the app's own string resource, so the check holds whatever
        // the locale text is.
        assertFalse(driver.activity.isFinishing());
    }
}
