package com.telrorex.dials.view.activities;

import static com.telrorex.dials.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.service.LocalSyncService;
import com.telrorex.dials.view.containers.MainDialContainer;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.model.util.ImageUtils;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsContactAlertDialog;
import com.telrorex.dials.view.widgets.DateItem;
import com.telrorex.dials.view.widgets.dials.MainDial;
import com.telrorex.dials.view.widgets.events.moveable.MainDialMovaleEvent;
import com.telrorex.dials.view.widgets.events.positionable.PositionableDot;
import com.telrorex.dials.view.widgets.events.positionable.PositionableEvent;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.component.VEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The main dial's jobs, from the app's start for an onboarded user whose events another client made
 * on the server stand-in. The window draws as a screen draws it. The device's zone is one where it
 * is now nine in the morning, so the halves of the day are fixed: the running dial shows 09:00 to
 * 21:00, 07:00 has passed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainDialJobsTest {
    /** Zones without daylight saving, one per hour of offset, that ical4j 1.0.6 knows as Java does. */
    private static final String[] ZONES = ("Pacific/Pago_Pago Pacific/Honolulu Pacific/Gambier Pacific/Pitcairn"
            + " America/Phoenix America/Regina America/Bogota America/La_Paz America/Argentina/Buenos_Aires"
            + " America/Noronha Atlantic/Cape_Verde Africa/Abidjan Africa/Lagos Africa/Maputo Africa/Nairobi Asia/Dubai"
            + " Asia/Karachi Asia/Dhaka Asia/Bangkok Asia/Shanghai Asia/Tokyo Australia/Brisbane Pacific/Guadalcanal"
            + " Pacific/Tarawa Pacific/Tongatapu Pacific/Kiritimati").split(" ");

    private final TimeZone zone = TimeZone.getDefault();
    private LoginResponse user;
    private ActivityController<MainDialActivity> controller;
    private MainDialActivity dial;

    @Before
    public void setUp() {
        // Frames are drawn as the app's time goes by; a screenshot draws each view on its own canvas.
        System.setProperty("robolectric.useRealDrawTraversals", "true");
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        for (String id : ZONES) {
            if (Calendar.getInstance(TimeZone.getTimeZone(id)).get(Calendar.HOUR_OF_DAY) == 9) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
            }
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppRun.grantPermissions();
        user = AppRun.serverUser("Ann", "Lee");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        System.clearProperty("robolectric.useRealDrawTraversals");
        System.clearProperty("robolectric.pixelCopyRenderMode");
    }

    /** Today plus days, at this local time. */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Another client of the user's makes an event in their dialsapp calendar (end 0: all day); its UID. */
    private String post(String name, String type, long start, long end, String... more) {
        String uid = AppRun.unique();
        AppRun.post(user, AppRun.ics(uid, name, start, end, "X-EVENT-TYPE:" + type + "\r\n" + String.join("", more)));
        return uid;
    }

    /** The app's start for an onboarded user: splash, the main dial and the sync service it starts. */
    private void start() {
        AppRun.onboard(user);
        Intent next = shadowOf(Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get())
                .getNextStartedActivity();
        controller = Robolectric.buildActivity(MainDialActivity.class, next).create();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(LocalSyncService.class, sync).create().startCommand(0, 1);
        dial = controller.start().postCreate(null).resume().visible().get();
        draw();
    }

    /** What the screen shows after 300 ms more of the app's time. */
    private Bitmap draw() {
        View decor = dial.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(dial.getWindow(), screen, r -> { }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return screen;
    }

    private void click(int id) {
        AppRun.click(dial, id);
        draw();
    }

    /** The shown markers and dots; handles are the details view's start and end. */
    private List<View> onDialViews() {
        List<View> out = new ArrayList<>();
        ViewGroup eventDial = (ViewGroup) dial.findViewById(R.id.event_dial);
        for (int i = 0; eventDial != null && i < eventDial.getChildCount(); i++) {
            View v = eventDial.getChildAt(i);
            if ((v instanceof PositionableEvent || v instanceof PositionableDot) && v.isShown()) {
                out.add(v);
            }
        }
        return out;
    }

    /** What the dial shows: "HH:mm type" for each marker (12 a group), "dot" for each dot, sorted. */
    private String onDial() {
        List<String> seen = new ArrayList<>();
        for (View v : onDialViews()) {
            PositionableEvent pe = v instanceof PositionableEvent ? (PositionableEvent) v : null;
            seen.add(pe == null ? "dot" : String.format("%02d:%02d %d", pe.getTime().hours(), pe.getTime().minutes(), pe.getEventType()));
        }
        Collections.sort(seen);
        return String.join(", ", seen);
    }

    private void waitForDial(String expected) {
        try {
            AppRun.waitFor(() -> {
                draw();
                return expected.equals(onDial());
            });
        } catch (AssertionError e) {
            assertEquals(expected, onDial());
        }
    }

    /** The marker, or with handle the details view's start or end, at this time. */
    private PositionableEvent marker(int hour, int minute, boolean handle) {
        for (View v : onDialViews()) {
            if (v instanceof PositionableEvent && (v instanceof MainDialMovaleEvent) == handle
                    && ((PositionableEvent) v).getTime().hours() == hour && ((PositionableEvent) v).getTime().minutes() == minute) {
                return (PositionableEvent) v;
            }
        }
        throw new AssertionError("nothing on the dial at " + hour + ":" + minute);
    }

    /** A finger down, moved to (toX, toY), and up, on the view. */
    private void touch(View v, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        draw();
    }

    private MainDial mainDial() {
        return ((MainDialContainer) dial.findViewById(R.id.container)).getMainDial();
    }

    /** YES on the dialog the app shows. */
    private void confirm() {
        DialsAlertDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        draw();
    }

    /** Whether the hour hand is drawn (white, halfway along it) where it points at this time. */
    private boolean handAt(Bitmap screen, long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        double angle = Math.toRadians(30 * (time.get(Calendar.HOUR) + time.get(Calendar.MINUTE) / 60.0));
        View face = dial.findViewById(R.id.composite_dial);
        int[] at = new int[2];
        face.getLocationInWindow(at);
        float r = (face.getWidth() - dial.getResources().getDimension(R.dimen.hour_hand)
                - dial.getResources().getDimension(R.dimen.hour_hand_height)) / 2;
        return screen.getPixel(at[0] + face.getWidth() / 2 + (int) Math.round(r * Math.sin(angle)),
                at[1] + face.getHeight() / 2 - (int) Math.round(r * Math.cos(angle))) == Color.WHITE;
    }

    /** The calendar's cell for the day (local midnight): the row by its Sunday, then the weekday. */
    private DateItem dateItem(long day) {
        ListView weeks = (ListView) dial.findViewById(R.id.calendar_listview);
        for (int i = 0; i < weeks.getChildCount(); i++) {
            long sunday = ((DialsDateTime) weeks.getItemAtPosition(weeks.getFirstVisiblePosition() + i)).millis();
            if (day >= sunday && day < sunday + 7 * 86400000L) {
                ViewGroup row = (ViewGroup) weeks.getChildAt(i).findViewById(R.id.calendar_week);
                return (DateItem) row.getChildAt((int) ((day - sunday) / 86400000L));
            }
        }
        throw new AssertionError("the calendar does not show " + new java.util.Date(day));
    }

    /** Whether the red, yellow and green dots show under the day. */
    private List<Boolean> dots(long day) {
        DateItem item = dateItem(day);
        return Arrays.asList(item.findViewById(R.id.type1).isShown(), item.findViewById(R.id.type2).isShown(),
                item.findViewById(R.id.type3).isShown());
    }

    @Test
    public void showsTodaysEventsFromTheServer() {
        post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        post("Call Bob", "call", at(0, 11, 0), at(0, 11, 15));
        post("Old task", "task", at(0, 7, 0), at(0, 7, 30));
        post("Evening run", "task", at(0, 18, 0), at(0, 19, 0));
        post("Stretch", "task", at(0, 18, 0), at(0, 18, 30));
        post("Late call", "call", at(0, 22, 30), at(0, 23, 0));
        start();
        // Two events at 18:00 make one group marker; the passed task and 22:30 are dots.
        waitForDial("10:30 1, 11:00 2, 18:00 12, dot, dot");
        Bitmap screen = draw();
        assertTrue(handAt(screen, System.currentTimeMillis()));
        assertFalse(handAt(screen, System.currentTimeMillis() + 6 * 3600000L));
        assertEquals("Team meeting in", text(dial, R.id.main_inlay_top_line));
        click(R.id.main_inlay_currentTime);
        assertEquals("Current Time is", text(dial, R.id.main_inlay_top_line));
        click(R.id.main_inlay_Date);
        assertEquals(new DialsDateTime().fullDow(), text(dial, R.id.main_inlay_top_line));
    }

    @Test
    public void movesThroughDays() {
        // Another day of this week, and a day of another week in that day's month.
        Calendar day = Calendar.getInstance();
        int other = day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? -1 : 1;
        day.add(Calendar.DATE, other);
        int month = day.get(Calendar.MONTH);
        day.add(Calendar.DATE, 7);
        int far = other + (day.get(Calendar.MONTH) == month ? 7 : -7);
        post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        post("Evening run", "task", at(0, 18, 0), at(0, 19, 0));
        post("Call Bob", "call", at(other, 10, 0), at(other, 10, 30));
        post("Dentist", "meeting", at(far, 9, 0), at(far, 10, 0));
        start();
        waitForDial("10:30 1, 18:00 3");
        // No all-day tasks today: a tap on their marker says so.
        click(R.id.all_day_tasks);
        assertEquals("No all day tasks", ShadowToast.getTextOfLatestToast());
        // The afternoon shows the morning's meeting as a dot; from there AM goes to now, then AM.
        click(R.id.pm_dtv);
        waitForDial("18:00 3, dot");
        click(R.id.am_dtv);
        waitForDial("10:30 1, 18:00 3");
        click(R.id.am_dtv);
        waitForDial("10:30 1, dot");
        assertEquals(DialManager.DialMode.AM, DialManager.getInstance().getDialMode());
        // A swipe moves a day and back; back to today.
        touch(mainDial(), 400, 500, 400 - 300 * other, 500);
        waitForDial("10:00 2");
        touch(mainDial(), 400, 500, 400 + 300 * other, 500);
        waitForDial("10:30 1, 18:00 3");
        touch(mainDial(), 400, 500, 400 - 300 * other, 500);
        waitForDial("10:00 2");
        click(R.id.backToTodayButton);
        waitForDial("10:30 1, 18:00 3");
        // The week strip, then the month calendar, its dots the day summaries.
        dateItem(at(other, 0, 0)).performClick();
        waitForDial("10:00 2");
        click(R.id.buttonOpenCalendar);
        assertEquals(Arrays.asList(true, false, true), dots(at(0, 0, 0)));
        assertEquals(Arrays.asList(false, true, false), dots(at(other, 0, 0)));
        assertEquals(Arrays.asList(true, false, false), dots(at(far, 0, 0)));
        dateItem(at(far, 0, 0)).performClick();
        waitForDial("09:00 1");
    }

    @Test
    public void aTapOnTheClosedWeekStripShowsTheTappedDay() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? -1 : 1);
        start();
        int column = ImageUtils.getScreenSize(dial).x / 7;
        float x = (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * column + column / 2f;
        touch(dial.findViewById(R.id.main_dial_expandable_calendar), x, 10, x, 10);
        AppRun.waitFor(() -> new DialsDateTime(day).equalsDate(DialManager.getInstance().getCorrectTime()));
    }

    /** A running dial left open until its date changes (here the device's zone moves a day on). */
    @Test
    public void aRunningDialMovesToTheNewDate() {
        start();
        int date = Calendar.getInstance().get(Calendar.DATE);
        for (String id : ZONES) {
            if (Calendar.getInstance(TimeZone.getTimeZone(id)).get(Calendar.DATE) != date) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
            }
        }
        AppRun.waitFor(() -> {
            draw();
            return new DialsDateTime().getDate().equals(DialManager.getInstance().getDialDate());
        });
    }

    @Test
    public void allDayTasks() {
        String holiday = post("Holiday", "task", at(0, 0, 0), 0, "DESCRIPTION:Pack the bags\r\n",
                "ATTENDEE;CN=Bob Stone;PARTSTAT=NEEDS-ACTION:mailto:bob@example.org\r\n");
        post("Conference", "meeting", at(0, 0, 0), 0);
        start();
        ListView list = (ListView) dial.findViewById(R.id.all_day_task_listview);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        click(R.id.all_day_tasks);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.all_day_task_title);
            row = title.getText().toString().equals("Holiday") ? list.getChildAt(i) : row;
        }
        row.findViewById(R.id.all_day_task_notes).performClick();
        Intent notes = shadowOf(dial).getNextStartedActivity();
        assertEquals(EventNotesActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("Pack the bags", notes.getStringExtra("notes"));
        row.findViewById(R.id.all_day_task_chat).performClick();
        assertEquals(EventChatActivity.class.getName(), shadowOf(dial).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.all_day_task_summary).performClick();
        ShadowActivity.IntentForResult summary = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals(EventSummaryActivity.class.getName(), summary.intent.getComponent().getClassName());
        assertEquals(7, summary.requestCode);
        row.findViewById(R.id.all_day_task_delete_button).performClick();
        confirm();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(404, AppRun.serverEvent(user, holiday).get("httpCode").getAsInt());
    }

    @Test
    public void tapDragAndDeleteAnEvent() throws Exception {
        String meeting = post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        post("Call Bob", "call", at(0, 11, 0), at(0, 11, 15), "ATTENDEE;CN=Bob Stone:mailto:bob@example.org\r\n");
        post("Prep notes", "task", at(0, 12, 0), at(0, 12, 30));
        post("Lunch", "task", at(0, 12, 0), at(0, 13, 0));
        start();
        waitForDial("10:30 1, 11:00 2, 12:00 12");
        // As the meeting's creator: its details, then its end dragged from 11:30 to the 1 o'clock
        // mark of the face as drawn, 01:00 PM; a tap on the dial and YES send it.
        marker(10, 30, false).performClick();
        assertEquals(MainDial.ViewMode.EventDetails, mainDial().getViewMode());
        assertEquals("Team meeting", text(dial, R.id.event_name));
        PositionableEvent end = marker(11, 30, true);
        View face = dial.findViewById(R.id.composite_dial);
        int[] onScreen = new int[2];
        face.getLocationOnScreen(onScreen);
        float cx = onScreen[0] + face.getWidth() / 2f;
        float cy = onScreen[1] + face.getHeight() / 2f;
        touch(end, cx - 100, cy, cx + 100, cy - 173.2f);
        assertEquals("10:30AM > 01:00PM", text(dial, R.id.event_time));
        touch(mainDial(), 30, 30, 30, 30);
        confirm();
        AppRun.waitFor(() -> {
            try {
                VEvent ve = (VEvent) new CalendarBuilder().build(new StringReader(AppRun.serverIcs(user, meeting))).getComponent("VEVENT");
                return ve.getEndDate().getDate().getTime() == at(0, 13, 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitForDial("10:30 1, 11:00 2, 12:00 12");
        marker(10, 30, false).performClick();
        assertEquals("10:30AM > 01:00PM", text(dial, R.id.event_time));
        // A long press and YES: gone from the server and the dial, where the group stays.
        marker(10, 30, true).performLongClick();
        confirm();
        waitForDial("11:00 2, 12:00 12");
        assertEquals(404, AppRun.serverEvent(user, meeting).get("httpCode").getAsInt());
        // A call's centre lists the attendees the phone book has a number for, and calls one.
        AppRun.AddressBook phoneBook = Robolectric.setupContentProvider(AppRun.AddressBook.class, ContactsContract.AUTHORITY);
        marker(11, 0, false).performClick();
        click(R.id.event_icon);
        assertTrue(DialsContactAlertDialog.dialog == null || !DialsContactAlertDialog.dialog.isShowing());
        phoneBook.people.add(new String[]{"Bob Stone", "+1 650-555-0101"});
        marker(11, 0, false).performClick();
        assertEquals("Call Bob", text(dial, R.id.event_name));
        click(R.id.event_icon);
        ListView people = (ListView) DialsContactAlertDialog.dialog.findViewById(R.id.attendee_contact_lv);
        assertEquals("Bob Stone  -  +1 6505550101", people.getItemAtPosition(0));
        people.performItemClick(null, 0, 0);
        assertEquals("tel:%2B1%206505550101", shadowOf(dial).getNextStartedActivity().getData().toString());
    }

    @Test
    public void serverChangesReachTheDialByTheSyncToken() {
        String meeting = post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        String call = post("Call Bob", "call", at(0, 11, 0), at(0, 11, 15));
        start();
        waitForDial("10:30 1, 11:00 2");
        // Another client moves the meeting, deletes the call and adds a task.
        String moved = AppRun.serverIcs(user, meeting).replace(AppRun.utc(at(0, 10, 30)), AppRun.utc(at(0, 13, 0)))
                .replace(AppRun.utc(at(0, 11, 30)), AppRun.utc(at(0, 14, 0)));
        AppRun.server("PUT", AppRun.eventsPath(user, meeting), AppRun.icsBody(moved), user.getToken());
        AppRun.server("DELETE", AppRun.eventsPath(user, call), null, user.getToken());
        post("Write report", "task", at(0, 15, 0), at(0, 16, 0));
        // The user comes back to the app: the calendar list, then the sync from the stored token.
        controller.pause().stop().start().resume();
        waitForDial("13:00 1, 15:00 3");
    }
}
