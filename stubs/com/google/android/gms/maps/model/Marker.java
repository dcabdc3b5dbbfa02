package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Marker, for running the app without Google Play services: a
 * map marker that only keeps its position and visibility, so tests can read them back.
 */
public final class Marker {

    private LatLng position;
    private boolean visible;

    /** Used by GoogleMap.addMarker; the app itself gets markers only from there. */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        visible = options.isVisible();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
