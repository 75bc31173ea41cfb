package com.telrorex.dials.view.events;

/**
 * Posted when a selected contact row is tapped again.
 */
public class DeselectContact {
    private String id;
    private String displayName;

    public DeselectContact(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
