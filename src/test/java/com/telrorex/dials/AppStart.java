package com.telrorex.dials;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.telrorex.dials.model.beans.responses.LoginResponse;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.telrorex.dials.view.activities.SplashScreenAnimationActivity;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * For the reminder, push, widget and version tests (on top of AppRun): an onboarded user, events
 * written on the server stand-in as another client writes them, and the app started from its
 * launcher.
 */
public final class AppStart {

    private AppStart() {
    }

    /** A fresh server user, and the app as onboarding leaves it for that user. */
    public static LoginResponse onboardedUser(String firstName, String lastName) {
        AppRun.grantPermissions();
        LoginResponse user = AppRun.serverUser(firstName, lastName);
        AppRun.onboard(user);
        return user;
    }

    /** One event in ICS as a client writes it: UTC times, one hour long, the alarms' minutes. */
    public static String ics(String uid, String name, long start, String alarms, String moreLines) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Dials tests//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:" + utc.format(new Date()) + "\r\nDTSTART:" + utc.format(new Date(start))
                + "\r\nDTEND:" + utc.format(new Date(start + 3600000L)) + "\r\nSUMMARY:" + name + "\r\n"
                + (alarms == null ? "" : "X-EVENT-ALARMS:" + alarms + "\r\n") + moreLines
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /** The owner writes the event into their own dialsapp calendar on the server. */
    public static void post(LoginResponse owner, String ics) {
        JsonObject body = new JsonObject();
        body.addProperty("rawICSData", ics);
        AppRun.server("POST", "/api/users/" + owner.getId() + "/calendars/dialsapp/dialsapp/events?email="
                + owner.getEmail(), body.toString(), owner.getToken());
    }

    /** Starts the app from its launcher; the screen the splash routes to is started too. */
    public static Activity launch() {
        SplashScreenAnimationActivity splash = Robolectric.buildActivity(SplashScreenAnimationActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? splash : draw(Robolectric.buildActivity(MainDialActivity.class, next).setup().get());
    }

    /** Draws the screen's window once, as the device does: several views set themselves up in onDraw. */
    public static <T extends Activity> T draw(T screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return screen;
    }
}
