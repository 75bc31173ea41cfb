package com.telrorex.dials.model.beans.requests;

/**
 * Asks for the events of one calendar between start and end (dates as the server takes them).
 * firstTime marks the short first sync, which SyncService stores without the full-sync step.
 */
public class GetEventsRequest extends BaseRequest {
    private String calendarName;
    private String email;
    private String start;
    private String end;
    private boolean firstTime;

    public GetEventsRequest(String userId, String provider, String calendarName, String authorization, String authToken,
                            String email, String start, String end, boolean firstTime) {
        super(userId, provider, authorization, authToken);
        this.calendarName = calendarName;
        this.email = email;
        this.start = start;
        this.end = end;
        this.firstTime = firstTime;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public String getEmail() {
        return email;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public boolean isFirstTime() {
        return firstTime;
    }
}
