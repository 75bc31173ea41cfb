/*
 * Mutable holder for one event's identifiers and data: uid, provider, calendar, event id, two
 * separate tokens, an email, the raw ICS object and an action string. With no explicit
 * constructor, Java supplies a public no-argument one, so instances start empty and are filled
 * through the setters.
 */
package com.telrorex.dials.model.beans.requests;

import com.telrorex.dials.model.beans.dao.ICS;

public class NewEventRequest {

    private String uid;
    private String provider;
    private String calendar;
    private String eventId;
    /**
     * Independent of calendarAuthorizationToken; each has its own setter and neither is derived
     * from the other.
     */
    private String authorizationToken;
    private String calendarAuthorizationToken;
    private String email;
    /**
     * Kept by reference as passed to setRawIcsData, so changes to that ICS object show through
     * getRawIcsData.
     */
    private ICS rawIcsData;
    /**
     * Starts as an empty string rather than null, so getAction returns non-null until setAction is
     * given null; every other field starts as null.
     */
    private String action = "";


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public String getCalendarAuthorizationToken() {
        return calendarAuthorizationToken;
    }

    public void setCalendarAuthorizationToken(String calendarAuthorizationToken) {
        this.calendarAuthorizationToken = calendarAuthorizationToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ICS getRawIcsData() {
        return rawIcsData;
    }

    public void setRawIcsData(ICS rawIcsData) {
        this.rawIcsData = rawIcsData;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
