package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's OnMapReadyCallback, for running the app without Google Play
 * services: MapView.getMapAsync hands its GoogleMap to this callback.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
