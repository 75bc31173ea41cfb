/*
 * Bundles four strings, an authorization, a provider, a calendar name and an event id, into one
 * mutable value object with a getter and setter for each.
 */
package com.telrorex.dials.model.beans.requests;

public class ConversationRequest {
    private String authorization;
    private String provider;
    private String calendarName;
    private String eventId;

    /**
     * This is the only constructor, so every instance starts with all four values given; none is
     * checked, so any may be null.
     */
    public ConversationRequest(String authorization, String provider, String calendarName, String eventId) {
        this.authorization = authorization;
        this.provider = provider;
        this.calendarName = calendarName;
        this.eventId = eventId;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
