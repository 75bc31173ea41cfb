package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;
import com.telrorex.dials.model.beans.dao.Calendar;

import java.util.Map;

/**
 * The calendars of one account, keyed by the server. providerName and email are not in the
 * JSON: DialsAPI copies them from the request.
 */
public class CalendarListResponse extends Errorable {
    private Map<String, Calendar> calendars;
    private String providerName;
    private String email;

    public Map<String, Calendar> getCalendars() {
        return calendars;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
