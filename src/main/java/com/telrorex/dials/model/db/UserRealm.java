/*
 * Stores one account per provider and email in Realm and converts rows to detached User beans for
 * callers. Each static helper opens the default Realm, does its work, and closes it in finally;
 * writers lock on the class and run inside a transaction, which all of them except clearAll cancel
 * when an exception is thrown. Provider and email are lowercased both when stored and when
 * queried, so lookups ignore case. Readers copy rows into User objects before the Realm closes,
 * because managed objects cannot be read after close. Saving a user keeps any iCloud alias already
 * stored, and that alias is otherwise set only through insertiCloudAlias.
 */
package com.telrorex.dials.model.db;

import android.util.Log;

import com.telrorex.dials.model.beans.dao.User;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.UserRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@RealmClass
public class UserRealm extends RealmObject implements UserRealmRealmProxyInterface
{
    private static final String TAG = UserRealm.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Built by generateKey from provider and email, so saving the same account again replaces its
     * row instead of adding one.
     */
    @PrimaryKey
    private String id;
    private String email;
    private String authKey;
    private String provider;
    private String photoURL;
    private String firstName;
    private String lastName;
    private String phone;
    private String iCloudAlias;

    /**
     * Must equal the field names, because Realm queries refer to fields by name.
     */
    private static final String EMAIL_COLUMN_NAME = "email";
    private static final String PROVIDER_COLUMN_NAME = "provider";

    private static String generateKey(String provider, String email)
    {
        String key = "";
        if(!StringUtils.isBlank(provider))
        {
            key += StringUtils.lowerCase(provider+"::");
            if(!StringUtils.isBlank(email))
            {
                key += StringUtils.lowerCase(email+"::");
            }
        }
        return key;
    }

