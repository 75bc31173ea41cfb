package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.beans.dao.Event;

/**
 * A push to show as a banner in the app: the event it is about, the push's alert number
 * (1 new message) and its text.
 */
public class PushResponse {
    private String provider;
    private String calendarUID;
    private Event event;
    private int alertType;
    private String alertMessage;

    public PushResponse(String provider, String calendarUID, Event event, int alertType, String alertMessage) {
        this.provider = provider;
        this.calendarUID = calendarUID;
        this.event = event;
        this.alertType = alertType;
        this.alertMessage = alertMessage;
    }

    public String getProvider() {
        return provider;
    }

    public String getCalendarUID() {
        return calendarUID;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * The UID of the event, or null without one.
     */
    public String getEventId() {
        return event == null ? null : event.getUID();
    }

    public int getAlertType() {
        return alertType;
    }

    public String getAlertMessage() {
        return alertMessage;
    }
}
