package com.telrorex.dials.model.beans.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.telrorex.dials.model.util.GSONUtils;

import org.apache.commons.lang.SerializationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules EventRealm stores events by: one primary key per occurrence of a repeating event, the
 * occurrence at the series' own start keyed as the parent, and an event kept as Gson JSON that
 * reads back equal, with its attendees and alarms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventTest {

    private static Event weeklyEvent(boolean allDay) {
        Event event = new Event();
        event.setUID("uid-1");
        event.setProviderName("Google");
        event.setCalendarName("me@example.com");
        event.setEmail("me@example.com");
        event.setEventName("Standup");
        event.setRrule("FREQ=WEEKLY");
        event.setAllDayEvent(allDay);
        event.setStart(new DialsDateTime(2025, 2, 3, allDay ? 0 : 9, 0, 0));
        event.setEnd(allDay ? null : new DialsDateTime(2025, 2, 3, 10, 0, 0));
        return event;
    }

    /**
     * An occurrence made the way EventRealm.storeEventWithRecurringDate makes it.
     */
    private static Event occurrence(Event master, DialsDateTime start, DialsDateTime end) {
        Event copy = (Event) SerializationUtils.clone(master);
        copy.setStart(start);
        copy.setEnd(end);
        copy.setParentID(master.generatePrimaryKey());
        copy.updateEndDate();
        return copy;
    }

    @Test
    public void eachOccurrenceHasItsOwnStableKeyAndTheFirstIsTheParent() {
        Event master = weeklyEvent(false);
        Set<String> keys = new HashSet<>();
        for (int week = 0; week < 3; week++) {
            Event occurrence = occurrence(master, new DialsDateTime(2025, 2, 3 + 7 * week, 9, 0, 0),
                    new DialsDateTime(2025, 2, 3 + 7 * week, 10, 0, 0));
            keys.add(occurrence.generatePrimaryKey());
            // stable: read back from EventRealm's JSON it keeps its key
            Event stored = GSONUtils.getGsonInstance().fromJson(GSONUtils.getGsonInstance().toJson(occurrence), Event.class);
            assertEquals(occurrence.generatePrimaryKey(), stored.generatePrimaryKey());
            if (week == 0) {
                // EventRealm keeps the JSON on the row whose key equals its parent ID
                assertEquals(occurrence.getParentID(), occurrence.generatePrimaryKey());
            } else {
                assertNotEquals(occurrence.getParentID(), occurrence.generatePrimaryKey());
            }
        }
        assertEquals(3, keys.size());

        // the same UID and start in another calendar is another row
        Event elsewhere = weeklyEvent(false);
        elsewhere.setCalendarName("work");
        assertNotEquals(master.generatePrimaryKey(), elsewhere.generatePrimaryKey());

        // an all-day occurrence drops the period's end, as its master has none
        Event allDay = weeklyEvent(true);
        Event allDayOccurrence = occurrence(allDay, new DialsDateTime(2025, 2, 10, 0, 0, 0),
                new DialsDateTime(2025, 2, 11, 0, 0, 0));
        assertNull(allDayOccurrence.getEnd());
    }

    @Test
    public void eventWithAttendeesAndAlarmsReadsBackEqualFromJson() {
        Event event = weeklyEvent(false);
        event.setNotes("bring notes");
        event.setLocationName("Office");
        event.setLocationAddress("1 Main St");
        event.setLatitude("40.5");
        event.setLongitude("-73.9");
        event.setEventType(EventType.CALL.getCode());
        event.setRepeating(true);
        event.setRepeatType("WEEKLY");
        event.setRepeatInterval(1);
        Attendee attendee = new Attendee();
        attendee.setEmail("friend@example.com");
        attendee.setFirstName("Friend");
        attendee.setStatus(2);
        event.getAttendees().add(attendee);
        event.getAlarms().add(new Alarm("Standup", "DISPLAY", 10));
        Props props = new Props();
        props.setCalendarData("BEGIN:VCALENDAR\r\nEND:VCALENDAR");
        Data data = new Data();
        data.setUID("uid-1");
        data.setProps(props);
        event.setData(data);

        String json = GSONUtils.getGsonInstance().toJson(event);
        Event back = GSONUtils.getGsonInstance().fromJson(json, Event.class);

        assertEquals(event, back);
        assertEquals(event.hashCode(), back.hashCode());
        assertEquals(1, back.getAttendees().size());
        assertEquals(10, back.getAlarms().get(0).getMin());
        assertEquals(json, GSONUtils.getGsonInstance().toJson(back));

        // a change to an alarm makes it another event (MainDial then replaces its view)
        back.getAlarms().get(0).setMin(5);
        assertNotEquals(event, back);
    }
}
