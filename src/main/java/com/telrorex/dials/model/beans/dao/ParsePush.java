package com.telrorex.dials.model.beans.dao;

/**
 * The JSON of a Dials push (the "com.parse.Data" extra). alert is the text shown; alertInt is
 * 1 new message, 2 invite, 3 updated invite, 4 cancelled event; alertType names the same kind
 * ("New Message", "Invite", "Invite cancelled!"). eventId is the event's UID and messageId the
 * id of the new chat message.
 */
public class ParsePush {
    private String alert;
    private int alertInt;
    private String alertType;
    private String provider;
    private String calendarUID;
    private String eventId;
    private String messageId;

    public String getAlert() {
        return alert;
    }

    public int getAlertInt() {
        return alertInt;
    }

    public String getAlertType() {
        return alertType;
    }

    public String getProvider() {
        return provider;
    }

    public String getCalendarUID() {
        return calendarUID;
    }

    public String getEventId() {
        return eventId;
    }

    public String getMessageId() {
        return messageId;
    }
}
