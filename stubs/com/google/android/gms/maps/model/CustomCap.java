package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CustomCap, for running the app without Google Play services:
 * a bitmap drawn at a polyline end. Only the bitmap is kept.
 */
public final class CustomCap extends Cap {

    public final BitmapDescriptor bitmapDescriptor;

    public CustomCap(BitmapDescriptor bitmapDescriptor, float refWidth) {
        this.bitmapDescriptor = bitmapDescriptor;
    }
}
