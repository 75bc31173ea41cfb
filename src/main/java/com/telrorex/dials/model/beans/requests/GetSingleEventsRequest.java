/*
 * Adds to the base request's user, provider and tokens the calendar, account email and event UID
 * that pick out one event.
 */
package com.telrorex.dials.model.beans.requests;

/**
 * Asks for one event, by its UID, of one calendar.
 */
public class GetSingleEventsRequest extends BaseRequest {
    private String calendarName;
    private String email;
    private String eventId;

    /**
     * The argument order puts calendarName between provider and authorization, unlike the base
     * constructor's order.
     */
    public GetSingleEventsRequest(String userId, String provider, String calendarName, String authorization,
                                  String authToken, String email, String eventId) {
        super(userId, provider, authorization, authToken);
        this.calendarName = calendarName;
        this.email = email;
        this.eventId = eventId;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public String getEmail() {
        return email;
    }

    public String getEventId() {
        return eventId;
    }
}
