/*
 * Mutable holder for two app-wide settings; LiveStatsData reads unitsMetrics to choose units.
 */
package com.elmetia.run2you.fitness.models;

public class GlobalPreferences {
    public boolean unitsMetrics;
    public int nightMode;
}
