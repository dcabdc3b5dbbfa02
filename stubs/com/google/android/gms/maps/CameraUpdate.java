package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate, for running the app without Google Play
 * services: a new camera target plus either a new zoom or none (keep the current zoom). Made by
 * CameraUpdateFactory and applied by GoogleMap; it has no public members.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final boolean keepsZoom;

    CameraUpdate(LatLng target, float zoom, boolean keepsZoom) {
        this.target = target;
        this.zoom = zoom;
        this.keepsZoom = keepsZoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, keepsZoom ? current.zoom : zoom);
    }
}
