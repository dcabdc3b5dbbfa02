package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's PolylineOptions, for running the app without Google Play
 * services: collects the points and caps a new Polyline starts from. Each setter returns this for
 * chaining.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private Cap startCap;
    private Cap endCap;

    /** Copies the points, so later changes to the given collection are not seen. */
    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    /** Accepted but not kept: nothing is drawn. */
    public PolylineOptions width(float width) {
        return this;
    }

    /** Accepted but not kept: nothing is drawn. */
    public PolylineOptions color(int color) {
        return this;
    }

    /** Accepted but not kept: nothing is drawn. */
    public PolylineOptions jointType(int jointType) {
        return this;
    }

    public PolylineOptions startCap(Cap startCap) {
        this.startCap = startCap;
        return this;
    }

    public PolylineOptions endCap(Cap endCap) {
        this.endCap = endCap;
        return this;
    }

    /** Accepted but not kept: nothing is drawn. */
    public PolylineOptions visible(boolean visible) {
        return this;
    }

    /** A new list each call. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** null when none was set, where the real SDK would give a plain butt cap. */
    public Cap getStartCap() {
        return startCap;
    }

    /** null when none was set, where the real SDK would give a plain butt cap. */
    public Cap getEndCap() {
        return endCap;
    }
}
