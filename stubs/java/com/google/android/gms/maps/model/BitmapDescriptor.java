/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon. The placeholder draws no icons, so it keeps nothing of the bitmap.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
