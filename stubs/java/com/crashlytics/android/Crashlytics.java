/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves.
 * Crash reporting is a service that is not rebuilt here: the kit is handed to Fabric and does nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
