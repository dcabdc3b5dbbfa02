package com.elmetia.run2you.fitness.providers;

import android.location.Location;

public class DistanceProvider {
    private Location lastLocation;

    /**
     * The distance that the user has travelled during this activity
     */
    private float totalDistance = 0;

    /**
     * Get the total distance that the user has travelled in meters
     * @return the distance that the user has travelled in meters
     */
    public float getTotalDistance() {
        return totalDistance;
    }

    /**
     * Set the total distance that the user has travelled
     * @param totalDistance the distance that the user has travelled in meters
     */
    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void unPauseDistanceProvider() {
        // The gap across a pause adds no distance; the first location after resuming only sets the
        // start point.
        lastLocation = null;
    }

    /**
     * Calculate the current distance that the user has travelled
     */
    public void calculateTotalDistance(final Location newLocation) {
        if (lastLocation == null) {
            lastLocation = newLocation;
            return;
        }
        // distanceTo returns meters, so the total stays in meters.
        totalDistance += lastLocation.distanceTo(newLocation);
        lastLocation = newLocation;
    }
}
