package com.telrorex.dials.view.events;

/**
 * Posted sticky by NotificationActivity: visible while the notifications screen is in front.
 */
public class NotificationWindowStatus {
    private boolean visible;

    public NotificationWindowStatus(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
