/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map a MapView shows: its markers and its camera. Every change is passed to the view, which
 * redraws its placeholder. Camera moves are immediate (an animation ends where a move would) and
 * are reported to the camera change listener, as the real map does once the camera settles.
 */
public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            mView.showMarkers(mMarkers);
        }
    };
    /** The whole world, as a new map shows it. */
    private CameraPosition mCamera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnCameraChangeListener mCameraChangeListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The placeholder draws no info windows to tap, so the listener is never called.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public Projection getProjection() {
        float density = mView.getResources().getDisplayMetrics().density;
        return new Projection(mCamera, mView.getWidth() / density, mView.getHeight() / density);
    }
}
