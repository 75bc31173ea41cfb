/*
 * Stores calendar events and per-day event counts in Realm. bulkInsertEvents expands each
 * recurring event into occurrence copies. It writes the event rows in one transaction and
 * per-calendar day summaries in a second, then rebuilds the consolidated per-day summaries, which
 * sum the per-calendar rows. The delete methods remove rows together with their messages and
 * alarms, and then recount the affected days. Reads turn the stored Gson JSON back into Event
 * objects; an occurrence row holds no JSON and borrows its parent's. Every writer locks on
 * EventRealm.class, clears the next-event entry of the shared static cache and sets
 * MainDialActivity.updateCalendar.
 */
package com.telrorex.dials.model.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.telrorex.dials.model.beans.dao.DaySummary;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.RecurringEventStartEndDate;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.telrorex.dials.view.util.LogUtils;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fortuna.ical4j.model.TimeZone;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

/**
 * One row per stored event or recurring occurrence. Timed events keep their start and end as UTC
 * millis, while all-day events keep the unconverted millis of their start, which later readers
 * must allow for.
 */
@RealmClass
public class EventRealm extends RealmObject {

    private static final boolean DBG = false;
    private static final String TAG = EventRealm.class.getSimpleName();

    /**
     * Set from event.generatePrimaryKey(); copyToRealmOrUpdate replaces any existing row with the
     * same id, so storing an event again overwrites it rather than duplicating it.
     */
    @PrimaryKey
    private String id;
    /**
     * Occurrence copies are cloned from their parent, so the parent and all its occurrences share
     * this value; deleteEventByEventUID depends on that to remove a whole series.
     */
    private String uid;
    /**
     * Indexed because every range query and every findAllSorted call filters or sorts on it.
     */
    @Index
    private long startTime;
    /**
     * 0 for all-day events and for timed events that have no end.
     */
    private long endTime;
    private boolean allDay;
    private int eventType = EventType.MEETING.getCode();
    /**
     * Process-wide cache read by getEvent and fetchNextEvent; each writer removes the affected
     * entries and the cached next event, so later reads go back to Realm.
     */
    @Ignore
    private static final DialsEventCache DIALS_EVENT_CACHE = DialsEventCache.getInstance();

    /**
     * Builds a per-calendar day-summary key such as "1500000000000::google::work" from the
     * midnight millis, the lower-cased provider and the calendar uid. Consolidated rows are keyed
     * by the bare millis string, so generateDaySummaryReport can gather a day's per-calendar rows
     * with beginsWith on that string.
     */
    private static String generateDSPrimaryKey(long date, String provider, String uID) {
        return date + "::" + StringUtils.lowerCase(provider) + "::" + uID;
    }

    /**
     * Gson JSON of the whole Event. It is null on occurrence rows, which find the JSON through
     * parentUid instead.
     */
    private String serializedObject;

    /**
     * Link to the owning calendar; queries filter through it on calendar.isChecked, uid, provider
     * and email.
     */
    private CalendarRealm calendar;

    /**
     * Holds the parent row's id (its primary key), not its uid; convertToEvent and
     * deleteEventByPrimaryKey look the parent up by "id".
     */
    private String parentUid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getSerializedObject() {
        return serializedObject;
    }

    public void setSerializedObject(String serializedObject) {
        this.serializedObject = serializedObject;
    }

    public CalendarRealm getCalendar() {
        return calendar;
    }

