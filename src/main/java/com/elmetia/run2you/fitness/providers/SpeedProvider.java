package com.elmetia.run2you.fitness.providers;

import android.location.Location;

public class SpeedProvider {
	/**
	 * The current user's speed in km/h
	 */
	private float currentSpeed = 0;

	/**
	 * The max speed that the user has achieved in this session
	 */
	private float maxSpeed = 0;

	private Location lastLocation;

	/**
	 * Get the current user's speed
	 * 
	 * @return the current user's speed
	 */
	public float getCurrentSpeed() {
		// Before the first location, or after resetSpeed, the speed reads 0.
		if (lastLocation == null) {
			return 0;
		}
		return currentSpeed;
	}

	/**
	 * Get the max speed of the user
	 * 
	 * @return The maximum speed that the user has come across
	 */
	public float getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * Set the maximum speed that the user has come across
	 */
	public void setMaxSpeed(float maxSpd) {
		this.maxSpeed = maxSpd;
	}

	/**
	 * Calculate the average speed of the activity
	 * 
	 * @param meters
	 *            the amount of meters the user has finished in this session
	 * @return the average speed of the activity
	 */
	public float getAverageSpeed(float meters, long seconds) {
		// No time has elapsed, so there is no average speed
		if (seconds == 0)
			return 0;

		// Get the average user's speed
		float avgSpeed = 3.6f * meters / seconds;

		// Check if the current user's speed is higher than his max speed
		if (avgSpeed > maxSpeed) {
			// The average can also raise the maximum, so the maximum is the higher of the smoothed
			// and average speeds.
			maxSpeed = avgSpeed;
		}

		return avgSpeed;
	}

	public void calculateCurrentSpeed(Location newLocation) {
		// If this is the first location or the user has auto paused, then the
		// current speed is 0
		if (lastLocation == null) {
			lastLocation = newLocation;
			currentSpeed = 0;
			return;
		}

		// Calculate the whole seconds elapsed between the two locations
		long elapsedSecs = (newLocation.getTime() - lastLocation.getTime()) / 1000;

		// distanceTo is in meters, so multiplying by 3.6 turns m/s into km/h, e.g. 10 m in 2 s
		// gives 18 km/h.
		float calculatedSpeed = 3.6f * lastLocation.distanceTo(newLocation)
				/ elapsedSecs; // convert from m/s to km/hr
		// Two fixes within the same second at the same place give 0 / 0: no movement, no speed.
		if (Float.isNaN(calculatedSpeed))
			calculatedSpeed = 0;

		// Make sure that the speed is not exceeding 2km/h each time that a
		// movement is detected
		if (calculatedSpeed - currentSpeed > 2) {
			// Increases are capped at 2 km/h above the smoothed speed per update; drops are not
			// capped.
			calculatedSpeed = currentSpeed + 2;
		}

		float SMOOTHING_PERCENTAGE_PREVIOUS_DATA = 0.6f;
		float SMOOTHING_PERCENTAGE_NEW_DATA = 0.4f;

		// Weighted blend of old and new, e.g. 10 and 12 give 10*0.6 + 12*0.4 = 10.8.
		currentSpeed = currentSpeed
				* SMOOTHING_PERCENTAGE_PREVIOUS_DATA + calculatedSpeed
				* SMOOTHING_PERCENTAGE_NEW_DATA;

		if (currentSpeed > maxSpeed) {
			maxSpeed = currentSpeed;
		}

		lastLocation = newLocation;
	}

	public void resetSpeed() {
		// The next location only sets the start point and produces no speed.
		lastLocation = null;
		currentSpeed = 0;
	}
}
