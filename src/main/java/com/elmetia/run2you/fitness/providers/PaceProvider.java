package com.elmetia.run2you.fitness.providers;

import android.content.Context;

import com.elmetia.run2you.utils.SettingsUtils;
import com.elmetia.run2you.utils.UnitConversions;

public class PaceProvider {
	/**
	 * The current user's pace in minutes-seconds
	 */
	private String currentPace = "0";

	/**
	 * The current user's speed in m/h or km/h
	 */
	private float currentSpeed = 0;

	/**
	 * A boolean that tells whether the unit is metric or imperial, true if the
	 * unit is meters, false if its miles
	 */
	private final boolean unitsMetrics;

	/**
	 * Preferences are read once; a later change of units is not seen by this instance.
	 */
	public PaceProvider(Context context) {
		// Define if units is metric or imperial
		unitsMetrics = SettingsUtils.getUnitsSetting(context).matches(SettingsUtils.SETTINGS_METERS);
	}

	public String getCurrentPace() {
		return currentPace;
	}

	/**
	 * Get the average pace of the activity in minutes and seconds
	 * 
	 * @param averageSpeed
	 *            The average speed of this activity
	 * @return the average pace of the activity as minutes:seconds
	 */
	public String getAveragePace(final float averageSpeed) {
		float speed = UnitConversions.getSpeedValueInFloat(averageSpeed, unitsMetrics);

		// Zero speed returns "0" instead of dividing by zero.
		if (speed == 0) {
			return "0";
		}

		// 3600 divided by speed per hour gives seconds per unit of distance, e.g. 12 gives 300
		// seconds, shown as "5:00".
		return paceInSecondsToString((int) (3600.0f / speed));
	}

	/**
	 * Calculate the current user's pace from his current speed
	 * 
	 * @param newSpeed
	 *            the current user's speed
	 */
	public void calculateCurrentPace(float newSpeed) {

		currentSpeed = UnitConversions.getSpeedValueInFloat(newSpeed, unitsMetrics);
		if (currentSpeed == 0) {
			currentPace = "0";
			return;
		}
		currentPace = paceInSecondsToString((int) (3600.0f / currentSpeed));
	}

	/**
	 * Converts a number in seconds into form {minutes}:{seconds}
	 *
	 * @param seconds
	 *            numbers of seconds to convert
	 * @return string that has the follow form: {minutes}:{seconds}
	 */
	private String paceInSecondsToString(long seconds) {
		long mins = seconds / 60;
		seconds %= 60;

		// Seconds are padded to two digits, e.g. 65 seconds becomes "1:05".
		return String.format("%d:%02d", mins, seconds);
	}

	public void resetPace() {
		currentSpeed = 0;
		currentPace = "0";
	}
}
