package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap, for running the app without Google Play services:
 * draws nothing, only keeps what the app set (lines, camera, type, style) so tests can
 * read it back. Camera moves, animated or not, take effect at once. The camera starts at (0, 0)
 * with zoom 0.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private OnMapLoadedCallback onMapLoadedCallback;

    /** Only MapView makes maps. */
    GoogleMap() {
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    /** Removes every polyline; camera, type and style stay. */
    public void clear() {
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** null goes back to the default style. Always reports success. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    /** Does nothing: with nothing drawn, padding has no effect. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /** Does nothing: the stand-in gets no taps, so the listener would never be called. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /**
     * The callback is called once, posted to the main thread, unless another one (or null) is set
     * before it runs.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onMapLoadedCallback == callback) {
                    onMapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            }
        });
    }

    // Read-back for tests. getMapStyle and getPolylines are not part of the real
    // GoogleMap; they exist only in this stand-in.

    /** The style last given to setMapStyle, or null. */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** The polylines added since the last clear(), oldest first, as a new list. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }
}
