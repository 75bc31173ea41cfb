/*
 * Fetches events for a date range from the Dials API on a background thread and writes them to the
 * local Realm store. doInBackground calls makeEventsApiCall for each request and passes the result
 * to processEventResponse, which writes it through insertEventResponsesIntoDatabase, posts a
 * DisplayDay redraw and dismisses the progress dialog. insertEventResponsesIntoDatabase is also
 * used by PartialSyncService and has two paths. The full-sync path disables the calendar's stored
 * events before inserting the returned set, and the partial-sync path deletes and replaces events
 * one UID at a time.
 */
package com.telrorex.dials.service;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.RecurringEventStartEndDate;
import com.telrorex.dials.model.beans.requests.GetEventsRequest;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.HttpUtil;
import com.telrorex.dials.view.events.DisplayDay;
import com.telrorex.dials.view.util.DialManager;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VEvent;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("unchecked")
public class SyncService  extends AsyncTask<GetEventsRequest, Void, Void> {
    private static final String TAG = SyncService.class.getSimpleName();
    private static final boolean DBG = false;

    private final Context context;
    private final String jobId;

    public SyncService(final Context ctx, final String jobIdentifier) {
        context = ctx;
        jobId = jobIdentifier;
    }


    /**
     * A request whose fetch or write throws is logged and skipped, and later requests still run.
     */
    @Override
    protected Void doInBackground(GetEventsRequest ... gers) {
        for(GetEventsRequest getEventsRequest : gers) {
            try {
                List<EventResponse> tmpList = makeEventsApiCall(getEventsRequest);
                // Alarms are always requested on this path. Because isFirstTime true becomes
                // isFullSync false in processEventResponse, a first-time narrow fetch takes the
                // per-UID partial path instead of disabling the calendar's stored events.
                processEventResponse(context, tmpList, getEventsRequest.isFirstTime(), true);
            } catch(Exception ex) {
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            }
        }
        return null;
    }





