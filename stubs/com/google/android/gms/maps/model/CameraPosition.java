package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CameraPosition, for running the app without Google Play
 * services: where the camera points and its zoom level. Tilt and bearing are left out.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
