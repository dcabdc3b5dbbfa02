package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polyline, for running the app without Google Play services:
 * a line on the map that only keeps its points and caps, so tests can read back what the app drew.
 */
public final class Polyline {

    private List<LatLng> points;
    private final Cap startCap;
    private Cap endCap;

    /** Used by GoogleMap.addPolyline; the app itself gets polylines only from there. */
    public Polyline(PolylineOptions options) {
        points = options.getPoints();
        startCap = options.getStartCap();
        endCap = options.getEndCap();
    }

    /** Replaces all points with a copy of the list; later changes to the list are not seen. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /** A new list each call. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setEndCap(Cap endCap) {
        this.endCap = endCap;
    }

    public Cap getEndCap() {
        return endCap;
    }

    public Cap getStartCap() {
        return startCap;
    }
}
