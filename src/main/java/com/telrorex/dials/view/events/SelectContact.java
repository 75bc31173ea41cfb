package com.telrorex.dials.view.events;

import android.widget.TextView;

/**
 * Posted when a contact row is tapped to select it; textView is the row's name view.
 */
public class SelectContact {
    private String id;
    private String thumbUri;
    private String displayName;
    private TextView textView;

    public SelectContact(String id, String thumbUri, String displayName, TextView textView) {
        this.id = id;
        this.thumbUri = thumbUri;
        this.displayName = displayName;
        this.textView = textView;
    }

    public String getId() {
        return id;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public String getDisplayName() {
        return displayName;
    }
}
