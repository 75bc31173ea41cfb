package com.telrorex.dials.view.events;

/**
 * Posted by MainDial when it is pulled up (true) or let down (false).
 */
public class MainDialEvent {
    private boolean up;

    public MainDialEvent(boolean up) {
        this.up = up;
    }

    public boolean isUp() {
        return up;
    }
}
