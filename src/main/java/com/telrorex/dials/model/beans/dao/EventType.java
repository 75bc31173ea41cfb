package com.telrorex.dials.model.beans.dao;

/**
 * The three kinds of event. The code is what Event and EventRealm store, the label is what the
 * ICS carries in X-EVENT-TYPE, and the color is the one the type is drawn in: red meetings,
 * yellow calls, green tasks (as res/values colors red, yellow and green).
 */
public enum EventType {
    MEETING(1, "meeting", 0xFFEA0707),
    CALL(2, "call", 0xFFF5C900),
    TASK(3, "task", 0xFF38C24A);

    private final int code;
    private final String label;
    private final int color;

    EventType(int code, String label, int color) {
        this.code = code;
        this.label = label;
        this.color = color;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * An ARGB color, as setBackgroundColor takes it.
     */
    public int getColor() {
        return color;
    }

    /**
     * Null when no type has this code (0 is "none chosen yet").
     */
    public static EventType getByCode(int code) {
        for (EventType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    /**
     * Ignores case; null when no type has this label.
     */
    public static EventType getByLabel(String label) {
        for (EventType type : values()) {
            if (type.label.equalsIgnoreCase(label)) {
                return type;
            }
        }
        return null;
    }
}
