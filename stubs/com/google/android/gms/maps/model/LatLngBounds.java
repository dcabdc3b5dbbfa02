package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's LatLngBounds, for running the app without Google Play
 * services: the box from the lowest to the highest latitude and longitude of the points given to
 * the Builder. Unlike the real one it does not handle boxes that cross the 180th meridian.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {

        private double minLatitude = Double.POSITIVE_INFINITY;
        private double maxLatitude = Double.NEGATIVE_INFINITY;
        private double minLongitude = Double.POSITIVE_INFINITY;
        private double maxLongitude = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            minLatitude = Math.min(minLatitude, point.latitude);
            maxLatitude = Math.max(maxLatitude, point.latitude);
            minLongitude = Math.min(minLongitude, point.longitude);
            maxLongitude = Math.max(maxLongitude, point.longitude);
            return this;
        }

        /** Fails with IllegalStateException if include was never called. */
        public LatLngBounds build() {
            if (minLatitude > maxLatitude) {
                throw new IllegalStateException("build() needs at least one included point");
            }
            return new LatLngBounds(new LatLng(minLatitude, minLongitude),
                    new LatLng(maxLatitude, maxLongitude));
        }
    }
}
