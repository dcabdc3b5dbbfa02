package com.elmetia.run2you.fitness.providers;

/**
 * Each call to isAutoPaused consumes the received flags, so the pause decision depends on how
 * often it is polled. With a count limit of 7, the eighth call in a row with no fast speed and no
 * step is the first to return true.
 */
public class AutoPauseProvider {
    /**
     * The number of times that the speed value and the steps value must not be received in order for the application to auto pause
     */
    private static final int AUTO_PAUSE_COUNT_TO_PAUSE = 7;

    /**
     * The speed value must be higher than this value in order to prevent the "false-auto-pause"
     */
    private static final float AUTO_PAUSE_THRESHOLD = 1.5f;

    /**
     * The number of times the speed and steps value has not been received
     */
    private int autoPauseCount = 0;

    /**
     * A boolean value that tells whether a speed value has been received
     */
    private boolean speedReceived = false;

    /**
     * A boolean value that tells whether a steps value has been received
     */
    private boolean stepsReceived = false;

    /**
     * Tells the Auto pause provider that a new speed has been received
     *
     * @param newSpeed the new speed that has been received
     */
    public void newSpeedReceived(float newSpeed) {
        // If the new speed is higher than the auto pause speed threshold, tell the provider that the speed has been
        // received
        if (newSpeed > AUTO_PAUSE_THRESHOLD) {
            // Speeds at or below 1.5 are ignored, so slow GPS drift alone never keeps the activity
            // running.
            speedReceived = true;
        }
    }

    /**
     * Tells the Auto pause provider that a new step has been received
     */
    public void newStepsReceived() {
        stepsReceived = true;
    }

    /**
     * Determines if the application should be auto paused
     *
     * @return true if the application should be auto paused, false otherwise
     */
    public boolean isAutoPaused() {
        // If the speed and step values has not been received since the last time that this function was called
        if ((!speedReceived && !stepsReceived)) {
            // Increment the auto pause count by one
            autoPauseCount++;

            // Return whether the should be auto paused
            return autoPauseCount > AUTO_PAUSE_COUNT_TO_PAUSE;
        } else {
            // Reset the auto pause count and the steps and speed received booleans to their default values
            autoPauseCount = 0;
            // Clearing both flags makes the next check see only input that arrives after this
            // call.
            speedReceived = false;
            stepsReceived = false;

            // Tell the caller that the application should not be auto paused
            return false;
        }
    }
}