    public void setCalendar(CalendarRealm calendar) {
        this.calendar = calendar;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    /**
     * Builds an unmanaged row for the caller to copy into the realm, which must be inside a write
     * transaction. It returns null when the window check fails, when no matching calendar exists
     * or when building throws.
     */
    private static EventRealm storeRealmObject(Realm realm, Event event, String parentEventID) {
        /*
        * Recurring occurrences are only stored when they start between six months ago
        * and twelve months ahead.
        * */
        EventRealm er;
        Calendar eventsStoredStartDate = Calendar.getInstance();
        eventsStoredStartDate.add(Calendar.MONTH, -6);
        Calendar eventsStoredEndDate = Calendar.getInstance();
        eventsStoredEndDate.add(Calendar.MONTH, 12);
        // Only occurrences are bound by the window; a blank parent id always passes, because
        // occurrence rows cannot be read back without their parent's JSON.
        if (EventUtils.betweenExclusive(event.getStart().millis(), eventsStoredStartDate.getTimeInMillis(), eventsStoredEndDate.getTimeInMillis()) || StringUtils.isBlank(parentEventID)) {
            try {
                // The calendar must already exist, matched by uid and by lower-cased provider and
                // email; an event for an unknown calendar is dropped with a null result.
                CalendarRealm calendar = realm.where(CalendarRealm.class)
                        .equalTo("uid", event.getCalendarName())
                        .equalTo("provider", StringUtils.lowerCase(event.getProviderName()))
                        .equalTo("email", StringUtils.lowerCase(event.getEmail()))
                        .findFirst();
                if (calendar == null) {
                    return null;
                }
                er = new EventRealm();
                Gson gson = GSONUtils.getGsonInstance();

                String key = event.generatePrimaryKey();
                er.setId(key);
                er.setUid(event.getUID());
                // All-day starts are kept as unconverted local millis with end 0. Timed starts and
                // ends go through toZulu, so they are stored as UTC instants.
                if (event.isAllDay()) {
                    er.setStartTime(event.getStart().millis());
                    er.setEndTime(0L);
                } else {
                    er.setStartTime(Util.toDate(event.getStart().toZulu()).getTime());
                    er.setEndTime((event.getEnd() == null) ? 0L : Util.toDate(event.getEnd().toZulu()).getTime());
                }
                er.setAllDay(event.isAllDayEvent());
                // An occurrence whose key differs from its parent's stores no JSON, only the
                // pointer. An occurrence whose key equals the parent id is the same row as the
                // parent, so it keeps the full JSON and is not made to point at itself.
                if (StringUtils.isNotBlank(parentEventID) && !StringUtils.equals(parentEventID, key)) {
                    er.setSerializedObject(null);
                    er.setParentUid(parentEventID);
                } else {
                    er.setSerializedObject(gson.toJson(event));
                }
                er.setEventType(event.getEventType());
                er.setCalendar(calendar);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                er = null;
            }
        } else {
            er = null;
        }
        return er;
    }

    /**
     * Runs inside the caller's open transaction and returns an unmanaged per-calendar summary for
     * the caller to copy, or null when the calendar is not found. It counts the rows as they stand
     * in that transaction, so rows written earlier in it are included.
     */
    private static DaySummaryRealm prepareAndGetDaySummary(Realm realm, DialsDateTime date, String provider, String calendarUID) {
        DaySummaryRealm realmObject = null;
        // Works on a copy truncated to midnight, so the caller's date is not altered and the key
        // and the counts refer to the whole day.
        DialsDateTime d = new DialsDateTime(date);
        d.set(new DialsTime(0, 0, 0));
        String dsPK = generateDSPrimaryKey(d.millis(), provider, calendarUID);
        CalendarRealm calendar = realm.where(CalendarRealm.class)
                .beginGroup()
                .equalTo("provider", StringUtils.lowerCase(provider))
                .equalTo("uid", calendarUID)
                .endGroup()
                .findFirst();
        if (calendar != null) {
            DaySummary dsForDatePerCal = generateDaySummaryReportPerCalendar(realm, d.getDate(), calendar);
            realmObject = new DaySummaryRealm();
            realmObject.setKey(dsPK);
            realmObject.setCyan(dsForDatePerCal.getCyan());
            realmObject.setGreen(dsForDatePerCal.getGreen());
            realmObject.setYellow(dsForDatePerCal.getYellow());
            realmObject.setRed(dsForDatePerCal.getRed());
            realmObject.setConsolidateSummary(false);
            realmObject.setCalendar(calendar);
        }
        return realmObject;
    }


    /**
     * Used after deletions, outside any transaction: it opens its own instance, recounts the
     * calendar's day and stores it, then rebuilds that day's consolidated row.
     */
    private static void prepareAndStoreDaySummary(DialsDateTime date, String provider, String calendarUID) {
        Realm realm = Realm.getDefaultInstance();
        try {
            DialsDateTime d = new DialsDateTime(date);
            d.set(new DialsTime(0, 0, 0));
            String dsPK = generateDSPrimaryKey(d.millis(), provider, calendarUID);
            CalendarRealm calendar = realm.where(CalendarRealm.class)
                    .beginGroup()
                    .equalTo("provider", StringUtils.lowerCase(provider))
                    .equalTo("uid", calendarUID)
                    .endGroup()
                    .findFirst();
            if (calendar != null) {
                DaySummary dsForDatePerCal = generateDaySummaryReportPerCalendar(realm, d.getDate(), calendar);
                DaySummaryRealm.storeRealmObject(dsPK, dsForDatePerCal, calendar);
            }
            // Runs even when the calendar is missing, so the consolidated total is still
            // recomputed from whatever per-calendar rows remain.
            prepareAndStoreDaySummary(d);
        } finally {
            if (realm != null) realm.close();
        }
    }

    /**
     * Recomputes the consolidated row for the day, keyed by the bare midnight millis with no
     * calendar. getEventForDate and getEventForWeek read that key, so this must run after the
     * per-calendar rows it sums are committed.
     */
    private static void prepareAndStoreDaySummary(DialsDateTime date) {
        DialsDateTime d = new DialsDateTime(date.getDate());
        d.set(new DialsTime(0, 0, 0));
        DaySummaryRealm.storeRealmObject("" + d.millis(), generateDaySummaryReport(d.getDate()), null, true);
    }

    /**
     * Holds the class lock so inserts do not interleave with deletes or summary rebuilds. The list
     * passed to AlarmRealm.addAlarms includes occurrence copies and events that storeRealmObject
     * rejected.
     */
    public static void bulkInsertEvents(Context context, List<Event> events, HashMap<String, ArrayList<RecurringEventStartEndDate>> hashMapOfrecurringEvents) {
        synchronized (EventRealm.class) {
            List<Event> allEventsToBeAdded = new ArrayList<>();
            for (Event event : events) {
                // Each event's end is updated before it is stored or expanded, so occurrence
                // clones start from the updated event.
                event.updateEndDate();
                allEventsToBeAdded.add(event);
                // Occurrences are appended right after their parent, and the parent is stored
                // first.
                List<Event> returnListTmp = storeEventWithRecurringDate(event, hashMapOfrecurringEvents);
                if (returnListTmp != null && !returnListTmp.isEmpty()) {
                    allEventsToBeAdded.addAll(returnListTmp);
                }
            }
            Realm realm = Realm.getDefaultInstance();
            // All event rows go in one transaction: any exception cancels the whole batch, and the
            // rows cached up to that point stay in the cache.
            try {
                realm.beginTransaction();
                for (Event ev : allEventsToBeAdded) {
                    EventRealm er = storeRealmObject(realm, ev, ev.getParentID());
                    if (er != null) {
                        realm.copyToRealmOrUpdate(er);
                        // Only rows actually stored are cached; rejected events are left out.
                        DIALS_EVENT_CACHE.add(ev);
                    }
                }
                realm.commitTransaction();
            } catch (Exception ex) {
                realm.cancelTransaction();
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } finally {
                if (realm != null) realm.close();
            }
            realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                for (Event ev : allEventsToBeAdded) {
                    // Mutates the caller's Event: an all-day start is moved to midnight, so the
                    // summary passes below and addAlarms all see the truncated start.
                    if (ev.isAllDay()) {
                        DialsDateTime allDayDate = new DialsDateTime(ev.getStart());
                        allDayDate.set(new DialsTime(0, 0, 0));
                        ev.setStart(allDayDate);
                    }
                    // Summaries are computed for every event, including rejected ones; they count
                    // stored rows, so such days are simply recounted. A date repeated across
                    // events gives the same key and is overwritten by copyToRealmOrUpdate.
                    DaySummaryRealm dsobj = prepareAndGetDaySummary(realm, ev.getStart(), ev.getProviderName(), ev.getCalendarName());
                    if (dsobj != null) {
                        realm.copyToRealmOrUpdate(dsobj);
                    }
                }
                realm.commitTransaction();
            } catch (Exception ex) {
                realm.cancelTransaction();
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } finally {
                if (realm != null) realm.close();
            }
            // Runs only after the second commit, because the consolidated totals sum the
            // per-calendar rows written there.
            for (Event ev : allEventsToBeAdded) {
                prepareAndStoreDaySummary(ev.getStart());
            }
            // Drops the cached next event so fetchNextEvent queries again and can see the new
            // rows.
            DIALS_EVENT_CACHE.removeNextEvent();
            MainDialActivity.updateCalendar = true;
            AlarmRealm.addAlarms(context, allEventsToBeAdded);
        }

    }

