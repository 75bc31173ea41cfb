/*
 * Keeps local calendar data current while the service is alive. On creation it registers on the
 * default EventBus and starts a timer that refreshes Google tokens for stored users. When a
 * CalendarListResponse is posted, it stores calendars not seen before, may pick a default
 * calendar, and hands sync requests to SyncManager. A calendar that has a sync token after a
 * completed full sync goes to partial sync, and every other calendar goes to a full date-range
 * fetch. The timer and the bus registration are set up in onCreate and undone in onDestroy, so the
 * event handler only runs between the two.
 */
package com.telrorex.dials.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.GetEventsRequest;
import com.telrorex.dials.model.beans.requests.SyncEventRequest;
import com.telrorex.dials.model.beans.responses.CalendarListResponse;
import com.telrorex.dials.model.db.AlarmRealm;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class LocalSyncService extends Service {
    private static final String TAG = LocalSyncService.class.getSimpleName();
    private static final boolean DBG = false;


    private IBinder mBinder;
    private boolean mAllowRebind;
    private int mStartMode;
    /**
     * Held so onDestroy can cancel the refresh timer; it stays null until onCreate runs.
     */
    private Timer mTimer;

    @Override
    public void onCreate() {
        // Registering here is what lets onEventMainThread receive CalendarListResponse posts; the
        // unregister in onDestroy must balance it.
        EventBus.getDefault().register(this);
        Timer timer = new Timer();
        mTimer = timer;


        // The first run comes after 10 minutes, then every 10 minutes (10 * 60 * 1000 = 600000
        // ms), on the Timer's own background thread rather than the main thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Walks every supported provider and its stored users, but only users of the
                // "google" provider (compared ignoring case) get a token refresh; other providers
                // are looped over with no action.
                for(String provider : GlobalConfig.SUPPORTED_PROVIDERS) {
                    List<User> users = UserRealm.getUsers(provider);
                    for (User user : users) {
                        if (StringUtils.equalsIgnoreCase(provider, "google")) {
                            GoogleLogin googleLogin = new GoogleLogin(null, LocalSyncService.this, false);
                            googleLogin.refreshTokenForGoogleUser(LocalSyncService.this, user, "MainDialActivity");
                        }
                    }
                }
            }
        }, 10 * 60 * 1000, 10 * 60 * 1000);
    }

    /**
     * EventBus calls this on the main thread for each posted CalendarListResponse; the method is
     * found by the bus by its name, so nothing in the code calls it directly.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CalendarListResponse calendarListResponse) {
        // On an error response no calendars are stored, but syncAllCalendars still runs below over
        // whatever is already in the store.
        if(!calendarListResponse.hasError()) {
            Collection<Calendar> calendars = calendarListResponse.getCalendars().values();
            for(Calendar calendar : calendars) {
                // Provider and email are set on each calendar from the response before the lookup
                // and store, since both take provider, uid and email.
                calendar.setProvider(calendarListResponse.getProviderName());
                calendar.setEmail(calendarListResponse.getEmail());
                Calendar calendarFromRealm = CalendarRealm.getCalendar(calendarListResponse.getProviderName(), calendar.getUid(), calendarListResponse.getEmail());
                //Only store those calendars which are not in realm
                if(calendarFromRealm == null) {
                    CalendarRealm.storeRealmObject(calendar, calendarListResponse.getProviderName(), calendarListResponse.getEmail());
                }

                //Setting up default calendar as the calendar from which events are downloaded for first time
                boolean eventsNotAvailableForThisEmailAndCalendar = (EventRealm.getEventsSizeForEmail(calendarListResponse.getProviderName(), calendar.getUid(), calendarListResponse.getEmail()) == 0);

                // The default calendar is set only when this calendar has no stored events yet,
                // the provider is google, the calendar uid equals the account email ignoring case,
                // and the Constants.LOGGEDIN_VALUE check holds.
                if(eventsNotAvailableForThisEmailAndCalendar
                        && Constants.LOGGEDIN_VALUE == 100
                        && StringUtils.equalsIgnoreCase(calendarListResponse.getProviderName(), "google")
                        && StringUtils.equalsIgnoreCase(calendar.getUid(), calendarListResponse.getEmail())) {
                    // If more than one calendar in the loop qualifies, the last one's key is what
                    // remains stored.
                    SharedPrefs.putSharedPref(LocalSyncService.this, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED, calendar.generateKey());
                }
            }
        }
        syncAllCalendars();
    }

    /**
     * Builds one request per stored calendar, submits them in at most two batches (one per sync
     * kind), then rebuilds this week's alarms; the calendar query is made with null provider, uid
     * and email.
     */
    private void syncAllCalendars() {
        List<Calendar> calendarList = CalendarRealm.getCalendars(null, null, null);
        List<GetEventsRequest> fullSyncRequests = new ArrayList<>();
        List<SyncEventRequest> partialSyncRequests = new ArrayList<>();
        for(Calendar calendar : calendarList) {
            // Partial sync needs both a completed full sync and a non-blank sync token; a calendar
            // lacking either gets a full date-range fetch instead.
            if(calendar.isFullSync() && !StringUtils.isBlank(calendar.getSyncToken())) {
                SyncEventRequest ger = SyncManager.getInstance(LocalSyncService.this).prepareSyncEventRequestForCalendar(calendar.getProvider(), calendar.getUid(), calendar.getEmail());
                // SyncManager returns null when the calendar can no longer be found, and such
                // calendars are skipped.
                if(ger != null) {
                    partialSyncRequests.add(ger);
                }
            } else {
                // Passing false selects SyncManager's wide window, six months back to twelve
                // months ahead.
                GetEventsRequest ger = SyncManager.getInstance(LocalSyncService.this).prepareGetEventRequestForCalendar(calendar.getProvider(), calendar.getUid(), calendar.getEmail(), false);
                if(ger != null) {
                    fullSyncRequests.add(ger);
                }
            }
        }
        // Empty batches are skipped, and each non-empty batch runs as one background task on the
        // shared thread pool, so full and partial batches may run at the same time.
        if(!fullSyncRequests.isEmpty()) {
            SyncManager.getInstance(LocalSyncService.this).submitJobsForFullSync(fullSyncRequests);
        }
        if(!partialSyncRequests.isEmpty()) {
            SyncManager.getInstance(LocalSyncService.this).submitJobsForPartialSync(partialSyncRequests);
        }

        // This runs right after submission, so it sees the store before the background tasks
        // write; PartialSyncService rebuilds the alarms again when it finishes.
        AlarmRealm.recreateAlarmsForThisWeek(this, false);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    /**
     * Only the bus registration and the timer are undone here; sync tasks that were already
     * submitted keep running.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


}
