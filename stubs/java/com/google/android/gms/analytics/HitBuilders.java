/*
 * Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics), which no registry
 * serves. A built hit is the map of the values it was given; the Tracker stand-in sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