    /**
     * Returns clones for every stored start/end pair of an event with a non-blank rrule, looked up
     * by the event's UID, and an empty list otherwise. Each clone is a deep copy made through Java
     * serialization, so changing its dates leaves the parent untouched. Each clone records the
     * parent's primary key as its parent id.
     */
    private static List<Event> storeEventWithRecurringDate(Event event, HashMap<String, ArrayList<RecurringEventStartEndDate>> hashMapOfrecurringEvents) {
        List<Event> returnList = new ArrayList<>();
        if (!StringUtils.isBlank(event.getRrule())) {
            ArrayList<RecurringEventStartEndDate> listOfDatesToCreateEventsFor = hashMapOfrecurringEvents.get(event.getUID());
            if (listOfDatesToCreateEventsFor != null && !listOfDatesToCreateEventsFor.isEmpty()) {
                for (RecurringEventStartEndDate recurringEventStartEndDate : listOfDatesToCreateEventsFor) {
                    DialsDateTime startDate = recurringEventStartEndDate.getStartDate();
                    DialsDateTime endDate = recurringEventStartEndDate.getEndDate();
                    Event eventToBeAdded = (Event) SerializationUtils.clone(event);
                    eventToBeAdded.setStart(startDate);
                    eventToBeAdded.setEnd(endDate);
                    eventToBeAdded.setParentID(event.generatePrimaryKey());
                    eventToBeAdded.updateEndDate();
                    returnList.add(eventToBeAdded);
                }
            }
        }
        return returnList;
    }

