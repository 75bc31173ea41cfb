/*
 * Stand-in for Flurry's session listener (com.flurry.android), which no registry serves.
 * The FlurryAgent stand-in starts no session, so it never calls this.
 */
package com.flurry.android;

public interface FlurryAgentListener {

    void onSessionStarted();
}