    public static void storeRealmObject(User user)
    {
        synchronized (UserRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try
            {
                // Begun before the lookup and the write so both happen in one transaction.
                realm.beginTransaction();
                UserRealm mRealmObj = new UserRealm();
                String key = generateKey(user.getProvider(), user.getEmail());
                mRealmObj.setId(key);
                // Lowercased to match getUser and the update helpers, which lowercase their
                // arguments.
                mRealmObj.setEmail(StringUtils.lowerCase(user.getEmail()));
                mRealmObj.setAuthKey(user.getAuthkey());
                mRealmObj.setProvider(StringUtils.lowerCase(user.getProvider()));
                mRealmObj.setPhotoURL(user.getPhotoURL());
                mRealmObj.setFirstName(user.getFirstName());
                mRealmObj.setLastName(user.getLastName());
                mRealmObj.setPhone(user.getPhone());
                // The User bean's alias is not copied into the new object, so without this step
                // copyToRealmOrUpdate would replace a stored alias with null.
                UserRealm existing = realm.where(UserRealm.class).equalTo("id", key).findFirst();
                if (existing != null) {
                    mRealmObj.setiCloudAlias(existing.getiCloudAlias());
                }
                // Inserts a new row or overwrites every field of the row with the same id.
                realm.copyToRealmOrUpdate(mRealmObj);
                realm.commitTransaction();
            } catch (Exception e) {
                android.util.Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }
    }

    public static List<User> getUsers(String provider)
    {
        List<User> users = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        User u;
        try
        {
            // Lowercased to match how storeRealmObject saved the provider.
            RealmResults<UserRealm> result = realm.where(UserRealm.class).equalTo(PROVIDER_COLUMN_NAME, StringUtils.lowerCase(provider)).findAll();
            if(result != null && !result.isEmpty())
            {
                for (UserRealm ur: result)
                {
                    // Copied out because the managed rows become unusable once the Realm closes
                    // below.
                    u = convertRealmToUser(ur);
                    users.add(u);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        // Never null: empty when no row matches or the query throws.
        return users;
    }

    public static List<User> getAllUsers()
    {
        List<User> users = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        User u;
        try
        {
            // Same as getUsers but without the provider filter.
            RealmResults<UserRealm> result = realm.where(UserRealm.class).findAll();
            if(result != null && !result.isEmpty())
            {
                for (UserRealm ur: result)
                {
                    u = convertRealmToUser(ur);
                    users.add(u);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return users;
    }

    public static boolean checkProviderExists(final String provider)
    {
        // Reads and converts every user of the provider just to test emptiness; a query failure
        // also yields false because getUsers swallows it.
        List<User> users = getUsers(provider);
        return (users != null && !users.isEmpty());
    }

    /**
     * Returns null when no row matches or the query fails.
     */
    public static User getUser(final String provider, final String email)
    {
        User user = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            // Matches on the provider and email columns rather than the generated id.
            UserRealm ur = realm.where(UserRealm.class).equalTo(PROVIDER_COLUMN_NAME, StringUtils.lowerCase(provider)).equalTo(EMAIL_COLUMN_NAME, StringUtils.lowerCase(email)).findFirst();
            if(ur != null)
            {
                user = convertRealmToUser(ur);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if(realm != null) {
                realm.close();
            }
        }
        return user;
    }

    public static void clearUserForEmail(final String provider, final String email)
    {
        synchronized (UserRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                // Deletes every row with this provider and email.
                RealmResults<UserRealm> result2 = realm.where(UserRealm.class).equalTo(PROVIDER_COLUMN_NAME, StringUtils.lowerCase( provider)).equalTo(EMAIL_COLUMN_NAME, StringUtils.lowerCase( email)).findAll();
                result2.clear();
                realm.commitTransaction();
            } catch (Exception e) {
                android.util.Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }
    }

    /**
     * The row id is not carried over; callers see only the bean's own fields.
     */
    private static User convertRealmToUser(final UserRealm ur)
    {
        User u = new User();

        u.setEmail(ur.getEmail());
        u.setAuthkey(ur.getAuthKey());
        u.setProvider(ur.getProvider());
        u.setPhotoURL(ur.getPhotoURL());
        u.setFirstName(ur.getFirstName());
        u.setLastName(ur.getLastName());
        u.setPhone(ur.getPhone());
        u.setiCloudAlias(ur.getiCloudAlias());

        return u;
    }

    /**
     * Updates an existing row only; if none matches, the transaction is cancelled and nothing is
     * created.
     */
    public static void insertAuthKey(final String provider, final String email, final String authkey)
    {
        synchronized (UserRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                // Queried inside the transaction so the returned managed object can be changed
                // directly.
                UserRealm query = realm.where(UserRealm.class).equalTo(PROVIDER_COLUMN_NAME, StringUtils.lowerCase(provider)).equalTo(EMAIL_COLUMN_NAME, StringUtils.lowerCase(email)).findFirst();
                if (query != null) {
                    query.setAuthKey(authkey);
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }
    }

    /**
     * Same pattern as insertAuthKey; apart from the alias kept by storeRealmObject, this is the
     * only place an alias is written.
     */
    public static void insertiCloudAlias(final String provider, final String email, final String icloudAlias)
    {
        synchronized (UserRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                UserRealm query = realm.where(UserRealm.class).equalTo(PROVIDER_COLUMN_NAME, StringUtils.lowerCase(provider)).equalTo(EMAIL_COLUMN_NAME, StringUtils.lowerCase(email)).findFirst();
                if (query != null) {
                    query.setiCloudAlias(icloudAlias);
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }
    }

    /**
     * Deletes every stored user. Unlike the other writers there is no catch, so an exception
     * reaches the caller after the Realm is closed.
     */
    public static void clearAll()
    {
        synchronized (UserRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                realm.clear(UserRealm.class);
                realm.commitTransaction();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }
    }

    /**
     * Each accessor goes through its realmGet$/realmSet$ pair so Realm's proxy can redirect
     * managed objects to the database.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getAuthKey() {
        return realmGet$authKey();
    }

    public void setAuthKey(String authKey) {
        realmSet$authKey(authKey);
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public void setProvider(String provider) {
        realmSet$provider(provider);
    }

    public String getPhotoURL() {
        return realmGet$photoURL();
    }

    public void setPhotoURL(String photoURL) {
        realmSet$photoURL(photoURL);
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public String getiCloudAlias() {
        return realmGet$iCloudAlias();
    }

    public void setiCloudAlias(String iCloudAlias) {
        realmSet$iCloudAlias(iCloudAlias);
    }

    /**
     * Field-backed implementations of the proxy interface, used directly when the object is not
     * managed by a Realm.
     */
    @Override
    public String realmGet$authKey() {
        return authKey;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$iCloudAlias() {
        return iCloudAlias;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public String realmGet$photoURL() {
        return photoURL;
    }

    @Override
    public String realmGet$provider() {
        return provider;
    }

    @Override
    public void realmSet$authKey(String authKey) {
        this.authKey = authKey;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$iCloudAlias(String iCloudAlias) {
        this.iCloudAlias = iCloudAlias;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$photoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    @Override
    public void realmSet$provider(String provider) {
        this.provider = provider;
    }
}
