/*
 * Declares a realmGet$ and realmSet$ pair for each event field; an event links to its
 * CalendarRealm object, and the alarm interface links back to an EventRealm.
 */
package io.realm;

import com.telrorex.dials.model.db.CalendarRealm;

public interface EventRealmRealmProxyInterface {
    public String realmGet$id();

    public void realmSet$id(String value);

    public String realmGet$uid();

    public void realmSet$uid(String value);

    /**
     * startTime and endTime are separate longs; nothing in this interface checks that the end
     * comes after the start.
     */
    public long realmGet$startTime();

    public void realmSet$startTime(long value);

    public long realmGet$endTime();

    public void realmSet$endTime(long value);

    public String realmGet$serializedObject();

    public void realmSet$serializedObject(String value);

    public CalendarRealm realmGet$calendar();

    public void realmSet$calendar(CalendarRealm value);

    public String realmGet$parentUid();

    public void realmSet$parentUid(String value);

    public int realmGet$eventType();

    public void realmSet$eventType(int value);

    public boolean realmGet$allDay();

    public void realmSet$allDay(boolean value);
}
