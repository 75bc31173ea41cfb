package com.telrorex.dials.model.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.ResendSMSRequest;
import com.telrorex.dials.model.beans.requests.VerifyRequest;
import com.telrorex.dials.model.beans.requests.VoiceCallRequest;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.FontManager;

import org.apache.commons.lang.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

/**
 * Helpers shared by the screens: dialogs, display sizes, permissions, fonts, time conversions,
 * the phone verification requests and logout.
 */
public final class Util {
    private static final String TAG = Util.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * The request code of every permission request; SplashScreenAnimationActivity answers it.
     */
    private static final int PERMISSION_REQUEST_CODE = 700;

    /**
     * A dial shows 12 hours from its time.
     */
    private static final long DIAL_SPAN_MILLIS = 12 * 60 * 60 * 1000L;

    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Display values read by initializeDisplayInfo: the full (real) size and the density.
     */
    private static DisplayMetrics sRealMetrics;
    private static DisplayMetrics sMetrics;

    private Util() {
    }

    /**
     * Shows a one-button message. The type sets the accent of the divider and the button:
     * 1 an error (red), 2 a warning (yellow), 3 a notice (green). The button closes the dialog.
     */
    public static void showDialog(Context context, String message, String buttonText, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
        int accent = type == Constants.ERROR ? Color.parseColor("#E8413C")
                : type == Constants.WARNING ? Color.parseColor("#F5C02B") : Color.parseColor("#5DC25D");
        ((TextView) view.findViewById(R.id.alert_title)).setText(message);
        view.findViewById(R.id.alert_divider).setBackgroundColor(accent);
        TextView button = (TextView) view.findViewById(R.id.alert_button);
        button.setText(buttonText);
        button.setTextColor(accent);

        final AlertDialog dialog = DialsAlertDialog.getAlertBuilder(context).setView(view).create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Reads the display's full size, its usable size and its density for the getters below.
     * Called again after a change of the display to refresh them.
     */
    public static void initializeDisplayInfo(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(real);
        windowManager.getDefaultDisplay().getMetrics(usable);
        sRealMetrics = real;
        sMetrics = usable;
    }

    private static void ensureDisplayInfo(Context context) {
        if (sMetrics == null) {
            initializeDisplayInfo(context);
        }
    }

    /**
     * True when the device draws on-screen navigation keys, that is when the usable area is
     * smaller than the full display.
     */
    public static boolean isSoftKeysPresent(Context context) {
        ensureDisplayInfo(context);
        return sRealMetrics.heightPixels > sMetrics.heightPixels || sRealMetrics.widthPixels > sMetrics.widthPixels;
    }

    /**
     * Full display width in pixels, e.g. 1440 on a 1440x2560 phone.
     */
    public static int getDeviceWidth(Context context) {
        ensureDisplayInfo(context);
        return sRealMetrics.widthPixels;
    }

    /**
     * Full display height in pixels, navigation keys included, e.g. 2560 on a 1440x2560 phone.
     */
    public static int getDeviceHeight(Context context) {
        ensureDisplayInfo(context);
        return sRealMetrics.heightPixels;
    }

    /**
     * Height left to the app: the display less the navigation keys and the status bar.
     */
    public static int getUsableDeviceHeight(Context context) {
        ensureDisplayInfo(context);
        int statusBar = 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = context.getResources().getDimensionPixelSize(id);
        }
        return sMetrics.heightPixels - statusBar;
    }

    /**
     * Logical density: 1.0 at 160 dpi, 3.0 at 480 dpi, 3.5 at 560 dpi.
     */
    public static float getScreenDensity(Context context) {
        ensureDisplayInfo(context);
        return sMetrics.density;
    }

