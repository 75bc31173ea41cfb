/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which no registry serves.
 * Analytics is a service that is not rebuilt here: the tracker takes the hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