    /**
     * With an empty list nothing is written and no redraw is posted, but the progress dialog is
     * still dismissed. Any exception is printed and rethrown wrapped in a RuntimeException, which
     * doInBackground then logs.
     */
    public static void processEventResponse(Context context, List<EventResponse> eventResponses, boolean isFirstTime, boolean alarmNeeded) {
        try {
            if (!eventResponses.isEmpty()) {
                insertEventResponsesIntoDatabase(context, eventResponses, !isFirstTime, alarmNeeded);
                DialsDateTime date = DialManager.getInstance().getCorrectTime();
                DisplayDay displayDay = new DisplayDay(DisplayDay.RequestType.SpecificDay, DialManager.getInstance().getCorrectTime(), "sync-service");
                displayDay.setPm(date.hours() >= 12);
                EventBus.getDefault().post(displayDay);
            }
            DialsProgressBar.dismissProgressDialog();
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

    }

    /**
     * periodList maps each event UID to its occurrence periods, and justReturnedFromBackend
     * collects the events to store; both are filled in the loop and handed together to one
     * bulkInsertEvents call at the end.
     */
    public static void insertEventResponsesIntoDatabase(Context context, List<EventResponse> events, boolean isFullSync, boolean alarmNeeded) {
        HashMap<String, ArrayList<RecurringEventStartEndDate>> periodList = new HashMap<>();
        ArrayList<Event> justReturnedFromBackend = new ArrayList<>();

        if(isFullSync) {
            //full sync
            if(events!=null && !events.isEmpty()){
                Log.d(TAG, "received " + events.size() + " events");
                // The first response is converted only to learn the provider, calendar and email
                // for the disable and the full-sync status update; it is converted again inside
                // the loop.
                Event eventTmp = EventUtils.icsToEvent(context, events.get(0), alarmNeeded);
                // All stored events of this calendar are disabled before the loop, and only the
                // events returned here are inserted afterwards.
                EventRealm.disableEvents(context, eventTmp.getProviderName(), eventTmp.getCalendarName(), eventTmp.getEmail(), true);
                for (EventResponse thisEvent : events) {

                    Event eventFromICS = EventUtils.icsToEvent(context, thisEvent, alarmNeeded);
                    if(eventFromICS != null) {
                        try {
                            // Cancelled events are dropped: they are neither added to the insert
                            // list nor given periods.
                            if (eventFromICS.getStatus() == Constants.CANCELLED) {
                                continue;
                            }
                            justReturnedFromBackend.add(eventFromICS);
                            // The end may be absent, so it stays null and only the start is always
                            // passed to the period computation.
                            DateTime receivedEndDate = null;
                            DateTime receivedStartDate = new DateTime(eventFromICS.getStart().millis());
                            if (eventFromICS.getEnd() != null) {
                                receivedEndDate = new DateTime(eventFromICS.getEnd().millis());
                            }
                            // The raw iCalendar text is parsed with ical4j to get the VEVENT,
                            // which the period computation needs alongside the start and end; the
                            // first VEVENT in the text is used.
                            StringReader sin = new StringReader(thisEvent.getData().getProps().getCalendarData());
                            CalendarBuilder builder = new CalendarBuilder();
                            net.fortuna.ical4j.model.Calendar calendar = builder.build(sin);
                            VEvent vEvent = (VEvent) calendar.getComponent("VEVENT");
                            ArrayList<RecurringEventStartEndDate> listOfRecurringDates = EventUtils.periodFromStartAndEnddateForService(receivedStartDate, receivedEndDate, vEvent, eventFromICS.getData().getProps().getCalendarData());
                            // The map is keyed by UID, so two responses with the same UID leave
                            // only the later periods, while both events stay in the list.
                            periodList.put(thisEvent.getData().getUID(), listOfRecurringDates);
                        } catch (Exception ex) {
                            LogUtils.LOGE(TAG, ex.getMessage(), ex);
                            // Rethrowing leaves the method before bulkInsertEvents and
                            // updateFullSyncStatus, so nothing from this batch is inserted.
                            throw new RuntimeException(ex);
                        }
                    }
                }
                EventRealm.bulkInsertEvents(context, justReturnedFromBackend, periodList);
                // Marks the calendar as fully synced, which LocalSyncService requires, together
                // with a non-blank sync token, before it moves a calendar to partial sync.
                CalendarRealm.updateFullSyncStatus(eventTmp.getProviderName() ,eventTmp.getEmail() ,eventTmp.getCalendarName(), true);
            }
        } else {
            //partial sync
            if(events != null && !events.isEmpty()) {
                for(final EventResponse thisEvent : events) {
                    // Null entries are skipped.
                    if(thisEvent != null) {
                        try {
                            // An entry with DELETED status (compared ignoring case) removes the
                            // stored event by provider, calendar, email and UID, without its
                            // iCalendar data being parsed.
                            if(StringUtils.equalsIgnoreCase(thisEvent.getData().getStatus(), "DELETED")) {
                                EventRealm.deleteEventByEventUID(context, thisEvent.getProviderName(), thisEvent.getCalendarName(), thisEvent.getEmail(), thisEvent.getData().getUID());
                                continue;
                            }
                            Event eventFromICS = EventUtils.icsToEvent(context, thisEvent, alarmNeeded);
                            if(eventFromICS != null) {
                                // Each changed event is deleted by UID before it is re-inserted,
                                // so an update replaces the old copy instead of adding a second
                                // one; a cancelled event is therefore removed and not added back.
                                EventRealm.deleteEventByEventUID(context, thisEvent.getProviderName(), thisEvent.getCalendarName(), thisEvent.getEmail(), thisEvent.getData().getUID());
                                if (eventFromICS.getStatus() == Constants.CANCELLED) {
                                    continue;
                                } else {
                                    justReturnedFromBackend.add(eventFromICS);
                                    DateTime receivedEndDate = null;
                                    DateTime receivedStartDate = new DateTime(eventFromICS.getStart().millis());
                                    if (eventFromICS.getEnd() != null) {
                                        receivedEndDate = new DateTime(eventFromICS.getEnd().millis());
                                    }
                                    StringReader sin = new StringReader(thisEvent.getData().getProps().getCalendarData());
                                    CalendarBuilder builder = new CalendarBuilder();
                                    net.fortuna.ical4j.model.Calendar calendar = builder.build(sin);
                                    VEvent vEvent = (VEvent) calendar.getComponent("VEVENT");
                                    ArrayList<RecurringEventStartEndDate> listOfRecurringDates = EventUtils.periodFromStartAndEnddateForService(receivedStartDate, receivedEndDate, vEvent, eventFromICS.getData().getProps().getCalendarData());
                                    periodList.put(thisEvent.getData().getUID(), listOfRecurringDates);
                                }
                            }

                        } catch (Exception ex) {
                            LogUtils.LOGE(TAG, ex.getMessage(), ex);
                            throw new RuntimeException(ex);
                        }
                    }
                }
                // Unlike the full path, this path leaves the full-sync status untouched.
                EventRealm.bulkInsertEvents(context, justReturnedFromBackend, periodList);
            }
        }
    }


    /**
     * Unlike PartialSyncService's call, any failure here is rethrown, so doInBackground logs it
     * and skips the request instead of writing an empty result.
     */
    private List<EventResponse> makeEventsApiCall(GetEventsRequest getEventsRequest) {

        List<EventResponse> eventResponseList = new ArrayList<>();


        try {
            // Start and end are sent in SyncManager's date format without encoding; the calendar
            // name and the email are encoded.
            final String url = "/users/"
                    + getEventsRequest.getUserId() + "/calendars/"
                    + getEventsRequest.getProvider() + "/" + Uri.encode(getEventsRequest.getCalendarName()) + "/events?email="
                    + URLEncoder.encode(getEventsRequest.getEmail(), "UTF-8") + "&startDate="
                    + getEventsRequest.getStart() + "&endDate=" + getEventsRequest.getEnd();

            final Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", getEventsRequest.getAuthorization());
            headers.put("x-cal-authtoken", getEventsRequest.getAuthToken());
            headers.put("Accept", "application/vnd.dials.v1+json");


            final String response = HttpUtil
                    .makeGETCall(GlobalConfig.DIALS_API_BASE_API_URL + "/api" + url, headers);

            // The reply is parsed as a JSON array of EventResponse; a null or empty array gives an
            // empty list, which processEventResponse treats as nothing to write.
            List<EventResponse> obj = GSONUtils.getGsonInstance().fromJson(response, new TypeToken<List<EventResponse>>() {
            }.getType());
            if(obj!= null && !obj.isEmpty()) {
                for(EventResponse eventResponse : obj) {
                    // The request's provider, calendar and email are set on each response because
                    // the writers use them to disable or delete stored events.
                    eventResponse.setProviderName(getEventsRequest.getProvider());
                    eventResponse.setCalendarName(getEventsRequest.getCalendarName());
                    eventResponse.setEmail(getEventsRequest.getEmail());
                    eventResponseList.add(eventResponse);
                }
            }

            return eventResponseList;

        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }





}
