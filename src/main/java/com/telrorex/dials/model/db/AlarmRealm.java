/*
 * Stores reminder alarms for upcoming events in Realm and mirrors each one as a system alarm
 * through DialsAlarmManager. recreateAlarmsForThisWeek returns early when not forced and the last
 * recorded run is under a day old. Otherwise it wipes every alarm with clearAll, fetches events
 * from now to seven days ahead and passes them to addAlarms. addAlarms writes in one transaction,
 * calling storeRealmObject for each future reminder; that method links the row to its stored event
 * and registers the system alarm under an id from a shared counter. addAlarms and clearAll lock on
 * the class, so they cannot run at the same time.
 */
package com.telrorex.dials.model.db;

import android.content.Context;

import com.telrorex.dials.model.beans.dao.Alarm;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.util.DialsAlarmManager;
import com.telrorex.dials.view.util.LogUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

@RealmClass
public class AlarmRealm extends RealmObject {

    private static final boolean DBG = false;
    private static final String TAG = AlarmRealm.class.getSimpleName();
    /**
     * Next alarmRowId to hand out, shared by all callers. Its starting value of 0 means not yet
     * seeded, and addAlarms then seeds it from the stored rows.
     */
    private static AtomicInteger AUTO_INCREMENT_ID = new AtomicInteger(0);

    /**
     * Filled with a random UUID for each alarm, so copyToRealmOrUpdate adds a new row rather than
     * replacing an existing one.
     */
    @PrimaryKey
    private String alarmId;
    private Boolean alarmVibrate;
    private Boolean alarmSound;

    private EventRealm event;

    /**
     * Drawn from AUTO_INCREMENT_ID and passed to DialsAlarmManager.addSystemAlarm along with the
     * event.
     */
    private int alarmRowId;

    private String eventName;
    /**
     * Minutes before the event start at which this alarm fires.
     */
    private int alarmMin;


    public AlarmRealm() {
    }

    /**
     * Skips the rebuild when not forced and the stored last-run time is under a day old; e.g. a
     * run recorded at 09:00 blocks unforced calls until 09:00 the next day. A stored value that is
     * not a number makes parseLong throw, so the call is only logged and nothing is rebuilt.
     */
    public static void recreateAlarmsForThisWeek(Context context, boolean forceRun) {
        try {
            final String lastRunJob = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.LAST_RUN_ALARM_SYNCER);
            if (!forceRun && StringUtils.isNotBlank(lastRunJob)) {
                final long lastRunJobTime = Long.parseLong(lastRunJob);

                Calendar validTill = Calendar.getInstance();
                validTill.setTimeInMillis(lastRunJobTime);
                // Adding a calendar day follows the local time zone, so across a daylight-saving
                // change the window is 23 or 25 hours.
                validTill.add(Calendar.DATE, 1);

                Calendar currentTime = Calendar.getInstance();

                // The last run is still less than a day old
                if (currentTime.getTimeInMillis() < validTill.getTimeInMillis()) {
                    return;
                }
            }

            // clearAll logs its own failures and returns normally, so the fetch and add below
            // still run.
            AlarmRealm.clearAll(context);

            final Calendar calendarWeekStart = Calendar.getInstance();
            final Calendar calendarWeekEnd = Calendar.getInstance();
            calendarWeekEnd.add(Calendar.DATE, 7);

            // Events from now until a week ahead
            final ArrayList<Event> returnValues = EventRealm.fetchEventsForTimePeriod(new DialsDateTime().millisUTC(),
                    calendarWeekEnd.getTimeInMillis(), true, true);
            if (!AlarmRealm.addAlarms(context, returnValues)) {
                return;
            }
            // Stores the time taken before the fetch, so the one-day window counts from the start
            // of this run. The line is never reached after an exception or a failed add, so a
            // failed run is retried on the next call.
            SharedPrefs.putSharedPref(context, SharedPrefs.Keys.LAST_RUN_ALARM_SYNCER, "" + calendarWeekStart.getTimeInMillis());

        } catch (Exception ex) {
            // Any failure ends here and is only logged; the caller gets no result.
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }


    /**
     * Called only from addAlarms, inside its open transaction on the same realm. Events whose
     * start falls outside the span from one day before now to seven days after, as tested by
     * EventUtils.betweenExclusive, are skipped; e.g. an event starting eight days ahead is
     * dropped. Without a matching stored event, nothing is written and no system alarm is set.
     */
    private static void storeRealmObject(Realm realm, Context context, Event e, DialsDateTime alarmTriggerTime, int alarmTriggerMin, boolean _isVibrate, boolean _isSound) {

        Calendar weekStart = Calendar.getInstance();
        weekStart.add(Calendar.DATE, -1);
        Calendar weekEnd = Calendar.getInstance();
        weekEnd.add(Calendar.DATE, 7);
        if (!EventUtils.betweenExclusive(e.getStart().millis(), weekStart.getTimeInMillis(), weekEnd.getTimeInMillis())) {
            return;
        }
        try {
            // Realm's equalTo is case-sensitive by default, so only provider and email values
            // stored in lower case can match.
            final EventRealm eventRealm = realm.where(EventRealm.class)
                    .equalTo("uid", e.getUID())
                    .equalTo("calendar.uid", e.getCalendarName())
                    .equalTo("calendar.provider", StringUtils.lowerCase(e.getProviderName()))
                    .equalTo("calendar.email", StringUtils.lowerCase(e.getEmail()))
                    .findFirst();

            if (eventRealm != null) {
                // Taken only once a stored event is found, so skipped events use up no row id.
                final int alarmRowId = AUTO_INCREMENT_ID.getAndIncrement();

                AlarmRealm alarmRealm = new AlarmRealm();
                final String alarmPrimaryKey = UUID.randomUUID().toString();
                alarmRealm.setAlarmId(alarmPrimaryKey);
                alarmRealm.setAlarmSound(_isSound);
                alarmRealm.setAlarmVibrate(_isVibrate);
                alarmRealm.setAlarmRowId(alarmRowId);
                alarmRealm.setAlarmMin(alarmTriggerMin);
                alarmRealm.setEvent(eventRealm);
                alarmRealm.setEventName(e.getEventName());
                realm.copyToRealmOrUpdate(alarmRealm);

                DialsAlarmManager.addSystemAlarm(context, e, alarmTriggerTime, alarmRowId, eventRealm.getId(), alarmTriggerMin);

            }

        } catch (Exception e1) {
            // Swallowed here, so addAlarms neither sees the error nor cancels, and the other
            // alarms in the batch are still committed.
            LogUtils.LOGE(TAG, e1.getMessage() + "", e1);
        }

    }


