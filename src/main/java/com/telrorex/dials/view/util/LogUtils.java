package com.telrorex.dials.view.util;

import android.util.Log;

/**
 * Simple class that wraps the system {@link Log} class. Debug, verbose and info
 * logging is disabled; warnings and errors are forwarded to the system log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Empty body: debug, verbose and info messages are dropped, though callers still build the
     * message string.
     */
    public static void LOGD(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message) {
    }

    /**
     * Warnings and errors are forwarded unchanged to the system log.
     */
    public static void LOGW(final String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

}
