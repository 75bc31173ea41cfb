package com.telrorex.dials.model.util;

import android.content.Context;

import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.view.dao.EventRequestData;
import com.telrorex.dials.view.util.LogUtils;

/**
 * Builds the NewEventRequest that DialsAPI.onEvent dispatches: no event id posts a new event, an
 * event id with ICS puts a change, an event id without ICS deletes. The server knows an event by
 * its UID.
 */
public class RequestMaker {

    private static final String TAG = RequestMaker.class.getSimpleName();
    private static final boolean DBG = false;

    /** Action of an edit: AddEventActivity's "Action" extra 2, and MainDial's drag. */
    private static final int ACTION_EDIT = 2;
    /** Action of an answer to an invitation, sent with status 1 yes, 2 maybe, 3 no. */
    private static final int ACTION_ANSWER = 201;

    private final Context mContext;

    public RequestMaker(Context context) {
        mContext = context;
    }

    /**
     * An answer (action 201) sends the event's own calendar data with the user's PARTSTAT set to
     * the status. Any other action sends the event as new ICS, after setting the event's
     * provider, calendar and email to those of the request; only an edit (action 2) names the
     * event. An edit or answer whose ICS could not be made gets no event id, so it can never be
     * taken for a delete.
     */
    public NewEventRequest buildRequestForCreateOrEditEvent(EventRequestData eventRequestData, int action, int status) {
        Event event = eventRequestData.getRequestEvent();
        NewEventRequest request = buildRequest(eventRequestData.getRequestProvider(), eventRequestData.getRequestCalendar());
        if (action == ACTION_ANSWER) {
            request.setRawIcsData(ICSUtils.updateActionICS(mContext, event, status));
        } else {
            event.setProviderName(request.getProvider());
            event.setCalendarName(request.getCalendar());
            event.setEmail(request.getEmail());
            request.setRawIcsData(ICSUtils.createICS(mContext, event));
        }
        if ((action == ACTION_EDIT || action == ACTION_ANSWER) && request.getRawIcsData() != null) {
            request.setEventId(event.getUID());
        }
        return request;
    }

    /**
     * The stored event with this primary key gives the UID to delete (an occurrence gives its
     * series' UID). The event id stays null when no such event is stored.
     */
    public NewEventRequest buildDeleteRequestForEvent(String primaryKey, String provider, String calendar) {
        NewEventRequest request = buildRequest(provider, calendar);
        Event event = EventRealm.getEvent(primaryKey);
        if (event != null) {
            request.setEventId(event.getUID());
        } else {
            LogUtils.LOGW(TAG, "No stored event for " + primaryKey);
        }
        return request;
    }

    /**
     * Fills the user id, the calendar and its account's email, the API token (Authorization) and
     * the account's calendar token (x-cal-authtoken).
     */
    private NewEventRequest buildRequest(String provider, String calendar) {
        NewEventRequest request = new NewEventRequest();
        String email = CalendarRealm.getEmailByCalendarName(provider, calendar);
        request.setUid(SharedPrefs.getSharedPref(mContext, SharedPrefs.Keys.USER_ID));
        request.setProvider(provider);
        request.setCalendar(calendar);
        request.setEmail(email);
        request.setAuthorizationToken(SharedPrefs.getSharedPref(mContext, SharedPrefs.Keys.API_TOKEN));
        User user = UserRealm.getUser(provider, email);
        request.setCalendarAuthorizationToken(user != null ? user.getAuthkey() : null);
        return request;
    }
}
