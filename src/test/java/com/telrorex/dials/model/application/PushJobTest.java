/*
 * Drives the app's push handling from broadcast to screen. Each test onboards a user, launches the
 * main dial and waits for its first sync; a second user known only to the server then posts an
 * invite, and a Parse-style intent is broadcast. In the foreground, alerts 2, 3 and 4 show dialogs
 * on the dial and alert 1 shows a banner. Once the ActivityManager reports no processes, pushes
 * become system notifications whose content intents open the dial or the chat. Each step that
 * depends on a fetch or on UI work waits through AppRun.waitFor before it asserts.
 */
package com.telrorex.dials.model.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.view.activities.EventChatActivity;
import com.telrorex.dials.view.activities.EventSummaryActivity;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/**
 * Pushes delivered as Parse delivers them, the broadcast ParsePushBroadcastReceiver takes
 * with the push's JSON in "com.parse.Data".
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Broadcasts are sent through this application, and its shadow records the activities started
     * from outside an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginResponse me;
    private LoginResponse ann;
    private Activity dial;

    /** Onboarded, the app started on the main dial and its first sync done; Ann is another user. */
    private void startApp() {
        // "me" is onboarded in the app, while "ann" exists only on the server, as the organizer
        // the invites come from.
        me = AppRun.onboardedUser("Rita", "Mind");
        ann = AppRun.serverUser("Ann", "Host");
        String own = "own-" + AppRun.unique();
        // Gym starts 7200000 ms (two hours) ahead and lasts 3600000 ms (one hour), so the first
        // sync has an event to store; its arrival in EventRealm marks that sync as done.
        long gym = System.currentTimeMillis() + 7200000L;
        AppRun.post(me, AppRun.ics(own, "Gym", gym, gym + 3600000L, ""));
        dial = AppRun.launch();
        AppRun.waitFor(() -> EventRealm.getEventByID(own) != null);
    }

    /** Ann makes an event on the server that invites this user; its UID. */
    private String annInvitesMe(String name) {
        String uid = "inv-" + AppRun.unique();
        // The invite starts three hours ahead, just as Gym ends, and lasts one hour.
        long start = System.currentTimeMillis() + 3 * 3600000L;
        // ICS lines end in CRLF. Ann is the accepted chair, and this user is an attendee whose
        // PARTSTAT is NEEDS-ACTION.
        AppRun.post(ann, AppRun.ics(uid, name, start, start + 3600000L,
                "ORGANIZER;CN=Ann Host:mailto:" + ann.getEmail() + "\r\n"
                        + "ATTENDEE;CN=Ann Host;ROLE=CHAIR;PARTSTAT=ACCEPTED:mailto:" + ann.getEmail() + "\r\n"
                        + "ATTENDEE;CN=Rita Mind;EMAIL=" + me.getEmail() + ";PARTSTAT=NEEDS-ACTION:mailto:" + me.getEmail() + "\r\n"));
        return uid;
    }

    /** Delivers a push as Parse does. */
    private void push(int alertInt, String alertType, String alert, String eventUid) {
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        // The payload is built by concatenation, so an alert or UID holding a quote or backslash
        // would break the JSON. Each push gets a fresh messageId.
        intent.putExtra("com.parse.Data", "{\"alert\":\"" + alert + "\",\"alertInt\":" + alertInt
                + ",\"alertType\":\"" + alertType + "\",\"provider\":\"dialsapp\",\"calendarUID\":\"dialsapp\",\"eventId\":\"" + eventUid
                + "\",\"messageId\":\"msg-" + AppRun.unique() + "\"}");
        app.sendBroadcast(intent);
    }

    private AlertDialog dialogAfterPush() {
        // The first test that shows a dialog can rely on this; in the last test a dialog already
        // exists, so it waits for a different one instead.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The screen a dialog shows on. */
    private static Context hostOf(AlertDialog dialog) {
        Context c = dialog.getContext();
        // A dialog's context may wrap its activity, for instance in a theme wrapper. The loop
        // unwraps base contexts until it reaches an Activity or a context that is not a wrapper.
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The system notification (Parse's) that shows this text. */
    private Notification notified(String text) {
        for (Notification n : notifications()) {
            // String.valueOf turns a missing content text into "null", so equals never throws; the
            // first notification that matches is returned.
            if (text.equals(String.valueOf(shadowOf(n).getContentText()))) {
                return n;
            }
        }
        throw new AssertionError("no notification says " + text);
    }

    @Test
    public void inviteInTheForegroundIsFetchedStoredAndAsked() {
        startApp();
        String uid = annInvitesMe("Lunch");
        // Alert 2 is a new invite.
        push(2, "Invite", "Ann invited you to Lunch", uid);

        AlertDialog asked = dialogAfterPush();
        assertEquals("INVITE!", shadowOf(asked).getTitle().toString());
        assertEquals("Ann invited you to Lunch", shadowOf(asked).getMessage().toString());
        // assertSame proves the dialog was built on the dial activity itself, not on some other
        // screen or the application.
        assertSame(dial, hostOf(asked));
        // By the time the dialog shows, the invite has been fetched and stored, and the Parse
        // installation carries this user's ID.
        assertEquals("Lunch", EventRealm.getEventByID(uid).getEventName());
        assertEquals(me.getId(), ParseInstallation.getCurrentInstallation().getString("userId"));

        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click may post its work to the main looper; idling runs it before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(EventSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(uid, ((Event) summary.getSerializableExtra("eventView")).getUID());
    }

    @Test
    public void newMessageShowsTheBannerThatOpensTheChat() {
        startApp();
        String uid = annInvitesMe("Lunch");
        push(1, "New Message", "Ann: see you there", uid);

        // The banner view only exists once the push is handled; a click on its parent opens the
        // chat with the event under "event".
        AppRun.waitFor(() -> dial.findViewById(R.id.pushNotificationTextView) != null);
        TextView banner = dial.findViewById(R.id.pushNotificationTextView);
        assertEquals("Ann: see you there", banner.getText().toString());
        ((android.view.View) banner.getParent()).performClick();
        Intent chat = shadowOf(dial).getNextStartedActivity();
        assertEquals(EventChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(uid, ((Event) chat.getSerializableExtra("event")).getUID());
    }

    @Test
    public void inBackgroundPushesNotifyAndOpenTheDialOrTheChat() throws Exception {
        startApp();
        // With an empty process list, the pushes below are expected to show as notifications
        // rather than dialogs.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        String uid = annInvitesMe("Lunch");
        push(2, "Invite", "Ann invited you to Lunch", uid);
        // Waiting for one notification before sending the second makes a count of two mean both
        // arrived.
        AppRun.waitFor(() -> notifications().size() == 1);
        push(1, "New Message", "Ann: see you there", uid);
        AppRun.waitFor(() -> notifications().size() == 2);

        // Sending the content intent fires it as the system would. The invite opens
        // MainDialActivity with the event as "eventView", and the message then opens
        // EventChatActivity.
        notified("Ann invited you to Lunch").contentIntent.send();
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainDialActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(uid, ((Event) opened.getSerializableExtra("eventView")).getUID());

        notified("Ann: see you there").contentIntent.send();
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EventChatActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getSerializableExtra("event"));
    }

    /** Alert 4 needs no fetch (the event is gone) and tells of the cancel; 3 is an updated invite. */
    @Test
    public void cancelledAndUpdatedInvitesShowTheirDialogs() {
        startApp();
        // The "gone-" UID was never posted, so this alert is shown without the event being on the
        // server.
        push(4, "Invite cancelled!", "Ann cancelled Lunch", "gone-" + AppRun.unique());
        AlertDialog cancelled = dialogAfterPush();
        assertEquals("Invite Cancelled!", shadowOf(cancelled).getTitle().toString());
        assertEquals("Ann cancelled Lunch", shadowOf(cancelled).getMessage().toString());
        assertSame(dial, hostOf(cancelled));

        push(3, "Invite", "Ann moved Lunch", annInvitesMe("Lunch"));
        // A dialog already exists, so the wait is for one that differs from the cancel dialog.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != cancelled);
        assertEquals("Invite Updated!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
