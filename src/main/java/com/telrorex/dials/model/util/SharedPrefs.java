package com.telrorex.dials.model.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values, kept as strings in one private SharedPreferences file
 * under the names of {@link Keys}.
 */
public final class SharedPrefs {

    private static final String PREFS_NAME = "DialsPrefs";

    /**
     * Every stored value; the enum name is the preference name.
     */
    public enum Keys {
        API_TOKEN, USER_ID, FIRST_NAME, LAST_NAME, DEFAULT_CALENDAR_SELECTED, DEFAULT_NOTIFICATION_TIME,
        DIALSAPP_EMAIL, DIALSAPP_PW, DIALS_INTERNAL_EMAIL, DIAL_DATE, DIAL_MODE, GOOGLE_AUTH_KEY,
        ICLOUD_ACCOUNT, ICLOUD_AUTH_KEY, LAST_RUN_ALARM_SYNCER, LOGIN_FLOW_STATUS, PHONE_NUMBER,
        PHONE_NUMBER_VERIFIED, TOS
    }

    private SharedPrefs() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never stored or has been deleted.
     */
    public static String getSharedPref(Context context, Keys key) {
        return getPrefs(context).getString(key.name(), null);
    }

    public static void putSharedPref(Context context, Keys key, String value) {
        getPrefs(context).edit().putString(key.name(), value).commit();
    }

    /**
     * Removes every stored value, as on a fresh install.
     */
    public static void deleteAllFromSharedPref(Context context) {
        getPrefs(context).edit().clear().commit();
    }
}
