package com.telrorex.dials.model.util;

/**
 * Thrown by {@link HttpUtil} when the server answers with an HTTP error status; the status is
 * kept so callers can act on it (the iCloud login treats 409 as a two-step account).
 */
public class DialsHttpException extends Exception {

    private final int mHttpCode;

    public DialsHttpException(int httpCode, String message) {
        super("HTTP " + httpCode + ": " + message);
        mHttpCode = httpCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }
}
