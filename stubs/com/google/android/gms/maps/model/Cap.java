package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Cap, for running the app without Google Play services: the
 * base type of a polyline's start and end decoration. Only CustomCap is provided.
 */
public class Cap {

    protected Cap() {
    }
}
