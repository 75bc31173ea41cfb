package com.telrorex.dials.model.beans.requests;

/**
 * Posted when an event was changed on another screen (summary or edit), naming it by eventId.
 */
public class EventRequest {
    private int eventId;

    public EventRequest(int eventId) {
        this.eventId = eventId;
    }
}
