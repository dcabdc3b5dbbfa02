package com.elmetia.run2you.fitness.providers;

import com.elmetia.run2you.utils.UnitConversions;

import java.util.Calendar;

/**
 * Elapsed time is wall-clock time since start minus the total paused time. It changes only when
 * calculateElapsedSeconds runs.
 */
public class TimeProvider {
    /**
     * The elapsed time of the activity in seconds
     */
    private long elapsedSecs;

    /**
     * The system time in milliseconds when the activity started
     */
    private long startTimeMS;

    /**
     * The total time that the user has paused in milliseconds
     */
    private long totalPausedTimeMS;

    /**
     * The time in milliseconds when the user started pausing the activity
     */
    private long currentPauseStartTimeMS;

    /**
     * A boolean value that tells whether the activity is paused
     */
    private boolean isPaused;

    public long getElapsedSecs() {
        return elapsedSecs;
    }

    public void setStartTimeMS(long startTimeMSec) {
        this.startTimeMS = startTimeMSec;
    }

    public void setTotalPausedTimeMS(long totalPausedTimeMSec) {
        this.totalPausedTimeMS = totalPausedTimeMSec;
    }

    public long getStartTimeMS() {
        return this.startTimeMS;
    }

    public long getTotalPausedTimeMS() {
        return this.totalPausedTimeMS;
    }

    /**
     * unPauseTimeProvider subtracts this value, so it must be set when restoring a paused session.
     */
    public void setCurrentPauseStartTimeMS(long currentPauseTime) {
        this.currentPauseStartTimeMS = currentPauseTime;
    }

    public void initTimeProvider() {
        // Uses the wall clock, so changing the device time shifts the elapsed time.
        this.startTimeMS = Calendar.getInstance().getTimeInMillis();
        this.totalPausedTimeMS = 0;
        this.elapsedSecs = 0;
    }

    public void pauseTimeProvider() {
        this.isPaused = true;
        currentPauseStartTimeMS = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Stop pausing the activity
     */
    public void unPauseTimeProvider() {
        // Tell the time provider that the activity is not paused anymore
        this.isPaused = false;

        // Get the time at this moment in milliseconds
        long now = Calendar.getInstance().getTimeInMillis();

        // Calculate the totalPausedTimeMS that the user has paused the activity
        totalPausedTimeMS += now - currentPauseStartTimeMS;
    }

    /**
     * Calculate the elapsed time between the current time and the activity's start time.
     */
    public void calculateElapsedSeconds() {
        // While paused, the last value is kept, so the shown time stays frozen. E.g. start 0, now
        // 125500, paused 20000 gives 105 s.
        if (!this.isPaused) {
            // Calculate the elapsed time in seconds
            this.elapsedSecs =
                    (int) ((Calendar.getInstance().getTimeInMillis() - startTimeMS - totalPausedTimeMS) / 1000);
        }
    }

    /**
     * Get the elapsed time as a string
     */
    public String getElapsedTimeString() {
        return UnitConversions.convertSecondsToHMmSs(elapsedSecs);
    }
}
