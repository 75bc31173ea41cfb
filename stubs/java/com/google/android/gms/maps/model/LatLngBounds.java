/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps.model;

/**
 * A box between two corners, in degrees.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * The midpoint of the two corners; a box that crosses the 180th meridian (southwest east of
     * northeast) is centred across it.
     */
    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double east = northeast.longitude;
        if (southwest.longitude > east) {
            east += 360;
        }
        double lng = (southwest.longitude + east) / 2;
        if (lng > 180) {
            lng -= 360;
        }
        return new LatLng(lat, lng);
    }
}
