package com.elmetia.run2you.fitness.providers;

import android.location.Location;

import com.elmetia.run2you.utils.CalorieUtils;
import com.elmetia.run2you.utils.UnitConversions;

/**
 * Adds up calories from consecutive location pairs. The first location after creation or after
 * unPauseCalorieProvider only becomes the starting point and adds nothing.
 */
public class CalorieProvider {
    /**
     * A boolean value that tells whether the user has paused the activity
     */
    private boolean paused = false;

    /**
     * The current calorie burning power in watts
     */
    private double powerWatts = 0;

    /**
     * The total calories that the user has burned in this activity
     */
    private double totalCalories = 0;

    /**
     * The weight of the user
     */
    private double userWeight;

    /**
     * Start point of the next segment; null until a first location arrives and again after
     * unPauseCalorieProvider.
     */
    private Location lastLocation;

    /**
     * Create a new calories provider
     * @param userWeight the weight of the user
     */
    public CalorieProvider(double userWeight) {
        this.userWeight = userWeight;
    }

    /**
     * Set if the activity paused by the user or not
     * @param pausedFlag true if the user has paused the activity, false if the activity has been resumed
     */
    public void setPaused(boolean pausedFlag) {
        paused = pausedFlag;
    }

    /**
     * Get the current power in watts that is being burned
     * @return The current power in watts
     */
    public double getPowerWatts() {
        // The stored power is kept while paused. After resuming, the old value is reported until a
        // new pair of locations is calculated.
        if (paused)
            return 0;
        return powerWatts;
    }

    /**
     * Get the total burned calories
     * @return the total burned calories
     */
    public double getTotalCalories() {
        return totalCalories;
    }

    /**
     * Set the total burned calories
     * @param totalCal the total burned callories
     */
    public void setTotalCalories(double totalCal) {
        // Later segments are added on top of this value, so a saved total can be restored and
        // continued.
        this.totalCalories = totalCal;
    }

    /**
     * Calculate the total calories burned between two gps locations
     * @param location1 the first location
     * @param location2 the second location
     */
    private void calculateCaloriesBetweenLocations(Location location1, Location location2) {
        // Get the amount of milliseconds between two locations
        double diff = (location2.getTime() - location1.getTime());

        // Convert the milliseconds to seconds
        double secsBetweenLoc = diff * UnitConversions.MS_TO_S;

        // The power that the user has used between two locations
        powerWatts = CalorieUtils.getPower(location2, location1, 0.0, userWeight);

        // Calorie calculation between two locations
        totalCalories += CalorieUtils.getKcals(location2, location1, 0.0, secsBetweenLoc, userWeight);
    }

    public void unPauseCalorieProvider() {
        // Dropping the last location stops the paused gap from being counted as one long segment
        // when tracking resumes.
        lastLocation = null;
    }

    public void calculateCalories(Location newLocation) {
        if (lastLocation == null) {
            lastLocation = newLocation;
            return;
        }

        // This function calculates the total amount of calories that the used has burned
        calculateCaloriesBetweenLocations(lastLocation, newLocation);
        // The new location starts the next segment, so each interval is counted exactly once.
        lastLocation = newLocation;
    }
}
