package com.telrorex.dials.view.events;

/**
 * Posted sticky by MainDialActivity: visible while the main dial is in front.
 */
public class MainDialWindowStatus {
    private boolean visible;

    public MainDialWindowStatus(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
