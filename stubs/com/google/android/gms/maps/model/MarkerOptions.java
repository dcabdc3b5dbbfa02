package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's MarkerOptions, for running the app without Google Play
 * services: collects the position and visibility a new Marker starts from. Each setter returns
 * this for chaining.
 */
public final class MarkerOptions {

    private LatLng position;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Accepted but not kept: nothing is drawn. */
    public MarkerOptions alpha(float alpha) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** Accepted but not kept: nothing is drawn. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }
}
