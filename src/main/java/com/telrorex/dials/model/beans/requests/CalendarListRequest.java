package com.telrorex.dials.model.beans.requests;

/**
 * Asks DialsAPI for the calendars of one connected account (by its email) of the provider the
 * base request names.
 */
public class CalendarListRequest extends BaseRequest {
    private String email;

    public CalendarListRequest(BaseRequest request, String email) {
        super(request);
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
