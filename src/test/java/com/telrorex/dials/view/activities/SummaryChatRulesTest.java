/*
 * Checks the attendee lookup in EventUtils, the answer request from RequestMaker and the drawing
 * in EventChatActivity, all on events built by event(). event() writes an ICS with an organiser,
 * stores it through SyncService as a sync would, and reads the stored Event back from EventRealm.
 * A user is created and onboarded before each test, and the chats opened through AppRun.open are
 * recorded in opened so that closeScreens can close them. The chat-order tests put a cached
 * conversation into MessageRealm before opening the chat, and chatRows reads back the rows that
 * were drawn.
 */
package com.telrorex.dials.view.activities;

import static com.telrorex.dials.AppRun.partStat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Data;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.Props;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.MessageRealm;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.service.SyncService;
import com.telrorex.dials.view.dao.EventRequestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the summary, the invitations and the chat rest on: which attendee is "me", how an
 * answer is written into the event's ICS, and the order the chat draws a conversation in.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryChatRulesTest {
    /**
     * Passed to AppRun.open for each chat and to AppRun.close after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private LoginResponse me;

    @Before
    public void onboard() {
        // Each test gets a fresh user, and event() stores its events under this user's email.
        me = AppRun.serverUser("Mia", "Me");
        AppRun.onboard(me);
    }

    /** Closes the chats opened: the dialogs and screens are static or shared across tests. */
    @After
    public void closeScreens() {
        AppRun.close(opened);
    }

    @Test
    public void meIsTheAttendeeWithMyEmailInAnyCaseOrMyPhone() {
        // My email is given in upper case to show that the match ignores case. The organiser is
        // another attendee, so iCreatedEvent is false.
        Event byEmail = event("a-" + AppRun.unique(), guest("Ann", "ann@example.org"), guest("Mia", me.getEmail().toUpperCase()));
        assertEquals("Mia", EventUtils.getMyAttendeeObject(byEmail).getFirstName());
        assertFalse(EventUtils.iCreatedEvent(byEmail));

        // This attendee carries the phone in both TEL and mailto and has no email, so the match
        // can only come from the phone.
        Event byPhone = event("b-" + AppRun.unique(), "ATTENDEE;TEL=" + me.getPhone() + ";CN=Mia Me:mailto:" + me.getPhone());
        assertEquals(me.getPhone(), EventUtils.getMyAttendeeObject(byPhone).getPhone());

        // With no attendee of mine, the lookup returns null rather than some other attendee.
        assertNull(EventUtils.getMyAttendeeObject(event("c-" + AppRun.unique(), guest("Ann", "ann@example.org"))));
    }

    @Test
    public void anAnswerChangesOnlyMyPartStatAndNamesTheEvent() {
        String uid = "d-" + AppRun.unique();
        EventRequestData data = new EventRequestData();
        data.setRequestEvent(event(uid, guest("Ann", "ann@example.org"), guest("Mia", me.getEmail())));
        data.setRequestCalendar("dialsapp");
        data.setRequestProvider("dialsapp");
        // 201 and 2 go to the request builder as they stand; the request keeps the event's UID.
        NewEventRequest answer = new RequestMaker(RuntimeEnvironment.getApplication()).buildRequestForCreateOrEditEvent(data, 201, 2);
        assertEquals(uid, answer.getEventId());
        // Removing CRLF followed by a space unfolds ICS lines that were folded for length, so
        // partStat sees each ATTENDEE as one line.
        String ics = answer.getRawIcsData().getRawICSData().replace("\r\n ", "");
        assertEquals(ics, "NEEDS-ACTION", partStat(ics, "ann@example.org"));
        // Only my PARTSTAT changes, to TENTATIVE. The other guest stays NEEDS-ACTION and the
        // organiser stays ACCEPTED.
        assertEquals(ics, "TENTATIVE", partStat(ics, me.getEmail()));
        assertEquals(ics, "ACCEPTED", partStat(ics, "olga@example.org"));
    }

    @Test
    public void theChatDrawsOldestFirstWhateverOrderTheConversationCameIn() {
        // Each id also sets the seconds of updatedAt, so time order is id order, 1 to 3. An action
        // row is drawn as the sender's first name plus its text.
        String newestFirst = "{\"messages\":[" + message("3", "message", "Third") + "," + message("2", "message", "Second")
                + "," + message("1", "action", "created the event") + "]}";
        assertEquals(List.of("Ann created the event", "Second", "Third"), chatRows(newestFirst));
        String oldestFirst = "{\"messages\":[" + message("1", "action", "created the event") + ","
                + message("2", "message", "Second") + "]}";
        assertEquals(List.of("Ann created the event", "Second"), chatRows(oldestFirst));
    }

    @Test
    public void aMessageSentBeforeAnyConversationIsDrawnGetsADateLine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventChatActivity.class);
        intent.putExtra("event", event("f-" + AppRun.unique(), guest("Ann", "ann@example.org")));
        EventChatActivity chat = AppRun.open(opened, EventChatActivity.class, intent);
        AppRun.type(chat, R.id.chat_msg_to_send, "On my way");
        AppRun.click(chat, R.id.chat_send_button);
        // The event has no cached conversation, and after sending, event_chat holds exactly one
        // child.
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.event_chat)).getChildCount());
    }

    /** The rows the chat draws (date lines left out) for an event whose conversation is cached. */
    private List<String> chatRows(String cachedConversation) {
        String uid = "e-" + AppRun.unique();
        Event event = event(uid, guest("Ann", "ann@example.org"));
        // Cached under the same provider, calendar and UID as the event, so the chat finds the
        // conversation when it opens.
        MessageRealm.insertOrUpdateMessageRealm("dialsapp", "dialsapp", uid, cachedConversation);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventChatActivity.class);
        intent.putExtra("event", event);
        EventChatActivity chat = AppRun.open(opened, EventChatActivity.class, intent);
        ViewGroup rows = chat.findViewById(R.id.event_chat);
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the first child, a date line. A row's text comes from chat_msg_item
        // when chat_layout is visible, and from chat_action_item otherwise.
        for (int i = 1; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            boolean text = row.findViewById(R.id.chat_layout).getVisibility() == View.VISIBLE;
            out.add(AppRun.text(row, text ? R.id.chat_msg_item : R.id.chat_action_item));
        }
        return out;
    }

    private static String message(String id, String type, String text) {
        // The id is used as the last digit of the seconds in updatedAt, so ids 1 to 9 give times
        // one second apart in id order.
        return "{\"_id\":\"" + id + "\",\"text\":\"" + text + "\",\"type\":\"" + type
                + "\",\"updatedAt\":\"2030-01-01T10:00:0" + id + ".000Z\",\"user\":{\"_id\":\"ann\",\"firstName\":\"Ann\"}}";
    }

    private static String guest(String name, String email) {
        // Each guest starts as a required participant with PARTSTAT NEEDS-ACTION, and its CN is
        // the name followed by Guest.
        return "ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;CN=" + name + " Guest:mailto:" + email;
    }

    /** An event organised by Olga with these ATTENDEE lines, stored as sync stores it. */
    private Event event(String uid, String... attendees) {
        // The ICS has fixed start and end times and the CRLF line endings that the format uses.
        // The attendees passed in come before the chair attendee and the ORGANIZER line, both for
        // the same organiser email.
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\n"
                + "DTSTART:20300101T100000Z\r\nDTEND:20300101T110000Z\r\nSUMMARY:Review\r\nUID:" + uid + "\r\n");
        for (String a : attendees) {
            ics.append(a).append("\r\n");
        }
        ics.append("ATTENDEE;ROLE=CHAIR;PARTSTAT=ACCEPTED;CN=Olga Organiser:mailto:olga@example.org\r\n"
                + "ORGANIZER;CN=Olga Organiser:mailto:olga@example.org\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        // The response is shaped like a server sync answer for the dialsapp calendar under my
        // email; the two false flags go to the insert as they stand.
        EventResponse response = new EventResponse();
        response.setData(new Data());
        response.getData().setUID(uid);
        response.getData().setProps(new Props());
        response.getData().getProps().setCalendarData(ics.toString());
        response.setProviderName("dialsapp");
        response.setCalendarName("dialsapp");
        response.setEmail(me.getEmail());
        SyncService.insertEventResponsesIntoDatabase(RuntimeEnvironment.getApplication(),
                Collections.singletonList(response), false, false);
        // Read back by provider, calendar and UID, so each test works with the Event as it was
        // stored.
        return EventRealm.getEvent("dialsapp", "dialsapp", uid);
    }
}