    /**
     * Stores every future reminder of the given events in one transaction. The class lock
     * serialises this with clearAll. An exception that escapes cancels the whole batch, and
     * false is returned.
     */
    public static boolean addAlarms(Context context, List<Event> events) {
        synchronized (AlarmRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();

                // Continue row ids after the last stored alarm
                if (AUTO_INCREMENT_ID.get() == 0) {
                    // Runs only while the counter is still 0, its starting value in each process;
                    // clearAll does not reset it, so later batches continue from the last id
                    // handed out.
                    final RealmResults<AlarmRealm> all = realm.where(AlarmRealm.class).findAllSorted("alarmRowId");
                    // Sorted ascending by alarmRowId, so the last entry holds the highest; e.g.
                    // stored ids 3, 7 and 9 give 10, and an empty table gives 1.
                    final int nextId = all.size() < 1 ? 1 : all.last().getAlarmRowId() + 1;
                    AUTO_INCREMENT_ID = new AtomicInteger(nextId);
                }

                for (final Event e : events) {
                    if (e.getAlarms() != null && !e.getAlarms().isEmpty()) {
                        for (final Alarm eachAlarm : e.getAlarms()) {
                            // Cloned through serialization so that shifting the alarm time leaves
                            // the event's own start untouched; e.g. a 10:00 start with a 15-minute
                            // alarm gives 09:45.
                            final DialsDateTime alarmTime = (DialsDateTime) SerializationUtils.clone(e.getStart());
                            alarmTime.addMinutes(-eachAlarm.getMin());
                            // Only alarms that still lie in the future
                            if (alarmTime.millis() - new DialsDateTime().millis() > 0) {
                                storeRealmObject(realm, context, e, alarmTime, eachAlarm.getMin(), true, true);
                            }
                        }
                    }
                }
                realm.commitTransaction();
                return true;
            } catch (Exception e) {
                realm.cancelTransaction();
                LogUtils.LOGE(TAG, e.getMessage(), e);
                return false;
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }

        }
    }

    /**
     * Deletes, through the caller's realm, every alarm whose linked event id equals one of the
     * given strings, cancelling each system alarm first. It opens no transaction, so Realm needs
     * the caller to be in a write transaction already. A null or empty list does nothing.
     */
    public static void removeAlarmsByEventUid(Context context, Realm realm, List<String> eventRealmUIDs) {
        if (eventRealmUIDs == null || eventRealmUIDs.isEmpty()) {
            return;
        }

        for (final String eventRealmId : eventRealmUIDs) {
            final RealmResults<AlarmRealm> results = realm.where(AlarmRealm.class)
                    .equalTo("event.id", eventRealmId)
                    .findAll();
            if (results != null && !results.isEmpty()) {
                for (final AlarmRealm eachAlarm : results) {
                    // System alarms are removed while the rows can still be read; results.clear
                    // then deletes those rows.
                    DialsAlarmManager.removeSystemAlarm(context, eachAlarm);
                }

                //At least one has to match to go in here
                results.clear();
            }
        }
    }


    /**
     * Clears all stored alarms and their system alarms
     */

    public static void clearAll(Context context) {
        synchronized (AlarmRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                final RealmResults<AlarmRealm> alarmsRealms = realm.where(AlarmRealm.class).findAll();
                // Each system alarm is cancelled before the delete, while its row can still be
                // read.
                for (final AlarmRealm alarmRealm : alarmsRealms) {
                    DialsAlarmManager.removeSystemAlarm(context, alarmRealm);
                }
                alarmsRealms.clear();
                realm.commitTransaction();

            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
                realm.cancelTransaction();
            } finally {

                if (realm != null) {
                    realm.close();
                }
            }
        }
    }


    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public Boolean getAlarmVibrate() {
        return alarmVibrate;
    }

    public void setAlarmVibrate(Boolean alarmVibrate) {
        this.alarmVibrate = alarmVibrate;
    }

    public Boolean getAlarmSound() {
        return alarmSound;
    }

    public void setAlarmSound(Boolean alarmSound) {
        this.alarmSound = alarmSound;
    }

    public EventRealm getEvent() {
        return event;
    }

    public void setEvent(EventRealm event) {
        this.event = event;
    }

    public int getAlarmRowId() {
        return alarmRowId;
    }

    public void setAlarmRowId(int alarmRowId) {
        this.alarmRowId = alarmRowId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getAlarmMin() {
        return alarmMin;
    }

    public void setAlarmMin(int alarmMin) {
        this.alarmMin = alarmMin;
    }
}
