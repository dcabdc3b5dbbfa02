/*
 * Hosts the app's screens in one content frame, switched by a bottom navigation bar, and drives a
 * track recording through a bound FitnessActivityService. onCreate asks for fine location and
 * builds the navigation, which shows the home screen. If the service is already running, it binds
 * to it and hides the bars; otherwise it may offer to recover an unfinished track. Starting a
 * recording starts and binds the service, and mConnection stores the instance and sets mBound. The
 * stop, save and discard paths call that instance, then stop the service and unbind, so they need
 * a connection to have completed first.
 */
package com.elmetia.run2you.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elmetia.run2you.FitzeeeRunApplication;
import com.elmetia.run2you.R;
import com.elmetia.run2you.dialogs.AppExitConfirmationDialog;
import com.elmetia.run2you.dialogs.NothingToSaveDialog;
import com.elmetia.run2you.dialogs.RecoverTrackDialog;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityService;
import com.elmetia.run2you.fragments.FitnessActivityFragment;
import com.elmetia.run2you.fragments.FragmentActivityResultsAndMap;
import com.elmetia.run2you.fragments.HistoryFragment;
import com.elmetia.run2you.fragments.MainFitnessFragment;
import com.elmetia.run2you.fragments.SettingsFragment;
import com.elmetia.run2you.fragments.StatisticsFragment;
import com.elmetia.run2you.utils.AppRater;
import com.elmetia.run2you.utils.SettingsUtils;

/**
 * main activity for run2you app
 */

