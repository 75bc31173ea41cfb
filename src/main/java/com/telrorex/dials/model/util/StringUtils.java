package com.telrorex.dials.model.util;

/**
 * The app's own string checks. Callers name it in full, beside commons-lang's StringUtils.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns the trimmed text when it is exactly one word (not blank, no whitespace inside),
     * otherwise null. "Anne" gives "Anne"; "", "  " and "Anne Marie" give null.
     */
    public static String validateOneWord(String text) {
        String word = org.apache.commons.lang.StringUtils.trimToNull(text);
        return word == null || word.matches(".*\\s.*") ? null : word;
    }
}
