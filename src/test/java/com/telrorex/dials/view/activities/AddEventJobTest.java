package com.telrorex.dials.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.events.moveable.MoveableDialsEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 11: a meeting made from the main dial's add button with every detail picker, sent to the
 * server stand-in as ICS, stored and shown on each repeat day, found by an invited user, then
 * edited from its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEventJobTest {

    /** The device's address book: one contact, Bob Ray, with one mobile number as people type it. */
    public static class Contacts extends ContentProvider {
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            if (path.startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "lookup", "display_name", "photo_thumb_uri", "has_phone_number"});
                c.addRow(new Object[]{"7", "bob", "Bob Ray", null, 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "contact_id", "data1", "data2", "data3", "display_name"});
            String digits = number.replaceAll("\\D", "");
            if (path.startsWith("/data/phones")
                    || path.startsWith("/phone_lookup") && uri.getLastPathSegment().replaceAll("\\D", "").endsWith(digits)) {
                c.addRow(new Object[]{"7", "7", number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, "Bob Ray"});
            }
            return c;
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

    /**
     * Draws the window twice, as the screen does: several views build themselves in their first
     * onDraw, and what they add is laid out and drawn in the next frame.
     */
    private static void draw(Activity activity) {
        frame(activity);
        frame(activity);
    }

    private static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        decor.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        AppRun.waitFor(() -> true);
    }

    /** The screens opened, closed at the end so none stays on the shared EventBus or Realm. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        AddEventActivity.fromSummary = false;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen the caller started, with the caller's intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = open(type, intent);
        draw(activity);
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        assertTrue(from + " is still open", from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        draw(to);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The time picker's handle that shows this hour. */
    private static MoveableDialsEvent handleAt(View view, int hour) {
        if (view instanceof MoveableDialsEvent && ((MoveableDialsEvent) view).getTime().hours() == hour) {
            return (MoveableDialsEvent) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MoveableDialsEvent found = handleAt(((ViewGroup) view).getChildAt(i), hour);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject serverEvent(LoginResponse user, String uid) {
        return AppRun.server("GET", "/api/users/" + user.getId() + "/calendars/dialsapp/dialsapp/events/" + uid,
                null, user.getToken()).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void makeAMeetingWithEveryDetailThenEditIt() {
        AppRun.grantPermissions();
        LoginResponse me = AppRun.serverUser("Ann", "Lee");
        LoginResponse bob = AppRun.serverUser("Bob", "Ray");
        AppRun.onboard(me);
        String p = bob.getPhone();
        Contacts.number = "(" + p.substring(2, 5) + ") " + p.substring(5, 8) + "-" + p.substring(8);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        Activity splash = open(SplashScreenAnimationActivity.class, null);
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainDialActivity main = next(splash, MainDialActivity.class);
        main.findViewById(R.id.add_event).performClick();
        draw(main);
        main.findViewById(R.id.meetingIcon).performClick();
        AddEventActivity add = next(main, AddEventActivity.class);
        type(add, R.id.event_title, "Planning");

        // When: the start handle dragged from 12 to 3 o'clock takes the end along.
        add.findViewById(R.id.new_event_when_layout).performClick();
        ChooseTimeActivity time = next(add, ChooseTimeActivity.class);
        MoveableDialsEvent start = handleAt(time.getWindow().getDecorView(), 12);
        float x = start.getCenterX() + 100;
        float y = time.getResources().getDisplayMetrics().heightPixels / 2f;
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        time.findViewById(R.id.setChooseTimeButton).performClick();
        back(time, add);

        // Who: Bob from the address book, and Cy typed in with an email.
        add.findViewById(R.id.new_event_who_layout).performClick();
        ContactsActivity contacts = next(add, ContactsActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        ContactDetailsActivity details = next(contacts, ContactDetailsActivity.class);
        details.findViewById(R.id.contact_detail_add_btn).performClick();
        back(details, contacts);
        contacts.findViewById(R.id.add_temp_contact).performClick();
        TempContactActivity temp = next(contacts, TempContactActivity.class);
        type(temp, R.id.tmp_scr_first_name_et, "Cy");
        type(temp, R.id.tmp_scr_last_name_et, "Dow");
        type(temp, R.id.tmp_scr_email_et, "cy.dow@example.net");
        temp.findViewById(R.id.temp_scr_add_attendee_btn).performClick();
        back(temp, contacts);
        contacts.findViewById(R.id.add_event_done).performClick();
        back(contacts, add);

        // Where: a place found by the Places search, picked from the search box's suggestions.
        LocationManager lm = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.74);
        here.setLongitude(-73.99);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        add.findViewById(R.id.new_event_where_layout).performClick();
        MapActivity map = next(add, MapActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.id.search_auto_tv);
        search.requestFocus();
        search.setText("corner coffee");
        AppRun.waitFor(() -> search.getAdapter().getCount() > 0);
        search.showDropDown();
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        AppRun.waitFor(() -> !DialsProgressBar.isRunning());
        map.findViewById(R.id.add_event_done).performClick();
        back(map, add);

        add.findViewById(R.id.event_notes_icon_layout).performClick();
        EventNotesActivity notes = next(add, EventNotesActivity.class);
        notes.findViewById(R.id.notes_Btn).performClick();
        type(notes, R.id.event_notes_et, "Bring the plans");
        notes.findViewById(R.id.notes_Btn).performClick();
        back(notes, add);

        // Alarms: the default 10 minutes, and 30 minutes ticked.
        add.findViewById(R.id.event_alarm_icon_layout).performClick();
        AlarmSelectActivity alarms = next(add, AlarmSelectActivity.class);
        alarms.findViewById(R.id.alarm_thirty_min_layout).performClick();
        alarms.findViewById(R.id.up_icon).performClick();
        back(alarms, add);

        add.findViewById(R.id.event_repeat_icon_layout).performClick();
        RepeatSelectActivity repeat = next(add, RepeatSelectActivity.class);
        repeat.findViewById(R.id.repeat_weekly_layout).performClick();
        RecurDateSelectActivity until = next(repeat, RecurDateSelectActivity.class);
        until.findViewById(R.id.forever_on_off_switch).performClick();
        type(until, R.id.recur_year, "2099");
        type(until, R.id.recur_month, "06");
        type(until, R.id.recur_day, "30");
        until.findViewById(R.id.done_btn_recur_never_or_date).performClick();
        back(until, repeat);
        repeat.findViewById(R.id.add_event_done).performClick();
        back(repeat, add);

        assertTrue(((TextView) add.findViewById(R.id.calendar_selected_tv)).getText().toString().startsWith("dialsapp"));
        add.findViewById(R.id.done_btn_add_event).performClick();
        AppRun.waitFor(add::isFinishing);

        JsonObject sent = AppRun.server("GET", "/api/users/" + me.getId() + "/calendars/dialsapp/dialsapp/events", null, me.getToken())
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("data");
        String uid = sent.get("UID").getAsString();
        String ics = sent.getAsJsonObject("props").get("calendarData").getAsString().replace("\r\n ", "");
        assertTrue(ics, ics.contains("SUMMARY:Planning\r\n"));
        assertTrue(ics, ics.matches("(?s).*DTSTART;TZID=[^:]+:\\d{8}T150000\r\nDTEND;TZID=[^:]+:\\d{8}T160000.*"));
        assertTrue(ics, ics.contains("ATTENDEE;ROLE=REQ-PARTICIPANT;TEL=" + p + ";PARTSTAT=NEEDS-ACTION;CN=Bob Ray:mailto:" + p));
        assertTrue(ics, ics.contains("PARTSTAT=NEEDS-ACTION;CN=Cy Dow:mailto:cy.dow@example.net"));
        assertTrue(ics, ics.contains("LOCATION:120 W 23rd St\\, New York\\, NY 10011\\, United States"));
        assertTrue(ics, ics.contains("DESCRIPTION:Bring the plans"));
        assertTrue(ics, ics.contains("X-EVENT-ALARMS:10|30") && ics.contains("TRIGGER:-PT10M") && ics.contains("TRIGGER:-PT30M"));
        assertTrue(ics, ics.contains("RRULE:FREQ=WEEKLY;UNTIL=20990630T"));

        // Stored, and on the afternoon dial of the day and of the next two weeks' same day.
        Event stored = EventRealm.getEvent("dialsapp", "dialsapp", uid);
        assertEquals("Planning", stored.getEventName());
        for (int week = 0; week < 3; week++) {
            DialsDateTime afternoon = new DialsDateTime(stored.getStart().millis() + week * 7 * 86400000L);
            afternoon.set(new DialsTime(12, 0, 0));
            assertEquals("Planning", EventUtils.getEventsForDial(afternoon, true).get(0).getEventName());
        }
        JsonArray bobs = AppRun.server("GET", "/api/users/" + bob.getId() + "/calendars/dialsapp/dialsapp/events", null, bob.getToken()).getAsJsonArray();
        assertEquals(uid, bobs.get(0).getAsJsonObject().getAsJsonObject("data").get("UID").getAsString());

        // The creator edits it from its summary.
        Intent show = new Intent(main, EventSummaryActivity.class).putExtra("eventView", stored);
        EventSummaryActivity summary = open(EventSummaryActivity.class, show);
        summary.findViewById(R.id.event_details_edit_btn).performClick();
        AddEventActivity edit = next(summary, AddEventActivity.class);
        type(edit, R.id.event_title, "Planning review");
        edit.findViewById(R.id.done_btn_add_event).performClick();
        AppRun.waitFor(edit::isFinishing);
        String edited = serverEvent(me, uid).getAsJsonObject("props").get("calendarData").getAsString();
        assertTrue(edited, edited.contains("SUMMARY:Planning review") && edited.contains("CN=Cy Dow"));
        assertTrue(serverEvent(bob, uid).getAsJsonObject("props").get("calendarData").getAsString().contains("SUMMARY:Planning review"));
    }

    @Test
    public void tempContactWithABadPhoneAndNoEmailIsRefused() {
        TempContactActivity temp = open(TempContactActivity.class, null);
        type(temp, R.id.tmp_scr_first_name_et, "Cy");
        type(temp, R.id.tmp_scr_last_name_et, "Dow");
        type(temp, R.id.tmp_scr_phone_et, "12345");
        temp.findViewById(R.id.temp_scr_add_attendee_btn).performClick();

        assertFalse(temp.isFinishing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alert_title);
        assertEquals("Invalid email and phone", title.getText().toString());
    }
}