public class MainActivity extends AppCompatActivity implements
        AppExitConfirmationDialog.OnExitDialogListener,
        RecoverTrackDialog.RecoverDialogListener,
        NothingToSaveDialog.OnNothingToSaveDialogListener {

	private BottomNavigationView bottomNavigationView;
	/**
	 * Tag under which every screen fragment replaces the content frame.
	 */
	public static final String FRAGMENT_TAG = "visible_fragment";

	/**
	 * Request code that onRequestPermissionsResult uses to tell this request apart from requests
	 * made by fragments.
	 */
	private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 100;

	/**
	 * Rebuilt before each start or bind; finalizeRecording stops the service with whichever intent
	 * was stored last.
	 */
	public Intent gpsServiceIntent;
	/**
	 * Set only in onServiceConnected; it stays null until the first connection and is not cleared
	 * on unbind or disconnect.
	 */
	public FitnessActivityService fitnessActivityService;
    /**
     * Fragment created by the last navigation choice; it gets forwarded permission results and is
     * the target of the exit dialog.
     */
    public Fragment currentFragment;
	/**
	 * True from onServiceConnected until an unbind or a disconnect; each unbindService call here
	 * is guarded by it, so the connection is not unbound twice.
	 */
	public boolean mBound = false;
	public Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the display on while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		toolbar = findViewById(R.id.activity_main_toolbar);
		setSupportActionBar(toolbar);
		// The request runs asynchronously; its answer arrives in onRequestPermissionsResult.
		checkPermission();
		initBottomMenu();

		// A running service means a recording outlived the previous activity instance; binding
		// restores fitnessActivityService, and the bars are hidden as they are during recording.
		if (isMyServiceRunning(FitnessActivityService.class)) {
			gpsServiceIntent = new Intent(this, FitnessActivityService.class);
			bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
			updateToolbarAndBottomNavVisibility(false);
		} else {
			// check if we should show unfinished track recording dialog
			if (SettingsUtils.getPrefsRecoverRecording(this)) {
				// The activity implements RecoverDialogListener, so the continue and discard
				// callbacks below handle the answer.
				RecoverTrackDialog recoverTrackDialog = new RecoverTrackDialog();
				recoverTrackDialog.show(getSupportFragmentManager(), "recover");
			}
			updateToolbarAndBottomNavVisibility(true);
		}
	}


	private void initBottomMenu() {
		bottomNavigationView = findViewById(R.id.bottom_navigation);
		bottomNavigationView.setItemHorizontalTranslationEnabled(false);
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
				// rate_us only opens the store page: the screen, its title and the selected item stay.
				String title = getString(R.string.fitness_fragment_title);
				// Each tab builds a new fragment; any id not listed falls to the default branch
				// and shows FitnessActivityFragment.
				switch (menuItem.getItemId()) {
					case R.id.nav_home:
						currentFragment = new MainFitnessFragment();
						title = getString(R.string.fitness_fragment_title);
						break;
					case R.id.nav_my_trips:
						currentFragment = new HistoryFragment();
						title = getString(R.string.history_fragment_label);
						break;
					case R.id.statistics_activity:
						currentFragment = new StatisticsFragment();
						title = getString(R.string.Statistics);
						break;
					case R.id.nav_settings:
						currentFragment = new SettingsFragment();
						title = getString(R.string.settings_fragment_label);
						break;
					case R.id.rate_us:
						AppRater.gotoMarket(MainActivity.this);
						return false;
					default:
						currentFragment = new FitnessActivityFragment();
						title = getString(R.string.fitness_fragment_title);
						break;
				}
				// Set action bar title
				toolbar.setTitle(title);
				// Create new fragment and transaction
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Replace whatever is in the fragment_container view with this fragment
				transaction.replace(R.id.content_frame, currentFragment, FRAGMENT_TAG);
				// Commit the transaction
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Allowing state loss lets the switch go through even after the activity state was
				// saved, instead of throwing IllegalStateException.
				transaction.commitAllowingStateLoss();

				return true;
			}
		});
		// Selecting home runs the listener above, so the home fragment and its title are set
		// during onCreate, replacing whatever fragment the frame held.
		bottomNavigationView.setSelectedItemId(R.id.nav_home);
	}

	/**
	 * false hides both the navigation bar and the toolbar, as during recording; true shows both.
	 */
	public void updateToolbarAndBottomNavVisibility(boolean isVisibility) {
		if (!isVisibility) {
			bottomNavigationView.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
		} else {
			bottomNavigationView.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	public void checkPermission() {
		// Runtime permission checks exist only from API 23; below it the manifest grant is enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED){

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
				// An empty result array, which comes from an interrupted request, counts as a
				// refusal: the app opens PermissionDeniedActivity and finishes this one.
				if (grantResults.length <= 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// kill app
					Intent permissionDeniedIntent = new Intent(this, PermissionDeniedActivity.class);
					startActivity(permissionDeniedIntent);
					finish();
				}
				break;
			}
			default:
				// Requests that the fragment on screen made, such as the history backup's.
				currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The service was started as well as bound, so unbinding here does not stop it.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * back button listener.
	 * will ask user for verification if recording
	 */
	@Override
	public void onBackPressed() {
		// if recording, check if user really wants to close the app
		FitzeeeRunApplication app = (FitzeeeRunApplication) getApplication();
		// While recording, back does not leave; the exit dialog's save or discard callbacks end
		// the recording and finish the activity.
		if (app.isRecording) {
			DialogFragment dialog = new AppExitConfirmationDialog();
			dialog.setTargetFragment(currentFragment, 0);
			dialog.show(getSupportFragmentManager(), getString(R.string.exit_app));
			return;
		}
		super.onBackPressed();
	}

	/**
	 * @param nightMode true if needs to set night mode
	 */
	public void setNightMode(boolean nightMode) {

		// The mode is saved to preferences, pushed into the application object, and then the
		// activity restarts with its own intent so the new instance is built under that mode.
		if (nightMode) {
			SettingsUtils.setNightModePrefs(this, AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			SettingsUtils.setNightModePrefs(this, AppCompatDelegate.MODE_NIGHT_NO);
		}
		// save to application class
		FitzeeeRunApplication app = (FitzeeeRunApplication) getApplication();
		app.updateGlobalPreferences();
		// recreate this activity
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Check if service is currently running
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the fully qualified class name; from API 26 this call returns only the app's
		// own services, which is all this check needs.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Callback from recover dialog, by this method activity starts to recover track
	 */
	@Override
	public void onRecoverDialogContinueClick(DialogFragment dialog) {
		// Continuing reuses the normal start path: bars hidden, service started and bound.
		startRecording();
	}

	@Override
	public void onRecoverDialogDiscardClick(DialogFragment dialog) {
		// discard unfinished track
		SettingsUtils.setPrefsRecoverRecording(this, false);
		// The flag is cleared first, then the unfinished rows for the stored trackId are deleted,
		// and the stored id is reset to -1.
		DatabaseHelper dbh = DatabaseHelper.getInstance(this);
		dbh.clearUnfinishedTrackFromDatabase(SettingsUtils.getPrefsRecoverTrackData(this).trackId);
		SettingsUtils.setPrefsRecoverTrackID(getApplicationContext(), -1L);
	}

	@Override
	public void onExitDiscardDialogClick(DialogFragment dialog) {
		// discard track and quit
		try {
			// If no service instance was ever set, the first call throws NullPointerException,
			// which is caught; the finally block still stops the service and finishes.
			fitnessActivityService.stopRecording();
			fitnessActivityService.discardTrack();
			if (mBound) {
				unbindService(mConnection);
				mBound = false;
			}
		} catch (NullPointerException e) {
			// service is not bound, nothing to discard
		} finally {
			gpsServiceIntent = new Intent(this, FitnessActivityService.class);
			bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
			stopService(gpsServiceIntent);
			finish();
		}
	}

	@Override
	public void onExitSaveDialogClick(DialogFragment dialog) {
		// save track and quit
		gpsServiceIntent = new Intent(this, FitnessActivityService.class);
		bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		fitnessActivityService.stopRecording();
		fitnessActivityService.saveTrackToDatabase();
		stopService(gpsServiceIntent);
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		finish();
	}

	@Override
	public void onDiscardTrackDialogClick(DialogFragment dialog) {
		// Answer from NothingToSaveDialog: the short track is dropped, then the service is stopped
		// and unbound without a results prompt.
		fitnessActivityService.discardTrack();
		finalizeRecording();
	}

	@Override
	public void onSaveTrackAnywayDialogClick(DialogFragment dialog) {
		// Saves despite the track being at or below the location threshold in stopRecording, and
		// shows the results prompt.
		saveTrack();
	}


	/**
	 * show prompt dialog asking user to see track results
	 */
	private void promptShowActivityResults(final long tripId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so one of the two buttons must close it; the negative button passes 0
		// because the trip id is unused on that path.
		builder.setCancelable(false);
		builder.setMessage(R.string.see_results_on_stop);
		builder.setPositiveButton(R.string.view_results, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				onPromptShowActivityResultsClose(true, tripId, null);
			}
		});
		builder.setNegativeButton(R.string.rate_dialog_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPromptShowActivityResultsClose(false, 0, dialog);
			}
		});
		builder.show();
	}

	/**
	 * dialog is used only when showResults is false; the positive button passes null.
	 */
	public void onPromptShowActivityResultsClose(boolean showResults, long tripId, DialogInterface dialog) {
		if (showResults) {
			showTrackResults(tripId);
		} else {
			dialog.cancel();
		}
	}

	/**
	 * Call Activity ResultsActivity
	 */
	public void showTrackResults(long tripId) {
		Intent intent = new Intent(this, ActivityResultsActivity.class);
		// The results screen reads the trip id from this extra.
		intent.putExtra(FragmentActivityResultsAndMap.TRIP_ID_EXTRA, tripId);
		startActivity(intent);
	}

	public void startRecording() {
		// The service is started before binding so it keeps running after the activity unbinds.
		updateToolbarAndBottomNavVisibility(false);
		gpsServiceIntent = new Intent(this, FitnessActivityService.class);
		startFitnessService(gpsServiceIntent);
		bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Starting service, foreground - if SDK >= 26, background - if < 26
	 */
	private void startFitnessService(Intent intent) {
		// From API 26 background service starts are restricted, so a foreground start is used and
		// the service must then call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	public void stopRecording() {
		fitnessActivityService.stopRecording();
		DatabaseHelper dbh = DatabaseHelper.getInstance(this);
		// More than 10 stored locations, e.g. 11, saves at once; 10 or fewer, e.g. 7, shows
		// NothingToSaveDialog, whose discard and save-anyway callbacks are above. The bars come
		// back in both cases.
		if (dbh.getTrackLocations(dbh.tripID).size() > 10) {
			saveTrack();
		} else {
			new NothingToSaveDialog().show(getSupportFragmentManager(), "NothingToSave");
		}
		updateToolbarAndBottomNavVisibility(true);
	}

	public void saveTrack() {

		final DatabaseHelper dbh = DatabaseHelper.getInstance(this);
		// tripID is read before the service saves and is stopped; the prompt gets this value.
		long tripId = dbh.tripID;
		fitnessActivityService.saveTrackToDatabase();
		finalizeRecording();
		promptShowActivityResults(tripId);
	}

	private void finalizeRecording() {
		// Uses the intent stored by the last start or bind.
		stopService(gpsServiceIntent);
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	public void pauseRecording() {
		// Like resumeRecording, needs fitnessActivityService set by a completed connection.
		fitnessActivityService.pauseRecording();
	}

	public void resumeRecording() {
		fitnessActivityService.unPauseRecording();
	}

	/**
	 * Each onControl method logs under tag CONTROLS at error level and forwards to the matching
	 * recording method.
	 */
	public void onControlStart() {
		Log.e("CONTROLS", "start control");
		startRecording();
	}

	public void onControlStop() {
		Log.e("CONTROLS", "stop control");
		stopRecording();
	}

	public void onControlPause() {
		Log.e("CONTROLS", "pause controls");
		pauseRecording();
	}

	public void onControlResume() {
		Log.e("CONTROLS", "resume controls");
		resumeRecording();
	}

	/**
	 * One connection object is shared by every bind and unbind here; the binder cast means it
	 * works only with the in-process LocalBinder.
	 */
	public ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LocalService, cast the IBinder and get LocalService instance
			FitnessActivityService.LocalBinder binder = (FitnessActivityService.LocalBinder) service;
			fitnessActivityService = binder.getService();
			mBound = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called only when the service is lost unexpectedly, not on unbindService;
			// fitnessActivityService keeps its old reference.
			mBound = false;
		}
	};

}