    /**
     * Results come sorted by startTime, and rows that convertToEvent cannot rebuild are skipped.
     * The realm is closed only after conversion, because conversion reads the managed rows.
     */
    public static ArrayList<Event> fetchEventsForTimePeriod(long beginDate, long endDate, boolean fetchNormalEvents, boolean fetchAllDayEvents) {
        ArrayList<Event> returnValues = new ArrayList<>();
        RealmResults<EventRealm> resultTmp = null;
        Realm realm = Realm.getDefaultInstance();
        // These day bounds are used only by the all-day-only branch. That branch ignores endDate
        // and matches the whole local day of beginDate, from 00:00:00 to 23:59:59.
        DialsDateTime startDate = new DialsDateTime(beginDate);
        startDate.set(new DialsTime(0, 0, 0));
        DialsDateTime end = new DialsDateTime(beginDate);
        end.set(new DialsTime(23, 59, 59));

        try {
            // With both flags set, the bounds are compared directly against each row's stored
            // startTime, whether the row is UTC (timed) or unconverted (all-day).
            if (fetchAllDayEvents && fetchNormalEvents) {
                resultTmp = realm.where(EventRealm.class).beginGroup()
                        .between("startTime", beginDate, endDate)
                        .equalTo("calendar.isChecked", true)
                        .endGroup().findAllSorted("startTime");
            } else if (fetchAllDayEvents) {
                resultTmp = realm.where(EventRealm.class).beginGroup()
                        .between("startTime", startDate.millis(), end.millis())
                        .equalTo("calendar.isChecked", true)
                        .equalTo("allDay", true)
                        .endGroup().findAllSorted("startTime");
            } else if (fetchNormalEvents) {
                resultTmp = realm.where(EventRealm.class).beginGroup()
                        .between("startTime", beginDate, endDate)
                        .equalTo("calendar.isChecked", true)
                        .equalTo("allDay", false)
                        .endGroup().findAllSorted("startTime");
            }
            Log.d(TAG, "fetchEventsForTimePeriod: " + resultTmp.size());
            if (resultTmp != null && !resultTmp.isEmpty()) {
                for (int i = 0; i < resultTmp.size(); i++) {
                    Event event = convertToEvent(resultTmp.get(i));
                    if (event != null)
                        returnValues.add(event);
                }
            }
        } finally {
            if (realm != null) realm.close();
        }

        return returnValues;
    }

    /**
     * All-day rows keep unconverted millis, so an all-day-only fetch uses local bounds. Every
     * other combination uses millisUTC bounds to match the UTC start times of timed rows.
     */
    public static ArrayList<Event> fetchEventsForDate(DialsDate date, boolean fetchNormalEvents, boolean fetchAllDayEvents) {
        DialsDateTime start = new DialsDateTime(date);
        DialsDateTime end = new DialsDateTime(date);
        start.set(new DialsTime(0, 0, 0));
        end.set(new DialsTime(23, 59, 59));
        ArrayList<Event> returnValues;
        if(fetchNormalEvents == false && fetchAllDayEvents) {
            returnValues = fetchEventsForTimePeriod(start.millis(), end.millis(), fetchNormalEvents, fetchAllDayEvents);
        }
        else {
            returnValues = fetchEventsForTimePeriod(start.millisUTC(), end.millisUTC(), fetchNormalEvents, fetchAllDayEvents);
        }
        return returnValues;
    }

    /**
     * Checks the cache first and returns the cached event only if it still starts after now. When
     * Realm has no upcoming event, a blank Event is cached, and its null start makes later calls
     * return null without querying until removeNextEvent clears it.
     */
    public static Event fetchNextEvent() {
        Event returnValue = null;
        Long now = new DialsDateTime().millisUTC();
        Event nextEventFromCache = DIALS_EVENT_CACHE.getNextEvent();
        if (nextEventFromCache != null) {
            if (nextEventFromCache.getStart() == null) {
                return null;
            }
            if (nextEventFromCache.getStart().millisUTC() > now) {
                return nextEventFromCache;
            }
        }
        RealmResults<EventRealm> resultTmp = null;
        Realm realm = Realm.getDefaultInstance();

        try {
            // Only timed rows from checked calendars starting at or after now count; all-day rows
            // are never returned as the next event.
            resultTmp = realm.where(EventRealm.class).beginGroup().
                    greaterThanOrEqualTo("startTime", now).
                    equalTo("calendar.isChecked", true).
                    equalTo("allDay", false)
                    .endGroup().findAllSorted("startTime");
            if (resultTmp != null && !resultTmp.isEmpty()) {
                returnValue = convertToEvent(resultTmp.first());
                DIALS_EVENT_CACHE.addNextEvent(returnValue);
            } else {
                DIALS_EVENT_CACHE.addNextEvent(new Event());
            }
        } finally {
            if (realm != null) realm.close();
        }

        return returnValue;
    }

    /**
     * Looks in the cache first, then loads the row by primary key and caches the rebuilt event. An
     * id that is not found returns null and is not cached.
     */
    public static Event getEvent(String id) {
        Event returnValue = DIALS_EVENT_CACHE.get(id);
        if (returnValue == null) {
            Realm realm = Realm.getDefaultInstance();
            try {
                EventRealm results = realm.where(EventRealm.class).equalTo("id", id).findFirst();
                if (results != null) {
                    returnValue = convertToEvent(results);
                    DIALS_EVENT_CACHE.add(returnValue);
                }
            } finally {
                if (realm != null) realm.close();
            }
        }
        return returnValue;
    }

