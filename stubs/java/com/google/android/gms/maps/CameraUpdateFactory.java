/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
