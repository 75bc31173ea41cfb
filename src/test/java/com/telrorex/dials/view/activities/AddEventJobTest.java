/*
 * Drives the app's screens under Robolectric, which records started activities without launching
 * them: next opens the screen a caller started, with its intent, and back hands a finished
 * screen's result to its caller, so each picker of the add form is opened and answered in turn.
 * The long test then checks the ICS the server holds, the stored event on three weekly dials, the
 * invited user's copy and an edit from the summary; the short ones check a refused save, the
 * repeat end's format and a refused temporary contact. Every opened screen is kept in opened and
 * closed after each test.
 */
package com.telrorex.dials.view.activities;

import static com.telrorex.dials.AppRun.click;
import static com.telrorex.dials.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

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
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.events.moveable.MoveableDialsEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A meeting made from the main dial's add button with every detail picker, sent to the
 * server stand-in as ICS, stored and shown on each repeat day, found by an invited user, then
 * edited from its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEventJobTest {

    /**
     * Draws the window twice, as the screen does: several views build themselves in their first
     * onDraw, and what they add is laid out and drawn in the next frame.
     */
    private static void draw(Activity activity) {
        AppRun.draw(activity);
        AppRun.draw(activity);
    }

    /** The screens opened, closed at the end so none stays on the shared EventBus or Realm. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        AppRun.close(opened);
        // fromSummary is static, so it outlives the test instance and would carry into the next
        // test; it is reset here with the screens.
        AddEventActivity.fromSummary = false;
    }

    /** Opens the screen the caller started, with the caller's intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Added to opened so it is closed after the test, then drawn twice so its views exist
        // before the test clicks them.
        T activity = AppRun.next(opened, from, type, false);
        draw(activity);
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        // A screen that has not finished has not committed its result, so handing it back would
        // feed the caller a stale or empty one.
        assertTrue(from + " is still open", from.isFinishing());
        // The started intent is passed as the request, which lets Robolectric find the request
        // code the caller used, so onActivityResult sees the same code as on a device.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        draw(to);
    }

    /** The time picker's handle that shows this hour. */
    private static MoveableDialsEvent handleAt(View view, int hour) {
        // Depth-first through the view tree; the first handle whose time has this hour is
        // returned, and null if no view matches.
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

    /** The app's start, then the main dial's add button and meeting: the new meeting's form, titled. */
    private AddEventActivity meetingForm(String title) {
        Activity splash = AppRun.open(opened, SplashScreenAnimationActivity.class, null);
        // The splash screen starts the main dial on its own, so the test waits until a started
        // activity is recorded.
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainDialActivity main = next(splash, MainDialActivity.class);
        click(main, R.id.add_event);
        draw(main);
        click(main, R.id.meetingIcon);
        AddEventActivity add = next(main, AddEventActivity.class);
        type(add, R.id.event_title, title);
        return add;
    }

    @Test
    public void makeAMeetingWithEveryDetailThenEditIt() {
        AppRun.grantPermissions();
        LoginResponse me = AppRun.serverUser("Ann", "Lee");
        LoginResponse bob = AppRun.serverUser("Bob", "Ray");
        AppRun.onboard(me);
        String p = bob.getPhone();
        // The address book gets Bob's server phone in US display form: +16505550101 gives (650)
        // 555-0101, which takes for granted a +1 and ten digits.
        Robolectric.setupContentProvider(AppRun.AddressBook.class, ContactsContract.AUTHORITY).people
                .add(new String[]{"Bob Ray", "(" + p.substring(2, 5) + ") " + p.substring(5, 8) + "-" + p.substring(8)});

        AddEventActivity add = meetingForm("Planning");

        // When: the start handle dragged from 12 to 3 o'clock takes the end along.
        click(add, R.id.new_event_when_layout);
        ChooseTimeActivity time = next(add, ChooseTimeActivity.class);
        MoveableDialsEvent start = handleAt(time.getWindow().getDecorView(), 12);
        float x = start.getCenterX() + 100;
        // Down and move at one point, right of the handle's centre at mid-screen height; the ICS
        // check below confirms the start landed at 15:00 and the end at 16:00, the hour kept.
        float y = time.getResources().getDisplayMetrics().heightPixels / 2f;
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        click(time, R.id.setChooseTimeButton);
        back(time, add);

        // Who: Bob from the address book, and Cy typed in with an email.
        click(add, R.id.new_event_who_layout);
        ContactsActivity contacts = next(add, ContactsActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
        // The list fills in later, so the test waits for two rows; row 1 is Bob's.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        ContactDetailsActivity details = next(contacts, ContactDetailsActivity.class);
        click(details, R.id.contact_detail_add_btn);
        back(details, contacts);
        click(contacts, R.id.add_temp_contact);
        TempContactActivity temp = next(contacts, TempContactActivity.class);
        type(temp, R.id.tmp_scr_first_name_et, "Cy");
        type(temp, R.id.tmp_scr_last_name_et, "Dow");
        type(temp, R.id.tmp_scr_email_et, "cy.dow@example.net");
        click(temp, R.id.temp_scr_add_attendee_btn);
        back(temp, contacts);
        click(contacts, R.id.add_event_done);
        back(contacts, add);

        // Where: a place found by the Places search, picked from the search box's suggestions.
        LocationManager lm = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.74);
        here.setLongitude(-73.99);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is turned on and fed the position 40.74, -73.99, so the map has a
        // location when it opens.
        shadowOf(lm).simulateLocation(here);
        click(add, R.id.new_event_where_layout);
        MapActivity map = next(add, MapActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.id.search_auto_tv);
        search.requestFocus();
        search.setText("corner coffee");
        // Suggestions come from a search that answers later, so the test waits until the adapter
        // holds one.
        AppRun.waitFor(() -> search.getAdapter().getCount() > 0);
        search.showDropDown();
        // AutoCompleteTextView has no public getter for its popup, so the drop-down's list is read
        // from the private mPopup field.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // Picking a suggestion starts a lookup shown by the progress bar; done is clicked only
        // after it stops, so the place's address reaches the form.
        AppRun.waitFor(() -> !DialsProgressBar.isRunning());
        click(map, R.id.add_event_done);
        back(map, add);

        click(add, R.id.event_notes_icon_layout);
        EventNotesActivity notes = next(add, EventNotesActivity.class);
        click(notes, R.id.notes_Btn);
        type(notes, R.id.event_notes_et, "Bring the plans");
        click(notes, R.id.notes_Btn);
        back(notes, add);

        // Alarms: the default 10 minutes, and 30 minutes ticked.
        click(add, R.id.event_alarm_icon_layout);
        AlarmSelectActivity alarms = next(add, AlarmSelectActivity.class);
        // Ten minutes is already ticked, so ticking thirty gives 10|30 in the ICS; up_icon leaves
        // the screen with the choice.
        click(alarms, R.id.alarm_thirty_min_layout);
        click(alarms, R.id.up_icon);
        back(alarms, add);

        click(add, R.id.event_repeat_icon_layout);
        RepeatSelectActivity repeat = next(add, RepeatSelectActivity.class);
        assertEquals(View.VISIBLE, repeat.findViewById(R.id.repeat_never).getVisibility());
        click(repeat, R.id.repeat_weekly_layout);
        RecurDateSelectActivity until = next(repeat, RecurDateSelectActivity.class);
        // The switch turns off the never-ending repeat so the date fields count; 2099-06-30 comes
        // back as UNTIL=20990630 in the RRULE.
        click(until, R.id.forever_on_off_switch);
        type(until, R.id.recur_year, "2099");
        type(until, R.id.recur_month, "06");
        type(until, R.id.recur_day, "30");
        click(until, R.id.done_btn_recur_never_or_date);
        back(until, repeat);
        click(repeat, R.id.add_event_done);
        back(repeat, add);

        // The Dials calendar is the one chosen, which is why Bob is invited by phone, as
        // InviteIcsRulesTest shows for that calendar.
        assertTrue(AppRun.text(add, R.id.calendar_selected_tv).startsWith("dialsapp"));
        click(add, R.id.done_btn_add_event);
        AppRun.waitFor(add::isFinishing);

        JsonObject sent = AppRun.server("GET", AppRun.eventsPath(me, null), null, me.getToken())
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("data");
        String uid = sent.get("UID").getAsString();
        // iCalendar folds long lines with a line break followed by a space; removing that pair
        // joins each line before the text checks.
        String ics = sent.getAsJsonObject("props").get("calendarData").getAsString().replace("\r\n ", "");
        assertTrue(ics, ics.contains("SUMMARY:Planning\r\n"));
        // (?s) lets .* cross line breaks; the date and zone may be anything, but start and end
        // must be 15:00 and 16:00 local.
        assertTrue(ics, ics.matches("(?s).*DTSTART;TZID=[^:]+:\\d{8}T150000\r\nDTEND;TZID=[^:]+:\\d{8}T160000.*"));
        // Bob is invited by the phone the address book held, in the form the server gave it.
        assertTrue(ics, ics.contains("ATTENDEE;ROLE=REQ-PARTICIPANT;TEL=" + p + ";PARTSTAT=NEEDS-ACTION;CN=Bob Ray:mailto:" + p));
        assertTrue(ics, ics.contains("PARTSTAT=NEEDS-ACTION;CN=Cy Dow:mailto:cy.dow@example.net"));
        // Commas in iCalendar text are escaped with a backslash, hence \\, in the Java string.
        assertTrue(ics, ics.contains("LOCATION:120 W 23rd St\\, New York\\, NY 10011\\, United States"));
        assertTrue(ics, ics.contains("DESCRIPTION:Bring the plans"));
        assertTrue(ics, ics.contains("X-EVENT-ALARMS:10|30") && ics.contains("TRIGGER:-PT10M") && ics.contains("TRIGGER:-PT30M"));
        assertTrue(ics, ics.contains("RRULE:FREQ=WEEKLY;UNTIL=20990630T"));

        // Stored, and on the afternoon dial of the day and of the next two weeks' same day.
        Event stored = EventRealm.getEvent("dialsapp", "dialsapp", uid);
        assertEquals("Planning", stored.getEventName());
        for (int week = 0; week < 3; week++) {
            // One week is 7 × 86400000 = 604800000 ms, so week 2 lands 14 days after the start;
            // the time is then set to 12:00 so the PM dial, noon to midnight, covers the 15:00
            // meeting.
            DialsDateTime afternoon = new DialsDateTime(stored.getStart().millis() + week * 7 * 86400000L);
            afternoon.set(new DialsTime(12, 0, 0));
            assertEquals("Planning", EventUtils.getEventsForDial(afternoon, true).get(0).getEventName());
        }
        JsonArray bobs = AppRun.server("GET", AppRun.eventsPath(bob, null), null, bob.getToken()).getAsJsonArray();
        // Bob's own event list holds the same UID, so the invitation reached him by phone.
        assertEquals(uid, bobs.get(0).getAsJsonObject().getAsJsonObject("data").get("UID").getAsString());

        // The creator edits it from its summary.
        Intent show = new Intent(add, EventSummaryActivity.class).putExtra("eventView", stored);
        EventSummaryActivity summary = AppRun.open(opened, EventSummaryActivity.class, show);
        click(summary, R.id.event_details_edit_btn);
        AddEventActivity edit = next(summary, AddEventActivity.class);
        type(edit, R.id.event_title, "Planning review");
        click(edit, R.id.done_btn_add_event);
        AppRun.waitFor(edit::isFinishing);
        String edited = AppRun.serverIcs(me, uid);
        // The edit keeps the guests: Cy is still invited after only the title changed.
        assertTrue(edited, edited.contains("SUMMARY:Planning review") && edited.contains("CN=Cy Dow"));
        assertTrue(AppRun.serverIcs(bob, uid).contains("SUMMARY:Planning review"));
    }

    /** A create the server refuses, here for an expired session, leaves the form open under the error. */
    @Test
    public void aRefusedEventKeepsItsFormUnderTheError() {
        AppRun.onboardedUser("Di", "Fox");
        AddEventActivity add = meetingForm("Planning");
        // Replacing the saved token makes the server answer 401, as the dialog below reads.
        SharedPrefs.putSharedPref(add, SharedPrefs.Keys.API_TOKEN, "expired");
        click(add, R.id.done_btn_add_event);
        AppRun.waitFor(() -> !DialsProgressBar.isRunning());

        assertFalse(add.isFinishing());
        assertEquals("Server Error 401\nPlease try again later", AppRun.dialogMessage());
    }

    @Test
    public void repeatEndWithAOneDigitDayIsPadded() {
        RecurDateSelectActivity until = AppRun.open(opened, RecurDateSelectActivity.class, null);
        click(until, R.id.forever_on_off_switch);
        type(until, R.id.recur_year, "2099");
        type(until, R.id.recur_month, "06");
        type(until, R.id.recur_day, "5");
        click(until, R.id.done_btn_recur_never_or_date);

        // The day typed as 5 comes back as 05, making an eight-digit yyyyMMdd date like the repeat
        // ends RRuleLogicUtilityTest passes.
        assertEquals("20990605", shadowOf(until).getResultIntent().getStringExtra("repeatEnd"));
    }

    @Test
    public void tempContactWithABadPhoneAndNoEmailIsRefused() {
        TempContactActivity temp = AppRun.open(opened, TempContactActivity.class, null);
        type(temp, R.id.tmp_scr_first_name_et, "Cy");
        type(temp, R.id.tmp_scr_last_name_et, "Dow");
        // 12345 is a number validateAndFormatUSNumber rejects, and no email is given, so neither
        // way of inviting is left.
        type(temp, R.id.tmp_scr_phone_et, "12345");
        click(temp, R.id.temp_scr_add_attendee_btn);

        assertFalse(temp.isFinishing());
        assertEquals("Invalid email and phone", AppRun.dialogMessage());
    }
}
