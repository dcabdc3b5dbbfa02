package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's PolylineOptions, for running the app without Google Play
 * services: collects the settings a new Polyline starts from. Each setter returns this for
 * chaining.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;
    private Cap startCap;
    private Cap endCap;
    private boolean visible = true;

    /** Copies the points, so later changes to the given collection are not seen. */
    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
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

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** A new list each call. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    /** null when none was set, where the real SDK would give a plain butt cap. */
    public Cap getStartCap() {
        return startCap;
    }

    /** null when none was set, where the real SDK would give a plain butt cap. */
    public Cap getEndCap() {
        return endCap;
    }

    public boolean isVisible() {
        return visible;
    }
}
