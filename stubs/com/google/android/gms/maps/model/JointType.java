package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's JointType, for running the app without Google Play services:
 * the ways two polyline segments can meet.
 */
public final class JointType {

    public static final int DEFAULT = 0;
    public static final int BEVEL = 1;
    public static final int ROUND = 2;

    private JointType() {
    }
}
