package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;
import com.telrorex.dials.model.beans.dao.Data;

/**
 * One event as the Dials API returns it: {"data": {"UID", "href", "props": {"calendarData",
 * "getetag"}, "status"}}. providerName, calendarName and email are not in the JSON: the caller
 * copies them from its request, and ICSUtils.parseICSData puts them on the Event.
 */
public class EventResponse extends Errorable {
    private Data data;
    private String providerName;
    private String calendarName;
    private String email;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
