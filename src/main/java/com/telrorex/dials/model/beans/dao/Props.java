/*
 * Holds a calendar resource's calendar data text and its etag string. Equality and hashing cover
 * both fields null-safely, and Data relies on this when comparing entries. Two Props therefore
 * match only when both strings are equal or both are null.
 */
package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

public class Props implements Serializable {
    private String calendarData;
    private String getetag;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Props props = (Props) o;

        if (calendarData != null ? !calendarData.equals(props.calendarData) : props.calendarData != null)
            return false;
        return getetag != null ? getetag.equals(props.getetag) : props.getetag == null;

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, so a Props with both fields null hashes to 0.
        int result = calendarData != null ? calendarData.hashCode() : 0;
        result = 31 * result + (getetag != null ? getetag.hashCode() : 0);
        return result;
    }

    public String getCalendarData() {
        return calendarData;
    }

    public void setCalendarData(String calendarData) {
        this.calendarData = calendarData;
    }

    public String getGetetag() {
        return getetag;
    }

    public void setGetetag(String getetag) {
        this.getetag = getetag;
    }
}
