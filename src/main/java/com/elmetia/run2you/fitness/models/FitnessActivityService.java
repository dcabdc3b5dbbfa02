/*
 * Android service that owns one FitnessActivity and feeds it step-counter events and GPS fixes,
 * taken from the location manager or, in test mode, replayed from a GPX file. A one-second handler
 * loop checks for fix loss, broadcasts a fresh data snapshot locally and refreshes the
 * notification. Bound clients reach the instance through LocalBinder to pause, resume, stop, save
 * or discard. onStartCommand launches the recording and registers the listeners, and onDestroy
 * removes them.
 */
package com.elmetia.run2you.fitness.models;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elmetia.run2you.fitness.providers.NotificationProvider;
import com.elmetia.run2you.fitness.providers.StepsProvider;
import com.elmetia.run2you.utils.ActivityXMLParser;

import java.util.Calendar;
import java.util.List;

public class FitnessActivityService extends Service implements SensorEventListener {

    /**
     * True replays FitzeeeRun/activity.gpx as the fixes instead of the location manager's.
     */
    static boolean TEST_MODE = false;

    /**
     * onStartCommand resets the counter, so each start drops this many fixes before gpsFixed is
     * set or any fix reaches the workout.
     */
    private static final int NUMBER_INITIAL_IGNORED_LOCATIONS = 6;

    public class LocalBinder extends Binder {
        public FitnessActivityService getService() {
            return FitnessActivityService.this;
        }
    }

    /**
     * Action of the local broadcast; the mode extra tells receivers which of the five modes below
     * it carries.
     */
    public static final String SERVICE_UPDATE_EVENT_NAME = "com.fitzeee.fitzeeewalk.gpsreceived";

    public static final String SERVICE_UPDATE_FITNESS_ACTIVITY_DATA = "fitness_activity_data";

    public static final String SERVICE_UPDATE_MODE = "service_update_mode";
    public static final String SERVICE_UPDATE_MODE_NEW_DATA = "service_update_mode_new_data";
    public static final String SERVICE_UPDATE_MODE_START_TRACK = "service_update_mode_start_track";
    public static final String SERVICE_UPDATE_MODE_PAUSE_TRACK = "service_update_mode_pause_track";
    public static final String SERVICE_UPDATE_MODE_RESUME_TRACK = "service_update_mode_resume_track";
    public static final String SERVICE_UPDATE_MODE_STOP_TRACK = "service_update_mode_stop_track";

    public static final String SERVICE_UPDATE_GPS_FIXED = "gps_fixed";

    /**
     * Minimum interval in ms requested from the location manager, and also the step between
     * replayed fixes.
     */
    public static final long GPS_MIN_TIME = 2000;

    public FitnessActivity fitnessActivity;

    private boolean gpsFixed = false;
    /**
     * Timer ticks without a fix before the fix is declared lost. The counter is incremented before
     * the check, so after a fix at tick 0 the fix is lost at tick 9, since 9 > 8.
     */
    private int gpsTimeOut = 8;

    private NotificationProvider notificationProvider;

    private int numberOfLocationsReceived;

    private LocationManager locationManager;
    private LocationListener listener;

    private final IBinder mBinder = new LocalBinder();

    public Handler updateDataHandler;
    public Handler emulatorHandler;

    private List<Location> locations;

    private int secondsSinceLastGPSReceived = 0;

    private int emulatedLocationIndex;

    /**
     * Set by stopRecording. The timer keeps running but no longer broadcasts or notifies.
     */
    private boolean stopBroadcasts = false;


    @Override
    public void onCreate() {
        notificationProvider = new NotificationProvider(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the service moves to the foreground at once, with an
            // empty-text notification.
            startForeground(NotificationProvider.NOTIFICATION_UNIQUE_ID, notificationProvider.getNotification("").build());
        }

        // The application context is required because FitnessActivity casts its context to the
        // application class.
        fitnessActivity = new FitnessActivity(getApplicationContext());

        // The timer starts at creation, before onStartCommand has launched the recording.
        runUpdateDataTimer();
    }

