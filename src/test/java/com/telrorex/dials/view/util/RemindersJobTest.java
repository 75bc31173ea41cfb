/*
 * Tests reminders end to end against Robolectric's alarm manager shadow. Each test makes an
 * onboarded user, posts events whose X-EVENT-ALARMS lists minutes before start, and launches the
 * app so it syncs and sets system alarms. Each alarm's PendingIntent carries the Notification to
 * post under NotificationPublisher.NOTIFICATION. The first test fires the earliest alarm and
 * follows its notification to the summary screen. The second checks which alarms exist and how
 * AlarmRealm's rebuild reacts to its last-run time and the force flag.
 */
package com.telrorex.dials.view.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.AlarmRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.activities.EventSummaryActivity;
import com.telrorex.dials.view.activities.MainDialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The week's reminders become system alarms, an alarm posts its notification, its tap opens the summary. */
@RunWith(RobolectricTestRunner.class)
public class RemindersJobTest {

    private static final long MIN = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow that records what the app schedules, so tests can read and fire the alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    @Test
    public void alarmNotifiesAndItsTapOpensTheSummary() throws Exception {
        LoginResponse me = AppRun.onboardedUser("Rita", "Mind");
        // Rounds down to a whole minute, then adds 120 minutes, so alarm times are exact multiples
        // of MIN; now 10:07:30 gives a start of 12:07:00.
        long start = (System.currentTimeMillis() / MIN + 120) * MIN;
        // Two alarms, 30 and 15 minutes before start.
        AppRun.post(me, AppRun.ics("rem-" + AppRun.unique(), "Dentist", start, start + 60 * MIN, "X-EVENT-ALARMS:15|30\r\n"));
        AppRun.launch();

        AppRun.waitFor(() -> alarms.getScheduledAlarms().size() == 2);
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The next scheduled alarm is the earliest, 30 minutes before start: start − 1,800,000 ms.
        assertEquals(start - 30 * MIN, first.getTriggerAtMs());
        // Sending the PendingIntent delivers the alarm's broadcast; idling runs the receiver that
        // posts the notification.
        first.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Dentist", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Event starts in 30 mins", shadowOf(posted.get(0)).getContentText().toString());

        // The notification's tap opens the dial, which in turn starts the summary for the event.
        MainDialActivity dial = Robolectric.buildActivity(MainDialActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        EventSummaryActivity summary = Robolectric.buildActivity(EventSummaryActivity.class, shadowOf(dial).getNextStartedActivity()).setup().get();
        assertEquals("Dentist", AppRun.text(summary, R.id.event_details_title));
    }

    /**
     * Each alarm of an event starting within the week is set while its time is ahead (an event
     * without alarms gets the default 10 minutes); the rebuild runs once a day unless forced.
     */
    @Test
    public void alarmsCoverTheComingWeekOnceADayUnlessForced() {
        LoginResponse me = AppRun.onboardedUser("Rita", "Mind");
        // Rounded up to the next whole minute so the offsets below land on exact times.
        long now = (System.currentTimeMillis() / MIN + 1) * MIN;
        String trip = "rem-" + AppRun.unique();
        // Starts in 10 minutes: the 15-minute alarm would be 5 minutes in the past and is not set,
        // and the 5-minute alarm falls at now + 5.
        AppRun.post(me, AppRun.ics("rem-" + AppRun.unique(), "Soon", now + 10 * MIN, now + 70 * MIN, "X-EVENT-ALARMS:5|15\r\n"));
        // No alarm list, so the default 10 minutes applies: 180 − 10 gives now + 170.
        AppRun.post(me, AppRun.ics("rem-" + AppRun.unique(), "Plain", now + 180 * MIN, now + 240 * MIN, ""));
        // Eight days ahead (8 × 1440 minutes), outside the coming week, so it gets no alarm.
        AppRun.post(me, AppRun.ics(trip, "Trip", now + 8 * 1440 * MIN, now + 8 * 1440 * MIN + 60 * MIN, "X-EVENT-ALARMS:15\r\n"));
        AppRun.launch();
        // The last posted event is awaited so all three are synced before the check.
        AppRun.waitFor(() -> EventRealm.getEventByID(trip) != null);

        Set<String> expected = new HashSet<>(Arrays.asList("Soon " + (now + 5 * MIN), "Plain " + (now + 170 * MIN)));
        assertEquals(expected, setAlarms());

        // A second non-forced run the same day leaves the same set; setAlarms also fails if an
        // alarm appears twice.
        AlarmRealm.recreateAlarmsForThisWeek(app, false);
        assertEquals(expected, setAlarms());
        AlarmRealm.clearAll(app);
        // After clearing, a non-forced run the same day sets nothing, because the day's rebuild is
        // recorded as done.
        AlarmRealm.recreateAlarmsForThisWeek(app, false);
        assertEquals(new HashSet<String>(), setAlarms());
        AlarmRealm.recreateAlarmsForThisWeek(app, true);
        assertEquals(expected, setAlarms());

        AlarmRealm.clearAll(app);
        // Last run 1441 minutes ago, one minute more than a day, so the non-forced rebuild runs
        // again.
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.LAST_RUN_ALARM_SYNCER, "" + (now - 1441 * MIN));
        AlarmRealm.recreateAlarmsForThisWeek(app, false);
        assertEquals(expected, setAlarms());
    }

    /** The system alarms as "event name, trigger time", each alarm once. */
    private Set<String> setAlarms() {
        Set<String> set = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Each alarm's saved intent holds the Notification it will post; the title plus
            // trigger time identifies the alarm.
            Intent fired = shadowOf(a.operation).getSavedIntent();
            Notification n = fired.getParcelableExtra(NotificationPublisher.NOTIFICATION);
            set.add(shadowOf(n).getContentTitle() + " " + a.getTriggerAtMs());
        }
        // Equal sizes mean no two scheduled alarms share a title and trigger time.
        assertEquals(alarms.getScheduledAlarms().size(), set.size());
        return set;
    }
}
