/*
 * Integer codes for the walk, bike and run activity kinds.
 */
package com.elmetia.run2you.fitness.models;

public class FitnessActivityTypes {
    public static final int ACTIVITY_TYPE_WALK = 1;
    public static final int ACTIVITY_TYPE_BIKE = 2;
    public static final int ACTIVITY_TYPE_RUN = 3;
}