    /**
     * Only rows carrying JSON match, so occurrence rows are skipped and a recurring event resolves
     * to its parent row.
     */
    public static Event getEvent(String provider, String calendarUID, String eventUID) {
        Event returnValue = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            EventRealm results = realm.where(EventRealm.class).beginGroup()
                    .equalTo("calendar.uid", calendarUID)
                    .equalTo("calendar.provider", StringUtils.lowerCase(provider))
                    .equalTo("uid", eventUID)
                    .isNotNull("serializedObject")
                    .endGroup()
                    .findFirst();
            if (results != null) {
                returnValue = convertToEvent(results);
            }
        } finally {
            if (realm != null) realm.close();
        }
        return returnValue;
    }

    /**
     * Searches every calendar and returns the first JSON-bearing row with this uid, so the same
     * uid in two calendars gives whichever Realm returns first.
     */
    public static Event getEventByID(String eventUID) {
        Event returnValue = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            EventRealm results = realm.where(EventRealm.class).beginGroup()
                    .equalTo("uid", eventUID)
                    .isNotNull("serializedObject")
                    .endGroup()
                    .findFirst();
            if (results != null) {
                returnValue = convertToEvent(results);
            }
        } finally {
            if (realm != null) realm.close();
        }
        return returnValue;
    }

    /**
     * Counts only rows with JSON (plain events and recurring parents); occurrence copies are not
     * counted.
     */
    public static long getEventsSizeForEmail(String provider, String CalendarUID, String email) {
        long count = 0;
        Realm realm = Realm.getDefaultInstance();
        try {
            count = realm.where(EventRealm.class).beginGroup()
                    .equalTo("calendar.uid", CalendarUID)
                    .equalTo("calendar.provider", StringUtils.lowerCase(provider))
                    .equalTo("calendar.email", StringUtils.lowerCase(email))
                    .isNotNull("serializedObject")
                    .endGroup()
                    .count();
        } finally {
            if (realm != null) realm.close();
        }
        return count;
    }

    /**
     * Counts this calendar's rows starting within the day. All-day rows count once as cyan,
     * whatever their type. Other rows count by type: task as green, call as yellow, meeting as
     * red. Timed rows store UTC, so the day's bounds are moved by the zone offset for them, as
     * fetchEventsForDate does; all-day rows are matched on the local bounds.
     */
    private static DaySummary generateDaySummaryReportPerCalendar(Realm realm, DialsDate date, CalendarRealm calendar) {
        DialsDateTime start = new DialsDateTime(date);
        DialsDateTime end = new DialsDateTime(date);
        // The offset is taken at the date's instant before truncation. At +7200000, a local day
        // from 00:00 to 23:59:59 becomes UTC bounds two hours earlier for timed rows.
        long l = TimeZone.getDefault().getOffset(start.millis());
        start.set(new DialsTime(0, 0, 0));
        end.set(new DialsTime(23, 59, 59));
        LogUtils.LOGD("TOFFSET", start.toString());
        LogUtils.LOGD("TOFFSET", end.toString());
        DaySummary daySummary = new DaySummary();
        int allDayCount = 0, meetingCount = 0, callCount = 0, taskCount = 0;
        // A null calendar yields a summary with all counts at zero.
        if (calendar != null) {
            RealmResults<EventRealm> resultCal = realm.where(EventRealm.class)
                    .beginGroup()
                    .equalTo("allDay", true).between("startTime", start.millis(), end.millis())
                    .or().notEqualTo("allDay", true).between("startTime", start.millis() - l, end.millis() - l)
                    .endGroup()
                    .equalTo("calendar.id", calendar.getId())
                    .findAll();
            // The four counts filter the same result set. A timed row whose eventType is none of
            // the three codes falls into no bucket.
            if (resultCal != null && !resultCal.isEmpty()) {
                allDayCount += resultCal.where()
                        .equalTo("allDay", true)
                        .count();
                meetingCount += resultCal.where()
                        .notEqualTo("allDay", true)
                        .equalTo("eventType", EventType.MEETING.getCode())
                        .count();
                callCount += resultCal.where()
                        .notEqualTo("allDay", true)
                        .equalTo("eventType", EventType.CALL.getCode())
                        .count();
                taskCount += resultCal.where()
                        .notEqualTo("allDay", true)
                        .equalTo("eventType", EventType.TASK.getCode())
                        .count();
            }
            daySummary.setCyan(allDayCount);
            daySummary.setGreen(taskCount);
            daySummary.setYellow(callCount);
            daySummary.setRed(meetingCount);
        }
        return daySummary;
    }

    /**
     * Adds up the per-calendar rows of checked calendars for the day, so the consolidated total
     * reflects only calendars currently checked. It returns zeros when no such row exists.
     */
    private static DaySummary generateDaySummaryReport(DialsDate date) {
        Realm realm = Realm.getDefaultInstance();
        DaySummary daySummary = new DaySummary();
        try {
            DialsDateTime start = new DialsDateTime(date);
            start.set(new DialsTime(0, 0, 0));
            int allDayCount = 0, meetingCount = 0, callCount = 0, taskCount = 0;
            // The consolidated row has the same bare key but no calendar link, so the isChecked
            // condition keeps it out of its own sum.
            RealmResults<DaySummaryRealm> results = realm.where(DaySummaryRealm.class)
                    .beginGroup()
                    .equalTo("calendar.isChecked", true)
                    .beginsWith("key", "" + start.millis())
                    .endGroup().findAll();
            if (!(results == null || results.isEmpty())) {

                for (DaySummaryRealm temp : results) {
                    if (temp != null) {
                        allDayCount += temp.getCyan();
                        meetingCount += temp.getRed();
                        callCount += temp.getYellow();
                        taskCount += temp.getGreen();
                    }
                }
            }
            daySummary.setCyan(allDayCount);
            daySummary.setGreen(taskCount);
            daySummary.setYellow(callCount);
            daySummary.setRed(meetingCount);
        } finally {
            if (realm != null) realm.close();
        }
        return daySummary;
    }

    /**
     * Reads only the consolidated row written by prepareAndStoreDaySummary(DialsDateTime); nothing
     * is recounted here.
     */
    public static DaySummary getEventForDate(DialsDate date) {
        DialsDateTime start = new DialsDateTime(date);
        start.set(new DialsTime(0, 0, 0));
        Log.d(TAG, "aaaaa1: " + start);
        return DaySummaryRealm.get("" + start.millis());
    }

    /**
     * Returns seven entries, for date and the next six days; a day with no consolidated row gets
     * an empty DaySummary. The constructor takes red, yellow, green, cyan, in that order.
     */
    public static DaySummary[] getEventForWeek(DialsDate date) {
        Realm realm = Realm.getDefaultInstance();
        DaySummary weekSummary[] = new DaySummary[7];
        try {
            RealmResults<DaySummaryRealm> results = realm.where(DaySummaryRealm.class)
                    .equalTo("consolidateSummary", true)
                    .findAll();
            for (int i = 0; i < 7; i++) {

                DialsDate dateTmp = new DialsDate(date);
                dateTmp.addDay(i);

                DialsDateTime start = new DialsDateTime(dateTmp);
                start.set(new DialsTime(0, 0, 0));
                Log.d(TAG, "aaaaa1: " + start);
                DaySummaryRealm realmObject = results.where().equalTo("key", "" + start.millis()).findFirst();

                if (realmObject != null)
                    weekSummary[i] = new DaySummary(realmObject.getRed(), realmObject.getYellow(), realmObject.getGreen(), realmObject.getCyan());
                else
                    weekSummary[i] = new DaySummary();
            }
        } finally {
            if (realm != null) realm.close();
        }

        return weekSummary;
    }

    /**
     * For an occurrence row, the parent's JSON is rebuilt and only its start and end are replaced
     * with the occurrence's stored times. If the parent row is missing, the exception is logged
     * and null is returned; callers such as fetchEventsForTimePeriod skip that null.
     */
    private static Event convertToEvent(EventRealm eventRealm) {
        Event event = null;
        if (StringUtils.isNotBlank(eventRealm.getParentUid())) {
            Realm realm = Realm.getDefaultInstance();
            try {
                EventRealm parentEventRealm = realm.where(EventRealm.class).equalTo("id", eventRealm.getParentUid()).findFirst();
                Gson gson = GSONUtils.getGsonInstance();
                event = gson.fromJson(parentEventRealm.getSerializedObject(), Event.class);
                DialsDateTime localStartTime = new DialsDateTime(eventRealm.getStartTime());
                DialsDateTime localEndTime = new DialsDateTime(eventRealm.getEndTime());
                // Shifts the stored millis of timed events by the default zone offset. With an offset of +7200000
                // (UTC+2), a stored 08:00 becomes 10:00.
                if (!parentEventRealm.isAllDay()) {
                    localStartTime.set(localStartTime.millis() + TimeZone.getDefault().getOffset(localStartTime.millis()));
                    localEndTime.set(localEndTime.millis() + TimeZone.getDefault().getOffset(localEndTime.millis()));
                } else {
                    localEndTime = null;
                }
                event.setStart(localStartTime);
                event.setEnd(localEndTime);
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } finally {
                if (realm != null) realm.close();
            }
        } else {
            Gson gson = GSONUtils.getGsonInstance();
            event = gson.fromJson(eventRealm.getSerializedObject(), Event.class);
        }
        return event;
    }

    /**
     * Deletes by row id. Finding any member of a recurring series removes the whole series: the
     * parent id matches every occurrence's parentUid, and an occurrence's own parentUid leads to
     * its siblings and parent.
     */
    public static void deleteEventByPrimaryKey(Context context, String eventUid) {
        synchronized (EventRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            List<String> eventRealmIds = new ArrayList<>();
            String provider = null, calendar = null;
            Set<DialsDateTime> affectedDates = new HashSet<>();
            try {
                realm.beginTransaction();
                RealmResults<EventRealm> results = realm.where(EventRealm.class).
                        beginGroup().
                        equalTo("parentUid", eventUid).
                        or()
                        .equalTo("id", eventUid)
                        .endGroup().findAll();
                RealmResults<EventRealm> parentResult = null;
                if (results != null && !results.isEmpty()) {
                    // When the first match is an occurrence, the search is widened to every row
                    // sharing its parent, plus the parent row itself.
                    if (results.get(0).getParentUid() != null) {
                        results = realm.where(EventRealm.class).beginGroup().equalTo("parentUid", results.get(0).getParentUid()).endGroup().findAll();
                        parentResult = realm.where(EventRealm.class).beginGroup().equalTo("id", results.get(0).getParentUid()).endGroup().findAll();
                    }

                    // Provider and calendar uid come from the first row and are used for all rows'
                    // message clearing and for the summary rebuild.
                    calendar = results.first().getCalendar().getUid();
                    provider = results.first().getCalendar().getProvider();
                    for (EventRealm er : results) {
                        DialsDateTime start = getLocalDateTimeFromUTC(er.getStartTime(), er.isAllDay());
                        DIALS_EVENT_CACHE.remove(er.getId());
                        affectedDates.add(start);
                        eventRealmIds.add(er.getId());
                        // Days are collected in local time so the rebuild below recounts the days
                        // the rows were counted on; the set removes duplicates.
                        MessageRealm.clearMessageForEvent(realm, provider, calendar, er.getUid());
                    }
                    if (!(parentResult == null || parentResult.isEmpty())) {
                        for (EventRealm parentEventRealm : parentResult) {
                            DialsDateTime start = getLocalDateTimeFromUTC(parentEventRealm.getStartTime(), parentEventRealm.isAllDay());
                            DIALS_EVENT_CACHE.remove(parentEventRealm.getId());
                            affectedDates.add(start);
                            eventRealmIds.add(parentEventRealm.getId());
                            MessageRealm.clearMessageForEvent(realm, provider, calendar, parentEventRealm.getUid());
                        }
                    }
                    // Alarms and messages are removed in the same transaction as the rows, so a
                    // failure cancels all of it together.
                    AlarmRealm.removeAlarmsByEventUid(context, realm, eventRealmIds);
                    // Deletes the matched rows from the realm, not just from the result list.
                    results.clear();
                    if (!(parentResult == null || parentResult.isEmpty())) {
                        parentResult.clear();
                    }
                    realm.commitTransaction();
                }

            } catch (Exception ex) {
                realm.cancelTransaction();
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } finally {
                if (realm != null) realm.close();
            }
            // Summaries are recounted only after the realm is closed, because
            // prepareAndStoreDaySummary opens its own instance and counts the rows that remain.
            for (DialsDateTime date : affectedDates) {
                prepareAndStoreDaySummary(date, provider, calendar);
            }
            DIALS_EVENT_CACHE.removeNextEvent();
            MainDialActivity.updateCalendar = true;
        }
    }

    /**
     * Adds the default offset to timed rows and truncates to midnight. With an offset of
     * +3600000, 23:30 becomes 00:30 of the next day and then 00:00 of that day. All-day rows are
     * stored unconverted, so they are only truncated.
     */
    @NonNull
    private static DialsDateTime getLocalDateTimeFromUTC(long startTime, boolean allDay) {
        DialsDateTime start = new DialsDateTime(startTime);
        if (!allDay) {
            start.set(start.millis() + TimeZone.getDefault().getOffset(start.millis()));
        }
        start.set(new DialsTime(0, 0, 0));
        return start;
    }

    /**
     * Removes every row with this uid in one calendar, identified by provider, email and calendar
     * uid. Since occurrences share their parent's uid, a recurring event loses its parent and all
     * its occurrences.
     */
    public static void deleteEventByEventUID(Context context, String provider, String calendarUID, String email, String eventUid) {
        synchronized (EventRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            Set<DialsDateTime> affectedDates = new HashSet<>();
            List<String> eventRealmIds = new ArrayList<>();
            try {
                realm.beginTransaction();
                RealmResults<EventRealm> results = realm.where(EventRealm.class)
                        .equalTo("calendar.provider", StringUtils.lowerCase(provider))
                        .equalTo("calendar.email", StringUtils.lowerCase(email))
                        .equalTo("calendar.uid", calendarUID).findAll();
                // Narrows the calendar's rows to the requested uid.
                results = results.where().beginGroup().equalTo("uid", eventUid).endGroup().findAll();
                if (results != null && !results.isEmpty()) {
                    for (EventRealm er : results) {
                        DialsDateTime start = getLocalDateTimeFromUTC(er.getStartTime(), er.isAllDay());
                        DIALS_EVENT_CACHE.remove(er.getId());
                        affectedDates.add(start);
                        eventRealmIds.add(er.getId());
                        MessageRealm.clearMessageForEvent(realm, provider, calendarUID, er.getUid());
                    }
                    AlarmRealm.removeAlarmsByEventUid(context, realm, eventRealmIds);
                    results.clear();
                    realm.commitTransaction();
                }
            } catch (Exception ex) {
                realm.cancelTransaction();
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } finally {
                if (realm != null) realm.close();
            }
            for (DialsDateTime date : affectedDates) {
                prepareAndStoreDaySummary(date, provider, calendarUID);
            }
            DIALS_EVENT_CACHE.removeNextEvent();
            MainDialActivity.updateCalendar = true;
        }
    }

    /**
     * Removes every event of every calendar under one provider and account email. The calendar
     * list holds one entry per deleted row, so a calendar with several rows has its summaries
     * deleted repeatedly.
     */
    public static void deleteEventsForEmail(Context context, String providerName, String email) {
        synchronized (EventRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            List<String> calendarNames = new ArrayList<>();
            List<String> eventRealmIds = new ArrayList<>();
            try {
                realm.beginTransaction();
                RealmResults<EventRealm> results = realm.where(EventRealm.class).beginGroup()
                        .equalTo("calendar.provider", StringUtils.lowerCase(providerName))
                        .equalTo("calendar.email", StringUtils.lowerCase(email))
                        .endGroup().findAll();
                if (results != null && !results.isEmpty()) {
                    for (EventRealm er : results) {
                        DIALS_EVENT_CACHE.remove(er.getId());
                        calendarNames.add(er.getCalendar().getUid());
                        eventRealmIds.add(er.getId());
                        MessageRealm.clearMessageForEvent(realm, providerName, er.getCalendar().getUid(), er.getUid());
                    }
                    AlarmRealm.removeAlarmsByEventUid(context, realm, eventRealmIds);
                    results.clear();
                    realm.commitTransaction();
                }
            } catch (Exception ex) {
                realm.cancelTransaction();
                // Emptied on failure so no summaries are deleted for events that were kept.
                calendarNames.clear();
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } finally {
                if (realm != null)
                    realm.close();
            }
            for (String calendarUID : calendarNames) {
                DaySummaryRealm.deleteAll(providerName, calendarUID);
            }
            DIALS_EVENT_CACHE.removeNextEvent();
            MainDialActivity.updateCalendar = true;
        }
    }

    /**
     * Recomputes every consolidated day from the current per-calendar rows, for example after
     * calendars are checked or unchecked. The keys are parsed as longs, which works because
     * consolidated keys are bare millis.
     */
    public static void recreateDaySummaryForAllDays() {
        synchronized (EventRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            List<Long> listOfAffectedDate = new ArrayList<>();
            try {
                // The keys are copied out before the realm closes, since managed rows cannot be
                // read after close.
                RealmResults<DaySummaryRealm> results = realm.where(DaySummaryRealm.class).equalTo("consolidateSummary", true).findAll();
                if (results != null && !results.isEmpty()) {
                    for (DaySummaryRealm ds : results) {
                        listOfAffectedDate.add(Long.parseLong(ds.getKey()));
                    }
                }
            } finally {
                if (realm != null) realm.close();
            }
            for (Long s : listOfAffectedDate) {
                DialsDateTime start = new DialsDateTime(s);
                prepareAndStoreDaySummary(new DialsDateTime(start));
            }
            DIALS_EVENT_CACHE.removeNextEvent();
            MainDialActivity.updateCalendar = true;
        }

    }

    /**
     * Clears messages and alarms for every row of the calendar. With forceDelete, the rows are
     * deleted in the same transaction. Without it, cancelTransaction rolls back every Realm write
     * made through this instance in the transaction; any effect those calls have outside Realm
     * remains.
     */
    public static void disableEvents(Context context, String providerName, String calendarName, String email, boolean forceDelete) {
        synchronized (EventRealm.class) {
            Realm realm = Realm.getDefaultInstance();
            List<String> eventRealmIds = new ArrayList<>();
            try {
                realm.beginTransaction();
                RealmResults<EventRealm> results = realm.where(EventRealm.class).beginGroup()
                        .equalTo("calendar.uid", calendarName)
                        .equalTo("calendar.provider", StringUtils.lowerCase(providerName))
                        .equalTo("calendar.email", StringUtils.lowerCase(email))
                        .endGroup().findAll();
                if (results != null && !results.isEmpty()) {
                    for (EventRealm er : results) {
                        eventRealmIds.add(er.getId());
                        MessageRealm.clearMessageForEvent(realm, providerName, calendarName, er.getUid());
                    }
                    AlarmRealm.removeAlarmsByEventUid(context, realm, eventRealmIds);
                    if (forceDelete) {
                        results.clear();
                        realm.commitTransaction();
                    } else {
                        realm.cancelTransaction();
                    }
                }
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            } finally {
                if (realm != null) realm.close();
            }
            DIALS_EVENT_CACHE.removeNextEvent();
            if (forceDelete == false) MainDialActivity.updateCalendar = true;
        }
    }

    /**
     * Empties the cache, alarms, day summaries and messages before the event rows, all under the
     * class lock so no insert runs in between.
     */
    public static void clearAll(Context context) {
        synchronized (EventRealm.class) {
            DIALS_EVENT_CACHE.removeAll();
            AlarmRealm.clearAll(context);
            DaySummaryRealm.clearAll();
            MessageRealm.clearAll();
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                realm.clear(EventRealm.class);
                realm.commitTransaction();
            } finally {
                if (realm != null) realm.close();
            }
        }
    }
}
