package com.elmetia.run2you.fitness.providers;

import android.location.Location;

import java.util.ArrayList;

public class ElevationProvider {
    /**
     * The current altitude of the user in meters
     */
    private float currentAltitude;

    /**
     * The initial altitude of the user
     */
    private float initialAltitude;

    /**
     * The maximum altitude that the user has came across
     */
    private float maxAltitude;

    /**
     * The minimum altitude that the user has came across
     */
    private float minAltitude;

    /**
     * An ArrayList with the previous locations of the user
     */
    private ArrayList<Location> allLocations;


    // region Getters-Setters

    /**
     * @return The current altitude in meters
     */
    public float getCurrentAltitude() {
        return currentAltitude;
    }

    /**
     * @return The initial altitude
     */
    public float getInitialAltitude() {
        return initialAltitude;
    }

    /**
     * @return The maximum altitude that the user has come across in meters
     */
    public float getMaxAltitude() {
        return maxAltitude;
    }

    /**
     * @return The minimum altitude that the user has came across in meters
     */
    public float getMinAltitude() {
        return minAltitude;
    }

    /**
     * Set the initial altitude of the user in meters
     */
    public void setInitialAltitude(float initialAlt) {
        this.initialAltitude = initialAlt;
    }

    /**
     * Set the maximum altitude of the user
     */
    public void setMaxAltitude(float maxAlt) {
        this.maxAltitude = maxAlt;
    }

    /**
     * Set the minimum altitude that the user has reached
     */
    public void setMinAltitude(float minAlt) {
        this.minAltitude = minAlt;
    }

    // endregion

    public ElevationProvider(ArrayList<Location> locations) {
        // Keeps a reference to the caller's list, so locations the caller adds later are seen by
        // calculateElevations.
        this.allLocations = locations;
    }

    /**
     * Calculate the current user's altitude
     */
    public void calculateElevations() {
        // An empty list leaves every altitude value unchanged.
        if (allLocations.size() == 0)
            return;
        // Only the newest location is read. Points added between calls never affect the minimum or
        // maximum.
        currentAltitude = (float) allLocations.get(allLocations.size() - 1).getAltitude();

        // A call that sees exactly one location resets initial, minimum and maximum to its
        // altitude, overriding any values set through the setters.
        if (allLocations.size() == 1) {
            initialAltitude = currentAltitude;
            minAltitude = initialAltitude;
            maxAltitude = initialAltitude;
        } else {
            // Check for new minimum user's altitude
            if (currentAltitude <= minAltitude) {
                minAltitude = currentAltitude;
            }

            // Check for new maximum user's altitude
            if (currentAltitude >= maxAltitude) {
                maxAltitude = currentAltitude;
            }
        }
    }
}
