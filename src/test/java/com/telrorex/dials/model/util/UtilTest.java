package com.telrorex.dials.model.util;

import static org.junit.Assert.assertEquals;

import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;

import org.junit.After;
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
 * EventRealm stores a timed event's start as Util.toDate(start.toZulu()) and bounds its day and
 * dial queries with DialsDateTime.millisUTC(): the two must agree, or events land on the wrong
 * day of the dial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {

    private TimeZone mZone;

    @Before
    public void openFreshStoreInAZoneAheadOfUtc() {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("test-" + UUID.randomUUID()).build());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    private static Event event(String uid, DialsDateTime start) {
        Event event = new Event();
        event.setUID(uid);
        event.setEventName(uid);
        event.setProviderName("dialsapp");
        event.setCalendarName("cal");
        event.setEmail("ann@mail.com");
        event.setStart(start);
        DialsDateTime end = new DialsDateTime(start);
        end.addMinutes(30);
        event.setEnd(end);
        return event;
    }

    @Test
    public void storedEventsAreFoundOnTheirOwnDay() {
        Calendar calendar = new Calendar();
        calendar.setUid("cal");
        calendar.setDisplayName("Dials");
        calendar.setChecked(true);
        CalendarRealm.storeRealmObject(calendar, "dialsapp", "ann@mail.com");

        List<Event> events = Arrays.asList(
                event("late", new DialsDateTime(2016, 4, 1, 23, 0, 0)),
                event("early-next-day", new DialsDateTime(2016, 4, 2, 0, 30, 0)));
        EventRealm.bulkInsertEvents(RuntimeEnvironment.getApplication(), new ArrayList<>(events), new HashMap<>());

        List<Event> mayFirst = EventRealm.fetchEventsForDate(new DialsDate(2016, 4, 1), true, false);
        assertEquals(1, mayFirst.size());
        assertEquals("late", mayFirst.get(0).getUID());
        List<Event> maySecond = EventRealm.fetchEventsForDate(new DialsDate(2016, 4, 2), true, false);
        assertEquals(1, maySecond.size());
        assertEquals("early-next-day", maySecond.get(0).getUID());
    }
}
