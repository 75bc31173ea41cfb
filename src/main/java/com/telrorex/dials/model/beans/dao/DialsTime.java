/*
 * Stores a time of day as plain hour, minute and second fields, with no range checks, and formats
 * them with two-digit minutes and seconds. An instance made with no arguments holds -1 in all
 * three fields. DialsDateTime owns one of these for its time part and copies values in through the
 * set overloads.
 */
package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;

public class DialsTime implements Serializable {
    public static final long serialVersionUID = 1;
    /**
     * Pads to at least two digits, so 5 formats as 05. DialsDateTime shares it for its own time
     * strings.
     */
    public static final DecimalFormat MIN_SEC_FMT = new DecimalFormat("00");

    private int mHours;
    private int mMinutes;
    private int mSeconds;

    public int getHours() {
        return mHours;
    }

    public void setHours(int hours) {
        this.mHours = hours;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public void setMinutes(int minutes) {
        this.mMinutes = minutes;
    }

    public int getSeconds() {
        return mSeconds;
    }

    public void setSeconds(int mSeconds) {
        this.mSeconds = mSeconds;
    }

    public DialsTime(){
        this(-1, -1, -1);
    }

    public DialsTime(int hours, int minutes, int seconds) {
        mHours = hours;
        mMinutes = minutes;
        mSeconds = seconds;
    }

    public void set(DialsTime from) {
        set(from.mHours, from.mMinutes, from.mSeconds);
    }

    public void set(Calendar calendar) {
        set(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    public void set(int hours, int minutes, int seconds) {
        mHours = hours;
        mMinutes = minutes;
        mSeconds = seconds;
    }

    @Override
    public String toString() {
        // Hours are left unpadded, as in 7:05:09.
        return mHours + ":" + MIN_SEC_FMT.format(mMinutes) + ":" + MIN_SEC_FMT.format(mSeconds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DialsTime dialsTime = (DialsTime) o;

        // Compares stored fields only, so 0:60:00 is not equal to 1:00:00.
        if (mHours != dialsTime.mHours)
            return false;
        if (mMinutes != dialsTime.mMinutes)
            return false;
        if (mSeconds != dialsTime.mSeconds)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mHours;
        result = 31 * result + mMinutes;
        result = 31 * result + mSeconds;
        return result;
    }
}
