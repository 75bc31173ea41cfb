/*
 * Collects shared values as constants: angles and counts for drawing a twelve-hour watch face,
 * time-unit conversions and durations in milliseconds, status, attendance, log-level, font,
 * event-type and button codes, and alarm lead times in minutes that AlarmUtils maps from display
 * labels.
 */
package com.telrorex.dials.model.util;

/**
 * <code>Constants</code> Holds all the constants needed by the app
 * Holds all the different types of constants by the app
 * Constructor is private so the class cannot be instantiated.
 */
public final class Constants
{
    // Watchface dimensions
    public static final float HALF_CIRCLE = 180.f;
    public static final float QUARTER_CIRCLE = 90.f;
    public static final float DEGREES_IN_CIRCLE = 360.f;
    /**
     * Derived from the full circle: 360 / 12 hours gives 30 degrees per hour mark, and 360 / 48
     * gives 7.5.
     */
    public static final float TWELFTH_CIRCLE = 30.f;
    public static final float FORTY_EIGHTH_CIRCLE = 7.5f;
    public static final float QUARTER_TURN = 90.f;
    public static final int NOON = 12;
    public static final int MULTIPLE = 12;
    public static final int QUARTER_HOUR = 15;
    public static final int MIDNIGHT = 0;
    public static final int HOURS_ON_WATCH = 12;
    public static final int MILLIS_IN_SECOND = 1000;
    public static final int DEFAULT_TICK = MILLIS_IN_SECOND;
    /**
     * Computed in int arithmetic; 3 hours is 10,800,000 ms, well inside the int range.
     */
    public static final int THREE_HOURS_IN_MILLIS = (1000 * 60 * 60 * 3);
    public static final int SELECTED_CONTACTS_SHOWN = 4;
    public static final int OLD_EVENTS_SHOWN_HOURS = 2;

    public static final String AM = "AM";
    public static final String PM = "PM";
    public static final String CONTACT_SEPERATOR = "  -  ";
    public static final int HOURS_IN_DAY = 24;
    public static final int MINUTES_IN_HOUR = 60;
    public static final int SECONDS_IN_MINUTE = 60;
    public static final int DAYS_IN_WEEK = 7;
    /**
     * One week is 604,800,000 ms and half a day 43,200,000 ms, both still below Integer.MAX_VALUE,
     * so the int products don't overflow.
     */
    public static final int ONE_WEEK_IN_MILLIS = (1000 * 60 * 60 * 24 * 7);
    public static final int ONE_HALF_DAY_IN_MILLIS = (1000 * 60 * 60 * 12);

    public static final int CONFIRMED = 101;
    public static final int CANCELLED = 102;
    public static final int UPDATED = 103;

    public static final int ATTENDING_YES = 9;
    public static final int ATTENDING_MAYBE = 10;
    public static final int ATTENDING_NO = 11;

    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;

    public static final boolean DEVELOPER_LOG_MODE = false;
    public static final String DUMMY_CURSOR_ID = "-1";

    public static final int FONT_NOVA_SEMIBOLD = 1;
    public static final int FONT_NOVA_LIGHT = 2;
    public static final int FONT_NOVA_REGULAR = 3;

    /**
     * Codes are unique within each group but not across groups; for example MEETING,
     * FONT_NOVA_SEMIBOLD and ERROR are all 1, so a value only means something alongside its group.
     */
    public static final int MEETING = 1;
    public static final int CALL = 2;
    public static final int TASK = 3;
    public static final int ALL_DAY_TASK = 4;

    public static final int BUTTON_NOTES = 5;
    public static final int BUTTON_CHAT = 6;
    public static final int BUTTON_SUMMARY = 7;
    public static final int BUTTON_EDIT = 8;
    public static final int DIAL_HELPER = 13;

    public static final String LINK = "link";
    public static final String TITLE = "title";

    /**
     * Not final, so unlike the other fields it is shared mutable state read at run time.
     */
    public static int LOGGEDIN_VALUE = 0;

    /*  Alarm Constants
    Stores the constants for alarm time that can be passed to a dial
     */

    public static final int AT_TIME_OF_EVENT = 0;
    /**
     * Minute counts; BEFORE_10_MIN matches AlarmUtils.DEFAULT_VALUE_INT, which the alarm map uses
     * for its ten-minute entry.
     */
    public static final int BEFORE_1_MIN = 1;
    public static final int BEFORE_5_MIN = 5;
    public static final int BEFORE_10_MIN = 10;
    public static final int BEFORE_30_MIN = 30;
    public static final int BEFORE_60_MIN = 60;
    public static final int BEFORE_90_MIN = 90;
    public static final int BEFORE_120_MIN = 120;

    private Constants()
    {
    }
}
