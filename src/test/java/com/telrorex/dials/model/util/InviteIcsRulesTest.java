/*
 * Checks how a picked contact becomes attendees and how an event's attendees and alarms survive a
 * trip through ICS. picked runs ContactDetailsActivity under Robolectric and taps ADD, and
 * contactViewToAttendee is called on contacts built by contact. The second test writes with
 * ICSUtils.createICS, parses the text with ical4j to check its structure, reads it back with
 * parseICSData and writes it once more to compare the two.
 */
package com.telrorex.dials.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Alarm;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.Data;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.Props;
import com.telrorex.dials.view.activities.ContactDetailsActivity;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.dao.PhoneInfo;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules an invitation rests on: which of a picked contact's addresses become attendees, and
 * the ICS createICS writes for attendees and alarms, read back by parseICSData as an edit reads
 * it. (Repeat rules are in RRuleLogicUtilityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class InviteIcsRulesTest {

    /**
     * The address of both the organizer and the creator attendee, so the chair line and ORGANIZER
     * both name it.
     */
    private static final String ME = "ann@example.org";
    private final Context context = RuntimeEnvironment.getApplication();

    private static ContactView contact(String name, List<String> emails, String... phones) {
        ContactView contact = new ContactView();
        contact.id = "7";
        contact.displayName = name;
        contact.email = new ArrayList<>(emails);
        for (String phone : phones) {
            contact.phone.add(new PhoneInfo(phone, "Mobile"));
        }
        return contact;
    }

    /** What ContactDetailsActivity hands back when ADD is tapped at once, for a calendar kind. */
    private ContactView picked(ContactView contact, boolean dialsCalendar) {
        // The contact goes in as a Parcelable; internalCal picks the calendar kind whose rule the
        // returned contact shows.
        Intent intent = new Intent(context, ContactDetailsActivity.class)
                .putExtra("contact", (android.os.Parcelable) contact)
                .putExtra("internalCal", dialsCalendar)
                .putExtra("createOrEditFlow", 1);
        // setup() carries the activity through create, start and resume, so the add button exists
        // before it is clicked.
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.contact_detail_add_btn).performClick();
        // The screen finishes with a result rather than returning a value, so the contact is read
        // from the result intent the shadow recorded.
        return shadowOf(details).getResultIntent().getParcelableExtra("contact");
    }

    @Test
    public void aPickedContactGivesOneAttendeePerChosenAddress() {
        ContactView bob = contact("Bob Ray", Arrays.asList("bob@example.org"), "+16505550101");

        // The Dials calendar invites by phone, a Google or iCloud one by email.
        ContactView byPhone = picked(bob, true);
        assertEquals(Arrays.asList("+16505550101"), Arrays.asList(byPhone.phone.get(0).phoneNumber));
        assertTrue(byPhone.email.isEmpty());
        ContactView byEmail = picked(bob, false);
        assertEquals(Arrays.asList("bob@example.org"), byEmail.email);
        assertTrue(byEmail.phone.isEmpty());

        // Blank and repeated addresses are dropped; each address left is one attendee.
        List<Attendee> attendees = ContactUtils.contactViewToAttendee(
                contact("Bob Ray", Arrays.asList("bob@example.org", " ", "bob@example.org"), "+16505550101", "+16505550101"));
        // Four inputs give two: the blank email is dropped and each duplicate is kept once,
        // leaving one email and one phone, emails first.
        assertEquals(2, attendees.size());
        assertEquals("bob@example.org", attendees.get(0).getEmail());
        assertEquals("+16505550101", attendees.get(1).getPhone());
        for (Attendee a : attendees) {
            // The display name is split at the space into first and last name, and each attendee
            // made from the contact gets both.
            assertEquals("Bob", a.getFirstName());
            assertEquals("Ray", a.getLastName());
        }
    }

    @Test
    public void theIcsInvitesEachGuestOnceWithTheCreatorAsChairAndCarriesTheAlarms() throws Exception {
        SharedPrefs.putSharedPref(context, SharedPrefs.Keys.FIRST_NAME, "Ann");
        SharedPrefs.putSharedPref(context, SharedPrefs.Keys.LAST_NAME, "Lee");
        Event event = new Event();
        event.setEventName("Planning");
        event.setEventType(EventType.MEETING.getCode());
        event.setEmail(ME);
        event.setStart(new DialsDateTime(2030, 0, 7, 15, 0, 0));
        event.setEnd(new DialsDateTime(2030, 0, 7, 16, 0, 0));
        // Bob has only a phone and Cy only an email, so the ICS must hold one attendee of each
        // kind.
        List<Attendee> guests = new ArrayList<>(ContactUtils.contactViewToAttendee(contact("Bob Ray", new ArrayList<>(), "+16505550101")));
        guests.addAll(ContactUtils.contactViewToAttendee(contact("Cy Dow", Arrays.asList("cy@example.net"))));
        // An edited event holds its creator among the attendees, as parseICSData read it.
        Attendee creator = new Attendee();
        creator.setEmail(ME);
        creator.setCreator(true);
        guests.add(creator);
        event.setAttendees(guests);
        // Ten and thirty minutes, and -1, which must produce no alarm.
        event.setAlarms(new ArrayList<>(Arrays.asList(new Alarm("Planning", "DISPLAY", 10),
                new Alarm("Planning", "DISPLAY", 30), new Alarm("Planning", "DISPLAY", -1))));

        String raw = ICSUtils.createICS(context, event).getRawICSData();
        // Parsed with ical4j, so the checks below see properties and components, not only text.
        VEvent vevent = (VEvent) new CalendarBuilder().build(new StringReader(raw)).getComponent(Component.VEVENT);
        PropertyList sent = vevent.getProperties().getProperties(Property.ATTENDEE);
        // Bob, Cy and the creator: having the creator in the list yields exactly one attendee for
        // it, not a second one for the organizer.
        assertEquals(3, sent.size());
        // A phone attendee carries the number both as its TEL parameter and after mailto:.
        assertTrue(raw, raw.contains("ATTENDEE;ROLE=REQ-PARTICIPANT;TEL=+16505550101;PARTSTAT=NEEDS-ACTION;CN=Bob Ray:mailto:+16505550101"));
        assertTrue(raw, raw.contains("ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;CN=Cy Dow:mailto:cy@example.net"));
        assertTrue(raw, raw.contains("ATTENDEE;ROLE=CHAIR;PARTSTAT=ACCEPTED;CN=Ann Lee:mailto:" + ME));
        assertEquals("mailto:" + ME, vevent.getOrganizer().getValue());
        // One VALARM before the start for each alarm; -1 is no alarm.
        assertEquals("10|30", vevent.getProperty("X-EVENT-ALARMS").getValue());
        assertEquals(2, vevent.getAlarms().size());
        // Negative durations put each trigger before the start, in the order the alarms were
        // listed.
        assertEquals("-PT10M", ((VAlarm) vevent.getAlarms().get(0)).getTrigger().getValue());
        assertEquals("-PT30M", ((VAlarm) vevent.getAlarms().get(1)).getTrigger().getValue());

        // Read back as an edit starts from it: the same guests, the creator marked, the alarms.
        Props props = new Props();
        props.setCalendarData(raw);
        Data data = new Data();
        data.setProps(props);
        Event back = ICSUtils.parseICSData(context, data, "dialsapp", "dialsapp", ME, false);
        // Order is kept: Bob by phone, then Cy by email, then the creator.
        assertEquals("+16505550101", back.getAttendees().get(0).getPhone());
        assertEquals("cy@example.net", back.getAttendees().get(1).getEmail());
        assertTrue(back.getAttendees().get(2).isCreator());
        // Only the two real alarms come back; the -1 left nothing to read.
        assertEquals(2, back.getAlarms().size());
        assertEquals(30, back.getAlarms().get(1).getMin());
        // Sent again, it invites the same guests, the creator still once.
        String again = ICSUtils.createICS(context, back).getRawICSData();
        // Each ATTENDEE line and the X-EVENT-ALARMS line of the first ICS must appear word for
        // word in the second.
        for (String line : raw.split("\r\n")) {
            if (line.startsWith("ATTENDEE") || line.startsWith("X-EVENT-ALARMS")) {
                assertTrue(again, again.contains(line));
            }
        }
        // Splitting at the start of each ATTENDEE line gives one piece more than there are
        // attendees, so 3 means the creator, now read back as an attendee, was not written twice.
        assertEquals(3, again.split("\r\nATTENDEE").length - 1);
    }

    @Test
    public void anUntitledEventIsStillRead() {
        Props props = new Props();
        props.setCalendarData("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:test\r\nBEGIN:VEVENT\r\nUID:u1\r\n"
                + "DTSTART;VALUE=DATE:20300107\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        Data data = new Data();
        data.setProps(props);
        // The VEVENT has only a UID and an all-day DTSTART, with no SUMMARY, DTEND or time;
        // parsing it must still return an event carrying the UID.
        Event event = ICSUtils.parseICSData(context, data, "google", "work", ME, false);
        assertEquals("u1", event.getUID());
    }
}
