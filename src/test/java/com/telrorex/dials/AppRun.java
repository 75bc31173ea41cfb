package com.telrorex.dials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.PhoneNumberUtils;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.telrorex.dials.view.activities.SplashScreenAnimationActivity;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What a run of the app needs around it: the permissions a person grants, the main looper idled
 * while the server stand-in's answers arrive, and the server itself used as another client would
 * (the tests' users are made there, each with its own email and phone, and their events written
 * and read there); the app started from its launcher, its screens started, drawn, read and
 * clicked as a person meets them, and the device's address book.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Grants the runtime permissions that Util.makePermissionCall asks for. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fresh name for this run: emails and phones are unique on the shared server. */
    public static String unique() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** A fresh, valid US phone number, in the E.164 form the app sends. */
    public static String uniquePhone() {
        String phone;
        do {
            phone = "+1650" + (2000000 + (int) (Math.random() * 7000000));
        } while (PhoneNumberUtils.validateAndFormatUSNumber(phone) == null);
        return phone;
    }

    /** Calls the server stand-in; the answer's JSON, or an object with "httpCode" and "err". */
    public static JsonElement server(String method, String path, String jsonBody, String token) {
        return server(method, path, jsonBody, token, null);
    }

    /**
     * The same as the app calls it for a Google or iCloud calendar: with that account's key (the
     * Google token or the iCloud password) in "x-cal-authtoken". An answer other than 200 is an
     * object with "httpCode".
     */
    public static JsonElement server(String method, String path, String jsonBody, String token, String calendarKey) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(GlobalConfig.DIALS_API_BASE_API_URL + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (calendarKey != null) {
                c.setRequestProperty("x-cal-authtoken", calendarKey);
            }
            if (jsonBody != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JsonElement answer = JsonParser.parseString(text);
            if (code != 200) {
                answer.getAsJsonObject().addProperty("httpCode", code);
            }
            return answer;
        } catch (Exception e) {
            throw new AssertionError("server stand-in: " + method + " " + path, e);
        }
    }

    /** The last code the server sent to this phone (its outbox stands in for the phone). */
    public static String lastCodeSentTo(String phone) {
        JsonObject sent = server("GET", "/outbox?phone=" + phone.replace("+", "%2B"), null, null).getAsJsonObject();
        return sent.get("code").getAsString();
    }

    /** Makes a user on the server as the app's sign-up does, with a name; the server's answer. */
    public static LoginResponse serverUser(String firstName, String lastName) {
        String email = firstName.toLowerCase() + "." + unique() + "@example.org";
        JsonObject body = new JsonObject();
        body.addProperty("network", "local");
        body.addProperty("email", email);
        body.addProperty("password", "secret12");
        body.addProperty("phone", uniquePhone());
        JsonObject user = server("POST", "/api/users", body.toString(), null).getAsJsonObject();
        JsonObject name = new JsonObject();
        name.addProperty("firstName", firstName);
        name.addProperty("lastName", lastName);
        server("PUT", "/api/users/" + user.get("id").getAsString(), name.toString(), user.get("token").getAsString());
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        return GSONUtils.getGsonInstance().fromJson(user, LoginResponse.class);
    }

    /** The server's answer to a sign-in with this email and password, as the app signs in. */
    public static JsonObject login(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("network", "local");
        body.addProperty("email", email);
        body.addProperty("password", password);
        return server("POST", "/api/login", body.toString(), null).getAsJsonObject();
    }

    /**
     * Leaves the app as onboarding leaves it for this server user: the account stored as
     * VerifyActivity stores it, the name as NameCapturingScreenActivity does, the flow at "3".
     */
    public static void onboard(LoginResponse lr) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.USER_ID, lr.getId());
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.FIRST_NAME, lr.getFirstName());
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.LAST_NAME, lr.getLastName());
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.API_TOKEN, lr.getToken());
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.DIALS_INTERNAL_EMAIL, lr.getEmail());
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.PHONE_NUMBER, lr.getPhone());
        for (Calendar calendar : lr.getDialsapp().getCalendars().values()) {
            CalendarRealm.storeRealmObject(calendar, "dialsapp", lr.getEmail());
        }
        User user = new User();
        user.setEmail(lr.getEmail());
        user.setAuthkey(lr.getToken());
        user.setProvider("dialsapp");
        user.setFirstName(lr.getFirstName());
        user.setLastName(lr.getLastName());
        user.setPhone(lr.getPhone());
        UserRealm.storeRealmObject(user);
        SharedPrefs.putSharedPref(app, SharedPrefs.Keys.LOGIN_FLOW_STATUS, "3");
    }

    /** A fresh server user, and the app as onboarding leaves it for that user. */
    public static LoginResponse onboardedUser(String firstName, String lastName) {
        grantPermissions();
        LoginResponse user = serverUser(firstName, lastName);
        onboard(user);
        return user;
    }

    /** Starts the app from its launcher; the screen the splash routes to is started (and drawn) too. */
    public static Activity launch() {
        SplashScreenAnimationActivity splash = Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? splash : draw(Robolectric.buildActivity(MainDialActivity.class, next).setup().get());
    }

    /** Starts a screen with this intent (null: as the launcher starts it); its controller joins screens. */
    public static <T extends Activity> T open(List<ActivityController<?>> screens, Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Starts the screen that from started, which must be of this type, with its intent; its
     * controller joins screens. With destroyFinished, the screens there that finished are
     * destroyed first, as Android destroys them.
     */
    public static <T extends Activity> T next(List<ActivityController<?>> screens, Activity from, Class<T> type,
            boolean destroyFinished) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (destroyFinished) {
            destroyFinished(screens);
        }
        return open(screens, type, intent);
    }

    /** Destroys the screens that finished, as Android does; they leave the list. */
    public static void destroyFinished(List<ActivityController<?>> screens) {
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
    }

    /**
     * Closes what a test opened, so that none stays on the shared EventBus or Realm: the app's
     * static progress and alert dialogs, then the screens, the last opened first.
     */
    public static void close(List<ActivityController<?>> screens) {
        DialsProgressBar.dismissProgressDialog();
        if (DialsAlertDialog.dialog != null) {
            DialsAlertDialog.dialog.dismiss();
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** Lays the screen's window out at width x height pixels; true, so it can stand in a condition. */
    public static boolean layout(Activity screen, int width, int height) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        return true;
    }

    /**
     * Draws the screen's window once at the display's size, as the device does: several views set
     * themselves up in onDraw.
     */
    public static <T extends Activity> T draw(T screen) {
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        return draw(screen, display.widthPixels, display.heightPixels);
    }

    /** Lays out and draws the screen's window once at width x height pixels, then idles the main looper. */
    public static <T extends Activity> T draw(T screen, int width, int height) {
        layout(screen, width, height);
        screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A tap on the screen's view with this id. */
    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Types the text into the screen's EditText with this id (what was there is replaced). */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The message of the last dialog Util.showDialog showed. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString();
    }

    /** The server path of the user's dialsapp calendar's events; with a UID, of that event. */
    public static String eventsPath(LoginResponse user, String uid) {
        return "/api/users/" + user.getId() + "/calendars/dialsapp/dialsapp/events" + (uid == null ? "" : "/" + uid);
    }

    /** A time in the UTC form of ICS. */
    public static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    /**
     * One event in ICS as another client writes it: from start to end in UTC (end 0: all day on
     * start's local date), then the more lines, each ending in CRLF.
     */
    public static String ics(String uid, String name, long start, long end, String more) {
        String when = end == 0 ? "DTSTART;VALUE=DATE:" + new SimpleDateFormat("yyyyMMdd").format(start)
                : "DTSTART:" + utc(start) + "\r\nDTEND:" + utc(end);
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Other client//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:" + utc(System.currentTimeMillis()) + "\r\n" + when + "\r\nSUMMARY:" + name + "\r\n"
                + more + "END:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /** The body a client sends an event in. */
    public static String icsBody(String ics) {
        JsonObject body = new JsonObject();
        body.addProperty("rawICSData", ics);
        return body.toString();
    }

    /** The owner's other client writes the event into their dialsapp calendar on the server. */
    public static void post(LoginResponse owner, String ics) {
        server("POST", eventsPath(owner, null), icsBody(ics), owner.getToken());
    }

    /** The server's answer for the owner's copy of the event: its "data", or "httpCode" and "err". */
    public static JsonObject serverEvent(LoginResponse owner, String uid) {
        return server("GET", eventsPath(owner, uid), null, owner.getToken()).getAsJsonObject();
    }

    /** The ICS of the owner's copy of the event on the server. */
    public static String serverIcs(LoginResponse owner, String uid) {
        return serverEvent(owner, uid).getAsJsonObject("data").getAsJsonObject("props").get("calendarData").getAsString();
    }

    /** The PARTSTAT of the ATTENDEE line for this email in the ICS (folded lines joined first). */
    public static String partStat(String ics, String email) {
        for (String line : ics.replace("\r\n ", "").split("\r\n")) {
            if (line.startsWith("ATTENDEE") && line.endsWith(email)) {
                return line.replaceAll(".*PARTSTAT=([A-Z-]+).*", "$1");
            }
        }
        return null;
    }

    /**
     * The device's address book, set up with Robolectric.setupContentProvider under
     * ContactsContract.AUTHORITY: a contact with one mobile number (as people type it) for each
     * {name, number} in people. Contacts, phones and lookups by number are answered; the rest
     * (emails) is empty.
     */
    public static class AddressBook extends ContentProvider {
        public final List<String[]> people = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            boolean contacts = path.startsWith("/contacts");
            MatrixCursor c = new MatrixCursor(contacts
                    ? new String[]{"_id", "lookup", "display_name", "photo_thumb_uri", "has_phone_number"}
                    : new String[]{"_id", "contact_id", "data1", "data2", "data3", "display_name"});
            for (int i = 0; i < people.size(); i++) {
                String id = String.valueOf(i + 1);
                String name = people.get(i)[0];
                String number = people.get(i)[1];
                if (contacts) {
                    c.addRow(new Object[]{id, id, name, null, 1});
                } else if (path.startsWith("/data/phones") || path.startsWith("/phone_lookup")
                        && uri.getLastPathSegment().replaceAll("\\D", "").endsWith(number.replaceAll("\\D", ""))) {
                    c.addRow(new Object[]{id, id, number, Phone.TYPE_MOBILE, null, name});
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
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
