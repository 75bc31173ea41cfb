/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow, extended by
 * HomeScreen so updates sent by provider reach the created widget. The test syncs two events,
 * creates a widget and reads its view: an event within 12 hours marks its quarter-hour slot with
 * its first two letters, and the clock counts down to the next event. It then syncs an earlier
 * event, fires the widget's alarm, runs WidgetService and checks the redraw. Finally it follows
 * the widget's tap through the splash screen to the dial.
 */
package com.telrorex.dials.view.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.service.WidgetService;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.telrorex.dials.view.activities.SplashScreenAnimationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

/** The home-screen widget shows the next 12 hours and the countdown, refreshes, and opens the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobTest.HomeScreen.class)
public class WidgetJobTest {

    /** The home screen's part that Robolectric leaves out: a provider's update reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        /**
         * Forwards an update by provider to the id-based update for each widget id the provider
         * has, which the shadow applies to its views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static final long MIN = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetShowsTheNextTwelveHoursRefreshesAndOpensTheApp() throws Exception {
        LoginResponse me = AppRun.onboardedUser("Rita", "Mind");
        // 90 minutes plus 50 s ahead, so the countdown still reads 01:30 while up to 50 seconds of
        // test time pass.
        long standup = System.currentTimeMillis() + 90 * MIN + 50000;
        // 13 hours ahead, beyond the 12-hour face, so the slot at its clock position stays
        // invisible.
        long late = System.currentTimeMillis() + 13 * 60 * MIN;
        String lateUid = "wid-" + AppRun.unique();
        AppRun.post(me, AppRun.ics("wid-" + AppRun.unique(), "Standup", standup, standup + 60 * MIN, ""));
        AppRun.post(me, AppRun.ics(lateUid, "Review", late, late + 60 * MIN, ""));
        AppRun.launch();
        AppRun.waitFor(() -> EventRealm.getEventByID(lateUid) != null);

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget runs the provider's update, which draws the view read below.
        int id = shadowOf(manager).createWidget(AppWidget.class, R.layout.app_widget);
        View widget = shadowOf(manager).getViewFor(id);
        TextView slot = widget.findViewById(slotOf(standup));
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The slot shows the event name's first two letters in upper case.
        assertEquals("ST", slot.getText().toString());
        assertEquals(View.INVISIBLE, widget.findViewById(slotOf(late)).getVisibility());
        assertEquals("STANDUP IN", text(widget, R.id.tvClockName));
        assertEquals("01:30", text(widget, R.id.textViewClock));

        // a new event syncs in; the widget's repeating alarm starts WidgetService, which redraws it
        long call = System.currentTimeMillis() + 45 * MIN + 50000;
        // Call starts 45 minutes plus 50 s ahead, before Standup, so the countdown switches to it
        // and reads 00:45.
        String callUid = "wid-" + AppRun.unique();
        AppRun.post(me, AppRun.ics(callUid, "Call Bob", call, call + 60 * MIN, ""));
        AppRun.launch();
        AppRun.waitFor(() -> EventRealm.getEventByID(callUid) != null);
        // Clears services started earlier so the next started service is the one the alarm starts.
        shadowOf(app).clearStartedServices();
        // The next scheduled alarm is taken to be the widget's repeating one; sending it starts
        // the service.
        shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), service.getComponent().getClassName());
        // Runs the service's create and start so it redraws the widget (flags 0, start id 1).
        Robolectric.buildService(WidgetService.class, service).create().startCommand(0, 1);
        // The view is fetched again after the redraw.
        widget = shadowOf(manager).getViewFor(id);
        assertEquals("CALL BOB IN", text(widget, R.id.tvClockName));
        assertEquals("00:45", text(widget, R.id.textViewClock));
        assertEquals("CA", AppRun.text(widget, slotOf(call)));
        // The earlier event's slot is still shown alongside the new one.
        assertEquals(View.VISIBLE, widget.findViewById(slotOf(standup)).getVisibility());

        widget.findViewById(R.id.composite_dial).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenAnimationActivity.class.getName(), tap.getComponent().getClassName());
        SplashScreenAnimationActivity splash = Robolectric.buildActivity(SplashScreenAnimationActivity.class, tap).setup().get();
        Intent dial = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDialActivity.class.getName(), dial.getComponent().getClassName());
        // The dial started after the splash carries the fromWidget flag.
        assertTrue(dial.getBooleanExtra("fromWidget", false));
    }

    /** The quarter-hour slot of the 12-hour face where an event starting then is drawn. */
    private int slotOf(long start) {
        // Uses the default time zone; HOUR runs 0–11 and minutes round down to the quarter, so
        // 14:37 gives "tv0230".
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        String name = String.format("tv%02d%02d", c.get(Calendar.HOUR), c.get(Calendar.MINUTE) / 15 * 15);
        // Looks up the slot's view id by resource name; 0 means no such id.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String text(View widget, int id) {
        // Idles first so updates posted to the main looper are applied before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return AppRun.text(widget, id);
    }
}
