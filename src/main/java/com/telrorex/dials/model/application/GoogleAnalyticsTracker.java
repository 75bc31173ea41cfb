package com.telrorex.dials.model.application;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the app's Google Analytics trackers, one per {@link Target}, made on first use.
 * {@link #initialize(Context)} must run once, from the Application, before getInstance.
 */
public final class GoogleAnalyticsTracker {

    /**
     * What a tracker reports on; the app reports on itself only.
     */
    public enum Target {
        APP
    }

    private static GoogleAnalyticsTracker sInstance;

    private final Map<Target, Tracker> mTrackers = new EnumMap<Target, Tracker>(Target.class);

    private GoogleAnalyticsTracker() {
    }

    /**
     * Later calls keep the first instance. The analytics stand-in needs nothing from the context.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsTracker();
        }
    }

    /**
     * @throws IllegalStateException when initialize has not run
     */
    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return sInstance;
    }

    /**
     * The tracker for the target; the same one on every call.
     */
    public synchronized Tracker get(Target target) {
        Tracker tracker = mTrackers.get(target);
        if (tracker == null) {
            tracker = new Tracker();
            mTrackers.put(target, tracker);
        }
        return tracker;
    }
}
