/*
 * Shared builder and dispatcher for sync work. It combines a stored calendar with the user id and
 * API token from shared preferences to build a GetEventsRequest or a SyncEventRequest, then
 * submits batches of them to SyncService or PartialSyncService on AsyncTask's thread pool. The
 * date windows for range fetches are computed once, from the clock at the moment the instance is
 * made, and are reused by every later request for the life of the instance.
 */
package com.telrorex.dials.service;

import android.content.Context;
import android.os.AsyncTask;

import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.GetEventsRequest;
import com.telrorex.dials.model.beans.requests.SyncEventRequest;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class SyncManager {
    private static SyncManager syncManager = null;
    private final Context context;
    private final String partialSyncStartDateStr;
    private final String partialSyncEndDateStr;
    private final String fullSyncStartDateStr;
    private final String fullSyncEndDateStr;

    /**
     * The first-time window runs one month back to one month ahead, and other fetches run six
     * months back to twelve ahead. For example, an instance built on 15 May uses 15 November of
     * the year before through 15 May of the next year for the wide window.
     */
    private SyncManager(Context context) {
        this.context = context;
        partialSyncStartDateStr = getDate(-1);
        partialSyncEndDateStr = getDate(1);
        fullSyncStartDateStr = getDate(-6);
        fullSyncEndDateStr = getDate(12);
    }


    /**
     * Only the first call's context is kept; once the instance exists, later calls ignore their
     * argument.
     */
    public static SyncManager getInstance(Context context) {
        if(syncManager==null) {
            syncManager = new SyncManager(context);
        }
        return syncManager;
    }



    public GetEventsRequest prepareGetEventRequestForCalendar(String provider, String calendarUID, String email, boolean isFirstTime) {
        String uid = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.USER_ID);
        String token = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.API_TOKEN);
        Calendar visibleCalendar = CalendarRealm.getCalendar(provider, calendarUID, email);
        GetEventsRequest ger = null;
        // Returns null when no calendar matches the provider, uid and email; callers drop such
        // calendars.
        if(visibleCalendar != null) {
            User user = UserRealm.getUser(visibleCalendar.getProvider(),visibleCalendar.getEmail());
            // isFirstTime picks the narrow window and passes true as the last argument; otherwise
            // the wide window is used and false is passed.
            if(isFirstTime)
                ger = new GetEventsRequest(uid, visibleCalendar.getProvider(), visibleCalendar.getUid(), token, user.getAuthkey(), user.getEmail(), partialSyncStartDateStr, partialSyncEndDateStr, true);
            else
                ger = new GetEventsRequest(uid, visibleCalendar.getProvider(), visibleCalendar.getUid(), token, user.getAuthkey(), user.getEmail(), fullSyncStartDateStr, fullSyncEndDateStr, false);
        }
        return ger;
    }

    public SyncEventRequest prepareSyncEventRequestForCalendar(String provider, String calendarUID, String email) {
        String uid = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.USER_ID);
        String token = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.API_TOKEN);
        Calendar visibleCalendar = CalendarRealm.getCalendar(provider, calendarUID, email);
        SyncEventRequest eventRequest = null;
        if(visibleCalendar != null) {
            User user = UserRealm.getUser(visibleCalendar.getProvider(),visibleCalendar.getEmail());
            // No date range is sent here; the calendar's stored sync token is passed in its place.
            eventRequest = new SyncEventRequest(uid, visibleCalendar.getProvider(), visibleCalendar.getUid(), token, user.getAuthkey(), user.getEmail(), visibleCalendar.getSyncToken());
        }
        return eventRequest;
    }

    public void submitJobsForFullSync(List<GetEventsRequest> getEventsRequestList) {
        // A null or empty list submits nothing; otherwise the whole list goes to one task with a
        // fresh random job id.
        if(getEventsRequestList!=null && !getEventsRequestList.isEmpty()) {
            SyncService syncService = new SyncService(context, UUID.randomUUID().toString());
            // THREAD_POOL_EXECUTOR lets batches run in parallel instead of queueing on AsyncTask's
            // default serial executor.
            syncService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getEventsRequestList.toArray(
                    new GetEventsRequest[getEventsRequestList.size()]));
        }
    }

    public void submitJobsForPartialSync(List<SyncEventRequest> eventsRequestList) {
        if(eventsRequestList!=null && !eventsRequestList.isEmpty()) {
            PartialSyncService partialSyncService = new PartialSyncService(context, UUID.randomUUID().toString());
            partialSyncService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,eventsRequestList.toArray(
                    new SyncEventRequest[eventsRequestList.size()]));
        }
    }

    /**
     * An out-of-range month rolls into the year, so January - 1 gives December of the year before.
     * Day overflow also rolls: 31 March - 1 month gives 3 March in a non-leap year. The time is
     * formatted in UTC, with "Z" appended as text, e.g. "20240115T093000Z".
     */
    private String getDate(int cnt)
    {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Only the month moves; the day, time of day and milliseconds stay those of the current
        // moment.
        cal.set(java.util.Calendar.MONTH, cal.get(java.util.Calendar.MONTH)+ cnt);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String strDate = sdf.format(cal.getTime());
        return strDate + "Z";
    }
}
