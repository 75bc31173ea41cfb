package com.telrorex.dials.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telrorex.dials.model.beans.dao.Data;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.ICS;
import com.telrorex.dials.model.beans.dao.Props;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.component.VEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.TimeZone;

/**
 * The repeat labels and ends of the repeat screens, written by ICSUtils.createICS and read back by
 * parseICSData, then mapped to a label as AddEventContainer and MainDial do. Run west of UTC, where
 * the end of a local day falls on the next day in UTC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RRuleLogicUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void eachRepeatLabelComesBackFromTheIcs() {
        String[][] cases = {
                {"EVERY DAY", "DAILY", "1"},
                {"EVERY WEEK", "WEEKLY", "1"},
                {"EVERY 2 WEEKS", "WEEKLY", "2"},
                {"EVERY MONTH", "MONTHLY", "1"},
                {"EVERY YEAR", "YEARLY", "1"},
        };
        for (String[] c : cases) {
            Event back = roundTrip(event(c[0], "0"));
            assertTrue(c[0], back.isRepeating());
            assertEquals(c[0], c[1], back.getRepeatType());
            assertEquals(c[0], Integer.parseInt(c[2]), Math.max(1, back.getRepeatInterval()));
            assertNull(c[0] + " repeats for ever", back.getRepeatEnd());
            // AddEventContainer.set and MainDial.editEvent map the rule back to the label.
            String label = "WEEKLY".equals(back.getRepeatType()) && back.getRepeatInterval() == 2
                    ? RRuleLogicUtility.rRuleFrequencyTODialsMap.get("EVERY 2 WEEKS")
                    : RRuleLogicUtility.rRuleFrequencyTODialsMap.get(back.getRepeatType());
            assertEquals(c[0], label);
        }

        Event never = roundTrip(event("NEVER", "0"));
        assertFalse(never.isRepeating());
        assertEquals("", never.getRrule());
    }

    @Test
    public void repeatEndTakesTheWholeDayAndStaysPutWhenSavedAgain() throws Exception {
        // Daily at 20:00 from 7 Jan to 10 Jan: four times, the last on the end day itself.
        ICS ics = ICSUtils.createICS(context, event("EVERY DAY", "20300110"));
        VEvent vevent = (VEvent) new CalendarBuilder().build(new StringReader(ics.getRawICSData()))
                .getComponent("VEVENT");
        PeriodList occurrences = vevent.calculateRecurrenceSet(new Period(
                new DateTime(new DialsDateTime(2030, 0, 1, 0, 0, 0).millis()),
                new DateTime(new DialsDateTime(2030, 1, 1, 0, 0, 0).millis())));
        assertEquals(4, occurrences.size());
        // The end of 10 Jan in New York, in UTC as iCalendar asks.
        assertTrue(ics.getRawICSData().contains("UNTIL=20300111T045959Z"));

        // Saving the event again with the end it was read back with keeps the same end.
        Event back = roundTrip(event("EVERY DAY", "20300110"));
        Event again = roundTrip(event("EVERY DAY", back.getRepeatEnd()));
        assertEquals(back.getRrule(), again.getRrule());
    }

    private Event roundTrip(Event event) {
        Props props = new Props();
        props.setCalendarData(ICSUtils.createICS(context, event).getRawICSData());
        Data data = new Data();
        data.setProps(props);
        return ICSUtils.parseICSData(context, data, "dialsapp", "dialsapp", "me@example.com", false);
    }

    private static Event event(String repeatLabel, String repeatEnd) {
        Event event = new Event();
        event.setEventName("Standup");
        event.setEventType(EventType.MEETING.getCode());
        event.setStart(new DialsDateTime(2030, 0, 7, 20, 0, 0));
        event.setEnd(new DialsDateTime(2030, 0, 7, 20, 30, 0));
        event.setRepeatType(repeatLabel);
        event.setRepeatEnd(repeatEnd);
        return event;
    }
}
