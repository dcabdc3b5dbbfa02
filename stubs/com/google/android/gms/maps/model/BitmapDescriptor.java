package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptor, for running the app without Google Play
 * services: no bitmap is loaded, only the drawable resource id it was made from is kept.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Not part of the real API: lets tests tell which drawable a cap uses. */
    public int getResourceId() {
        return resourceId;
    }
}
