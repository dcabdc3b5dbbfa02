/*
 * Records one workout by feeding each GPS fix and step-counter reading to providers for speed,
 * pace, distance, elevation, calories, steps, time and auto-pause. launchFitnessActivity must run
 * first. It either creates a new track row in the database or rebuilds provider state from the
 * snapshot kept in settings. The owning service then pushes fixes and steps in and polls
 * getUpdatedData about once a second for a parcelable snapshot; that poll also drives the periodic
 * recovery saves and the auto-pause changes. The recording ends with saveTrackToDatabase or
 * discardTrack.
 */
package com.elmetia.run2you.fitness.models;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.elmetia.run2you.FitzeeeRunApplication;
import com.elmetia.run2you.fitness.providers.AutoPauseProvider;
import com.elmetia.run2you.fitness.providers.CalorieProvider;
import com.elmetia.run2you.fitness.providers.DistanceProvider;
import com.elmetia.run2you.fitness.providers.ElevationProvider;
import com.elmetia.run2you.fitness.providers.PaceProvider;
import com.elmetia.run2you.fitness.providers.SpeedProvider;
import com.elmetia.run2you.fitness.providers.StepsProvider;
import com.elmetia.run2you.fitness.providers.TimeProvider;
import com.elmetia.run2you.utils.SettingsUtils;
import com.elmetia.run2you.utils.UnitConversions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FitnessActivity {
    /**
     * Route points for drawing, each flagged when it is the first accepted fix after a resume or a
     * recovery. The list is only created by launchFitnessActivity, so newLocationReceived depends
     * on that call having run.
     */
    public ArrayList<LatLngWithPause> allLatLngs;
    private DatabaseHelper dbHelper;

    private Location lastRealLocation;
    private Context context;
    /**
     * There are two independent pause flags. isPaused is the user's manual pause and gates all
     * location processing. autoPaused follows the auto-pause provider and stops only time, steps
     * and calories.
     */
    private boolean autoPaused = false;
    private boolean isPaused;

    /**
     * Raised on every resume and on recovery, then stored with the next accepted fix and cleared,
     * so that fix marks the start of a new segment.
     */
    private boolean isUnPaused = false;

    private FitnessActivityParcelable fitnessActivityParcelable;


    /**
     * getUpdatedData saves a recovery snapshot whenever elapsed seconds is a multiple of this
     * value, e.g. at 30, 60 and 90.
     */
    private static final int RECOVER_SAVE_INTERVAL = 30;

    private FitnessActivityData trackToRecover;

    /**
     * The same list instance is handed to ElevationProvider, so it is only ever appended to and
     * never replaced.
     */
    private ArrayList<Location> allLocations;

    private SpeedProvider speedProvider;
    private ElevationProvider elevationProvider;
    private CalorieProvider calorieProvider;
    private StepsProvider stepsProvider;
    private TimeProvider timeProvider;
    private DistanceProvider distanceProvider;
    private AutoPauseProvider autoPauseProvider;
    private PaceProvider paceProvider;

    private final LiveStatsData liveStatsData;
    /**
     * Read once at construction, so a change to the setting during a workout is not seen.
     */
    private boolean autoPauseONSetting;


    FitnessActivity(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        trackToRecover = new FitnessActivityData();

        allLocations = new ArrayList<>();
        speedProvider = new SpeedProvider();
        elevationProvider = new ElevationProvider(allLocations);
        // The user's weight is read from the database once, at construction.
        calorieProvider = new CalorieProvider(dbHelper.getUserWeight());
        stepsProvider = new StepsProvider();
        timeProvider = new TimeProvider();
        distanceProvider = new DistanceProvider();
        autoPauseProvider = new AutoPauseProvider();
        paceProvider = new PaceProvider(context);
        autoPauseONSetting = SettingsUtils.getAutoPauseOn(context);

        liveStatsData = new LiveStatsData(context);
    }


    public void launchFitnessActivity() {

        // A set recover flag means the previous recording ended through neither save nor discard,
        // so its state is rebuilt instead of a new track being started.
        if (SettingsUtils.getPrefsRecoverRecording(context)) {
            recoverTrackData();
        } else {
            timeProvider.initTimeProvider();
            distanceProvider.setTotalDistance(0);
            dbHelper.createTrackDBRow(Calendar.getInstance().getTimeInMillis());
            trackToRecover = new FitnessActivityData();
            // createTrackDBRow leaves the new row's id in dbHelper.tripID, and the snapshot keeps
            // that id for a later recovery.
            trackToRecover.trackId = dbHelper.tripID;
            stepsProvider.setInitialSteps(0);
            allLatLngs = new ArrayList<>();
        }

        isPaused = false;
        autoPaused = false;
        ((FitzeeeRunApplication) context).isRecording = true;
        // These are written last, so any interruption from here on is recovered into this same
        // track.
        SettingsUtils.setPrefsRecoverRecording(context, true);
        SettingsUtils.setPrefsRecoverTrackData(context, trackToRecover);
    }

    public void unPauseRecording() {
        isPaused = false;
        unPauseProviders();
    }

    /**
     * Only the auto-pause flag is cleared, so a manual pause taken meanwhile stays in force for
     * location handling.
     */
    private void unAutoPauseRecording() {
        autoPaused = false;
        unPauseProviders();
    }

    private void unPauseProviders() {
        isUnPaused = true;
        timeProvider.unPauseTimeProvider();
        stepsProvider.unPauseStepsProvider();
        calorieProvider.setPaused(false);
    }


    public void pauseRecording() {
        isPaused = true;
        pauseProviders();

    }

    /**
     * Acts only when the setting is on and no pause of either kind is active, so an auto-pause is
     * never stacked on a manual pause or repeated.
     */
    public void setAutoPause() {
        if (autoPauseONSetting && !isPaused && !autoPaused) {
            autoPaused = true;
            pauseProviders();
        }
    }

    private void pauseProviders() {
        timeProvider.pauseTimeProvider();
        stepsProvider.pauseStepsProvider();
        calorieProvider.setPaused(true);
    }

    /**
     * Fixes keep being processed while auto-paused; only a manual pause drops them. This keeps
     * speeds flowing into the auto-pause provider so it can see movement resume. lastRealLocation
     * is updated even while paused.
     */
    public void newLocationReceived(Location location) {
        if (location != null) {
            lastRealLocation = location;
            if (!isPaused) {
                speedProvider.calculateCurrentSpeed(location);
                paceProvider.calculateCurrentPace(speedProvider.getCurrentSpeed());
                autoPauseProvider.newSpeedReceived(speedProvider.getCurrentSpeed());
                dbHelper.insertIntoDBCurrentLocation(location, isUnPaused);

                LatLngWithPause latLngWithPause = new LatLngWithPause();
                latLngWithPause.latLng = new LatLng(location.getLatitude(), location.getLongitude());
                latLngWithPause.isUnpaused = isUnPaused;

                allLatLngs.add(latLngWithPause);

                // Replaces the fix's own speed with the provider's value, converted from km/h to
                // m/s, before the fix joins allLocations.
                location.setSpeed(UnitConversions.convertKMHtoMS(speedProvider.getCurrentSpeed()));

                // Distance and calories are told about the resumption before this fix is added to
                // their totals.
                if (isUnPaused) {
                    distanceProvider.unPauseDistanceProvider();
                    calorieProvider.unPauseCalorieProvider();
                }

                allLocations.add(location);
                // Cleared here so that only the first fix after a resume carries the flag.
                isUnPaused = false;
                distanceProvider.calculateTotalDistance(location);
                // Runs after the append because ElevationProvider reads the shared allLocations
                // list.
                elevationProvider.calculateElevations();
                calorieProvider.calculateCalories(location);
            }
        }
    }

    public void newStepsReceived(int steps) {
        stepsProvider.newStepsDataReceived(steps);
        autoPauseProvider.newStepsReceived();
    }


    /**
     * Copies the current provider totals into trackToRecover and persists them in settings. A
     * NullPointerException from any getter aborts the save and leaves the previously stored
     * snapshot in place.
     */
    private void saveTrackDataToRecover() {
        try {
            trackToRecover.totalDistance = distanceProvider.getTotalDistance();
            trackToRecover.totalCalories = calorieProvider.getTotalCalories();
            trackToRecover.totalPausedTime = timeProvider.getTotalPausedTimeMS();
            trackToRecover.startTimestamp = timeProvider.getStartTimeMS();
            trackToRecover.recoverSaveTimestamp = Calendar.getInstance().getTimeInMillis();
            trackToRecover.maxSpeed = speedProvider.getMaxSpeed();
            trackToRecover.stepCount = stepsProvider.getStepCount();
            trackToRecover.initialAltitude = elevationProvider.getInitialAltitude();
            trackToRecover.maxAltitude = elevationProvider.getMaxAltitude();
            trackToRecover.minAltitude = elevationProvider.getMinAltitude();
            trackToRecover.totalCalories = calorieProvider.getTotalCalories();

            SettingsUtils.setPrefsRecoverTrackData(context, trackToRecover);
        } catch (NullPointerException ex) {
            //No data available yet
        }
    }

    /**
     * Reloads the snapshot along with the track's stored fixes and route, then seeds each provider
     * so its totals continue from the last save.
     */
    private void recoverTrackData() {
        trackToRecover = SettingsUtils.getPrefsRecoverTrackData(context);

        ArrayList<Location> oldLocationData = dbHelper.getTrackLocations(trackToRecover.trackId);
        allLatLngs = dbHelper.getTrackLatLngsWithPause(trackToRecover.trackId);

        dbHelper.tripID = trackToRecover.trackId;
        distanceProvider.setTotalDistance(trackToRecover.totalDistance);
        timeProvider.setStartTimeMS(trackToRecover.startTimestamp);

        // The gap between the last save and now counts as paused time. For example, 5 000 ms
        // already paused, a save at 1 000 000 and recovery at 1 060 000 give 65 000 ms.
        long newTotalPausedTimeMS = trackToRecover.totalPausedTime + (Calendar.getInstance().getTimeInMillis() - trackToRecover.recoverSaveTimestamp);
        timeProvider.setTotalPausedTimeMS(newTotalPausedTimeMS);
        timeProvider.setCurrentPauseStartTimeMS(Calendar.getInstance().getTimeInMillis());

        // Marks the first fix after recovery as a resume point, the same as after a manual pause.
        isUnPaused = true;

        // Appends instead of reassigning, so ElevationProvider keeps seeing the same list.
        allLocations.addAll(oldLocationData);
        speedProvider.setMaxSpeed((float) trackToRecover.maxSpeed);
        elevationProvider.setInitialAltitude(trackToRecover.initialAltitude);
        elevationProvider.setMaxAltitude(trackToRecover.maxAltitude);
        elevationProvider.setMinAltitude(trackToRecover.minAltitude);
        calorieProvider.setTotalCalories(trackToRecover.totalCalories);
        stepsProvider.setStepCount(trackToRecover.stepCount);
        stepsProvider.setInitialSteps(trackToRecover.stepCount);

    }

    /**
     * Clears the recover flags first, so a later launch starts a new track. It then builds the
     * summary from the provider totals, stores it, and finally resets tripID to -1.
     */
    public void saveTrackToDatabase() {
        SettingsUtils.setPrefsRecoverRecording(context, false);
        SettingsUtils.setPrefsRecoverTrackID(context, -1L);
        ((FitzeeeRunApplication) context).isRecording = false;


        Calendar c = Calendar.getInstance();
        // The finish time is kept as local wall-clock text in HH:mm:ss form, alongside the
        // millisecond timestamp.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

        FitnessActivityData fitnessActivityData = new FitnessActivityData();
        fitnessActivityData.avgSpeed = speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs());
        fitnessActivityData.totalDistance = distanceProvider.getTotalDistance();
        fitnessActivityData.elapsedTime = timeProvider.getElapsedTimeString();
        fitnessActivityData.maxSpeed = speedProvider.getMaxSpeed();
        fitnessActivityData.maxAltitude = elevationProvider.getMaxAltitude();
        fitnessActivityData.minAltitude = elevationProvider.getMinAltitude();
        fitnessActivityData.initialAltitude = elevationProvider.getInitialAltitude();
        fitnessActivityData.finalAltitude = elevationProvider.getCurrentAltitude();
        fitnessActivityData.finishTime = df.format(c.getTime());
        fitnessActivityData.totalCalories = calorieProvider.getTotalCalories();
        fitnessActivityData.elapsedSeconds = (int) timeProvider.getElapsedSecs();
        fitnessActivityData.finishTimestamp = c.getTimeInMillis();
        fitnessActivityData.stepCount = stepsProvider.getStepCount();

        dbHelper.saveTrackData(fitnessActivityData);

        dbHelper.tripID = -1L;

    }


    /**
     * Relies on dbHelper.tripID still holding the current track, so this must run before anything
     * resets it to -1.
     */
    public void discardTrack() {
        SettingsUtils.setPrefsRecoverRecording(context, false);
        SettingsUtils.setPrefsRecoverTrackID(context, -1L);
        ((FitzeeeRunApplication) context).isRecording = false;
        dbHelper.clearUnfinishedTrackFromDatabase(dbHelper.tripID);
    }


    /**
     * Builds a fresh snapshot on each call; the service calls it once per timer tick. Elapsed time
     * is recalculated only when not manually paused. The snapshot is also kept in a field for
     * getNotificationMsg.
     */
    public FitnessActivityParcelable getUpdatedData() {

        if (!isPaused) {
            timeProvider.calculateElapsedSeconds();
        }

        fitnessActivityParcelable = new FitnessActivityParcelable();
        fitnessActivityParcelable.currentLocation = lastRealLocation;
        fitnessActivityParcelable.totalDistance = distanceProvider.getTotalDistance();
        fitnessActivityParcelable.averageSpeed = speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs());
        fitnessActivityParcelable.elapsedTime = timeProvider.getElapsedTimeString();
        fitnessActivityParcelable.currentPace = paceProvider.getCurrentPace();
        fitnessActivityParcelable.avgPace = paceProvider.getAveragePace(speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs()));
        fitnessActivityParcelable.currentSpeed = speedProvider.getCurrentSpeed();
        fitnessActivityParcelable.maxSpeed = speedProvider.getMaxSpeed();
        fitnessActivityParcelable.currentPace = paceProvider.getCurrentPace();
        fitnessActivityParcelable.currentAltitude = elevationProvider.getCurrentAltitude();
        fitnessActivityParcelable.maxAltitude = elevationProvider.getMaxAltitude();
        fitnessActivityParcelable.minAltitude = elevationProvider.getMinAltitude();
        fitnessActivityParcelable.initialAltitude = elevationProvider.getInitialAltitude();
        fitnessActivityParcelable.totalCalories = calorieProvider.getTotalCalories();
        fitnessActivityParcelable.powerWatts = calorieProvider.getPowerWatts();
        fitnessActivityParcelable.stepCount = stepsProvider.getStepCount();
        fitnessActivityParcelable.isPaused = isPaused;
        fitnessActivityParcelable.isAutoPaused = autoPaused;


        // Also true at zero elapsed seconds.
        if (timeProvider.getElapsedSecs() % RECOVER_SAVE_INTERVAL == 0) {
            saveTrackDataToRecover();
        }

        // Syncs with the auto-pause provider: enters auto-pause when the provider reports it and
        // leaves when it no longer does. The snapshot above was already built with the state from
        // before this change.
        if (autoPauseProvider.isAutoPaused()) {
            if (!autoPaused) {
                setAutoPause();
            }
        } else {
            if (autoPaused) {
                unAutoPauseRecording();
            }
        }

        return fitnessActivityParcelable;
    }


    /**
     * Reads the snapshot kept by the last getUpdatedData call, so it must come after one; the
     * service broadcasts new data before notifying. Each of the three lines is the first value
     * from liveStatsData, then ":   ", then the second value.
     */
    public String getNotificationMsg() {
        String[] liveStats = new String[3];
        for (int i = 0; i < 3; i++) {
            String[] dataValues = liveStatsData.getDataValues(liveStatsData.updateDataTypes()[i], fitnessActivityParcelable);
            liveStats[i] = dataValues[0] + ":   " + dataValues[1];
        }
        return (liveStats[0] + System.getProperty("line.separator") + liveStats[1] + System.getProperty("line.separator") + liveStats[2]);
    }

    /**
     * Only a lost fix has an effect: speed and pace are reset. Regaining a fix changes nothing
     * here.
     */
    public void setGPSFix(boolean actualGPSFix) {
        if(!actualGPSFix){
            speedProvider.resetSpeed();
            paceProvider.resetPace();
        }
    }
}
