/*
 * Bundles an authorization, provider, calendar name and event id with a SendText body into one
 * mutable value object. Its fields and accessors match NewMessageRequest's exactly; the two differ
 * only in type.
 */
package com.telrorex.dials.model.beans.requests;

import com.telrorex.dials.model.beans.dao.SendText;

public class MarkMessageRequest {
    private String authorization;
    private String provider;
    private String calendarName;
    private String eventId;
    private SendText body;

    /**
     * The body is kept by reference, so later changes to that SendText object show through
     * getBody; no argument is checked for null.
     */
    public MarkMessageRequest(String authorization, String provider, String calendarName, String eventId, SendText body) {
        this.authorization = authorization;
        this.provider = provider;
        this.calendarName = calendarName;
        this.eventId = eventId;
        this.body = body;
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

    public SendText getBody() {
        return body;
    }

    public void setBody(SendText body) {
        this.body = body;
    }
}
