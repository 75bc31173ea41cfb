package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The app's event, as ICSUtils reads it from a server's ICS and writes it back. EventRealm keeps
 * it as Gson JSON, screens pass it as a Serializable extra, and two events are equal when every
 * field is. A new event has no start, no end and empty attendee and alarm lists.
 */
public class Event implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * The ICS UID, shared by every occurrence of a repeating event.
     */
    private String UID;
    private String eventName;
    /**
     * The calendar's provider ("dialsapp", "google", "icloud").
     */
    private String providerName;
    /**
     * The uid of the calendar the event is in.
     */
    private String calendarName;
    /**
     * The account (email) the calendar belongs to.
     */
    private String email;
    private String notes;
    private String locationName;
    private String locationAddress;
    /**
     * Latitude and longitude as text; blank without a place.
     */
    private String latitude;
    private String longitude;
    /**
     * An EventType code; 0 until a type is chosen.
     */
    private int eventType;
    /**
     * From the ICS STATUS: 101 confirmed, 102 cancelled, 103 updated; 0 when it has none.
     */
    private int status;
    private DialsDateTime start;
    /**
     * Null for an all-day event.
     */
    private DialsDateTime end;
    private boolean allDayEvent;
    private boolean repeating;
    /**
     * The rule's frequency ("DAILY", "WEEKLY", ...) or "NEVER".
     */
    private String repeatType;
    /**
     * The rule's UNTIL as ICS text, null or "0" when it repeats for ever.
     */
    private String repeatEnd;
    private int repeatInterval;
    /**
     * The ICS RRULE value, "" when the event does not repeat.
     */
    private String rrule;
    /**
     * For one occurrence of a repeating event, the primary key of the event it repeats; null
     * otherwise.
     */
    private String parentID;
    private List<Attendee> attendees = new ArrayList<>();
    private List<Alarm> alarms = new ArrayList<>();
    /**
     * The server's record the event was read from (its ICS and etag).
     */
    private Data data;

    /**
     * The id EventRealm stores the event under: "provider::calendar::UID::start millis", the
     * provider lowercased. Occurrences of a repeating event share the UID but not the start, so
     * each gets its own key, and the same occurrence always gets the same one.
     */
    public String generatePrimaryKey() {
        return StringUtils.lowerCase(providerName) + "::" + calendarName + "::" + UID + "::"
                + (start == null ? "" : String.valueOf(start.millis()));
    }

    /**
     * An all-day event has no end: one set on it (such as a repeat period's end given to an
     * occurrence) is dropped, as EventRealm stores and reads all-day events without one.
     */
    public void updateEndDate() {
        if (allDayEvent) {
            end = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        return eventType == event.eventType
                && status == event.status
                && allDayEvent == event.allDayEvent
                && repeating == event.repeating
                && repeatInterval == event.repeatInterval
                && ObjectUtils.equals(UID, event.UID)
                && ObjectUtils.equals(eventName, event.eventName)
                && ObjectUtils.equals(providerName, event.providerName)
                && ObjectUtils.equals(calendarName, event.calendarName)
                && ObjectUtils.equals(email, event.email)
                && ObjectUtils.equals(notes, event.notes)
                && ObjectUtils.equals(locationName, event.locationName)
                && ObjectUtils.equals(locationAddress, event.locationAddress)
                && ObjectUtils.equals(latitude, event.latitude)
                && ObjectUtils.equals(longitude, event.longitude)
                && ObjectUtils.equals(start, event.start)
                && ObjectUtils.equals(end, event.end)
                && ObjectUtils.equals(repeatType, event.repeatType)
                && ObjectUtils.equals(repeatEnd, event.repeatEnd)
                && ObjectUtils.equals(rrule, event.rrule)
                && ObjectUtils.equals(parentID, event.parentID)
                && ObjectUtils.equals(attendees, event.attendees)
                && ObjectUtils.equals(alarms, event.alarms)
                && ObjectUtils.equals(data, event.data);
    }

    /**
     * Mixes the identity only (DialsDateTime's hash is finer than its equals), so equal events
     * share a hash.
     */
    @Override
    public int hashCode() {
        int result = ObjectUtils.hashCode(UID);
        result = 31 * result + ObjectUtils.hashCode(providerName);
        result = 31 * result + ObjectUtils.hashCode(calendarName);
        return result;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DialsDateTime getStart() {
        return start;
    }

    public void setStart(DialsDateTime start) {
        this.start = start;
    }

    public DialsDateTime getEnd() {
        return end;
    }

    public void setEnd(DialsDateTime end) {
        this.end = end;
    }

    public boolean isAllDayEvent() {
        return allDayEvent;
    }

    /**
     * The same flag as isAllDayEvent.
     */
    public boolean isAllDay() {
        return allDayEvent;
    }

    public void setAllDayEvent(boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatEnd() {
        return repeatEnd;
    }

    public void setRepeatEnd(String repeatEnd) {
        this.repeatEnd = repeatEnd;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public List<Attendee> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
