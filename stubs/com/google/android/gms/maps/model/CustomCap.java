package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CustomCap, for running the app without Google Play services:
 * a bitmap drawn at a polyline end, scaled by stroke width over refWidth.
 */
public final class CustomCap extends Cap {

    public final BitmapDescriptor bitmapDescriptor;
    public final float refWidth;

    /** A null bitmap or a refWidth that is not above zero is refused. */
    public CustomCap(BitmapDescriptor bitmapDescriptor, float refWidth) {
        if (bitmapDescriptor == null) {
            throw new NullPointerException("bitmapDescriptor must not be null");
        }
        if (!(refWidth > 0)) {
            throw new IllegalArgumentException("refWidth must be positive");
        }
        this.bitmapDescriptor = bitmapDescriptor;
        this.refWidth = refWidth;
    }
}
