/*
 * Persists calendars in a Realm table keyed by a lowercase provider::account::uid id and reads
 * them back as plain Calendar objects. storeRealmObject copies a Calendar into a new CalendarRealm
 * and upserts it, while the update methods find a row by the same generated key and change one
 * field. Reads copy what they need out of the Realm objects, using convertRealmToCalendar for full
 * calendars, before the Realm is closed, so callers never hold live Realm objects. Every write
 * method synchronizes on the class and opens, uses and closes its own default Realm instance; the
 * read methods are not synchronized.
 */
package com.telrorex.dials.model.db;

import android.util.Log;

import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.util.GSONUtils;
import com.google.gson.Gson;

import io.realm.CalendarRealmRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@RealmClass
public class CalendarRealm extends RealmObject implements CalendarRealmRealmProxyInterface {
    /**
     * Log tag for every caught exception in this class.
     */
    private static final String TAG = CalendarRealm.class.getSimpleName();
    private static final boolean DBG = false;

    // Id is a concatenation of provider::email::uid.
    @PrimaryKey
    private String id;
    /**
     * Provider and email are stored lowercased by storeRealmObject, so the queries on them
     * lowercase their arguments too; displayNameLowerCase holds a lowercased copy of displayName.
     */
    private String description, url, ctag, displayName, syncToken, displayNameLowerCase, email, provider;
    private boolean isShared, isChecked, isFullSynced;
    /**
     * The index serves the uid filter in getEmailByCalendarName; unlike the id, uid keeps its
     * original case, so that filter is case sensitive.
     */
    @Index
    private String uid;

    /**
     * Gson JSON of the whole Calendar as written by storeRealmObject; convertRealmToCalendar does
     * not read it back.
     */
    private String serializedObject;

    private static String generateKey(String provider, String account, String calendarUID){
        String key = "";
        if (!StringUtils.isBlank(provider)){
            key += StringUtils.lowerCase(provider + "::");
            if (!StringUtils.isBlank(account)){
                key += StringUtils.lowerCase(account + "::");
                if (!StringUtils.isBlank(calendarUID)) {
                    key += StringUtils.lowerCase(calendarUID);
                }
            }
        }

        return key;
    }

    /**
     * True only when all three parts are non-blank, which is exactly when generateKey yields a
     * full id rather than a prefix; the lookups use it to choose equalTo over beginsWith.
     */
    private static boolean isCompleteKey(String provider, String account, String calendarUID) {
        return !StringUtils.isBlank(provider) && !StringUtils.isBlank(account)
                && !StringUtils.isBlank(calendarUID);
    }

    /**
     * Upserts one calendar under the key built from provider, account and the calendar's uid; an
     * existing row with that id is overwritten field by field, including isChecked and syncToken.
     * Any failure cancels the transaction so nothing is stored, and the exception is logged, not
     * thrown.
     */
    public static void storeRealmObject(Calendar calendar, String provider, String account) {
        // The class lock serializes the write methods of CalendarRealm against one another within
        // this process.
        synchronized (CalendarRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                Gson gson = GSONUtils.getGsonInstance();

                realm.beginTransaction();

                CalendarRealm calendarRealm = new CalendarRealm();
                String key = generateKey(provider, account, calendar.getUid());
                calendarRealm.setId(key);

                calendarRealm.setDescription(calendar.getDescription());

                calendarRealm.setUrl(calendar.getUrl());

                calendarRealm.setCtag(calendar.getCtag());

                calendarRealm.setDisplayName(calendar.getDisplayName());

                // The display name must be non-null here, or toLowerCase throws and the whole
                // store is cancelled.
                calendarRealm.setDisplayNameLowerCase(calendar.getDisplayName().toLowerCase());

                calendarRealm.setSyncToken(calendar.getSyncToken());

                calendarRealm.setUid(calendar.getUid());

                calendarRealm.setShared(calendar.isShared());

                calendarRealm.setChecked(calendar.isChecked());

                // Lowercased to match the lowercased arguments of the provider and email queries
                // below.
                calendarRealm.setProvider(StringUtils.lowerCase(provider));

                calendarRealm.setEmail(StringUtils.lowerCase(account));

                String serializedCal = gson.toJson(calendar);
                calendarRealm.setSerializedObject(serializedCal);

                // Every store resets this flag, so a calendar counts as not fully synced until
                // updateFullSyncStatus sets it again.
                calendarRealm.setFullSynced(false);

                // copyToRealmOrUpdate replaces a row with the same primary key instead of failing
                // on a duplicate id.
                realm.copyToRealmOrUpdate(calendarRealm);
                realm.commitTransaction();

            } catch (Exception e) {
                Log.e(TAG, "Store Exception :: " + e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                // Each instance from getDefaultInstance must be closed; the finally block runs on
                // success and on failure.
                if (realm != null)
                    realm.close();
            }
        }
    }

