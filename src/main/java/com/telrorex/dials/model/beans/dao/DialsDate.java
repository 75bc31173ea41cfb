/*
 * Stores a calendar date as plain year, zero-based month and day fields, with no validation. Any
 * arithmetic that must roll over month or year ends goes through DialsDateTime and
 * java.util.Calendar. An instance made with no arguments holds -1 in all three fields until set.
 */
package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;
import java.util.Calendar;

public class DialsDate implements Serializable {
    public static final long serialVersionUID = 1;

    private int mYear;
    private int mMonth;
    private int mDay;

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    // Months are zero indexed, as in Calendar.
    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        this.mMonth = month;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        this.mDay = day;
    }

    public DialsDate() {
        this(-1, -1, -1);
    }

    public DialsDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public DialsDate(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public DialsDate(DialsDate date) {
        this(date.mYear, date.mMonth, date.mDay);
    }

    public void set(DialsDate date) {
        set(date.mYear, date.mMonth, date.mDay);
    }

    public void set(Calendar calendar) {
        set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void set(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public void addDay(int amount) {
        // Builds a date-time at midnight of this date so the shift does not depend on the current
        // clock time, lets Calendar add the days, and copies the rolled date back. For example,
        // (2024, 0, 31) plus 1 becomes (2024, 1, 1), and a negative amount moves backwards.
        DialsDateTime tomorrow = new DialsDateTime(this);
        tomorrow.set(new DialsTime(0, 0, 0));
        Calendar cal = tomorrow.makeCalendar();
        cal.add(Calendar.DAY_OF_MONTH, amount);
        tomorrow.set(cal);
        set(tomorrow.getDate());
    }

    public long millis() {
        DialsDateTime today = new DialsDateTime(this);
        today.set(new DialsTime(0, 0, 0));
        // Midnight of this date as epoch milliseconds, interpreted in the JVM's default time zone.
        return today.millis();
    }

    @Override
    public String toString() {
        // Prints the zero-based month as stored, so January 15 2024 reads 0/15/2024.
        return mMonth + "/" + mDay + "/" + mYear;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DialsDate dialsDate = (DialsDate) o;

        // Compares stored fields only, with no normalization, so (2024, 0, 32) is not equal to
        // (2024, 1, 1).
        if (mDay != dialsDate.mDay)
            return false;
        if (mMonth != dialsDate.mMonth)
            return false;
        if (mYear != dialsDate.mYear)
            return false;

        return true;
    }

    @Override
    public int hashCode() {

        int result = mYear;
        result = 31 * result + mMonth;
        result = 31 * result + mDay;
        return result;
    }
}
