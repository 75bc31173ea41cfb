/*
 * Stores events the way a sync does, through SyncService.insertEventResponsesIntoDatabase, then
 * reads them back through EventUtils.getEventsForDial and the EventRealm day queries. setUp
 * switches the default zone to Tokyo before it fixes today and stores the checked dialsapp
 * calendar under EMAIL, and restoreZone puts the earlier zone back. at gives local epoch times on
 * today, entry wraps one such time in a server answer whose ICS times are in UTC, and names turns
 * query results into "name HH:MM" strings for the assertions.
 */
package com.telrorex.dials.model.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.Data;
import com.telrorex.dials.model.beans.dao.DaySummary;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.Props;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.service.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules the dial rests on, over events stored as a sync stores the server's answer: which
 * twelve hours an event lands on, the day summaries behind the calendar's dots, and what the
 * partial (token) sync changes and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class DialRulesTest {
    /**
     * Shared by the calendar stored in setUp and by every entry, so each sync answer names the
     * same account as the stored calendar.
     */
    private static final String EMAIL = "ann@example.org";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is built, before setUp changes the default, so restoreZone gets back
     * the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private DialsDate today;

    /** A zone far from UTC, where the local day and the UTC day part. */
    @Before
    public void setUp() {
        // Must run before today is computed, so today is the Tokyo date; at UTC+9 a local 00:30 is
        // 15:30 UTC on the previous day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        today = new DialsDateTime().getDate();
        Calendar calendar = new Calendar();
        calendar.setUid("dialsapp");
        calendar.setDisplayName("Dials");
        calendar.setChecked(true);
        CalendarRealm.storeRealmObject(calendar, "dialsapp", EMAIL);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Sets the hour and minute on today in the default zone, then moves by whole days with
     * Calendar.add, which rolls over month and year ends; at(1, 0, 0) is tomorrow's local
     * midnight, which is 15:00 UTC today.
     */
    private long at(int days, int hour, int minute) {
        java.util.Calendar c = new DialsDateTime(today, new DialsTime(hour, minute, 0)).makeCalendar();
        c.add(java.util.Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    /** One entry of a sync answer: the event's ICS, or a deletion when start is 0. */
    private static EventResponse entry(String uid, String type, long start) {
        Data data = new Data();
        data.setUID(uid);
        if (start == 0) {
            data.setStatus("DELETED");
        } else {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            // The pattern writes a literal Z, so the formatter must work in UTC; a Tokyo time of
            // 11:45 is written 024500Z, and without this line it would be stamped 114500Z, nine
            // hours off.
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Props props = new Props();
            // SUMMARY repeats the uid, so names shows each event by its uid, and X-EVENT-TYPE
            // carries the type behind the day summary's colour; DTEND is 1800000 ms, 30 minutes,
            // after the start.
            props.setCalendarData("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Server//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                    + "\r\nDTSTAMP:" + f.format(start) + "\r\nDTSTART:" + f.format(start) + "\r\nDTEND:"
                    + f.format(start + 1800000L) + "\r\nSUMMARY:" + uid + "\r\nX-EVENT-TYPE:" + type
                    + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
            data.setProps(props);
        }
        EventResponse response = new EventResponse();
        response.setProviderName("dialsapp");
        response.setCalendarName("dialsapp");
        response.setEmail(EMAIL);
        response.setData(data);
        return response;
    }

    private static List<String> names(List<Event> events) {
        List<String> names = new ArrayList<>();
        for (Event event : events) {
            names.add(String.format("%s %02d:%02d", event.getEventName(), event.getStart().hours(), event.getStart().minutes()));
        }
        return names;
    }

    private List<String> dial(int hour, int minute) {
        return names(EventUtils.getEventsForDial(new DialsDateTime(at(0, hour, minute)), true));
    }

    @Test
    public void anEventLandsOnTheTwelveHoursFromTheDialsTime() {
        SyncService.insertEventResponsesIntoDatabase(context, Arrays.asList(entry("late", "task", at(0, 11, 45)),
                entry("noon", "meeting", at(0, 12, 0)), entry("night", "call", at(0, 23, 45)),
                entry("tomorrow", "call", at(1, 0, 0))), true, false);
        // AM runs from midnight up to noon, PM from noon up to midnight, and the running dial
        // twelve hours from now.
        assertEquals(Arrays.asList("late 11:45"), dial(0, 0));
        // Noon itself opens the PM half and 23:45 is inside it, while tomorrow's 00:00 is past its
        // end; on the midnight dial above, noon was left out of the AM half.
        assertEquals(Arrays.asList("noon 12:00", "night 23:45"), dial(12, 0));
        // From 09:30 the window runs to 21:30, taking 11:45 and 12:00 but not 23:45.
        assertEquals(Arrays.asList("late 11:45", "noon 12:00"), dial(9, 30));
        assertEquals(Arrays.asList("night 23:45", "tomorrow 00:00"), dial(14, 0));
    }

    @Test
    public void theDaySummaryCountsEventsOnTheirLocalDay() {
        SyncService.insertEventResponsesIntoDatabase(context, Arrays.asList(entry("early", "task", at(0, 0, 30)),
                entry("late", "call", at(0, 23, 30)), entry("tomorrow", "meeting", at(1, 0, 30))), true, false);
        // Index 0 is today and index 1 tomorrow; by these assertions a meeting counts as red, a
        // call as yellow and a task as green.
        DaySummary[] week = EventRealm.getEventForWeek(today);
        // Counted by UTC day, late (14:30 UTC today) and tomorrow (15:30 UTC today) would share a
        // day and early (15:30 UTC yesterday) would move back; by local day, today holds just
        // early's task and late's call.
        assertEquals(Arrays.asList(0, 1, 1), Arrays.asList(week[0].getRed(), week[0].getYellow(), week[0].getGreen()));
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(week[1].getRed(), week[1].getYellow(), week[1].getGreen()));
    }

    @Test
    public void thePartialSyncReplacesChangedEventsAndDeletesByUid() {
        SyncService.insertEventResponsesIntoDatabase(context, Arrays.asList(entry("standup", "meeting", at(0, 9, 0)),
                entry("call", "call", at(0, 10, 0))), true, false);
        assertEquals(1, EventRealm.getEventForDate(today).getYellow());

        // Passing false where the first load passed true makes this the partial sync: standup
        // moves to 09:30 and call arrives as a deletion.
        SyncService.insertEventResponsesIntoDatabase(context, Arrays.asList(entry("standup", "meeting", at(0, 9, 30)),
                entry("call", "call", 0)), false, false);

        // One standup, at its new time, so the changed event replaced the 09:00 copy instead of
        // being added beside it.
        assertEquals(Arrays.asList("standup 09:30"), names(EventRealm.fetchEventsForDate(today, true, false)));
        // The deleted call no longer counts, while the moved meeting still counts once as red.
        assertEquals(0, EventRealm.getEventForDate(today).getYellow());
        assertEquals(1, EventRealm.getEventForDate(today).getRed());
    }
}
