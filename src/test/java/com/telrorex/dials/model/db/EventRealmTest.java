/*
 * Tests EventRealm against a fresh Realm holding one Google account with a checked "work" calendar
 * and an unchecked "hidden" one. Five events are bulk-inserted: on work today, a meeting at 10, a
 * call at 14 and an all-day holiday; on hidden today, a task at 12; and on work tomorrow, a
 * meeting at 10. The tests read the day's event lists and the day and week summaries, both before
 * and after deleting by UID, and check a mixed-case account and a non-UTC time zone.
 */
package com.telrorex.dials.model.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DaySummary;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Events as sync stores them and the dial, the month dots and the delete reach them: a bulk
 * insert, the day's events of checked calendars, the day summaries, deleting by UID, and writes
 * that end without a commit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventRealmTest {
    private Context context;
    private DialsDate today;
    private DialsDate tomorrow;

    @Before
    public void storeADay() {
        context = RuntimeEnvironment.getApplication();
        // A random store name keeps each test's rows apart.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(context)
                .name("test-" + UUID.randomUUID()).build());
        today = new DialsDate(java.util.Calendar.getInstance());
        tomorrow = new DialsDate(today);
        // Tomorrow starts from today and is moved one day ahead.
        tomorrow.addDay(1);

        CalendarRealm.storeRealmObject(calendar("work", true), "google", "ann@mail.com");
        CalendarRealm.storeRealmObject(calendar("hidden", false), "google", "ann@mail.com");
        // The list is wrapped in an ArrayList because the fixed-size Arrays.asList cannot take the
        // all-day event added below.
        List<Event> events = new ArrayList<>(Arrays.asList(
                event("call", "work", today, 14, EventType.CALL),
                event("meeting", "work", today, 10, EventType.MEETING),
                event("task", "hidden", today, 12, EventType.TASK),
                event("next", "work", tomorrow, 10, EventType.MEETING)));
        Event allDay = event("holiday", "work", today, 0, EventType.TASK);
        allDay.setAllDayEvent(true);
        // An all-day event is stored with no end.
        allDay.setEnd(null);
        events.add(allDay);
        EventRealm.bulkInsertEvents(context, events, new HashMap<>());
    }

    private static Calendar calendar(String uid, boolean checked) {
        Calendar calendar = new Calendar();
        calendar.setUid(uid);
        calendar.setDisplayName(uid);
        calendar.setChecked(checked);
        return calendar;
    }

    private static Event event(String uid, String calendar, DialsDate date, int hour, EventType type) {
        Event event = new Event();
        event.setUID(uid);
        event.setEventName(uid);
        event.setProviderName("google");
        event.setCalendarName(calendar);
        event.setEmail("ann@mail.com");
        event.setEventType(type.getCode());
        event.setStart(new DialsDateTime(date, new DialsTime(hour, 0, 0)));
        // Every timed event lasts 30 minutes from its hour, so none overlap, whatever their type.
        event.setEnd(new DialsDateTime(date, new DialsTime(hour, 30, 0)));
        return event;
    }

    private static List<String> uids(List<Event> events) {
        List<String> uids = new ArrayList<>();
        for (Event event : events) {
            uids.add(event.getUID());
        }
        return uids;
    }

    @Test
    public void theDayShowsCheckedCalendarsInTimeOrderUntilDeletedByUid() {
        // With (true, false) the timed events are returned, with (false, true) the all-day ones.
        // The meeting at 10 comes before the call at 14 although it was inserted later, and the
        // hidden calendar's task is left out.
        assertEquals(Arrays.asList("meeting", "call"), uids(EventRealm.fetchEventsForDate(today, true, false)));
        assertEquals(Arrays.asList("holiday"), uids(EventRealm.fetchEventsForDate(today, false, true)));
        assertEquals(Arrays.asList("next"), uids(EventRealm.fetchEventsForDate(tomorrow, true, false)));

        // A delete is addressed by provider, calendar, account and UID.
        EventRealm.deleteEventByEventUID(context, "google", "work", "ann@mail.com", "meeting");

        assertEquals(Arrays.asList("call"), uids(EventRealm.fetchEventsForDate(today, true, false)));

        // Storing the hidden calendar again as checked shows its events through the same links.
        CalendarRealm.storeRealmObject(calendar("hidden", true), "google", "ann@mail.com");
        // The task at 12 now falls between the meeting's old slot and the call at 14.
        assertEquals(Arrays.asList("task", "call"), uids(EventRealm.fetchEventsForDate(today, true, false)));
    }

    @Test
    public void daySummariesCountTheCheckedCalendarsEventsByType() {
        // Today's checked events are the meeting, the call and the holiday: three counts in all,
        // with nothing from the hidden task. Red is the meeting's count, since deleting the
        // meeting drops red to 0 while yellow stays at 1.
        DaySummary day = EventRealm.getEventForDate(today);
        assertEquals(1, day.getRed());
        assertEquals(1, day.getYellow());
        assertEquals(0, day.getGreen());
        assertEquals(1, day.getCyan());
        // The week starts at the given date: index 0 is today, 1 holds tomorrow's meeting, and 2
        // is empty.
        DaySummary[] week = EventRealm.getEventForWeek(today);
        assertEquals(1, week[0].getRed());
        assertEquals(1, week[1].getRed());
        assertEquals(0, week[2].getRed());

        EventRealm.deleteEventByEventUID(context, "google", "work", "ann@mail.com", "meeting");

        assertEquals(0, EventRealm.getEventForDate(today).getRed());
        assertEquals(1, EventRealm.getEventForDate(today).getYellow());
    }

    @Test
    public void anEventOfAMixedCaseAccountIsStored() {
        Event event = event("review", "work", tomorrow, 9, EventType.MEETING);
        event.setEmail("Ann@Mail.com");
        EventRealm.bulkInsertEvents(context, new ArrayList<>(Arrays.asList(event)), new HashMap<>());
        assertEquals(Arrays.asList("review", "next"), uids(EventRealm.fetchEventsForDate(tomorrow, true, false)));
    }

    @Test
    public void deletingAnEventEastOfUtcUpdatesItsDay() {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is UTC+9 with no daylight saving, so local and UTC dates differ for times before
        // 09:00. The finally block restores the original zone for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            DialsDate day = new DialsDate(today);
            // Three days ahead holds no other event, so the red count starts at exactly 1.
            day.addDay(3);
            EventRealm.bulkInsertEvents(context, new ArrayList<>(Arrays.asList(
                    event("review", "work", day, 10, EventType.MEETING))), new HashMap<>());
            assertEquals(1, EventRealm.getEventForDate(day).getRed());
            EventRealm.deleteEventByEventUID(context, "google", "work", "ann@mail.com", "review");
            assertEquals(0, EventRealm.getEventForDate(day).getRed());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
