/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps.model;

/**
 * What a marker is made from; each setter returns this options object for chaining.
 */
public final class MarkerOptions {

    private String mTitle;
    private String mSnippet;
    private LatLng mPosition;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * The placeholder draws no icon, so it is not kept.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /**
     * The point of the icon that sits on the position; the placeholder draws no icon, so it is
     * not kept.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
