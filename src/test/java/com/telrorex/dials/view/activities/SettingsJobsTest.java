package com.telrorex.dials.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrorex.dials.AppRun;
import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Jobs 15 to 17: the settings menu, the connected accounts and the preferences, each reached from
 * the main dial's settings icon of an onboarded user on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static final String SAM = "sam.ortiz@example.net";
    private static final String SAM_PASSWORD = "sunrise-2024";

    private LoginResponse me;
    private ActivityController<MainDialActivity> dial;
    private final List<ActivityController<?>> open = new ArrayList<>();

    /** Draws the window, as the screen would. */
    private static void draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        AppRun.waitFor(() -> true);
    }

    /** Opens the screen the caller started, with the caller's intent; finished screens go, as on a device. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        for (ActivityController<?> c : new ArrayList<>(open)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                open.remove(c);
            }
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        draw(c.get());
        return c.get();
    }

    /** The app's start for the onboarded user me: the splash, then the main dial. */
    private void start() {
        AppRun.grantPermissions();
        AppRun.onboard(me);
        Activity splash = Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get();
        dial = Robolectric.buildActivity(MainDialActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        draw(dial.get());
    }

    /** The main dial's settings icon. */
    private SettingsActivity openSettings() {
        dial.get().findViewById(R.id.settings_icon).performClick();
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
        for (Event e : EventRealm.fetchEventsForDate(new DialsDate(Calendar.getInstance()), true, true)) {
            uids.add(e.getUID());
        }
        return uids;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The connected accounts the calendar settings list. */
    private static List<String> accounts(CalendarSettingsActivity screen) {
        List<String> emails = new ArrayList<>();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.multiple_account_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            emails.add(((TextView) rows.getChildAt(i).findViewById(R.id.cal_set_provider_google_name)).getText().toString());
        }
        return emails;
    }

    /** The rows of a calendars list: a header's provider and email, or a calendar's name and check. */
    private static String rows(ListView list) {
        draw((Activity) list.getContext());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox check = (CheckBox) row.findViewById(R.id.visible_calendar_checkbox);
            String name = ((TextView) row.findViewById(R.id.visible_display_name)).getText().toString();
            rows.add(check.getVisibility() == View.VISIBLE ? name + (check.isChecked() ? " +" : " -")
                    : name + " " + ((TextView) row.findViewById(R.id.visible_email)).getText());
        }
        return String.join(", ", rows);
    }

    /** Add account, iCloud, then sign in; the sign-in screen. */
    private ITunesLoginActivity iCloudSignIn(CalendarSettingsActivity screen, String password) {
        screen.findViewById(R.id.calendar_done_btn).performClick();
        AddAccountActivity add = next(screen, AddAccountActivity.class);
        add.findViewById(R.id.icloud_logo).performClick();
        ITunesLoginActivity signIn = next(add, ITunesLoginActivity.class);
        ((EditText) signIn.findViewById(R.id.iCloudemail)).setText(SAM);
        ((EditText) signIn.findViewById(R.id.iCloudpassword)).setText(password);
        signIn.findViewById(R.id.iCloudloginBtn).performClick();
        return signIn;
    }

    /** Today at this local hour, in the UTC form of ICS. */
    private static String todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(c.getTime());
    }

    /**
     * The server stand-in as another client of mine: for a Google or iCloud calendar with that
     * account's email and key, as the app sends them; the answer's text.
     */
    private String call(String method, String path, String email, String key, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GlobalConfig.DIALS_API_BASE_API_URL + "/api/users/" + me.getId()
                + path + "?email=" + URLEncoder.encode(email, "UTF-8")).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", me.getToken());
        c.setRequestProperty("x-cal-authtoken", key);
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Another client makes an event from 12 to 13 today in one of my calendars; its UID. */
    private String serverEvent(String provider, String calendar, String email, String key) throws Exception {
        String uid = AppRun.unique();
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Other client//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:" + todayAt(0) + "\r\nDTSTART:" + todayAt(12) + "\r\nDTEND:" + todayAt(13)
                + "\r\nSUMMARY:Lunch\r\nX-EVENT-TYPE:meeting\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        JsonObject body = new JsonObject();
        body.addProperty("rawICSData", ics);
        call("POST", "/calendars/" + provider + "/" + calendar + "/events", email, key, body.toString());
        return uid;
    }

    @Test
    public void settingsMenuProfileSupportAboutAndLogout() throws Exception {
        me = AppRun.serverUser("Ann", "Lee");
        start();
        SettingsActivity settings = openSettings();
        assertEquals("Ann Lee", text(settings, R.id.user_profile_name_tv));
        assertEquals("v1.0", text(settings, R.id.textViewAppVersion));

        settings.findViewById(R.id.support_more_seg).performClick();
        WebViewActivity support = next(settings, WebViewActivity.class);
        assertEquals(settings.getString(R.string.support), text(support, R.id.main_title));
        assertEquals("https://support.example/help_center",
                shadowOf((WebView) support.findViewById(R.id.dials_web_view)).getLastLoadedUrl());
        settings.findViewById(R.id.about_seg).performClick();
        WebViewActivity about = next(settings, WebViewActivity.class);
        assertEquals("http://about.example/",
                shadowOf((WebView) about.findViewById(R.id.dials_web_view)).getLastLoadedUrl());

        settings.findViewById(R.id.user_profile_settings_layout).performClick();
        NameCapturingScreenActivity name = next(settings, NameCapturingScreenActivity.class);
        ((EditText) name.findViewById(R.id.first_et)).setText("Anna");
        name.findViewById(R.id.frst_lst_next_btn).performClick();
        SettingsActivity renamed = next(name, SettingsActivity.class);
        assertEquals("ANNA LEE", text(renamed, R.id.user_profile_name_tv));
        JsonObject login = new JsonObject();
        login.addProperty("network", "local");
        login.addProperty("email", me.getEmail());
        login.addProperty("password", "secret12");
        AppRun.waitFor(() -> "ANNA".equals(AppRun.server("POST", "/api/login", login.toString(), null)
                .getAsJsonObject().get("firstName").getAsString()));

        renamed.findViewById(R.id.settings_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(renamed::isFinishing);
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
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account google = new Account(omar, GoogleLogin.ACCOUNT_TYPE);
        shadowOf(am).addAccount(google);
        am.setAuthToken(google, GoogleLogin.AUTH_TOKEN_TYPE, "google-token-omar-haddad");

        me = AppRun.serverUser("Ann", "Lee");
        start();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.cal_set_seg).performClick();
        CalendarSettingsActivity calendars = next(settings, CalendarSettingsActivity.class);
        assertEquals("Ann Lee", text(calendars, R.id.default_email_tv));
        assertTrue(accounts(calendars).isEmpty());

        calendars.findViewById(R.id.calendar_done_btn).performClick();
        AddAccountActivity add = next(calendars, AddAccountActivity.class);
        add.findViewById(R.id.google_logo).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, omar));
        AppRun.waitFor(add::isFinishing);
        calendars = next(add, CalendarSettingsActivity.class);
        assertEquals(List.of(omar), accounts(calendars));

        ITunesLoginActivity signIn = iCloudSignIn(calendars, "not-the-password");
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_title) != null);
        assertEquals("An error occurred. Make sure you set the right email and password.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_title)).getText().toString());
        assertNull(UserRealm.getUser("icloud", SAM));
        ((EditText) signIn.findViewById(R.id.iCloudpassword)).setText(SAM_PASSWORD);
        signIn.findViewById(R.id.iCloudloginBtn).performClick();
        AppRun.waitFor(signIn::isFinishing);
        calendars = next(signIn, CalendarSettingsActivity.class);
        assertEquals(List.of(omar, SAM), accounts(calendars));

        // An event in Sam's home calendar reaches the app when the dial syncs.
        String lunch = serverEvent("icloud", "home", SAM, SAM_PASSWORD);
        calendars.findViewById(R.id.up_icon).performClick();
        settings.findViewById(R.id.up_icon).performClick();
        backToDial();
        AppRun.waitFor(() -> EventRealm.getEventByID(lunch) != null);

        settings = openSettings();
        settings.findViewById(R.id.cal_set_seg).performClick();
        calendars = next(settings, CalendarSettingsActivity.class);
        ((ViewGroup) calendars.findViewById(R.id.multiple_account_layout)).getChildAt(1).performClick();
        DeleteAccountActivity delete = next(calendars, DeleteAccountActivity.class);
        assertEquals(SAM, text(delete, R.id.signed_in_email_id));
        delete.findViewById(R.id.delete_account_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(delete::isFinishing);
        assertNull(EventRealm.getEventByID(lunch));
        assertTrue(CalendarRealm.getCalendars("icloud", SAM, null).isEmpty());
        assertEquals(List.of(omar), accounts(next(delete, CalendarSettingsActivity.class)));
        assertEquals(1, CalendarRealm.getCalendars("google", omar, null).size());
    }

    @Test
    public void preferencesHideACalendarDefaultCalendarAndReminder() throws Exception {
        me = AppRun.serverUser("Ann", "Lee");
        String lunch = serverEvent("dialsapp", "dialsapp", me.getEmail(), null);
        start();
        AppRun.waitFor(() -> onDialToday().contains(lunch));
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.cal_set_seg).performClick();
        CalendarSettingsActivity calendars = next(settings, CalendarSettingsActivity.class);
        ITunesLoginActivity signIn = iCloudSignIn(calendars, SAM_PASSWORD);
        AppRun.waitFor(signIn::isFinishing);
        calendars = next(signIn, CalendarSettingsActivity.class);

        // The visible calendars: a header for each account, then its calendars, all shown.
        calendars.findViewById(R.id.visible_calendar_section).performClick();
        VisibleCalendarsActivity visible = next(calendars, VisibleCalendarsActivity.class);
        ListView list = (ListView) visible.findViewById(R.id.visible_calendar_list_view);
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials +, ICLOUD " + SAM + ", Home +, Work +", rows(list));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials -, ICLOUD " + SAM + ", Home +, Work +", rows(list));
        visible.findViewById(R.id.up_icon).performClick();
        // super.onBackPressed finishes before setResult, so Android hands back RESULT_CANCELED.
        shadowOf(calendars).receiveResult(shadowOf(calendars).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        calendars.findViewById(R.id.up_icon).performClick();

        settings.findViewById(R.id.preference_seg).performClick();
        SettingPreferencesActivity preferences = next(settings, SettingPreferencesActivity.class);
        preferences.findViewById(R.id.dial_option_rel_layout).performClick();
        NewDefaultCalendarActivity defaults = next(preferences, NewDefaultCalendarActivity.class);
        list = (ListView) defaults.findViewById(R.id.visible_calendar_list_view);
        // With none chosen yet, the Dials calendar is the default.
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials +, ICLOUD " + SAM + ", Home -, Work -", rows(list));
        list.performItemClick(list.getChildAt(4), 4, 4);
        defaults.findViewById(R.id.up_icon).performClick();
        preferences.findViewById(R.id.default_notification_rel_layout).performClick();
        DefaultNotificationActivity reminder = next(preferences, DefaultNotificationActivity.class);
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.alarm_ten_minutes_cb).getVisibility());
        reminder.findViewById(R.id.alarm_thirty_min_layout).performClick();
        reminder.findViewById(R.id.up_icon).performClick();
        preferences.findViewById(R.id.up_icon).performClick();
        settings.findViewById(R.id.up_icon).performClick();

        backToDial();
        assertFalse(onDialToday().contains(lunch));
        dial.get().findViewById(R.id.add_event).performClick();
        draw(dial.get());
        dial.get().findViewById(R.id.meetingIcon).performClick();
        AddEventActivity add = next(dial.get(), AddEventActivity.class);
        assertEquals("icloud::" + SAM + "::work", add.calendarCurrentlySelected.generateKey());
        add.findViewById(R.id.done_btn_add_event).performClick();
        AppRun.waitFor(add::isFinishing);
        String work = call("GET", "/calendars/icloud/work/syncEvents", SAM, SAM_PASSWORD, null);
        assertTrue(work.contains("TRIGGER:-PT30M"));
    }

    @Test
    public void aDefaultCalendarThatIsGoneFallsBackToTheDialsCalendar() throws Exception {
        me = AppRun.serverUser("Ann", "Lee");
        start();
        // The key a removed account's calendar leaves behind.
        SharedPrefs.putSharedPref(dial.get(), SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED, "icloud::" + SAM + "::work");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.cal_set_seg).performClick();
        assertEquals("Ann Lee", text(next(settings, CalendarSettingsActivity.class), R.id.default_email_tv));
        settings.findViewById(R.id.preference_seg).performClick();
        SettingPreferencesActivity preferences = next(settings, SettingPreferencesActivity.class);
        preferences.findViewById(R.id.dial_option_rel_layout).performClick();
        NewDefaultCalendarActivity defaults = next(preferences, NewDefaultCalendarActivity.class);
        assertEquals("DIALSAPP " + me.getEmail() + ", Dials +",
                rows((ListView) defaults.findViewById(R.id.visible_calendar_list_view)));
        defaults.findViewById(R.id.up_icon).performClick();
        assertEquals("dialsapp::" + me.getEmail() + "::dialsapp",
                SharedPrefs.getSharedPref(defaults, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED));
    }
}