    /**
     * Asks for one runtime permission unless it is held already: 1 contacts (attendees and their
     * pictures), 2 fine location (places and the map), 3 phone calls (calling an attendee),
     * 4 accounts (Google sign-in and its token). Answers come to the activity's
     * onRequestPermissionsResult with {@link #PERMISSION_REQUEST_CODE}.
     */
    public static void makePermissionCall(Activity activity, int which) {
        String permission;
        switch (which) {
            case 1:
                permission = Manifest.permission.READ_CONTACTS;
                break;
            case 2:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case 3:
                permission = Manifest.permission.CALL_PHONE;
                break;
            case 4:
                permission = Manifest.permission.GET_ACCOUNTS;
                break;
            default:
                return;
        }
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * The app's faces by number: 1 semibold (titles and names), 2 regular (dates and labels).
     */
    public static Typeface getFont(Context context, int which) {
        FontManager.init(context.getAssets());
        int path = which == 1 ? R.string.font_proxima_nova_sbold_path : R.string.font_proxima_nova_reg_path;
        return FontManager.getInstance().getFont(context.getString(path));
    }

    public static void setDialsFontRegular(Context context, TextView view) {
        view.setTypeface(getFont(context, 2));
    }

    /**
     * Reads a "yyyy-MM-ddTHH:mm:ss..." UTC time (the fraction and the "Z" are not read) and moves
     * it back by the default zone's offset at that instant: at UTC+2, "...T08:00:00.000Z" gives
     * 06:00Z. This is the counterpart of DialsDateTime.millisUTC(): for any DialsDateTime dt
     * outside a daylight-saving gap, {@code toDate(dt.toZulu()).getTime() == dt.millisUTC()}, so
     * event rows stored through toZulu are found by queries bounded with millisUTC.
     */
    public static Date toDate(String zulu) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long utc = format.parse(zulu).getTime();
            return new Date(utc - TimeZone.getDefault().getOffset(utc));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + zulu, e);
        }
    }

    /**
     * Rewrites a server time, "yyyy-MM-ddTHH:mm:ss.SSSZ" in UTC, as the same instant on the
     * device's clock in the same pattern: at UTC+2 "2016-05-01T08:00:00.000Z" gives
     * "2016-05-01T10:00:00.000Z".
     */
    public static String changeTimeToLocale(String utcTime) throws ParseException {
        SimpleDateFormat utc = new SimpleDateFormat(SERVER_TIME_FORMAT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date instant = utc.parse(utcTime);
        return new SimpleDateFormat(SERVER_TIME_FORMAT).format(instant);
    }

    /**
     * True when the start falls within the 12 hours the dial shows from its time: from the dial
     * time up to, not including, 12 hours later.
     */
    public static boolean timeIsOnOurDial(DialsDateTime dialTime, DialsDateTime start) {
        long dialStart = dialTime.millis();
        long eventStart = start.millis();
        return eventStart >= dialStart && eventStart < dialStart + DIAL_SPAN_MILLIS;
    }

    /**
     * True unless one of this app's processes is running in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Whether an event request may be sent to this calendar: the calendar is known, it is the
     * event's own calendar (calendarName, the event's calendar uid, is blank for a new event), and
     * the account it belongs to holds a key. Otherwise the progress dialog is closed, a toast says
     * why, and false is returned.
     */
    public static boolean isAuthorizedToSendRequest(Context context, Calendar calendar, String calendarName) {
        String reason = null;
        if (calendar == null || StringUtils.isBlank(calendar.getProvider())) {
            reason = "Choose a calendar for this event.";
        } else if (StringUtils.isNotBlank(calendarName) && !StringUtils.equalsIgnoreCase(calendarName, calendar.getUid())) {
            reason = "This event cannot be moved to another calendar.";
        } else {
            User user = UserRealm.getUser(calendar.getProvider(), calendar.getEmail());
            if (user == null || StringUtils.isBlank(user.getAuthkey())) {
                reason = "Please sign in to " + calendar.getProvider() + " again.";
            }
        }
        if (reason == null) {
            return true;
        }
        DialsProgressBar.dismissProgressDialog();
        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * True when the field holds at least 6 digits; otherwise an error dialog says so and false is
     * returned.
     */
    public static boolean checkIfNumberIsNotLessThan6(Context context, EditText number) {
        String digits = number.getText().toString().replaceAll("\\D", "");
        if (digits.length() >= 6) {
            return true;
        }
        showDialog(context, context.getString(R.string.number_less_than_6_digits), "OK", 1);
        return false;
    }

    /**
     * Makes the second part of "first + second" (already set on the view as spannable text) an
     * underlined link that opens the given URL in the browser; its colour stays as set.
     */
    public static void alterColorAndText(final Context context, TextView textView, String first, String second, final String link) {
        Spannable spannable = (Spannable) textView.getText();
        int start = first.length();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Underlined, in the colour the caller gave the part.
                paint.setUnderlineText(true);
            }
        }, start, start + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends the SMS code the user typed for the stored phone number; DialsAPI answers with a
     * VerifyResponse.
     */
    public static void sendVerificationCode(Context context, String code) {
        EventBus.getDefault().post(new VerifyRequest(
                SharedPrefs.getSharedPref(context, SharedPrefs.Keys.PHONE_NUMBER), code.trim()));
    }

    /**
     * Asks for a new SMS code for the stored phone number; DialsAPI answers with a
     * ResendSMSResponse.
     */
    public static void resendVerificationCode(Context context) {
        EventBus.getDefault().post(new ResendSMSRequest(
                SharedPrefs.getSharedPref(context, SharedPrefs.Keys.PHONE_NUMBER)));
    }

    /**
     * Asks for a voice call that reads the code to the stored phone number.
     */
    public static void sendVerificationCall(Context context) {
        EventBus.getDefault().post(new VoiceCallRequest(
                SharedPrefs.getSharedPref(context, SharedPrefs.Keys.PHONE_NUMBER)));
    }

    /**
     * Forgets the signed-in user on this device: events with their alarms, chats and summaries,
     * calendars, accounts and every preference. The next start shows the welcome screen.
     */
    public static void doLogout(Context context) {
        EventRealm.clearAll(context);
        CalendarRealm.clearAll();
        UserRealm.clearAll();
        SharedPrefs.deleteAllFromSharedPref(context);
    }
}
