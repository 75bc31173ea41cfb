package com.telrorex.dials.view.events;

/**
 * Posted sticky by EventChatActivity: visible while the chat screen is in front.
 */
public class ChatWindowStatus {
    private boolean visible;

    public ChatWindowStatus(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
