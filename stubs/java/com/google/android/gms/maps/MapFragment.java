/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment (placed with a fragment tag in a layout) whose view is a placeholder MapView.
 */
public class MapFragment extends Fragment {

    private MapView mMapView;
    private final List<OnMapReadyCallback> mWaiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        for (OnMapReadyCallback callback : mWaiting) {
            deliver(callback);
        }
        mWaiting.clear();
        return mMapView;
    }

    /**
     * As with the real map, the callback runs later on the main thread, once the map's view
     * exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMapView == null) {
            mWaiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap map = mMapView.getMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
