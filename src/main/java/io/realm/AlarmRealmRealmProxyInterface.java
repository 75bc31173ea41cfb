/*
 * Declares a realmGet$ and realmSet$ pair for each alarm field; an alarm links to one EventRealm
 * and also keeps its own eventName string.
 */
package io.realm;

import com.telrorex.dials.model.db.EventRealm;

public interface AlarmRealmRealmProxyInterface {
    public String realmGet$alarmId();

    public void realmSet$alarmId(String value);

    public int realmGet$alarmRowId();

    public void realmSet$alarmRowId(int value);

    public int realmGet$alarmMin();

    public void realmSet$alarmMin(int value);

    /**
     * Boolean is boxed here, so this value may be null.
     */
    public Boolean realmGet$alarmSound();

    public void realmSet$alarmSound(Boolean value);

    public Boolean realmGet$alarmVibrate();

    public void realmSet$alarmVibrate(Boolean value);

    public EventRealm realmGet$event();

    public void realmSet$event(EventRealm value);

    public String realmGet$eventName();

    public void realmSet$eventName(String value);
}
