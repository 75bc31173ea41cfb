/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns the camera and the view's size into the region shown. As on the real map, the world is
 * 256 dp wide at zoom 0 and doubles with each zoom level; the latitude span uses the same scale
 * (no Mercator stretch), which is close enough for the small regions the app asks about.
 */
public final class Projection {

    private final CameraPosition mCamera;
    private final float mWidthDp;
    private final float mHeightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        mCamera = camera;
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double degreesPerDp = 360.0 / (256.0 * Math.pow(2, mCamera.zoom));
        double halfLng = Math.min(180, mWidthDp / 2 * degreesPerDp);
        double halfLat = Math.min(85, mHeightDp / 2 * degreesPerDp);
        LatLng t = mCamera.target;
        LatLng southwest = new LatLng(Math.max(-85, t.latitude - halfLat), wrap(t.longitude - halfLng));
        LatLng northeast = new LatLng(Math.min(85, t.latitude + halfLat), wrap(t.longitude + halfLng));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double wrap(double longitude) {
        if (longitude > 180) {
            return longitude - 360;
        }
        if (longitude < -180) {
            return longitude + 360;
        }
        return longitude;
    }
}