    /**
     * Sets isChecked on the row whose id is generateKey(provider, email, uid); generateKey
     * lowercases its parts, so argument case does not matter. When no row matches, the transaction
     * is cancelled and nothing changes.
     */
    public static void updateCheckedStatus(String provider, String email, String uid, boolean isChecked) {
        synchronized (CalendarRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();

                String key = CalendarRealm.generateKey(provider, email, uid);
                CalendarRealm query = realm.where(CalendarRealm.class).equalTo("id", key).findFirst();

                if (query != null) {
                    query.setChecked(isChecked);
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null)
                    realm.close();
            }
        }
    }

    /**
     * Same lookup as updateCheckedStatus, changing only isFullSynced; storeRealmObject resets this
     * flag to false on each store.
     */
    public static void updateFullSyncStatus(String provider, String email, String uid, boolean isFullSynced) {
        synchronized (CalendarRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                String key = CalendarRealm.generateKey(provider, email, uid);
                CalendarRealm query = realm.where(CalendarRealm.class).equalTo("id", key).findFirst();

                if (query != null) {
                    query.setFullSynced(isFullSynced);
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null)
                    realm.close();
            }

        }
    }

    /**
     * Same lookup as updateCheckedStatus, changing only syncToken, so all other stored fields are
     * kept.
     */
    public static void updateSyncToken(String provider, String email, String uid, String syncToken) {
        synchronized (CalendarRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                String key = CalendarRealm.generateKey(provider, email, uid);
                CalendarRealm query = realm.where(CalendarRealm.class).equalTo("id", key).findFirst();

                if (query != null) {
                    query.setSyncToken(syncToken);
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null)
                    realm.close();
            }

        }
    }

    /**
     * Copies field values into a new Calendar while the Realm is still open, so the result stays
     * usable after close. serializedObject and displayNameLowerCase are not copied.
     */
    private static Calendar convertRealmToCalendar(CalendarRealm calendarRealm) {
        Calendar cal = new Calendar();
        cal.setDescription(calendarRealm.getDescription());
        cal.setUrl(calendarRealm.getUrl());
        cal.setCtag(calendarRealm.getCtag());
        cal.setDisplayName(calendarRealm.getDisplayName());
        cal.setSyncToken(calendarRealm.getSyncToken());
        cal.setUid(calendarRealm.getUid());
        cal.setProvider(calendarRealm.getProvider());
        cal.setShared(calendarRealm.isShared());
        cal.setChecked(calendarRealm.isChecked());
        cal.setEmail(calendarRealm.getEmail());
        cal.setFullSync(calendarRealm.isFullSynced());
        return cal;
    }

    /**
     * Deletes every calendar row whose stored provider and email equal the lowercased arguments,
     * across all uids; with no match, an empty result is cleared and the commit changes nothing.
     */
    @SuppressWarnings("all")
    public static void clearCalendarForEmail(String provider, String email) {
        synchronized (CalendarRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();

                RealmResults<CalendarRealm> search = realm.where(CalendarRealm.class)
                        .beginGroup()
                        .equalTo("provider", StringUtils.lowerCase(provider))
                        .equalTo("email", StringUtils.lowerCase(email))
                        .endGroup().findAll();

                // Clearing the results removes the matched rows from the Realm inside the open
                // transaction.
                search.clear();

                realm.commitTransaction();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if (realm != null)
                    realm.close();
            }

        }
    }

    /**
     * Mind the argument order: calendar is the uid and goes last in the key, after email. Returns
     * false when no row matches or the query fails.
     */
    public static boolean isCalendarShared(String provider, String calendar, String email) {
        Realm realm = Realm.getDefaultInstance();
        try {
            String key = CalendarRealm.generateKey(provider, email, calendar);

            CalendarRealm result = realm.where(CalendarRealm.class).equalTo("id", key).findFirst();


            if (result == null)
                return false;
            return result.isShared();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (realm != null)
                realm.close();
        }

        return false;
    }

    /**
     * key is compared exactly, so it must already be in generateKey's lowercase form. Returns null
     * when no row matches or on error.
     */
    public static Calendar getByPrimaryKey(String key) {
        Calendar calendar = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            CalendarRealm result = realm.where(CalendarRealm.class).equalTo("id", key).findFirst();

            if (result != null) {
                calendar = convertRealmToCalendar(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (realm != null)
                realm.close();
        }

        return calendar;
    }

    /**
     * Matches the lowercased provider and the uid in its stored case and takes the first row's
     * email; if nothing matches or the query fails, null is returned.
     */
    public static String getEmailByCalendarName(String provider, String calendarUID) {
        Realm realm = Realm.getDefaultInstance();
        String email = null;
        try {
            CalendarRealm result = realm.where(CalendarRealm.class).beginGroup()
                    .equalTo("provider", StringUtils.lowerCase(provider))
                    .equalTo("uid", calendarUID)
                    .endGroup()
                    .findFirst();

            email = result.getEmail();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (realm != null)
                realm.close();
        }
        return email;
    }

    /**
     * Matches the exact id for a full key, else by id prefix, so a blank uid returns the first
     * calendar of that provider and account. Returns null when nothing matches.
     */
    public static Calendar getCalendar(String provider, String calendarUid, String account) {
        Calendar calendar = null;
        Realm realm = Realm.getDefaultInstance();
        try {

            String key = CalendarRealm.generateKey(provider, account, calendarUid);
            // A blank provider makes the key empty, so the prefix branch returns whichever row
            // comes first.
            CalendarRealm result = isCompleteKey(provider, account, calendarUid)
                    ? realm.where(CalendarRealm.class).equalTo("id", key).findFirst()
                    : realm.where(CalendarRealm.class).beginsWith("id", key).findFirst();

            if (result != null) {
                calendar = convertRealmToCalendar(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (realm != null)
                realm.close();
        }
        return calendar;
    }

    /**
     * Exact match on a full built key, prefix match otherwise. A blank uid lists all calendars for the provider and account,
     * and a blank account lists all calendars for the provider. Returns an empty list, never null,
     * on no match or error.
     */
    public static List<Calendar> getCalendars(String provider, String account, String calendarUid) {
        List<Calendar> calendar = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            String key = CalendarRealm.generateKey(provider, account, calendarUid);
            // A blank provider makes the key empty, and the prefix query then returns every stored
            // calendar.
            RealmResults<CalendarRealm> resultlist = isCompleteKey(provider, account, calendarUid)
                    ? realm.where(CalendarRealm.class).equalTo("id", key).findAll()
                    : realm.where(CalendarRealm.class).beginsWith("id", key).findAll();

            // Each row is converted here, before the finally block closes the Realm.
            if (resultlist != null && !resultlist.isEmpty()) {
                for (CalendarRealm result : resultlist) {
                    if (result != null) {
                        Calendar cal = convertRealmToCalendar(result);
                        calendar.add(cal);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (realm != null)
                realm.close();
        }
        return calendar;
    }

    /**
     * Deletes every CalendarRealm row. It has no catch, so a failure propagates to the caller
     * after the Realm is closed.
     */
    public static void clearAll() {
        synchronized (CalendarRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                realm.clear(CalendarRealm.class);
                realm.commitTransaction();
            } finally {
                if (realm != null)
                    realm.close();
            }
        }
    }

    /**
     * The public accessors go through the realmGet$/realmSet$ methods of the proxy interface
     * rather than the fields, so on an object managed by Realm the proxy's overrides read and
     * write the database, while on an unmanaged object, such as the one built in storeRealmObject,
     * they use the plain fields.
     */
    public String getSyncToken() {
        return realmGet$syncToken();
    }

    public void setSyncToken(String syncToken) {
        realmSet$syncToken(syncToken);
    }

    public String getCtag() {
        return realmGet$ctag();
    }

    public void setCtag(String ctag) {
        realmSet$ctag(ctag);
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public boolean isShared() {
        return realmGet$isShared();
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public String getDisplayNameLowerCase() {
        return realmGet$displayNameLowerCase();
    }

    public void setDisplayNameLowerCase(String displayNameLowerCase) {
        realmSet$displayNameLowerCase(displayNameLowerCase);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public void setProvider(String provider) {
        realmSet$provider(provider);
    }

    public String getSerializedObject() {
        return realmGet$serializedObject();
    }

    public void setSerializedObject(String serializedObject) {
        realmSet$serializedObject(serializedObject);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public void setShared(boolean shared) {
        realmSet$isShared(shared);
    }

    public boolean isChecked() {
        return realmGet$isChecked();
    }

    public void setChecked(boolean checked) {
        realmSet$isChecked(checked);
    }

    public boolean isFullSynced() {
        return realmGet$isFullSynced();
    }

    public void setFullSynced(boolean fullSynced) {
        realmSet$isFullSynced(fullSynced);
    }

    /**
     * These proxy interface methods back the public accessors with the plain fields of an
     * unmanaged instance.
     */
    @Override
    public String realmGet$syncToken() {
        return syncToken;
    }

    @Override
    public void realmSet$syncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    @Override
    public String realmGet$ctag() {
        return ctag;
    }

    @Override
    public void realmSet$ctag(String ctag) {
        this.ctag = ctag;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public boolean realmGet$isShared() {
        return isShared;
    }

    @Override
    public void realmSet$isShared(boolean isShared) {
        this.isShared = isShared;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String realmGet$displayNameLowerCase() {
        return displayNameLowerCase;
    }

    @Override
    public void realmSet$displayNameLowerCase(String displayNameLowerCase) {
        this.displayNameLowerCase = displayNameLowerCase;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public String realmGet$provider() {
        return provider;
    }

    @Override
    public void realmSet$provider(String provider) {
        this.provider = provider;
    }

    @Override
    public String realmGet$serializedObject() {
        return serializedObject;
    }

    @Override
    public void realmSet$serializedObject(String serializedObject) {
        this.serializedObject = serializedObject;
    }

    @Override
    public boolean realmGet$isChecked() {
        return isChecked;
    }

    @Override
    public void realmSet$isChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public boolean realmGet$isFullSynced() {
        return isFullSynced;
    }

    @Override
    public void realmSet$isFullSynced(boolean isFullSynced) {
        this.isFullSynced = isFullSynced;
    }
}
