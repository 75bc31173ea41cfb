/*
 * Runs incremental event syncs off the main thread. For each SyncEventRequest it fetches the
 * changes since the calendar's sync token from the Dials API, writes them through SyncService's
 * shared writer, and then stores the new token. After all requests it rebuilds this week's alarms
 * once. A failure in one request is logged and the loop moves to the next, so one bad calendar
 * does not block the others.
 */
package com.telrorex.dials.service;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.telrorex.dials.model.beans.dao.Data;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.requests.SyncEventRequest;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.beans.responses.SyncEventResponse;
import com.telrorex.dials.model.db.AlarmRealm;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.HttpUtil;
import com.telrorex.dials.view.activities.AddEventActivity;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.view.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class PartialSyncService extends AsyncTask<SyncEventRequest, Void, Void> {
    private static final String TAG = PartialSyncService.class.getSimpleName();
    private static final boolean DBG = false;

    private final Context context;
    private final String jobId;

    public PartialSyncService(final Context ctx, final String jobIdentifier) {
        context = ctx;
        jobId = jobIdentifier;
    }


    /**
     * Runs on AsyncTask's worker thread and handles the requests one by one, in the order given.
     */
    @Override
    protected Void doInBackground(SyncEventRequest ... gers) {
        for(SyncEventRequest syncEventsRequest : gers) {
            try {
                List<SyncEventResponse> tmpList = makeEventsApiCall(syncEventsRequest);
                // Events are written before the token is saved, so a crash between the two leaves
                // the old token, and the next run fetches the same changes again.
                processEventResponse(context, tmpList);
                // tmpList holds a single response, or none if the call failed, in which case no
                // token is written.
                for(SyncEventResponse respo : tmpList) {
                    if(respo.getEvents()!=null && !respo.getEvents().isEmpty()) {
                        CalendarRealm.updateSyncToken(syncEventsRequest.getProvider(), syncEventsRequest.getEmail(), syncEventsRequest.getCalendarName(), respo.getSyncToken());
                    }
                }
            } catch(Exception ex) {
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            }
        }
        // Alarms are rebuilt even when every request in the batch failed.
        AlarmRealm.recreateAlarmsForThisWeek(context, false);
        return null;
    }





    /**
     * Passes each response's wrapped events to SyncService with that response's own full-sync
     * flag, so a response flagged as full sync takes the disable-and-reinsert path. Alarms follow
     * AddEventActivity.needAlarm. At most one DisplayDay for the current time is posted per call,
     * and only if some response had events.
     */
    private static void processEventResponse(Context context,List<SyncEventResponse> eventResponses) {
        boolean updateView = false;
        for(SyncEventResponse respo : eventResponses) {
            SyncService.insertEventResponsesIntoDatabase(context, respo.getActualEvents(), respo.isFullSync(), AddEventActivity.needAlarm);
            if(!respo.getEvents().isEmpty()) {
                updateView = true;
            }
        }
        if(updateView) {
            DialsDateTime date = DialManager.getInstance().getCorrectTime();
            DisplayDay displayDay = new DisplayDay(DisplayDay.RequestType.SpecificDay, DialManager.getInstance().getCorrectTime(), "sync-service");
            // setPm is true for hours 12 to 23; for example, hour 14 gives true and hour 11 gives
            // false.
            displayDay.setPm(date.hours()>=12);
            EventBus.getDefault().post(displayDay);
        }

    }



    /**
     * Makes one GET call and returns a list holding that single parsed response; on any exception
     * the list comes back empty, and the exception is logged, not rethrown.
     */
    private List<SyncEventResponse> makeEventsApiCall(SyncEventRequest eventsRequest) {
        List<SyncEventResponse> eventResponseList = new ArrayList<>();

        try {
            // Email, sync token and calendar name are encoded; user id and provider are
            // inserted as they are.
            final String url = "/users/"
                    + eventsRequest.getUserId() + "/calendars/"
                    + eventsRequest.getProvider() + "/" + Uri.encode(eventsRequest.getCalendarName()) + "/syncEvents?email="
                    + URLEncoder.encode(eventsRequest.getEmail(), "UTF-8") + "&syncToken="
                    + URLEncoder.encode(eventsRequest.getSynctoken(), "UTF-8");

            final Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", eventsRequest.getAuthorization());
            headers.put("x-cal-authtoken", eventsRequest.getAuthToken());
            // The versioned Dials media type is requested in the Accept header.
            headers.put("Accept", "application/vnd.dials.v1+json");


            final String response = HttpUtil
                    .makeGETCall(GlobalConfig.DIALS_API_BASE_API_URL + "/api" + url, headers);

            final SyncEventResponse eventResponse = GSONUtils.getGsonInstance().fromJson(response, SyncEventResponse.class);
            List<EventResponse> actualEvents = new ArrayList<>();
            // The sync token moves forward only when the response carries events; an empty reply
            // leaves it unchanged, so the next run asks from the same token. The token is stored
            // in doInBackground, after the events are written in processEventResponse.
            if(eventResponse.getEvents()!=null && !eventResponse.getEvents().isEmpty()) {
                // Each raw Data item is wrapped in an EventResponse tagged with the request's
                // provider, calendar and email, so the partial-sync writer, which deletes by those
                // fields plus UID, can match stored events.
                for(Data data : eventResponse.getEvents()) {
                    EventResponse ev = new EventResponse();
                    ev.setProviderName(eventsRequest.getProvider());
                    ev.setCalendarName(eventsRequest.getCalendarName());
                    ev.setEmail(eventsRequest.getEmail());
                    ev.setData(data);
                    actualEvents.add(ev);
                }
            }
            // actualEvents is set even when empty, so processEventResponse always gets a non-null
            // list to iterate.
            eventResponse.setActualEvents(actualEvents);
            eventResponseList.add(eventResponse);


        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }

        return eventResponseList;
    }





}
