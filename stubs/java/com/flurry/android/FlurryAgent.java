/*
 * Stand-in for Flurry's analytics agent (com.flurry.android), which no registry serves.
 * Analytics is a service that is not rebuilt here: it takes the app's calls and does nothing visible.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    /** Takes the session settings the app gives; build() starts no session. */
    public static class Builder {

        public Builder withListener(FlurryAgentListener listener) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withPulseEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
