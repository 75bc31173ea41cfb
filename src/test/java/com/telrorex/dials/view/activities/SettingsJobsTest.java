/*
 * Runs the app's settings screens under Robolectric against a server reached through AppRun. Most
 * tests create a server user in me, walk from the splash to the main dial with start(), open
 * settings with openSettings(), and then follow each screen with next(), which takes the activity
 * the previous one started. The fields me and dial are set per test, so me must be assigned before
 * start(), and start() must run before openSettings() or backToDial(). Assertions read what the
 * screens draw, what Realm and SharedPrefs hold, and what the server returns through call().
 */
package com.telrorex.dials.view.activities;

import static com.telrorex.dials.AppRun.click;
import static com.telrorex.dials.AppRun.text;
import static com.telrorex.dials.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The settings menu, the connected accounts and the preferences, each reached from
 * the main dial's settings icon of an onboarded user on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * SAM is the iCloud account that iCloudSignIn types in and that the calendar keys name;
     * SAM_PASSWORD is the key that call() sends for it.
     */
    private static final String SAM = "sam.ortiz@example.net";
    private static final String SAM_PASSWORD = "sunrise-2024";

    /**
     * Set at the top of each test that needs a server user; start() onboards it, and call() builds
     * its path and token from it.
     */
    private LoginResponse me;
    /**
     * The main dial's controller is kept so that openSettings() can pause and stop the same
     * instance and backToDial() can restart it.
     */
    private ActivityController<MainDialActivity> dial;
    /**
     * Handed to AppRun.next and AppRun.open for every screen a test opens, so one list spans the
     * whole test.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    /** Draws the window, as the screen would. */
    private static <T extends Activity> T draw(T activity) {
        // Every screen is laid out at 1080 by 1920 pixels, so list rows and child views exist
        // before tests count or click them.
        return AppRun.draw(activity, 1080, 1920);
    }

    /** Opens the screen the caller started, with the caller's intent; finished screens go, as on a device. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // The result is drawn before it is returned, so the caller can read its views at once.
        return draw(AppRun.next(open, from, type, true));
    }

    /** The app's start for the onboarded user me: the splash, then the main dial. */
    private void start() {
        // Permissions and onboarding are set before the splash is built, because the splash
        // decides in setup() whether to start the dial. After logout it starts nothing.
        AppRun.grantPermissions();
        AppRun.onboard(me);
        Activity splash = Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get();
        // The dial is built from the intent that the splash started, so it gets whatever extras
        // the splash put on it; setup() drives it through create, start and resume.
        dial = Robolectric.buildActivity(MainDialActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        draw(dial.get());
    }

    /** The main dial's settings icon. */
    private SettingsActivity openSettings() {
        // The dial is paused and stopped as if settings covered it, so that backToDial() can later
        // run restart, start and resume in a valid lifecycle order.
        click(dial.get(), R.id.settings_icon);
        dial.pause().stop();
        return next(dial.get(), SettingsActivity.class);
    }

    /** Back on the main dial: it asks for every account's calendars again and syncs them. */
    private void backToDial() {
        dial.restart().start().resume();
        draw(dial.get());
    }

    /** The UIDs of today's events the dial shows, by the dial's own query. */
    private static List<String> onDialToday() {
        List<String> uids = new ArrayList<>();
        // Both flags go to the dial's query for today's date as they stand. Tests wait on this
        // list to see a synced event, or check that the event is absent after its calendar is
        // hidden.
        for (Event e : EventRealm.fetchEventsForDate(new DialsDate(Calendar.getInstance()), true, true)) {
            uids.add(e.getUID());
        }
        return uids;
    }

    /** The connected accounts the calendar settings list. */
    private static List<String> accounts(CalendarSettingsActivity screen) {
        List<String> emails = new ArrayList<>();
        // Each child of multiple_account_layout is one account row. A fresh user with only the
        // built-in calendar gives an empty list.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.multiple_account_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            emails.add(((TextView) rows.getChildAt(i).findViewById(R.id.cal_set_provider_google_name)).getText().toString());
        }
        return emails;
    }

    /** The rows of a calendars list: a header's provider and email, or a calendar's name and check. */
    private static String rows(ListView list) {
        // The list's context is its activity. Drawing it first lays out the rows, because a
        // ListView has no child views until layout.
        draw((Activity) list.getContext());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox check = (CheckBox) row.findViewById(R.id.visible_calendar_checkbox);
            String name = ((TextView) row.findViewById(R.id.visible_display_name)).getText().toString();
            // A calendar row shows its checkbox and becomes its name plus + or -. A header row
            // hides the checkbox and becomes its name, a space and the email. For example, a
            // header DIALSAPP followed by a checked Dials calendar joins to "DIALSAPP <email>,
            // Dials +".
            rows.add(check.getVisibility() == View.VISIBLE ? name + (check.isChecked() ? " +" : " -")
                    : name + " " + ((TextView) row.findViewById(R.id.visible_email)).getText());
        }
        return String.join(", ", rows);
    }

    /** Add account, iCloud, then sign in; the sign-in screen. */
    private ITunesLoginActivity iCloudSignIn(CalendarSettingsActivity screen, String password) {
        // On the calendar settings screen, calendar_done_btn opens AddAccountActivity. The outcome
        // of the login click is not awaited here, so each caller waits for the finish or the error
        // dialog itself.
        click(screen, R.id.calendar_done_btn);
        AddAccountActivity add = next(screen, AddAccountActivity.class);
        click(add, R.id.icloud_logo);
        ITunesLoginActivity signIn = next(add, ITunesLoginActivity.class);
        type(signIn, R.id.iCloudemail, SAM);
        type(signIn, R.id.iCloudpassword, password);
        click(signIn, R.id.iCloudloginBtn);
        return signIn;
    }

    /** Today at this local hour. */
    private static long todayAt(int hour) {
        // Uses the default time zone; todayAt(12) is noon today, local time, with minute and
        // second cleared.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The server stand-in as another client of mine: for a Google or iCloud calendar with that
     * account's email and key, as the app sends them; the answer, which must be a 200.
     */
    private JsonElement call(String method, String path, String email, String key, String body) throws Exception {
        // The email is URL-encoded because it travels as a query parameter. The user's id goes in
        // the path, and the token and account key go to AppRun.server.
        JsonElement answer = AppRun.server(method, "/api/users/" + me.getId() + path + "?email="
                + URLEncoder.encode(email, "UTF-8"), body, me.getToken(), key);
        // A failed call comes back as a JSON object with httpCode, which fails the test and prints
        // the whole answer as the message.
        assertFalse(answer.toString(), answer.isJsonObject() && answer.getAsJsonObject().has("httpCode"));
        return answer;
    }

    /** Another client makes an event from 12 to 13 today in one of my calendars; its UID. */
    private String serverEvent(String provider, String calendar, String email, String key) throws Exception {
        // A fresh UID for each call keeps events from different tests apart. The extra ICS line
        // marks the event with X-EVENT-TYPE meeting.
        String uid = AppRun.unique();
        String ics = AppRun.ics(uid, "Lunch", todayAt(12), todayAt(13), "X-EVENT-TYPE:meeting\r\n");
        // Posts to /calendars/{provider}/{calendar}/events. The preferences test uses dialsapp for
        // both with a null key; the accounts test uses icloud and home with the iCloud key.
        call("POST", "/calendars/" + provider + "/" + calendar + "/events", email, key, AppRun.icsBody(ics));
        return uid;
    }

    @Test
    public void settingsMenuProfileSupportAboutAndLogout() throws Exception {
        me = AppRun.serverUser("Ann", "Lee");
        start();
        SettingsActivity settings = openSettings();
        // The name first shows as entered at sign-up; after the rename the same view shows upper
        // case.
        assertEquals("Ann Lee", text(settings, R.id.user_profile_name_tv));
        assertEquals("v1.0", text(settings, R.id.textViewAppVersion));

        click(settings, R.id.support_more_seg);
        WebViewActivity support = next(settings, WebViewActivity.class);
        assertEquals(settings.getString(R.string.support), text(support, R.id.main_title));
        assertEquals("https://support.example/help_center",
                shadowOf((WebView) support.findViewById(R.id.dials_web_view)).getLastLoadedUrl());
        // Support was not finished in between, so settings is still the activity that starts the
        // about page.
        click(settings, R.id.about_seg);
        WebViewActivity about = next(settings, WebViewActivity.class);
        assertEquals("http://about.example/",
                shadowOf((WebView) about.findViewById(R.id.dials_web_view)).getLastLoadedUrl());

        click(settings, R.id.user_profile_settings_layout);
        NameCapturingScreenActivity name = next(settings, NameCapturingScreenActivity.class);
        type(name, R.id.first_et, "Anna");
        click(name, R.id.frst_lst_next_btn);
        // The rename is saved without blocking. Waiting for the name screen to start its next
        // activity keeps settings from being read before the save hands control back.
        AppRun.waitFor(() -> shadowOf(name).peekNextStartedActivity() != null);
        SettingsActivity renamed = next(name, SettingsActivity.class);
        assertEquals("ANNA LEE", text(renamed, R.id.user_profile_name_tv));
        // Logging in again against the server shows that the new first name was stored there, not
        // only drawn on the screen.
        AppRun.waitFor(() -> "ANNA".equals(AppRun.login(me.getEmail(), "secret12").get("firstName").getAsString()));

        click(renamed, R.id.settings_logout);
        // The logout confirmation is the newest AlertDialog, and its positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(renamed::isFinishing);
        // Logout clears the stored user id and every Realm user. The fresh splash below then
        // starts no activity.
        assertNull(SharedPrefs.getSharedPref(renamed, SharedPrefs.Keys.USER_ID));
        assertTrue(UserRealm.getAllUsers().isEmpty());
        // The next start of the app stays on the welcome screen.
        Activity again = Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("2", SharedPrefs.getSharedPref(again, SharedPrefs.Keys.LOGIN_FLOW_STATUS));
    }

    @Test
    public void accountsAddGoogleAndICloudThenRemoveOne() throws Exception {
        String omar = "omar.haddad@example.com";
        // The Google account and its auth token go into the shadow AccountManager before the app
        // starts, so the Google path finds a token for the email that the picker returns.
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account google = new Account(omar, GoogleLogin.ACCOUNT_TYPE);
        shadowOf(am).addAccount(google);
        am.setAuthToken(google, GoogleLogin.AUTH_TOKEN_TYPE, "google-token-omar-haddad");

        me = AppRun.serverUser("Ann", "Lee");
        start();
        SettingsActivity settings = openSettings();
        click(settings, R.id.cal_set_seg);
        CalendarSettingsActivity calendars = next(settings, CalendarSettingsActivity.class);
        assertEquals("Ann Lee", text(calendars, R.id.default_email_tv));
        assertTrue(accounts(calendars).isEmpty());

        click(calendars, R.id.calendar_done_btn);
        AddAccountActivity add = next(calendars, AddAccountActivity.class);
        click(add, R.id.google_logo);
        // The Google logo starts an account picker for a result. The test answers it directly with
        // the account name, so no picker is shown.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, omar));
        AppRun.waitFor(add::isFinishing);
        calendars = next(add, CalendarSettingsActivity.class);
        assertEquals(List.of(omar), accounts(calendars));

        ITunesLoginActivity signIn = iCloudSignIn(calendars, "not-the-password");
        // A wrong password raises an alert. Both the dialog and its alert_title view must exist
        // before the text is read.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_title) != null);
        assertEquals("An error occurred. Make sure you set the right email and password.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_title)).getText().toString());
        // The failed sign-in stores no iCloud user.
        assertNull(UserRealm.getUser("icloud", SAM));
        // The same sign-in screen is reused: only the password is typed again, and the email stays
        // from the first try.
        type(signIn, R.id.iCloudpassword, SAM_PASSWORD);
        click(signIn, R.id.iCloudloginBtn);
        AppRun.waitFor(signIn::isFinishing);
        calendars = next(signIn, CalendarSettingsActivity.class);
        assertEquals(List.of(omar, SAM), accounts(calendars));

        // An event in Sam's home calendar reaches the app when the dial syncs.
        String lunch = serverEvent("icloud", "home", SAM, SAM_PASSWORD);
        // Going up from both settings screens returns to the dial. backToDial() then brings the
        // server event into Realm through the dial's resync.
        click(calendars, R.id.up_icon);
        click(settings, R.id.up_icon);
        backToDial();
        AppRun.waitFor(() -> EventRealm.getEventByID(lunch) != null);

        settings = openSettings();
        click(settings, R.id.cal_set_seg);
        calendars = next(settings, CalendarSettingsActivity.class);
        ((ViewGroup) calendars.findViewById(R.id.multiple_account_layout)).getChildAt(1).performClick();
        DeleteAccountActivity delete = next(calendars, DeleteAccountActivity.class);
        assertEquals(SAM, text(delete, R.id.signed_in_email_id));
        click(delete, R.id.delete_account_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(delete::isFinishing);
        // Removing the account drops its events and calendars from Realm, while the Google account
        // keeps its one calendar.
        assertNull(EventRealm.getEventByID(lunch));
        assertTrue(CalendarRealm.getCalendars("icloud", SAM, null).isEmpty());
        assertEquals(List.of(omar), accounts(next(delete, CalendarSettingsActivity.class)));
        assertEquals(1, CalendarRealm.getCalendars("google", omar, null).size());
    }

    @Test
    public void preferencesHideACalendarDefaultCalendarAndReminder() throws Exception {
        me = AppRun.serverUser("Ann", "Lee");
        // The event is created on the server before start(), so the first sync puts it on today's
        // dial.
        String lunch = serverEvent("dialsapp", "dialsapp", me.getEmail(), null);
        start();
        AppRun.waitFor(() -> onDialToday().contains(lunch));
        SettingsActivity settings = openSettings();
        click(settings, R.id.cal_set_seg);
        CalendarSettingsActivity calendars = next(settings, CalendarSettingsActivity.class);
        ITunesLoginActivity signIn = iCloudSignIn(calendars, SAM_PASSWORD);
        AppRun.waitFor(signIn::isFinishing);
        calendars = next(signIn, CalendarSettingsActivity.class);

        // The visible calendars: a header for each account, then its calendars, all shown.
        click(calendars, R.id.visible_calendar_section);
        VisibleCalendarsActivity visible = next(calendars, VisibleCalendarsActivity.class);
        ListView list = (ListView) visible.findViewById(R.id.visible_calendar_list_view);
        // With the iCloud account added, the list shows each account's header followed by its
        // calendars, all of them checked.
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials +, ICLOUD " + SAM + ", Home +, Work +", rows(list));
        // Position 1 is the Dials calendar under the first header; clicking it unchecks Dials.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials -, ICLOUD " + SAM + ", Home +, Work +", rows(list));
        click(visible, R.id.up_icon);
        // super.onBackPressed finishes before setResult, so Android hands back RESULT_CANCELED.
        shadowOf(calendars).receiveResult(shadowOf(calendars).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(calendars, R.id.up_icon);

        click(settings, R.id.preference_seg);
        SettingPreferencesActivity preferences = next(settings, SettingPreferencesActivity.class);
        click(preferences, R.id.dial_option_rel_layout);
        NewDefaultCalendarActivity defaults = next(preferences, NewDefaultCalendarActivity.class);
        list = (ListView) defaults.findViewById(R.id.visible_calendar_list_view);
        // With none chosen yet, the Dials calendar is the default.
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials +, ICLOUD " + SAM + ", Home -, Work -", rows(list));
        // Position 4 is Work: header 0, Dials 1, header 2, Home 3, Work 4.
        list.performItemClick(list.getChildAt(4), 4, 4);
        click(defaults, R.id.up_icon);
        click(preferences, R.id.default_notification_rel_layout);
        DefaultNotificationActivity reminder = next(preferences, DefaultNotificationActivity.class);
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.alarm_ten_minutes_cb).getVisibility());
        // Thirty minutes becomes the default reminder, which later shows as TRIGGER:-PT30M in the
        // saved event.
        click(reminder, R.id.alarm_thirty_min_layout);
        click(reminder, R.id.up_icon);
        click(preferences, R.id.up_icon);
        click(settings, R.id.up_icon);

        backToDial();
        // With Dials hidden, the lunch event is no longer on today's dial after the resync.
        assertFalse(onDialToday().contains(lunch));
        click(dial.get(), R.id.add_event);
        draw(dial.get());
        click(dial.get(), R.id.meetingIcon);
        AddEventActivity add = next(dial.get(), AddEventActivity.class);
        // The new event's calendar is the default chosen above, keyed as
        // provider::email::calendar.
        assertEquals("icloud::" + SAM + "::work", add.calendarCurrentlySelected.generateKey());
        click(add, R.id.done_btn_add_event);
        AppRun.waitFor(add::isFinishing);
        // Reading the Work calendar back from the server shows that the new event carries the
        // thirty-minute reminder.
        String work = call("GET", "/calendars/icloud/work/syncEvents", SAM, SAM_PASSWORD, null).toString();
        assertTrue(work.contains("TRIGGER:-PT30M"));
    }

    @Test
    public void tenMinutesChosenAgainAfterAnotherReminderIsSaved() {
        // The screen is opened alone with ten minutes already selected. Choosing thirty and then
        // ten again must leave ten stored once up is pressed.
        String ten = RuntimeEnvironment.getApplication().getString(R.string.alarm_ten_minutes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultNotificationActivity.class)
                .putExtra("selectedNotificationTime", ten);
        DefaultNotificationActivity reminder = AppRun.open(open, DefaultNotificationActivity.class, intent);
        click(reminder, R.id.alarm_thirty_min_layout);
        click(reminder, R.id.alarm_ten_minutes_layout);
        click(reminder, R.id.up_icon);
        assertEquals(ten, SharedPrefs.getSharedPref(reminder, SharedPrefs.Keys.DEFAULT_NOTIFICATION_TIME));
    }

    @Test
    public void aDefaultCalendarThatIsGoneFallsBackToTheDialsCalendar() throws Exception {
        me = AppRun.serverUser("Ann", "Lee");
        start();
        // The key a removed account's calendar leaves behind.
        SharedPrefs.putSharedPref(dial.get(), SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED, "icloud::" + SAM + "::work");
        SettingsActivity settings = openSettings();
        click(settings, R.id.cal_set_seg);
        // No account is signed in here, so only the Dials calendar exists and the stored key
        // matches none of the listed calendars.
        assertEquals("Ann Lee", text(next(settings, CalendarSettingsActivity.class), R.id.default_email_tv));
        click(settings, R.id.preference_seg);
        SettingPreferencesActivity preferences = next(settings, SettingPreferencesActivity.class);
        click(preferences, R.id.dial_option_rel_layout);
        NewDefaultCalendarActivity defaults = next(preferences, NewDefaultCalendarActivity.class);
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials +",
                rows((ListView) defaults.findViewById(R.id.visible_calendar_list_view)));
        click(defaults, R.id.up_icon);
        // Leaving the screen stores the fallback key in the same provider::email::calendar form.
        assertEquals("dialsapp::" + me.getEmail() + "::dialsapp",
                SharedPrefs.getSharedPref(defaults, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED));
    }
}
