/*
 * Shows every stored track in a list and manages it: tapping a row opens its results screen,
 * long-pressing opens a deletion dialog, and the options menu backs up or restores the whole
 * database. Tracks come from the DatabaseHelper singleton into activitiesArrayList, which both the
 * adapter and the click handlers read by position, so both places that load tracks replace the
 * list and the adapter together. Deletion takes two steps: the long-press stores the row's track
 * id in tripID, and deleteActivity later deletes that id and reloads. Backup and restore each pass
 * a storage-permission check first, then either run at once or resume in
 * onRequestPermissionsResult by request code.
 */
package com.elmetia.run2you.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmetia.run2you.ActivitiesAdapter;
import com.elmetia.run2you.R;
import com.elmetia.run2you.RecyclerTouchListener;
import com.elmetia.run2you.activities.ActivityResultsActivity;
import com.elmetia.run2you.activities.MainActivity;
import com.elmetia.run2you.dialogs.HistoryFragmentActivityDeletionDialog;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityData;
import com.elmetia.run2you.utils.FilesUtils;

import java.util.ArrayList;

public class HistoryFragment extends Fragment
{
    /**
     * Database singleton, set in onCreateView; deleteActivity uses it and recyclerView, so calling
     * deleteActivity before the view exists fails with a null reference.
     */
    private DatabaseHelper myDb;
    /**
     * Intent extra key under which a tapped row's track id is passed to ActivityResultsActivity.
     */
    public static final String tripIDExtra = "tripID";

    /**
     * Backing list for mAdapter; positions reported by the touch listener index into it, so it
     * must hold the same data the current adapter displays.
     */
    ArrayList<FitnessActivityData> activitiesArrayList = new ArrayList<>();
    private ActivitiesAdapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * Both requests ask for the same permission, so these codes tell onRequestPermissionsResult
     * which action to resume: 200 resumes backup, 201 resumes restore.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP = 200;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE = 201;

    /**
     * Track id picked by the last long-press and read by deleteActivity; it keeps its old value
     * until another row is long-pressed.
     */
    long tripID;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        myDb = DatabaseHelper.getInstance(getActivity());
        setHasOptionsMenu(true);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Tracks are read once here; within this class only deleteActivity reloads them.
        activitiesArrayList = myDb.getAllTracks();
        mAdapter = new ActivitiesAdapter(getActivity(), activitiesArrayList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The anonymous handlers read the activitiesArrayList field at click time, not a captured
        // copy, so after deleteActivity swaps the list a position resolves against the fresh data.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                FitnessActivityData activitiesItem = activitiesArrayList.get(position);
                Intent intent = new Intent(getActivity(), ActivityResultsActivity.class);
                intent.putExtra(tripIDExtra, activitiesItem.trackId);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, final int position) {

                FitnessActivityData activitiesItem = activitiesArrayList.get(position);
                HistoryFragmentActivityDeletionDialog newFragment = new HistoryFragmentActivityDeletionDialog();
                newFragment.show(getActivity().getSupportFragmentManager(), "deleteActivityDialog");
                // Saved for deleteActivity; the dialog can only act on later user input, which
                // reaches the main thread after this handler returns, so tripID is already set by
                // then.
                tripID = activitiesItem.trackId;
            }
        }));


        return rootView;
    }

    /**
     * Deletes the track chosen by the last long-press, then re-reads all tracks and installs a new
     * adapter over the new list so row positions match the list again.
     */
    public void deleteActivity(){
        myDb.deleteTrack(tripID);

        activitiesArrayList = myDb.getAllTracks();
        mAdapter = new ActivitiesAdapter(getActivity(), activitiesArrayList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mytracks_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the backup and restore items; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.mytracks_activity_menu_backup_tracks_item:
                backupTracks();
                return true;
            case R.id.mytracks_activity_menu_restore_tracks_item:
                restoreTracks();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void restoreTracks() {

        checkPermissionOnRestore();

    }

    private void backupTracks() {
        checkPermissionOnBackup();

    }


    /**
     * From Android 6.0 (API 23) storage permission is granted at runtime, so it is requested when
     * missing and backup resumes in onRequestPermissionsResult; older versions grant it at
     * install, so backup runs directly.
     */
    public void checkPermissionOnBackup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP);
            } else {
                implementBackupTracks();
            }
        } else {
            implementBackupTracks();
        }
    }

    /**
     * Same check as for backup, but with request code 201 so the result resumes the restore flow
     * instead.
     */
    public void checkPermissionOnRestore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE);
            } else {
                implementRestoreTracks();
            }
        } else {
            implementRestoreTracks();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is inspected because each request asks for the single
        // WRITE_EXTERNAL_STORAGE permission; a denial shows a toast and the action is dropped
        // until the menu item is chosen again.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                implementBackupTracks();

            } else {
                Toast.makeText(getActivity(), R.string.permission_required_to_backup_tracks, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                implementRestoreTracks();

            } else {
                Toast.makeText(getActivity(), R.string.permission_restore_tracks, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Makes sure the default folder exists before exporting, then reports the export's success or
     * failure by toast; nothing in the list changes.
     */
    private void implementBackupTracks() {

        FilesUtils.createDefaultFolder();
        if (FilesUtils.exportDB(getActivity())) {
            Toast.makeText(getActivity(), R.string.tracks_bk_saved_to_bikeometer, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.failed_to_save_backup_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the default folder, then asks for confirmation: only the positive button calls
     * restoreBackupFile, while the negative button or a back press (the dialog is cancelable)
     * closes it without restoring.
     */
    private void implementRestoreTracks() {

        FilesUtils.createDefaultFolder();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.alert_dialog_message_on_restore_tracks);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.restore_tracks, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                restoreBackupFile();

            }
        });
        builder.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * After the import, the host activity is finished and MainActivity is started again, so every
     * screen reloads from the restored database. A failed import only says so.
     */
    public void restoreBackupFile() {
        if (!FilesUtils.importDB(getActivity())) {
            Toast.makeText(getActivity(), R.string.failed_to_restore_backup_file, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getActivity(), R.string.tracks_restored, Toast.LENGTH_LONG).show();
        // finish only schedules the activity's end, so getActivity still returns it for the
        // startActivity call that follows.
        getActivity().finish();
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

}
