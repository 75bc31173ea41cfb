/*
 * Stores red, yellow, green and cyan day counts in Realm rows keyed by a caller-supplied string,
 * each optionally linked to a CalendarRealm. storeRealmObject upserts a row from a DaySummary, get
 * reads the counts back into a new DaySummary, and deleteAll and clearAll remove rows for one
 * calendar or all of them. Writes synchronize on DaySummaryRealm.class, a lock separate from
 * CalendarRealm's, and each call opens and closes its own default Realm.
 */
package com.telrorex.dials.model.db;

import android.util.Log;

import com.telrorex.dials.model.beans.dao.DaySummary;

import io.realm.DaySummaryRealmRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class DaySummaryRealm extends RealmObject implements DaySummaryRealmRealmProxyInterface {
    private static final String TAG = DaySummaryRealm.class.getSimpleName();
    private static final boolean DBG = false;


    private int red;
    private int yellow;
    private int green;
    /**
     * cyan and consolidateSummary start at 0 and false on a new unmanaged object; storeRealmObject
     * sets both anyway.
     */
    private int cyan = 0;
    /**
     * The caller builds this primary key; storing again under the same key replaces the earlier
     * counts and link.
     */
    @PrimaryKey private String key;
    private boolean consolidateSummary = false;
    /**
     * Link to a calendar row; deleteAll filters through it, so a row stored with a null calendar
     * is never matched there.
     */
    private CalendarRealm calendar;

    /**
     * Accessors route through realmGet$/realmSet$ so a managed proxy can redirect them to the
     * database.
     */
    public int getRed() {
        return realmGet$red();
    }

    public void setRed(int red) {
        realmSet$red(red);
    }

    public int getYellow() {
        return realmGet$yellow();
    }

    public void setYellow(int yellow) {
        realmSet$yellow(yellow);
    }

    public int getGreen() {
        return realmGet$green();
    }

    public void setGreen(int green) {
        realmSet$green(green);
    }

    public int getCyan() {
        return realmGet$cyan();
    }

    public void setCyan(int cyan) {
        realmSet$cyan(cyan);
    }

    public String getKey() {
        return realmGet$key();
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    public boolean isConsolidateSummary() {
        return realmGet$consolidateSummary();
    }

    public void setConsolidateSummary(boolean consolidateSummary) {
        realmSet$consolidateSummary(consolidateSummary);
    }

    public CalendarRealm getCalendar() {
        return realmGet$calendar();
    }

    public void setCalendar(CalendarRealm calendar) {
        realmSet$calendar(calendar);
    }

    /**
     * Upserts the counts from daySummary under key. copyToRealmOrUpdate also copies the linked
     * calendar, so the CalendarRealm row with the same id is written with the passed object's
     * values. On failure the transaction is cancelled and the error logged, not thrown.
     */
    public static void storeRealmObject(String key, DaySummary daySummary, CalendarRealm calendar, boolean isConsolidateView) {
        synchronized (DaySummaryRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                DaySummaryRealm realmObject = new DaySummaryRealm();
                realmObject.setKey(key);
                realmObject.setCyan(daySummary.getCyan());
                realmObject.setGreen(daySummary.getGreen());
                realmObject.setYellow(daySummary.getYellow());
                realmObject.setRed(daySummary.getRed());
                realmObject.setConsolidateSummary(isConsolidateView);
                realmObject.setCalendar(calendar);
                realm.copyToRealmOrUpdate(realmObject);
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
     * Stores a summary with consolidateSummary set to false.
     */
    public static void storeRealmObject(String key, DaySummary daySummary, CalendarRealm calendar) {
        storeRealmObject(key, daySummary, calendar, false);
    }

    /**
     * Never returns null: when no row matches or the query fails, the result is a DaySummary from
     * the no-argument constructor. Counts are copied out before the Realm closes.
     */
    public static DaySummary get(String key) {
        Realm realm = Realm.getDefaultInstance();
        DaySummary daySummary = new DaySummary();
        try {
            DaySummaryRealm realmObject = realm.where(DaySummaryRealm.class).equalTo("key", key).findFirst();

            if(realmObject != null) {
                daySummary = new DaySummary(realmObject.getRed(), realmObject.getYellow(),
                        realmObject.getGreen(), realmObject.getCyan());
            }

        }catch (Exception e){
            Log.e(TAG, e.getMessage(),e);
        } finally {
            if (realm !=null)
                realm.close();
        }
        return daySummary;
    }

    /**
     * Deletes summaries whose linked calendar has exactly this provider and uid. provider is not
     * lowercased here, so for calendars written by CalendarRealm.storeRealmObject it must be
     * passed in the stored lowercase form.
     */
    public static void deleteAll(String provider, String calendarUID) {
        synchronized (DaySummaryRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {

                realm.beginTransaction();
                realm.where(DaySummaryRealm.class)
                        .beginGroup()
                        .equalTo("calendar.provider", provider)
                        .equalTo("calendar.uid", calendarUID)
                        .endGroup().findAll().clear();
                realm.commitTransaction();
            } catch (Exception e) {
                realm.cancelTransaction();
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (realm != null)
                    realm.close();
            }
        }
    }

    /**
     * Deletes every DaySummaryRealm row without touching CalendarRealm rows; with no catch, a
     * failure propagates after the Realm is closed.
     */
    public static void clearAll() {
        synchronized (DaySummaryRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                realm.clear(DaySummaryRealm.class);
                realm.commitTransaction();
            } finally {
                if (realm != null)
                    realm.close();
            }
        }
    }


    /**
     * These proxy interface methods back the public accessors with the plain fields of an
     * unmanaged instance.
     */
    @Override
    public int realmGet$red() {
        return red;
    }

    @Override
    public void realmSet$red(int red) {
        this.red = red;
    }

    @Override
    public int realmGet$yellow() {
        return yellow;
    }

    @Override
    public void realmSet$yellow(int yellow) {
        this.yellow = yellow;
    }

    @Override
    public int realmGet$green() {
        return green;
    }

    @Override
    public void realmSet$green(int green) {
        this.green = green;
    }

    @Override
    public int realmGet$cyan() {
        return cyan;
    }

    @Override
    public void realmSet$cyan(int cyan) {
        this.cyan = cyan;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public boolean realmGet$consolidateSummary() {
        return consolidateSummary;
    }

    @Override
    public void realmSet$consolidateSummary(boolean consolidateSummary) {
        this.consolidateSummary = consolidateSummary;
    }

    @Override
    public CalendarRealm realmGet$calendar() {
        return calendar;
    }

    @Override
    public void realmSet$calendar(CalendarRealm calendar) {
        this.calendar = calendar;
    }
}
