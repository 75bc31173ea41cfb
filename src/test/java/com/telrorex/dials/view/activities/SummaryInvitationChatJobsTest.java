/*
 * Drives the app's event summary, notifications and chat screens against a test server with two
 * accounts, an organiser and an invitee. Setup registers both and posts one event as iCalendar
 * text naming the invitee by phone. Each test then onboards a user and syncs through SyncService
 * until the event is in the local Realm. It opens a screen through open, which records the
 * controller in opened for teardown, and checks both the screen and the server's copy of the event
 * or channel. Server-side effects arrive asynchronously, so checks poll with AppRun.waitFor
 * instead of idling once.
 */
package com.telrorex.dials.view.activities;

import static com.telrorex.dials.AppRun.click;
import static com.telrorex.dials.AppRun.text;
import static com.telrorex.dials.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.requests.GetEventsRequest;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.service.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Summary, invitation and chat with two users on the server stand-in: the organiser makes an event there with
 * the invitee as a guest by phone, as another client would, and the invitee's app (onboarded,
 * then synced) shows its summary, answers it, sees it on the notifications screen and chats
 * about it.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryInvitationChatJobsTest {
    /**
     * Controllers of the screens opened through open, in opening order; closeScreens hands them to
     * AppRun.close, and the notifications test reads index 0 as its own screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private LoginResponse organiser;
    private LoginResponse invitee;
    /**
     * UID of the setup's event, made fresh per test with AppRun.unique; every server path and
     * local Realm lookup in this class keys on it.
     */
    private String uid;

    @Before
    public void organiserInvitesTheInvitee() {
        AppRun.grantPermissions();
        organiser = AppRun.serverUser("Olga", "Organiser");
        invitee = AppRun.serverUser("Ivan", "Invitee");
        uid = "ev-" + AppRun.unique();
        // One day ahead (24 × 3,600,000 ms), and the event lasts one hour (3,600,000 ms), so it is
        // still upcoming while the tests run.
        long start = System.currentTimeMillis() + 24 * 3600000L;
        // Each extra iCalendar line ends in CRLF; guests() reads both users, so it must run after
        // both serverUser calls.
        AppRun.post(organiser, AppRun.ics(uid, "Budget lunch", start, start + 3600000L, "DESCRIPTION:Bring the numbers\r\n"
                + "LOCATION:Ferry Building, San Francisco\r\nX-LOCATION-LATITUDE:37.7955\r\n"
                + "X-LOCATION-LONGITUDE:-122.3937\r\nX-EVENT-TYPE:Meeting\r\n" + guests()));
    }

    /** Closes what this test opened: the dialogs and screens are static or shared across tests. */
    @After
    public void closeScreens() {
        AppRun.close(opened);
    }

    @Test
    public void summaryShowsTheEventAndTheInviteesAnswersReachTheOrganiser() {
        // fromDial syncs as the invitee and returns the local event, which the summary receives
        // under the "eventView" extra.
        EventSummaryActivity summary = open(EventSummaryActivity.class, fromDial(invitee), "eventView");
        assertEquals("Budget lunch", text(summary, R.id.event_details_title));
        assertEquals("Dials", text(summary, R.id.event_details_account_name));
        assertEquals("Bring the numbers", text(summary, R.id.event_details_notes_tv));
        ViewGroup going = summary.findViewById(R.id.event_details_going);
        // Row 0 is the invitee and row 1 the organiser; allText joins the rows' texts with single
        // spaces.
        assertEquals("Ivan Invitee Olga Organiser", allText(going));
        // At first only the organiser's row, whose PARTSTAT is ACCEPTED, has an answer icon; the
        // invitee is still NEEDS-ACTION.
        assertEquals(List.of(false, true), List.of(answered(going, 0), answered(going, 1)));
        // For this input the map view shows the location's text before the comma, after a bullet.
        assertEquals("\u2022 Ferry Building", allText(summary.findViewById(R.id.event_details_map_view)));
        // The viewer is not the organiser, so the edit button is hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.event_details_edit_btn).getVisibility());

        int[] buttons = {R.id.event_details_yes, R.id.event_details_maybe, R.id.event_details_no};
        String[] answers = {"ACCEPTED", "TENTATIVE", "DECLINED"};
        // Clicks yes, maybe, then no, pairing buttons[i] with answers[i]; each answer must reach
        // the organiser's server copy before the next click, and the invitee's own server copy
        // must hold the same PARTSTAT.
        for (int i = 0; i < 3; i++) {
            click(summary, buttons[i]);
            String answer = answers[i];
            // answer is a fresh local each pass so the lambda captures this pass's value.
            AppRun.waitFor(() -> answer.equals(partStat(organiser, invitee.getPhone())));
            assertEquals(answer, partStat(invitee, invitee.getPhone()));
        }
        // After answering, the invitee's row carries an icon too.
        assertTrue(answered(going, 0));

        click(summary, R.id.btnReportBug);
        // The started activity is a chooser; the mail intent travels inside it as EXTRA_INTENT.
        Intent mail = shadowOf(summary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The report body includes the event's iCalendar UID line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UID:" + uid));
    }

    @Test
    public void onlyTheOrganiserEditsFromTheSummary() {
        // Opened as the organiser, for whom the edit button is shown.
        EventSummaryActivity summary = open(EventSummaryActivity.class, fromDial(organiser), "eventView");
        click(summary, R.id.event_details_edit_btn);
        Intent edit = shadowOf(summary).getNextStartedActivity();
        assertEquals(AddEventActivity.class.getName(), edit.getComponent().getClassName());
        // Default 0 makes a missing "Action" extra fail the check; the edit screen gets action 2
        // and the event.
        assertEquals(2, edit.getIntExtra("Action", 0));
        assertEquals(uid, ((Event) edit.getSerializableExtra("event")).getUID());
    }

    @Test
    public void notificationsAnswerTheInvitationAndOpenTheChat() {
        // Posted before the sync, so the channel already holds a message the invitee has not read.
        postMessage(organiser, "See you there");
        // Only the onboarding and sync side effects are needed here; the returned event is unused.
        fromDial(invitee);
        NotificationActivity screen = open(NotificationActivity.class, null, null);
        ListView invitations = screen.findViewById(R.id.notification_action_listview);
        ListView chats = screen.findViewById(R.id.notification_listview);
        // AppRun.layout lays the screen out at 1080×1920 so the lists create rows; waits until the
        // single invitation row exists.
        AppRun.waitFor(() -> chats.getAdapter() != null && AppRun.layout(screen, 1080, 1920) && invitations.getChildCount() == 1);
        assertEquals("Budget lunch", text(invitations.getChildAt(0), R.id.notification_action_eventName));
        assertEquals(1, chats.getChildCount());
        View chat = chats.getChildAt(0);
        assertEquals("BUDGET LUNCH", text(chat, R.id.notification_alert_name));
        assertEquals("see you there", text(chat, R.id.notification_alert_text));
        // Colour of the name in an unread row, compared later once the channel is read.
        int unread = ((TextView) chat.findViewById(R.id.notification_alert_name)).getCurrentTextColor();

        invitations.getChildAt(0).findViewById(R.id.notification_event_details_yes).performClick();
        AppRun.waitFor(() -> "ACCEPTED".equals(partStat(organiser, invitee.getPhone())));
        // Advances the main looper one second so any delayed removal of the answered row runs
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, invitations.getAdapter().getCount());

        chat.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventChatActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromNotification", false));
        assertEquals(uid, ((Event) intent.getSerializableExtra("event")).getUID());
        // the chat marks the channel read: the row is grey when the screen comes back
        ActivityController<EventChatActivity> chatScreen = Robolectric.buildActivity(EventChatActivity.class, intent);
        // Index 0 is the notifications screen, the only one opened through open here; pausing it
        // lets the chat take the foreground.
        opened.get(0).pause();
        chatScreen.setup();
        // Waits until the server's unread count for the invitee in this channel is 0; unreadCount
        // gives -1 while the channel or member is not found.
        AppRun.waitFor(() -> unreadCount(invitee) == 0);
        chatScreen.pause().stop().destroy();
        // Resuming lets the notifications screen redraw the chat row from the new read state.
        opened.get(0).resume();
        // Waits until the re-laid-out row's name colour differs from the unread colour captured
        // earlier.
        AppRun.waitFor(() -> AppRun.layout(screen, 1080, 1920) && chats.getChildCount() == 1 && ((TextView) chats.getChildAt(0)
                .findViewById(R.id.notification_alert_name)).getCurrentTextColor() != unread);
        assertEquals(0, invitations.getChildCount());
    }

    @Test
    public void twoInvitationsAnsweredWithinASecondBothLeave() {
        // A second event 48 hours ahead with the same guests, giving the invitee two pending
        // invitations.
        String second = "ev-" + AppRun.unique();
        long start = System.currentTimeMillis() + 48 * 3600000L;
        AppRun.post(organiser, AppRun.ics(second, "Budget review", start, start + 3600000L, "X-EVENT-TYPE:Meeting\r\n"
                + guests()));
        fromDial(invitee);
        // fromDial only waits for the setup's event, so this also waits for the second one.
        AppRun.waitFor(() -> EventRealm.getEvent("dialsapp", "dialsapp", second) != null);
        NotificationActivity screen = open(NotificationActivity.class, null, null);
        ListView invitations = screen.findViewById(R.id.notification_action_listview);
        AppRun.waitFor(() -> AppRun.layout(screen, 1080, 1920) && invitations.getChildCount() == 2);

        // Both answers are clicked with no idling in between, so they fall within the same second.
        invitations.getChildAt(0).findViewById(R.id.notification_event_details_yes).performClick();
        invitations.getChildAt(1).findViewById(R.id.notification_event_details_no).performClick();
        // One second of looper time lets both rows leave the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, invitations.getAdapter().getCount());
    }

    @Test
    public void chatLoadsSendsAndReceivesLive() {
        postMessage(organiser, "See you there");
        // The chat screen takes the event under the "event" extra.
        EventChatActivity chat = open(EventChatActivity.class, fromDial(invitee), "event");
        ViewGroup rows = chat.findViewById(R.id.event_chat);
        AppRun.waitFor(() -> rowTexts(rows).contains("See you there"));
        // The date row is blanked by rowTexts, then comes the creation action line, then the
        // message.
        assertEquals(List.of("", "Olga created the event", "See you there"), rowTexts(rows));

        // Padded with spaces; the row is expected with the trimmed text.
        type(chat, R.id.chat_msg_to_send, "  Count me in ");
        click(chat, R.id.chat_send_button);
        AppRun.waitFor(() -> rowTexts(rows).contains("Count me in"));
        // A limit of -1 keeps trailing empty pieces, so exactly two pieces mean the text occurs
        // once on the server: the send went out once.
        assertEquals(2, messages(organiser).split("Count me in", -1).length);

        // Posted through the server, not the screen, so it has to arrive live while the chat is
        // open.
        postMessage(organiser, "Great");
        AppRun.waitFor(() -> rowTexts(rows).contains("Great"));
        // The newest message is the last row.
        assertEquals("Great", rowTexts(rows).get(rowTexts(rows).size() - 1));
    }

    @Test
    public void chatOfADeletedEventSaysChannelNotFoundAndCloses() {
        Event event = fromDial(invitee);
        // Deleted on the server after the local sync, so the local copy exists while the server
        // channel does not.
        AppRun.server("DELETE", AppRun.eventsPath(organiser, uid), null, organiser.getToken());
        EventChatActivity chat = open(EventChatActivity.class, event, "event");
        // the progress dialog shows first, with no message, until the server answers
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Channel Not Found.", shadowOf(dialog).getMessage().toString());
        // Pressing OK on the error dialog ends the chat screen, checked after idling.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
    }

    /** The user's app onboarded and synced; the event as the dial hands it on. */
    /** The invitee as a guest by phone, still to answer, and the organiser in the chair. */
    private String guests() {
        // The invitee's ATTENDEE line carries the phone in TEL= and mailto: with NEEDS-ACTION; the
        // organiser is CHAIR with ACCEPTED and also the ORGANIZER, by email. partStat matches the
        // invitee by that phone.
        return "ATTENDEE;ROLE=REQ-PARTICIPANT;TEL=" + invitee.getPhone() + ";PARTSTAT=NEEDS-ACTION;CN=Ivan Invitee:mailto:"
                + invitee.getPhone()
                + "\r\nATTENDEE;ROLE=CHAIR;PARTSTAT=ACCEPTED;CN=Olga Organiser:mailto:" + organiser.getEmail()
                + "\r\nORGANIZER;CN=Olga Organiser:mailto:" + organiser.getEmail() + "\r\n";
    }

    /**
     * Onboards who, syncs the window from 2000 to 2100 in UTC basic format for the "dialsapp"
     * account and calendar, waits until the setup's event is in Realm, and returns that local
     * copy.
     */
    private Event fromDial(LoginResponse who) {
        AppRun.onboard(who);
        GetEventsRequest sync = new GetEventsRequest(who.getId(), "dialsapp", "dialsapp", who.getToken(), who.getToken(),
                who.getEmail(), "20000101T000000Z", "21000101T000000Z", false);
        new SyncService(RuntimeEnvironment.getApplication(), "sync").execute(sync);
        AppRun.waitFor(() -> EventRealm.getEvent("dialsapp", "dialsapp", uid) != null);
        return EventRealm.getEvent("dialsapp", "dialsapp", uid);
    }

    /**
     * Adds the event under the given extra key only when it is non-null; the new controller is
     * added to opened.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Event event, String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (event != null) {
            intent.putExtra(extra, event);
        }
        return AppRun.open(opened, type, intent);
    }

    /**
     * Recursively gathers text: a TextView gives its trimmed text, a group joins its children's
     * results with spaces and trims, and any other view gives "". A group holding "A" and "B "
     * yields "A B".
     */
    private static String allText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().trim();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(allText(((ViewGroup) v).getChildAt(i))).append(' ');
        }
        return s.toString().trim();
    }

    /** Whether the attendee row shows an answer's icon after the name. */
    private static boolean answered(ViewGroup attendees, int row) {
        CharSequence name = ((TextView) attendees.getChildAt(row)).getText();
        // Counts as answered when the name text is Spanned and holds at least one ImageSpan
        // anywhere in it.
        return name instanceof Spanned && ((Spanned) name).getSpans(0, name.length(), ImageSpan.class).length > 0;
    }

    /** Each chat row's text: a message's text, or the action or date line's. */
    private static List<String> rowTexts(ViewGroup rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row is a message when its chat_layout is visible; otherwise the action or date
            // text is read.
            boolean message = row.findViewById(R.id.chat_layout).getVisibility() == View.VISIBLE;
            String t = text(row, message ? R.id.chat_msg_item : R.id.chat_action_item);
            // Date lines starting with "Today " become "", so the expected lists do not depend on
            // the clock.
            out.add(t.startsWith("Today ") ? "" : t);
        }
        return out;
    }

    /** The PARTSTAT of the attendee line for email in who's copy of the event on the server. */
    private String partStat(LoginResponse who, String email) {
        // Fetches who's server iCalendar copy of the event and reads the PARTSTAT of the attendee
        // matched by the given value.
        return AppRun.partStat(AppRun.serverIcs(who, uid), email);
    }

    private void postMessage(LoginResponse from, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        // Posts {"text": ...} to the event's channel under the "dialsapp" account and calendar,
        // authenticated with from's token.
        AppRun.server("POST", "/api/channels/dialsapp/dialsapp/" + uid + "/messages", body.toString(), from.getToken());
    }

    private String messages(LoginResponse who) {
        // The channel's messages as raw JSON text, used only to count occurrences of a string.
        return AppRun.server("GET", "/api/channels/dialsapp/dialsapp/" + uid + "/messages", null, who.getToken()).toString();
    }

    private int unreadCount(LoginResponse who) {
        // Finds the channel whose eventId is uid, then the member whose user _id is who's id;
        // returns -1 when either is missing.
        for (com.google.gson.JsonElement c : AppRun.server("GET", "/api/channels", null, who.getToken())
                .getAsJsonObject().getAsJsonArray("channels")) {
            if (uid.equals(c.getAsJsonObject().get("eventId").getAsString())) {
                for (com.google.gson.JsonElement m : c.getAsJsonObject().getAsJsonArray("members")) {
                    if (who.getId().equals(m.getAsJsonObject().getAsJsonObject("user").get("_id").getAsString())) {
                        return m.getAsJsonObject().get("unreadCount").getAsInt();
                    }
                }
            }
        }
        return -1;
    }
}
