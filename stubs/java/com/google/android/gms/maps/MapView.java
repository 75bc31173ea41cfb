/*
 * Stand-in for the Google Maps Android SDK (com.google.android.gms.maps), which no registry
 * serves. Its renderer (tiles, gestures, info windows) is not rebuilt: the stand-in keeps the
 * markers and camera the app gives it and shows a plain placeholder. Only the members the app
 * calls exist, written from those calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * The placeholder map: a solid green-grey panel listing its markers' titles, one a line, the one
 * with an open info window marked with a bullet. It can be placed in a layout.
 */
public class MapView extends FrameLayout {

    private static final int PLACEHOLDER_COLOR = Color.rgb(0x4A, 0x5E, 0x52);

    private final TextView mTitles;
    private final GoogleMap mMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PLACEHOLDER_COLOR);
        mTitles = new TextView(context);
        mTitles.setTextColor(Color.WHITE);
        mTitles.setGravity(Gravity.CENTER);
        addView(mTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMap = new GoogleMap(this);
    }

    /**
     * The lifecycle calls the real view needs to load and release its renderer; the placeholder
     * has nothing to load, so they do nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public GoogleMap getMap() {
        return mMap;
    }

    void showMarkers(List<Marker> markers) {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(marker.isInfoWindowShown() ? "\u2022 " : "").append(marker.getTitle());
        }
        mTitles.setText(text);
    }
}
