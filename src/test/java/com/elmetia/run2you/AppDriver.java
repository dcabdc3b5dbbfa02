package com.elmetia.run2you;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elmetia.run2you.activities.MainActivity;
import com.elmetia.run2you.fitness.models.FitnessActivityService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * Drives the app under Robolectric as a user and the system would: launches MainActivity with
 * location allowed, taps, starts the service that the app asks for and binds it, and feeds GPS
 * fixes and step-counter readings through the location and sensor managers.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public ServiceController<FitnessActivityService> service;
    private final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private long fixTime = 1_600_000_000_000L;

    public AppDriver() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
    }

    public MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, firing the service's one-second ticks. */
    public static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    public Fragment visibleFragment() {
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG);
    }

    public void navigate(int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        idle();
    }

    /** Taps Start. */
    public FitnessActivityService start() {
        return startService(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.fragment_controls_start_button).performClick();
            }
        });
    }

    /**
     * Does what the user does to start a recording. As the system does, the service that the
     * activity starts is created and started, and the activity's binding to it connects.
     */
    public FitnessActivityService startService(Runnable userAction) {
        // The system destroys a service that the app stopped.
        if (service != null && shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
        }
        service = Robolectric.buildService(FitnessActivityService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FitnessActivityService.class), service.get().onBind(null));
        userAction.run();
        idle();
        // As the system does, with no looper idle between onCreate and onStartCommand (create() idles).
        Intent started = shadowOf(app).getNextStartedService();
        service.get().onCreate();
        service.get().onStartCommand(started, 0, 1);
        idle();
        return service.get();
    }

    /** One GPS fix, then the two seconds until the next one. */
    public void fix(double latitude, double longitude, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setTime(fixTime += 2000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        wait(2);
    }

    /** Fixes walking north from (lat, lng), about 11 m apart. */
    public void walk(int fixes, double latitude, double longitude) {
        for (int i = 0; i < fixes; i++) {
            fix(latitude + i * 0.0001, longitude, 100 + i);
        }
    }

    /** A step-counter reading: the total steps since the device started. */
    public void steps(int total) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{total})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** Holds Stop down until its progress bar fills (a second on a device, longer on this clock). */
    public void holdStop() {
        View stop = activity.findViewById(R.id.fragment_controls_stop_button);
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        View bar = activity.findViewById(R.id.activity_main_progress_stop);
        for (int i = 0; i < 100 && bar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The fragment of that class in the manager or in any fragment below it, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public <T extends Fragment> T find(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /** Taps one item of the list of an open dialog. */
    public static void pickItem(DialogFragment dialog, int position) {
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Records a track of that many fixes, holds Stop and answers no to the results prompt. */
    public void recordTrack(int fixes) {
        start();
        walk(fixes, 45.0, 15.0);
        holdStop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }
}
