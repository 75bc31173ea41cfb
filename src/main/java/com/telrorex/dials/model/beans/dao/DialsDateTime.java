/*
 * Combines a DialsDate and a DialsTime into one mutable local date-time and converts it to and
 * from java.util.Calendar, epoch milliseconds and formatted strings. Constructors and setters copy
 * values into the two owned field objects. Each query builds a fresh GregorianCalendar from them
 * via makeCalendar and reads the wanted field back, so stored values are normalized only on the
 * way out. Month and day names come from fixed English arrays, and the static formatters are
 * shared by all instances.
 */
package com.telrorex.dials.model.beans.dao;

import com.telrorex.dials.model.util.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DialsDateTime implements Serializable {
    private static final String UTC_TIMEZONE = "UTC";
    public static final long serialVersionUID = 1;
    public static final String[] MONTHS_OF_YEAR = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    public static final String[] DAYS_OF_WEEK = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    public static final String[] FULL_DAYS_OF_WEEK = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    /**
     * Shared formatter that writes a literal .000Z suffix, so milliseconds always print as zero.
     * toZulu sets its zone to UTC before each use.
     */
    private static final SimpleDateFormat sZuluDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");

    /**
     * Uses hh, a 12-hour clock with no AM/PM marker, so 14:05:09 prints as 02:05:09.
     */
    private static SimpleDateFormat HH_MM_SS_DATE_FORMATTER = new SimpleDateFormat("hh:mm:ss");

    /**
     * Both parts start at the -1 values of their no-argument constructors. A constructor that sets
     * only one part leaves the other at -1.
     */
    private DialsDate mDate = new DialsDate();
    private DialsTime mTime = new DialsTime();

    public DialsDateTime() {
        Calendar now = Calendar.getInstance();
        mDate.set(now);
        mTime.set(now);
    }

    public DialsDateTime(float percent) {
        // Maps a fraction of a 12-hour dial to a time: 0.375 of 43200 seconds is 16200 seconds,
        // which splits into 4 hours, 30 minutes and 0 seconds. The date part is left at its -1
        // values.
        int secondsOnDial = 12 * 60 * 60;
        int seconds = (int) (secondsOnDial * percent);
        int hours = seconds / (60 * 60);
        seconds -= hours * 60 * 60;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        set(new DialsTime(hours, minutes, seconds));
    }

    public DialsDateTime(int year, int month, int day, int hours, int minutes, int seconds) {
        mDate.set(year, month, day);
        mTime.set(hours, minutes, seconds);
    }

    /**
     * Reads the instant's fields in the JVM's default time zone.
     */
    public DialsDateTime(long millis) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        set(now);
    }

    public DialsDateTime(DialsDate from) {
        // Takes the date from the argument but the time of day from the current clock.
        Calendar now = Calendar.getInstance();
        mDate.set(from);
        mTime.set(now);
    }

    public DialsDateTime(DialsDate fromDate, DialsTime fromTime) {
        set(fromDate);
        set(fromTime);
    }

    public DialsDateTime(DialsDateTime copy) {
        set(copy);
    }

    public DialsDateTime(DialsTime from) {
        // Takes today's date in the default zone and the given time of day.
        Calendar now = Calendar.getInstance();
        mDate.set(now);
        mTime.set(from);
    }

    public DialsDateTime(String zulu) {
        Calendar now = Calendar.getInstance();
        // Converts the parsed instant's epoch milliseconds into default-zone calendar fields.
        long millis = Util.toDate(zulu).getTime();
        now.setTimeInMillis(millis);
        set(now);
    }

    public DialsDateTime(Calendar calendar) {
        set(calendar);
    }

    /**
     * Returns the owned DialsDate itself, so changes made through it alter this date-time.
     */
    public DialsDate getDate() {
        return mDate;
    }

    public void set(DialsDateTime from) {
        set(from.mDate);
        set(from.mTime);
    }

    public void setDateOnly(DialsDateTime from) {
        set(from.mDate);
    }
    
    public void setTimeOnly(DialsDateTime from) {
        set(from.mTime);
    }

    public void set(DialsDate from) {
        mDate.set(from);
    }

    public void set(DialsTime from) {
        mTime.set(from);
    }

    public void set(Calendar calendar) {
        // Copies the calendar's fields as that calendar reports them, in its own time zone.
        mTime.set(calendar);
        mDate.set(calendar);
    }

    public void set(long millis) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        set(now);
    }

    public GregorianCalendar makeCalendar() {
        // Builds the calendar in the JVM's default time zone. GregorianCalendar is lenient by
        // default, so out-of-range fields roll over; minute 75, for example, becomes minute 15 of
        // the next hour.
        return new GregorianCalendar(mDate.getYear(), mDate.getMonth(), mDate.getDay(), mTime.getHours(), mTime.getMinutes(), mTime.getSeconds());
    }

    public GregorianCalendar makeCalendarDateOnly() {
        return new GregorianCalendar(mDate.getYear(), mDate.getMonth(), mDate.getDay(), 0, 0, 0);
    }
    
    public String toZulu() {
        GregorianCalendar calendar = makeCalendar();
        // The stored fields are taken as local time, then written out as UTC. With a default zone
        // of UTC+2, a stored 10:00 prints with T08:00:00.000Z.
        sZuluDateTimeFormat.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return sZuluDateTimeFormat.format(calendar.getTime());
    }

    public int year() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return calendar.get(Calendar.YEAR);
    }

    public String month() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return MONTHS_OF_YEAR[calendar.get(Calendar.MONTH)];
    }


    public int iMonth() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return calendar.get(Calendar.MONTH);
    }

    public String fullDow() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one to
        // index the Sunday-first arrays.
        return FULL_DAYS_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String dow() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return DAYS_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public int day() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int hours() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int displayHours() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        int displayHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Converts a 0-23 hour to 12-hour display: 0 and 12 both show as 12, and 13 shows as 1.
        displayHour = displayHour % 12;
        if (displayHour == 0) {
            displayHour = 12;
        }
        return displayHour;
    }

    public int minutes() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return calendar.get(Calendar.MINUTE);
    }

    public int seconds() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return calendar.get(Calendar.SECOND);
    }

    public long millis() {
        // CALENDAR returns user's local time in milis from epoch
        GregorianCalendar calendar = makeCalendar();
        return calendar.getTimeInMillis();
    }

    public long millisUTC() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        // Returns millis() plus the gap between millis() and the instant the same fields give once
        // the calendar's zone is set to UTC, so millis() is shifted by that gap once more.
        return (millis() * 2) - calendar.getTimeInMillis();
    }

    public long millisSinceMidnight() {
        // Computed in int arithmetic before widening; the largest value, 86,399,000, fits. For
        // 1:02:03 the sum is 3,600,000 + 120,000 + 3,000 = 3,723,000.
        return hours() * 60 * 60 * 1000 + minutes() * 60 * 1000 + seconds() * 1000;
    }

    public long millisDateOnly() {
        // Local midnight of the stored date in the default zone, ignoring the stored time.
        GregorianCalendar calendar = makeCalendarDateOnly();
        return calendar.getTimeInMillis();
    }

    public boolean am() {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        return calendar.get(Calendar.AM_PM) == Calendar.AM;
    }

    public long subtractTime(DialsDateTime from) {
        // Milliseconds from this to the argument, clamped at 0 when the argument is earlier, so
        // the result is never negative.
        long diff = from.millis() - this.millis();
        if (diff < 0) {
            diff = 0;
        }
        return diff;
    }

    public boolean equalsMonth(DialsDateTime compare) {
        // Compares year and zero-based month index, ignoring day and time.
        return this.year() == compare.year() && this.iMonth() == compare.iMonth();
    }

    public boolean equalsDate(DialsDateTime compare) {
        // Compares the raw date fields only, so an unnormalized date such as day 32 does not match
        // its rolled-over equivalent.
        return mDate.equals(compare.mDate);
    }

    public void addMinutes(int amount) {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        // Lets the calendar carry any overflow into hours, days, months and years before every
        // field is copied back; negative amounts move backwards.
        calendar.add(Calendar.MINUTE, amount);
        set(calendar);
    }

    public void addDays(int amount) {
        GregorianCalendar calendar = makeCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
        calendar.add(Calendar.DAY_OF_MONTH, amount);
        set(calendar);
    }

    @Override
    public String toString() {
        return toDateString() + " " + toTimeString();
    }

    public String toDateString() {
        return month() + " " + day() + ", " + year();
    }


    public String toTimeString() {
        // Hours are 24-hour and unpadded while minutes and seconds are padded, as in 9:05:07.
        return hours() + ":" + DialsTime.MIN_SEC_FMT.format(minutes()) + ":" + DialsTime.MIN_SEC_FMT.format(seconds());
    }


    public String toShortDateString() {
        return month() + " " + day();
    }

    public String toShortDowDateString() {
        return fullDow() + ", " + toShortDateString();
    }

    public String toShortTimeString() {
        // Two-digit 12-hour time without an AM/PM marker, so 14:05 shows as 02:05. am() is what
        // tells morning from afternoon.
        return String.format("%02d", displayHours()) + ":" + DialsTime.MIN_SEC_FMT.format(minutes());
    }


    public static String toRawTimeString(long millis) {
        // Formats a duration, not a clock time: hours are not wrapped at 24, so 90,061,000 ms
        // gives 25:01:01.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        seconds -= hours * 3600;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        return String.format("%02d", hours) + ":" + DialsTime.MIN_SEC_FMT.format(minutes) + ":" + DialsTime.MIN_SEC_FMT.format(seconds);
    }

    public static String toRawTimeStringIncr() {
        // Current time in the default zone, through the shared 12-hour formatter.
        Calendar calendar = GregorianCalendar.getInstance();
        return HH_MM_SS_DATE_FORMATTER.format(calendar.getTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DialsDateTime that = (DialsDateTime) o;

        // Compares the date through the calendar-normalized year, month name and day, but the time
        // through the raw DialsTime fields.
        return year() == that.year() &&
                month().equals(that.month()) &&
                day() == that.day() && mTime.equals(that.mTime);
    }

    @Override
    public int hashCode() {
        // Hashes the raw stored fields of both parts.
        int result = mDate.hashCode();
        result = 31 * result + mTime.hashCode();
        return result;
    }
}