    public void unPauseRecording() {
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_RESUME_TRACK);
        fitnessActivity.unPauseRecording();
    }

    public void pauseRecording() {
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_PAUSE_TRACK);
        fitnessActivity.pauseRecording();
    }

    private void runUpdateDataTimer() {

        //Create a new Handler
        updateDataHandler = new Handler();

        //Define the code block to be executed
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {

                updateData();

                // Reschedules itself every 1000 ms until onDestroy removes the handler's
                // callbacks.
                updateDataHandler.postDelayed(this, 1000);
            }
        };

        updateDataHandler.post(runnableCode);
    }

    public void updateData() {
        if (!stopBroadcasts) {
            if (gpsFixed) {
                secondsSinceLastGPSReceived++;
                if (secondsSinceLastGPSReceived > gpsTimeOut) {
                    gpsFixed = false;
                    fitnessActivity.setGPSFix(gpsFixed);
                }
            }
            // The NEW_DATA broadcast calls getUpdatedData, which refreshes the snapshot that
            // getNotificationMsg reads next, so this order matters.
            broadcastServiceStateToUI(SERVICE_UPDATE_MODE_NEW_DATA);
            notificationProvider.notify(fitnessActivity.getNotificationMsg());
        }
    }


    private void emulateGPSReceiver() {
        ActivityXMLParser xmlParser = new ActivityXMLParser();
        locations = xmlParser.parseGPXFile();
        emulatedLocationIndex = 0;

        //Create a new Handler
        emulatorHandler = new Handler();

        //Define the code block to be executed
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {

                emulateLocation();

                //Repeat this the same runnable code block again after 2 seconds
                emulatorHandler.postDelayed(this, GPS_MIN_TIME);
            }
        };

        emulatorHandler.post(runnableCode);

    }

    public void emulateLocation() {
        // Stamps the replayed fix with the current time and wraps to the first fix after the last
        // one, so the replay loops.
        Location location = locations.get(emulatedLocationIndex);
        location.setTime(Calendar.getInstance().getTimeInMillis());
        onLocationReceived(location);
        emulatedLocationIndex++;
        if (emulatedLocationIndex >= locations.size())
            emulatedLocationIndex = 0;
    }

    public void onLocationReceived(Location location) {
        if (numberOfLocationsReceived < NUMBER_INITIAL_IGNORED_LOCATIONS) {
            numberOfLocationsReceived++;
        } else {
            // Each accepted fix marks GPS as fixed and restarts the timeout count used by
            // updateData.
            gpsFixed = true;
            secondsSinceLastGPSReceived = 0;
            fitnessActivity.newLocationReceived(location);
        }
    }

    public void stopRecording() {
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_STOP_TRACK);
        stopBroadcasts = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart also drops its first fixes.
        numberOfLocationsReceived = 0;
        fitnessActivity.launchFitnessActivity();

        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_START_TRACK);

        // A start while running replaces the listener and the replay of the earlier start.
        if (locationManager != null)
            locationManager.removeUpdates(listener);
        if (emulatorHandler != null)
            emulatorHandler.removeCallbacksAndMessages(null);

        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationReceived(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("TEST", "test");
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (TEST_MODE)
            emulateGPSReceiver();
        else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME, 0, listener);
        else {
            Toast.makeText(this, "No GPS Provider available. App will not be able to track location.", Toast.LENGTH_LONG).show();
        }

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The step counter listener is registered only when the device has that sensor.
        if (StepsProvider.stepSensorAvailable(this))
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);

        // START_STICKY asks the system to recreate the service after it is killed. The recover
        // flag set by launchFitnessActivity then lets the restarted recording continue the same
        // track.
        return START_STICKY;

    }

    public void saveTrackToDatabase() {
        fitnessActivity.saveTrackToDatabase();
    }

    public void discardTrack() {
        fitnessActivity.discardTrack();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //nothing to do here
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The step counter reports a cumulative count since boot as a float. It is truncated
            // to int and passed on unchanged.
            fitnessActivity.newStepsReceived((int) event.values[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        // The update timer runs from onCreate; locationManager is only set once onStartCommand has run.
        updateDataHandler.removeCallbacksAndMessages(null);
        // Location updates, the notification and the replay are removed only when onStartCommand
        // has run.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            notificationProvider.cancelNotifications();
            if (emulatorHandler != null)
                emulatorHandler.removeCallbacksAndMessages(null);
        }
    }

    private void broadcastServiceStateToUI(String serviceUpdateMode) {

        Intent intent = new Intent(SERVICE_UPDATE_EVENT_NAME);
        intent.putExtra(SERVICE_UPDATE_MODE, serviceUpdateMode);
        // matches() treats the mode as a regular expression; these constants hold only letters and
        // underscores, so it acts as equality. Only NEW_DATA carries the snapshot and the fix
        // flag, so getUpdatedData runs once per timer tick.
        if (serviceUpdateMode.matches(SERVICE_UPDATE_MODE_NEW_DATA)) {
            intent.putExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA, fitnessActivity.getUpdatedData());
            intent.putExtra(SERVICE_UPDATE_GPS_FIXED, gpsFixed);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
