/*
 * Groups an Event with the calendar and provider names it is asked for under; a plain holder whose
 * three fields stay null until their setters are called.
 */
package com.telrorex.dials.view.dao;

import com.telrorex.dials.model.beans.dao.Event;

public class EventRequestData {
    /**
     * Only references are stored; changes made to the Event elsewhere show through here.
     */
    private Event requestEvent;
    private String requestCalendar;
    private String requestProvider;

    public Event getRequestEvent () {
        return requestEvent;
    }

    public void setRequestEvent (Event requestEvent) {
        this.requestEvent = requestEvent;
    }

    public String getRequestCalendar () {
        return requestCalendar;
    }

    public void setRequestCalendar (String requestCalendar) {
        this.requestCalendar = requestCalendar;
    }

    public String getRequestProvider () {
        return requestProvider;
    }

    public void setRequestProvider (String requestProvider) {
        this.requestProvider = requestProvider;
    }
}
