/*
 * Plain record of a workout's totals, used both as the final summary saved to the database and,
 * through startTimestamp, totalPausedTime, recoverSaveTimestamp and trackId, as the recovery
 * snapshot kept in settings.
 */
package com.elmetia.run2you.fitness.models;

public class FitnessActivityData {
    public double avgSpeed;
    public float totalDistance;
    public String elapsedTime;
    public double maxSpeed;
    public float maxAltitude;
    public float minAltitude;
    public float initialAltitude;
    public double finalAltitude;
    public String finishTime;
    public double totalCalories;
    public int elapsedSeconds;
    public long finishTimestamp;
    public int stepCount;
    public long startTimestamp;
    public long totalPausedTime;
    public long recoverSaveTimestamp;
    public long trackId;

    public String startTime;
    public String retrievedNote;
}
