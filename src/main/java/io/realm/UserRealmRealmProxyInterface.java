/*
 * Declares a realmGet$ and realmSet$ pair for each user field, every one a String, so no field
 * links to another stored object.
 */
package io.realm;

public interface UserRealmRealmProxyInterface {
    public String realmGet$id();

    public void realmSet$id(String value);

    public String realmGet$iCloudAlias();

    public void realmSet$iCloudAlias(String value);

    public String realmGet$email();

    public void realmSet$email(String value);

    public String realmGet$phone();

    public void realmSet$phone(String value);

    /**
     * First and last names are kept apart; nothing here joins them into one name.
     */
    public String realmGet$firstName();

    public void realmSet$firstName(String value);

    public String realmGet$lastName();

    public void realmSet$lastName(String value);

    public String realmGet$photoURL();

    public void realmSet$photoURL(String value);

    public String realmGet$authKey();

    public void realmSet$authKey(String value);

    public String realmGet$provider();

    public void realmSet$provider(String value);
}
