/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map. The map that made it passes the list that holds its markers and what to run
 * when the map's picture must change (a marker removed, an info window opened or closed).
 */
public final class Marker {

    private final MarkerOptions mOptions;
    private final List<Marker> mOwner;
    private final Runnable mOnChange;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        mOptions = options;
        mOwner = owner;
        mOnChange = onChange;
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    /**
     * Only one info window is open on a map: opening this one closes the others.
     */
    public void showInfoWindow() {
        for (Marker other : mOwner) {
            other.mInfoWindowShown = false;
        }
        mInfoWindowShown = true;
        mOnChange.run();
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mOnChange.run();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mOwner.remove(this);
        mOnChange.run();
    }
}
