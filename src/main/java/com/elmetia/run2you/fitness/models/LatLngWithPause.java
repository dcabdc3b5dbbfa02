/*
 * Plain pair of a Google Maps LatLng and an isUnpaused flag, both public and mutable.
 */
package com.elmetia.run2you.fitness.models;

import com.google.android.gms.maps.model.LatLng;

public class LatLngWithPause {
    public LatLng latLng;
    public boolean isUnpaused;
}
