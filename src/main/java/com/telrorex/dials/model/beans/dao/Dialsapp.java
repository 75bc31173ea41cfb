/*
 * Holds a map of calendars keyed by string. Calendar here is the type from this package, since
 * java.util.Calendar is not imported.
 */
package com.telrorex.dials.model.beans.dao;

import java.util.Map;

public class Dialsapp {
    private Map<String, Calendar> calendars;

    public Map<String, Calendar> getCalendars() {
        return calendars;
    }

    public void setCalendars(Map<String, Calendar> calendars) {
        this.calendars = calendars;
    }
}
