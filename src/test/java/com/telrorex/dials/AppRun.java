package com.telrorex.dials;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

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
import com.telrorex.dials.model.util.SharedPrefs;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What a run of the app needs around it: the permissions a person grants, the main looper idled
 * while the server stand-in's answers arrive, and the server itself used as another client would
 * (the tests' users are made there, each with its own email and phone).
 */
public final class AppRun {

    private AppRun() {
    }

    /** Grants the runtime permissions that Util.makePermissionCall asks for. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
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

    /** A fresh US phone number, in the E.164 form the app sends. */
    public static String uniquePhone() {
        return "+1650" + (2000000 + (int) (Math.random() * 7000000));
    }

    /** Calls the server stand-in; the answer's JSON, or an object with "httpCode" and "err". */
    public static JsonElement server(String method, String path, String jsonBody, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(GlobalConfig.DIALS_API_BASE_API_URL + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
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
            if (code >= 400) {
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
}
