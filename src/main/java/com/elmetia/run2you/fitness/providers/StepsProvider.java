package com.elmetia.run2you.fitness.providers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The step counter sensor reports a running total, so the session count is the change since the
 * first reading, minus steps taken while paused, plus initialSteps.
 */
public class StepsProvider {
	/**
	 * The current step count for this session
	 */
	private int stepCount;

	/**
	 * The current sensor value of Step Counter Sensor
	 */
	private int sensorStepsValue = 0;

	/**
	 * The initial sensor value of Step Counter Sensor
	 */
	private int initialStepCounterValue;

	/**
	 * A boolean value that tells whether the sensor values have been
	 * initialized
	 */
	private boolean stepCounterInited = false;

	/**
	 * A boolean value that tells whether step counting is paused
	 */
	private boolean paused;

	/**
	 * The number of total steps that have been paused in this activity
	 */
	private int totalPausedSteps = 0;

	/**
	 * The number of steps that have been registered when user has paused
	 */
	private int startPauseSteps;

	private int initialSteps;

	public void setInitialSteps(int initialSteps) {
		this.initialSteps = initialSteps;
	}

	// region Getters - Setters

	public int getStepCount() {
		return stepCount;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	// endregion

	/**
	 * Called when the steps sensor value has been changed
	 * @param newStepsSensorValue The new value of the steps sensor
	 */
	public void newStepsDataReceived(int newStepsSensorValue) {
		// Check if the sensor has been initialized
		if (!stepCounterInited) {
			initialStepCounterValue = newStepsSensorValue;
			stepCounterInited = true;

			if (paused) {
				// If paused before the first reading, the pause baseline becomes that reading
				// instead of 0, so resuming subtracts only the steps taken since then.
				startPauseSteps = newStepsSensorValue;
			}
		}

		sensorStepsValue = newStepsSensorValue;

		// If the application is not paused
		if (!paused) {
			// E.g. initialSteps 100, first reading 5000, current 5300, paused 50 gives 100 + 300 -
			// 50 = 350.
			stepCount = initialSteps + (newStepsSensorValue - initialStepCounterValue - totalPausedSteps);
		}
	}

	public void pauseStepsProvider() {
		paused = true;
		// The baseline is the last reading received; steps counted before the next reading fall
		// into the paused total.
		startPauseSteps = sensorStepsValue;
	}

	public void unPauseStepsProvider() {
		paused = false;
		// Steps taken between the pause and resume readings are excluded from every later count.
		totalPausedSteps += (sensorStepsValue - startPauseSteps);
	}

	/**
	 * Checks whether a step sensor is available
	 * 
	 * @param context
	 *            the application context
	 * @return true if a step sensor is available, false otherwise
	 */
	public static boolean stepSensorAvailable(final Context context) {
		// Retrieve SensorManager and an existing Step counter
		SensorManager mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		// Null means the device has no step counter sensor.
		return mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
	}
}
