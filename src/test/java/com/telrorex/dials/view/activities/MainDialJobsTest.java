package com.telrorex.dials.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.controller.MainDialController;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.service.LocalSyncService;
import com.telrorex.dials.service.SyncManager;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.view.util.DialsContactAlertDialog;
import com.telrorex.dials.view.widgets.DateItem;
import com.telrorex.dials.view.widgets.dials.MainDial;
import com.telrorex.dials.view.widgets.events.moveable.MainDialMovaleEvent;
import com.telrorex.dials.view.widgets.events.positionable.PositionableDot;
import com.telrorex.dials.view.widgets.events.positionable.PositionableEvent;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The main dial's jobs, run from the app's start for an onboarded user whose events another client
 * made on the server stand-in. The device's zone is one where it is now nine in the morning, so
 * the day's halves are fixed: 07:00 has passed, 10:30 and 18:00 are on the running dial.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainDialJobsTest {
    static {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        System.setProperty("robolectric.useRealDrawTraversals", "true");
    }

    /** Zones without daylight saving, one per hour of offset: one of them has 9 o'clock now. */
    private static final String[] ZONES = {"Pacific/Pago_Pago", "Pacific/Honolulu", "Pacific/Gambier",
            "Pacific/Pitcairn", "America/Phoenix", "America/Regina", "America/Bogota", "America/La_Paz",
            "America/Argentina/Buenos_Aires", "America/Noronha", "Atlantic/Cape_Verde", "Africa/Abidjan",
            "Africa/Lagos", "Africa/Maputo", "Europe/Moscow", "Asia/Dubai", "Asia/Karachi", "Asia/Dhaka",
            "Asia/Bangkok", "Asia/Shanghai", "Asia/Tokyo", "Australia/Brisbane", "Pacific/Guadalcanal",
            "Pacific/Tarawa", "Pacific/Tongatapu", "Pacific/Kiritimati"};

    private final TimeZone zone = TimeZone.getDefault();
    private LoginResponse user;
    private ActivityController<MainDialActivity> controller;
    private MainDialActivity dial;

    @Before
    public void setUp() throws Exception {
        for (String zone : ZONES) {
            if (Calendar.getInstance(TimeZone.getTimeZone(zone)).get(Calendar.HOUR_OF_DAY) == 9) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
            }
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        freshProcess();
        AppRun.grantPermissions();
        user = AppRun.serverUser("Ann", "Lee");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * A device starts the app in a new process; here one class loader runs every test, so the
     * dial's singletons (bound to the last test's bus and context) and the event cache start over.
     */
    private static void freshProcess() throws Exception {
        Object[][] singletons = {{MainDialController.class, "sController"}, {DialManager.class, "sDialManager"},
                {SyncManager.class, "syncManager"}};
        for (Object[] s : singletons) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        EventRealm.clearAll(RuntimeEnvironment.getApplication());
    }

    /** Today (plus days) at this local time. */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    /** Another client of the user's makes an event in their dialsapp calendar (end 0: all day); its UID. */
    private String post(String name, String type, long start, long end) {
        return post(name, type, start, end, "");
    }

    private String post(String name, String type, long start, long end, String more) {
        String uid = AppRun.unique();
        String when = end == 0 ? "DTSTART;VALUE=DATE:" + new SimpleDateFormat("yyyyMMdd").format(start)
                : "DTSTART:" + utc(start) + "\r\nDTEND:" + utc(end);
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Other client//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:" + utc(System.currentTimeMillis()) + "\r\n" + when + "\r\nSUMMARY:" + name
                + "\r\nX-EVENT-TYPE:" + type + "\r\n" + more + "END:VEVENT\r\nEND:VCALENDAR\r\n";
        JsonObject body = new JsonObject();
        body.addProperty("rawICSData", ics);
        AppRun.server("POST", "/api/users/" + user.getId() + "/calendars/dialsapp/dialsapp/events", body.toString(), user.getToken());
        return uid;
    }

    /** The app's start for an onboarded user: splash, then the main dial, drawn as a screen draws it. */
    private void start() {
        AppRun.onboard(user);
        Activity splash = Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainDialActivity.class, next).create();
        // Android then creates the sync service the dial started.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(LocalSyncService.class, sync).create().startCommand(0, 1);
        dial = controller.start().postCreate(null).resume().visible().get();
        draw();
    }

    /** Draws the window (the dial sets itself up in onDraw), then lets posted work run. */
    private Bitmap draw() {
        View decor = dial.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(dial.getWindow(), b, r -> { }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return b;
    }

    private void shot(String name) throws Exception {
        draw().compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/maindial/" + name + ".png"));
    }

    /** What the dial shows: "HH:mm type" for each marker, "dot" for each dot, in order. */
    private String onDial() {
        List<String> seen = new ArrayList<>();
        ViewGroup eventDial = (ViewGroup) dial.findViewById(R.id.event_dial);
        for (int i = 0; eventDial != null && i < eventDial.getChildCount(); i++) {
            View v = eventDial.getChildAt(i);
            if (v instanceof PositionableEvent && v.isShown()) {
                PositionableEvent pe = (PositionableEvent) v;
                seen.add(String.format("%02d:%02d %d", pe.getTime().hours(), pe.getTime().minutes(), pe.getEventType()));
            } else if (v instanceof PositionableDot && v.isShown()) {
                seen.add("dot");
            }
        }
        java.util.Collections.sort(seen);
        return String.join(", ", seen);
    }

    /** Waits, drawing, until the dial shows this. */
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

    private void click(int id) {
        dial.findViewById(id).performClick();
        draw();
    }

    /** A finger swipe across the dial, dx pixels sideways. */
    private void swipe(float dx) {
        View md = ((com.telrorex.dials.view.containers.MainDialContainer) dial.findViewById(R.id.container)).getMainDial();
        long t = SystemClock.uptimeMillis();
        md.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
        md.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx, 500, 0));
        md.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400 + dx, 500, 0));
        draw();
    }

    /** The calendar's cell for the day (local midnight): row by its Sunday, then the weekday. */
    /** The red, yellow and green dots' visibility under a day. */
    private List<Integer> dots(long day) {
        DateItem item = dateItem(day);
        return Arrays.asList(item.findViewById(R.id.type1).getVisibility(), item.findViewById(R.id.type2).getVisibility(),
                item.findViewById(R.id.type3).getVisibility());
    }

    private DateItem dateItem(long day) {
        android.widget.ListView weeks = (android.widget.ListView) dial.findViewById(R.id.calendar_listview);
        for (int i = 0; i < weeks.getChildCount(); i++) {
            long sunday = ((DialsDateTime) weeks.getItemAtPosition(weeks.getFirstVisiblePosition() + i)).millis();
            if (day >= sunday && day < sunday + 7 * 86400000L) {
                ViewGroup row = (ViewGroup) weeks.getChildAt(i).findViewById(R.id.calendar_week);
                return (DateItem) row.getChildAt((int) ((day - sunday) / 86400000L));
            }
        }
        throw new AssertionError("the calendar does not show " + new java.util.Date(day));
    }

    @Test
    public void showsTodaysEventsFromTheServer() throws Exception {
        post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        post("Call Bob", "call", at(0, 11, 0), at(0, 11, 15));
        post("Old task", "task", at(0, 7, 0), at(0, 7, 30));
        post("Evening run", "task", at(0, 18, 0), at(0, 19, 0));
        post("Stretch", "task", at(0, 18, 0), at(0, 18, 30));
        post("Late call", "call", at(0, 22, 0), at(0, 22, 30));
        start();
        // The running dial: the next twelve hours, two events at 18:00 as one group marker; the
        // passed task and 22:00 beyond the dial are dots.
        waitForDial("10:30 1, 11:00 2, 18:00 12, dot, dot");
        assertTrue(DialManager.getInstance().isTicking());
        Bitmap screen = draw();
        assertTrue(handAt(screen, System.currentTimeMillis()));
        assertTrue(!handAt(screen, System.currentTimeMillis() + 6 * 3600000L));
        TextView top = (TextView) dial.findViewById(R.id.main_inlay_top_line);
        assertEquals("Team meeting in", top.getText().toString());
        click(R.id.main_inlay_currentTime);
        assertEquals("Current Time is", top.getText().toString());
        click(R.id.main_inlay_Date);
        assertEquals(new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(new java.util.Date()).toUpperCase(),
                top.getText().toString().toUpperCase());
        shot("job7");
    }

    @Test
    public void movesThroughDays() throws Exception {
        // Another day of this week, and one of another week in this month.
        Calendar now = Calendar.getInstance();
        int other = now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? -1 : 1;
        now.add(Calendar.DATE, 7);
        int far = now.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 7 : -7;
        post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        post("Evening run", "task", at(0, 18, 0), at(0, 19, 0));
        post("Call Bob", "call", at(other, 10, 0), at(other, 10, 30));
        post("Dentist", "meeting", at(far, 9, 0), at(far, 10, 0));
        start();
        waitForDial("10:30 1, 18:00 3");
        // The afternoon: the morning's meeting is a dot there.
        click(R.id.pm_dtv);
        waitForDial("18:00 3, dot");
        assertEquals(DialManager.DialMode.PM, DialManager.getInstance().getDialMode());
        click(R.id.am_dtv);
        waitForDial("10:30 1, 18:00 3");
        click(R.id.am_dtv);
        waitForDial("10:30 1, dot");
        assertEquals(DialManager.DialMode.AM, DialManager.getInstance().getDialMode());
        // Swipes move a day; then back to today.
        swipe(other > 0 ? -300 : 300);
        waitForDial("10:00 2");
        swipe(other > 0 ? 300 : -300);
        waitForDial("10:30 1, 18:00 3");
        swipe(other > 0 ? -300 : 300);
        waitForDial("10:00 2");
        click(R.id.backToTodayButton);
        waitForDial("10:30 1, 18:00 3");
        // The week strip, then the month calendar: its dots are the day summaries.
        dateItem(at(other, 0, 0)).performClick();
        waitForDial("10:00 2");
        click(R.id.buttonOpenCalendar);
        shot("job8cal");
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), dots(at(0, 0, 0)));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), dots(at(other, 0, 0)));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), dots(at(far, 0, 0)));
        dateItem(at(far, 0, 0)).performClick();
        waitForDial("09:00 1");
    }

    /** The dialog the app shows last: its YES. */
    private void confirm() {
        android.app.AlertDialog d = com.telrorex.dials.view.util.DialsAlertDialog.dialog;
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        draw();
    }

    private JsonObject serverEvent(String uid) {
        return AppRun.server("GET", "/api/users/" + user.getId() + "/calendars/dialsapp/dialsapp/events/" + uid, null, user.getToken()).getAsJsonObject();
    }

    @Test
    public void allDayTasks() throws Exception {
        String holiday = post("Holiday", "task", at(0, 0, 0), 0,
                "DESCRIPTION:Pack the bags\r\nATTENDEE;CN=Bob Stone;PARTSTAT=NEEDS-ACTION:mailto:bob@example.org\r\n");
        post("Conference", "meeting", at(0, 0, 0), 0);
        start();
        android.widget.ListView list = (android.widget.ListView) dial.findViewById(R.id.all_day_task_listview);
        AppRun.waitFor(() -> {
            draw();
            return list.getAdapter().getCount() == 2;
        });
        click(R.id.all_day_tasks);
        assertEquals(View.VISIBLE, list.getVisibility());
        draw();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.all_day_task_title)).getText().toString().equals("Holiday")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.all_day_task_notes).performClick();
        Intent notes = shadowOf(dial).getNextStartedActivity();
        assertEquals(EventNotesActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("Pack the bags", notes.getStringExtra("notes"));
        row.findViewById(R.id.all_day_task_chat).performClick();
        assertEquals(EventChatActivity.class.getName(), shadowOf(dial).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.all_day_task_summary).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult summary = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals(EventSummaryActivity.class.getName(), summary.intent.getComponent().getClassName());
        assertEquals(7, summary.requestCode);
        row.findViewById(R.id.all_day_task_delete_button).performClick();
        confirm();
        AppRun.waitFor(() -> {
            draw();
            return list.getAdapter().getCount() == 1;
        });
        assertEquals(404, serverEvent(holiday).get("httpCode").getAsInt());
    }

    @Test
    public void tapDragAndDeleteAnEvent() throws Exception {
        String meeting = post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        post("Call Bob", "call", at(0, 11, 0), at(0, 11, 15),
                "ATTENDEE;CN=Bob Stone;PARTSTAT=NEEDS-ACTION:mailto:bob@example.org\r\n");
        post("Prep notes", "task", at(0, 12, 0), at(0, 12, 30));
        post("Lunch", "task", at(0, 12, 0), at(0, 13, 0));
        start();
        waitForDial("10:30 1, 11:00 2, 12:00 12");
        // The meeting's details, as its creator: drag the end from 11:30 to the top of the dial,
        // 12:00, then tap the dial and confirm.
        marker(10, 30).performClick();
        draw();
        assertEquals(MainDial.ViewMode.EventDetails, mainDial().getViewMode());
        assertEquals("Team meeting", ((TextView) dial.findViewById(R.id.event_name)).getText().toString());
        MainDialMovaleEvent end = handle(11, 30);
        long t = SystemClock.uptimeMillis();
        float cx = end.getCenterX();
        float cy = dial.getResources().getDisplayMetrics().heightPixels / 2f;
        end.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + 100, cy, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx, cy - 200, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, cx, cy - 200, 0));
        assertEquals("10:30AM > 12:00PM", ((TextView) dial.findViewById(R.id.event_time)).getText().toString());
        tap(mainDial());
        confirm();
        AppRun.waitFor(() -> {
            draw();
            return serverEnd(meeting) == at(0, 12, 0);
        });
        waitForDial("10:30 1, 11:00 2, 12:00 12");
        marker(10, 30).performClick();
        draw();
        assertEquals("10:30AM > 12:00PM", ((TextView) dial.findViewById(R.id.event_time)).getText().toString());
        // Long-press and confirm: deleted on the server and from the dial, the group stays.
        handle(10, 30).performLongClick();
        confirm();
        waitForDial("11:00 2, 12:00 12");
        assertEquals(404, serverEvent(meeting).get("httpCode").getAsInt());
        // The call's centre lists the attendees the phone book has a number for.
        PhoneBook phoneBook = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        marker(11, 0).performClick();
        click(R.id.event_icon);
        assertTrue(DialsContactAlertDialog.dialog == null || !DialsContactAlertDialog.dialog.isShowing());
        phoneBook.rows.add(new Object[]{"Bob Stone", "+1 650-555-0101"});
        marker(11, 0).performClick();
        assertEquals("Call Bob", ((TextView) dial.findViewById(R.id.event_name)).getText().toString());
        click(R.id.event_icon);
        android.widget.ListView people = (android.widget.ListView) DialsContactAlertDialog.dialog.findViewById(R.id.attendee_contact_lv);
        assertEquals("Bob Stone  -  +1 6505550101", people.getItemAtPosition(0));
        people.performItemClick(null, 0, 0);
        assertEquals("tel:%2B1%206505550101", shadowOf(dial).getNextStartedActivity().getData().toString());
    }

    /** Whether the screen has the hour hand where it points for this time (white, halfway along it). */
    private boolean handAt(Bitmap screen, long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        double angle = Math.toRadians(30 * (time.get(Calendar.HOUR) + time.get(Calendar.MINUTE) / 60.0));
        View face = dial.findViewById(R.id.composite_dial);
        int[] at = new int[2];
        face.getLocationInWindow(at);
        float r = (face.getWidth() - dial.getResources().getDimension(R.dimen.hour_hand)
                - dial.getResources().getDimension(R.dimen.hour_hand_height)) / 2;
        int x = at[0] + face.getWidth() / 2 + (int) Math.round(r * Math.sin(angle));
        int y = at[1] + face.getHeight() / 2 - (int) Math.round(r * Math.cos(angle));
        return screen.getPixel(x, y) == android.graphics.Color.WHITE;
    }

    private MainDial mainDial() {
        return ((com.telrorex.dials.view.containers.MainDialContainer) dial.findViewById(R.id.container)).getMainDial();
    }

    private List<PositionableEvent> markers() {
        List<PositionableEvent> out = new ArrayList<>();
        ViewGroup eventDial = (ViewGroup) dial.findViewById(R.id.event_dial);
        for (int i = 0; i < eventDial.getChildCount(); i++) {
            if (eventDial.getChildAt(i) instanceof PositionableEvent && eventDial.getChildAt(i).isShown()) {
                out.add((PositionableEvent) eventDial.getChildAt(i));
            }
        }
        return out;
    }

    private PositionableEvent marker(int hour, int minute) {
        for (PositionableEvent pe : markers()) {
            if (!(pe instanceof MainDialMovaleEvent) && pe.getTime().hours() == hour && pe.getTime().minutes() == minute) {
                return pe;
            }
        }
        throw new AssertionError("no marker at " + hour + ":" + minute);
    }

    /** The details view's start or end handle at this time. */
    private MainDialMovaleEvent handle(int hour, int minute) {
        for (PositionableEvent pe : markers()) {
            if (pe instanceof MainDialMovaleEvent && pe.getTime().hours() == hour && pe.getTime().minutes() == minute) {
                return (MainDialMovaleEvent) pe;
            }
        }
        throw new AssertionError("no handle at " + hour + ":" + minute);
    }

    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 30, 30, 0));
        draw();
    }

    /** The end of the server's copy of the event, in millis. */
    private long serverEnd(String uid) {
        try {
            String ics = serverEvent(uid).getAsJsonObject("data").getAsJsonObject("props").get("calendarData").getAsString();
            net.fortuna.ical4j.model.component.VEvent ve = (net.fortuna.ical4j.model.component.VEvent)
                    new net.fortuna.ical4j.data.CalendarBuilder().build(new java.io.StringReader(ics)).getComponent("VEVENT");
            return ve.getEndDate().getDate().getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void serverChangesReachTheDialByTheSyncToken() throws Exception {
        String meeting = post("Team meeting", "meeting", at(0, 10, 30), at(0, 11, 30));
        String call = post("Call Bob", "call", at(0, 11, 0), at(0, 11, 15));
        start();
        waitForDial("10:30 1, 11:00 2");
        // Another client moves the meeting, deletes the call and adds a task.
        JsonObject body = new JsonObject();
        String ics = serverEvent(meeting).getAsJsonObject("data").getAsJsonObject("props").get("calendarData").getAsString();
        body.addProperty("rawICSData", ics.replace("DTSTART:" + utc(at(0, 10, 30)), "DTSTART:" + utc(at(0, 13, 0)))
                .replace("DTEND:" + utc(at(0, 11, 30)), "DTEND:" + utc(at(0, 14, 0))));
        AppRun.server("PUT", "/api/users/" + user.getId() + "/calendars/dialsapp/dialsapp/events/" + meeting, body.toString(), user.getToken());
        AppRun.server("DELETE", "/api/users/" + user.getId() + "/calendars/dialsapp/dialsapp/events/" + call, null, user.getToken());
        post("Write report", "task", at(0, 15, 0), at(0, 16, 0));
        // The user comes back to the app: the calendar list, then the sync by token.
        controller.pause().stop().start().resume();
        waitForDial("13:00 1, 15:00 3");
    }

    /** The phone's contacts: name and number rows a test puts in (no emails). */
    public static class PhoneBook extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[0] : projection);
            for (Object[] row : rows) {
                if (uri.equals(Phone.CONTENT_URI)) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
