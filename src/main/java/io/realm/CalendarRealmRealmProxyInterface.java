/*
 * Declares a realmGet$ and realmSet$ pair for each calendar field; the day summary and event
 * interfaces hold a CalendarRealm, whose fields these accessors expose.
 */
package io.realm;

public interface CalendarRealmRealmProxyInterface {
    public String realmGet$id();

    public void realmSet$id(String value);

    public String realmGet$uid();

    public void realmSet$uid(String value);

    public String realmGet$url();

    public void realmSet$url(String value);

    public String realmGet$ctag();

    public void realmSet$ctag(String value);

    public String realmGet$description();

    public void realmSet$description(String value);

    public String realmGet$displayName();

    public void realmSet$displayName(String value);

    /**
     * Has its own setter apart from displayName; nothing in this interface derives one from the
     * other.
     */
    public String realmGet$displayNameLowerCase();

    public void realmSet$displayNameLowerCase(String value);

    public String realmGet$email();

    public void realmSet$email(String value);

    public String realmGet$serializedObject();

    public void realmSet$serializedObject(String value);

    /**
     * isChecked and isShared, like isFullSynced below, are primitive booleans with no null state,
     * unlike the Boolean flags in the alarm interface.
     */
    public boolean realmGet$isChecked();

    public void realmSet$isChecked(boolean value);

    public boolean realmGet$isShared();

    public void realmSet$isShared(boolean value);

    public String realmGet$syncToken();

    public void realmSet$syncToken(String value);

    public String realmGet$provider();

    public void realmSet$provider(String value);

    public boolean realmGet$isFullSynced();

    public void realmSet$isFullSynced(boolean value);
}
