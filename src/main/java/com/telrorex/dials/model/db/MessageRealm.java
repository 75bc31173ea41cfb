/*
 * Persists one JSON message string per event in Realm, found by the triple of provider (stored
 * lowercased), calendar UID and event ID, with a random UUID as the row's primary key. Each static
 * helper opens the default Realm, queries by that triple, and closes the Realm in finally; the
 * writers also lock on the class and wrap their change in a transaction that is cancelled if an
 * exception is thrown. getMessages returns an empty string when nothing matches or the query
 * fails. clearMessageForEvent instead runs on a Realm the caller opened and leaves transaction
 * handling and closing to that caller.
 */
package com.telrorex.dials.model.db;

import android.util.Log;

import com.telrorex.dials.view.util.LogUtils;

import io.realm.MessageRealmRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class MessageRealm extends RealmObject implements MessageRealmRealmProxyInterface
{
    private static final String TAG = MessageRealm.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * A fresh UUID per row, so the key never identifies the triple; lookups rely on findFirst over
     * the three columns.
     */
    @PrimaryKey
    private String id;
    private String eventID;
    private String provider;
    private String calendar;
    private String messagejson;

    /**
     * Called from insertOrUpdateMessageRealm, which has already begun the write transaction that
     * copyToRealmOrUpdate requires.
     */
    private static void storeMessageRealmObject(Realm openRealm, String provider, String calendar, String eventID, String messagesJSON)
    {
        try {
            final MessageRealm messageRealm = new MessageRealm();
            messageRealm.setId(UUID.randomUUID().toString());
            messageRealm.setEventID(eventID);
            // Lowercasing lets queries match case-insensitively: "Google" is stored as "google",
            // and every query lowercases its provider argument the same way.
            messageRealm.setProvider(StringUtils.lowerCase(provider));
            messageRealm.setCalendar(calendar);
            messageRealm.setMessagejson(messagesJSON);
            // With a new random id this always inserts a row rather than updating one.
            openRealm.copyToRealmOrUpdate(messageRealm);
        } catch (Exception e) {
            // The exception is swallowed, so the caller's transaction still commits, just without
            // the new row.
            Log.e(TAG, e.getMessage());
        }
    }

    public static String getMessages(final String provider, final String calendarUID, final String eventID) {
        String messages = "";
        final Realm realm = Realm.getDefaultInstance();
        try {
            // If several rows share the triple, only the first is read.
            MessageRealm mro = realm.where(MessageRealm.class).equalTo("provider", StringUtils.lowerCase(provider)).equalTo("calendar", calendarUID).equalTo("eventID", eventID).findFirst();
            if (mro != null) {
                messages = mro.getMessagejson();
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        } finally {
            if(realm != null) {
                realm.close();
            }
        }
        return messages;
    }

    public static void insertOrUpdateMessageRealm(final String provider, final String calendarUID, final String eventID, final String messagesJSON)
    {
        // Holding the class lock across lookup and insert stops two threads in this process from
        // both finding no row and each inserting one.
        synchronized (MessageRealm.class) {
            final Realm realm = Realm.getDefaultInstance();
            try
            {
                // Queried before the transaction starts; the result is a live managed object, so
                // the setter below only works once beginTransaction has run.
                final MessageRealm mro = realm.where(MessageRealm.class).equalTo("provider", StringUtils.lowerCase(provider)).equalTo("calendar", calendarUID).equalTo("eventID", eventID).findFirst();
                realm.beginTransaction();
                if(mro != null)
                {
                    mro.setMessagejson(messagesJSON);
                }
                else
                {
                    storeMessageRealmObject(realm, provider, calendarUID, eventID, messagesJSON);
                }
                realm.commitTransaction();
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if(realm != null) {
                    realm.close();
                }
            }
        }
    }

    /**
     * The caller owns openRealm and must have begun a write transaction, since deleting results
     * needs one; this method neither commits nor closes it.
     */
    public static void clearMessageForEvent(final Realm openRealm, final String provider, final String calendarUID, final String eventID) {
        try {
            RealmResults<MessageRealm> result2 = openRealm.where(MessageRealm.class).equalTo("provider", StringUtils.lowerCase(provider)).equalTo("calendar", calendarUID).equalTo("eventID", eventID).findAll();
            // Deletes every matching row, not just the first.
            result2.clear();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }

    public static void clearAll() {
        synchronized (MessageRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                // Removes every MessageRealm row for all providers and events.
                realm.clear(MessageRealm.class);
                realm.commitTransaction();
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {
                if(realm != null) {
                    realm.close();
                }
            }
        }
    }

    /**
     * Accessors route through the realmGet$/realmSet$ methods so that Realm's proxy can serve
     * managed instances from the database, while unmanaged ones fall back to the plain fields
     * below.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getEventID() {
        return realmGet$eventID();
    }

    public void setEventID(String eventID) {
        realmSet$eventID(eventID);
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public void setProvider(String provider) {
        realmSet$provider(provider);
    }

    public String getCalendar() {
        return realmGet$calendar();
    }

    public void setCalendar(String calendar) {
        realmSet$calendar(calendar);
    }

    public String getMessagejson() {
        return realmGet$messagejson();
    }

    public void setMessagejson(String messagejson) {
        realmSet$messagejson(messagejson);
    }

    @Override
    public String realmGet$calendar() {
        return calendar;
    }

    @Override
    public String realmGet$eventID() {
        return eventID;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$messagejson() {
        return messagejson;
    }

    @Override
    public String realmGet$provider() {
        return provider;
    }

    @Override
    public void realmSet$calendar(String calendar) {
        this.calendar = calendar;
    }

    @Override
    public void realmSet$eventID(String eventID) {
        this.eventID = eventID;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$messagejson(String messagejson) {
        this.messagejson = messagejson;
    }

    @Override
    public void realmSet$provider(String provider) {
        this.provider = provider;
    }
}
