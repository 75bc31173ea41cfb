/*
 * Declares a realmGet$ and realmSet$ pair for each message field; calendar and eventID are
 * strings, not linked CalendarRealm or EventRealm objects.
 */
package io.realm;

public interface MessageRealmRealmProxyInterface {
    public String realmGet$id();

    public void realmSet$id(String value);

    public String realmGet$provider();

    public void realmSet$provider(String value);

    public String realmGet$calendar();

    public void realmSet$calendar(String value);

    public String realmGet$eventID();

    public void realmSet$eventID(String value);

    public String realmGet$messagejson();

    public void realmSet$messagejson(String value);
}
