/*
 * Hosts the add/edit event screen, where an AddEventContainer holds the event being built.
 * onCreate fills the container from the launching intent's "event", "Action" and "eventType"
 * extras. Results from other screens come back through onActivityResult, which copies time,
 * attendees, location, notes, alarms and repeat settings into the container. A ScreenPulled event
 * over EventBus turns the container's event into a NewEventRequest, which is posted back on
 * EventBus. The matching EventResponse is stored through SyncService before the screen closes. The
 * static fromSummary and needAlarm flags carry state across these steps and across instances.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.BaseController;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.GoogleLogin;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.service.SyncService;
import com.telrorex.dials.view.containers.AddEventContainer;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.dao.EventRequestData;
import com.telrorex.dials.view.dao.PhoneInfo;
import com.telrorex.dials.view.events.ScreenPulled;
import com.telrorex.dials.view.interfaces.Container;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

public class AddEventActivity extends Activity {

    private static final String TAG = AddEventActivity.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * These fields are static, so they outlive any one instance. mAction takes the value of the
     * last instance created. fromSummary carries over into the next instance until it is reset;
     * needAlarm is reset in onCreate.
     */
    private static int mAction;
    private Container mContainer;
    public static boolean fromSummary = false;
    public static boolean needAlarm = true;

    private Event eventOnBackPressed = null;
    public Calendar calendarCurrentlySelected;
    public GoogleLogin googleLogin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        BaseController mController = new BaseController();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        // Util.makePermissionCall is asked for codes 1, 2 and 4 each time the screen is created,
        // before any intent data is read.
        Util.makePermissionCall(this, 1);
        Util.makePermissionCall(this, 2);
        Util.makePermissionCall(this, 4);

        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.add_event_screen_analytics));

        calendarCurrentlySelected = new Calendar();
        final Intent i = getIntent();

        // Defaults to 0 when the extra is absent; 2 is the only value this class tests for.
        mAction = i.getIntExtra("Action", 0);
        // Each new screen starts with alarms enabled, whatever the last instance left behind.
        needAlarm = true;
        Event newEvent = null;
        if (i != null) {
            newEvent = (Event) i.getSerializableExtra("event");

            // The event is kept only when the screen was opened from the summary, so onBackPressed
            // can hand it back to EventSummaryActivity.
            if(fromSummary){
                eventOnBackPressed = newEvent;
            }
        }

        mContainer = (Container) findViewById(R.id.container);
        // Without an "event" extra the container keeps its own default state, and its action and
        // eventType are left unset.
        if (newEvent != null) {
            ((AddEventContainer) mContainer).set(newEvent);
            ((AddEventContainer) mContainer).action = mAction;
            ((AddEventContainer) mContainer).eventType = i.getStringExtra("eventType");
        }

        mController.setContainer(mContainer);

        // action 2 edits an existing event
        if(mAction == 2 && newEvent != null) {
            // The looked-up calendar replaces the blank Calendar created above, so an edit targets
            // the calendar matching the event's provider, calendar name and email.
            calendarCurrentlySelected = CalendarRealm.getCalendar(newEvent.getProviderName(), newEvent.getCalendarName(), newEvent.getEmail());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // These request codes must equal the codes used with startActivityForResult for each
        // screen, or the results fall through every branch unhandled.
        final int REQUEST_TIME_INTENT = 1;
        final int REQUEST_CONTACT_INTENT = 3;
        final int REQUEST_LOCATION_EXTRA_INTENT = 5;
        final int REQUEST_NOTES_EXTRA_INTENT = 6;
        final int REQUEST_ALARM_INTENT = 10;
        final int REQUEST_REPEATING_INTENT= 11;

        if (requestCode == REQUEST_TIME_INTENT) {
            if (resultCode == RESULT_OK) {
                final DialsDateTime startTime = (DialsDateTime) data.getSerializableExtra("startTime");
                final DialsDateTime endTime = (DialsDateTime) data.getSerializableExtra("endTime");
                final boolean allDay = data.getBooleanExtra("allDay", false);
                // All-day events are logged with "AllDay"; otherwise the start time is logged
                // through DialsDateTime.toString.
                if(allDay) {
                    FlurryUtil.EventWithProperties("When", "time", "AllDay");
                } else {
                    FlurryUtil.EventWithProperties("When", "time", startTime.toString());
                }

                ((AddEventContainer) mContainer).setAllDay(allDay);
                ((AddEventContainer) mContainer).setTime(startTime, endTime);
            }
        } else if (requestCode == REQUEST_CONTACT_INTENT) {
            if (resultCode == RESULT_OK) {

                final ArrayList<ContactView> selectedContacts = data.getParcelableArrayListExtra("contacts");
                final boolean defaultToDials = data.getBooleanExtra("defaultToDials", false);
                for (final ContactView thisView : selectedContacts) {
                    for(final PhoneInfo info : thisView.phone) {
                    }

                    for(final String s : thisView.email) {
                    }
                    // One analytics event per selected contact, carrying its display name.
                    FlurryUtil.EventWithProperties("Who", "name", thisView.displayName.toString());

                }

                ((AddEventContainer) mContainer).setAttendees(selectedContacts);

                // defaultToDials from the contacts screen switches the event to the Dials calendar
                // after the attendees are set.
                if (defaultToDials) {
                    ((AddEventContainer) mContainer).selectDialsCalendar(null);
                }

            }
        } else if (requestCode == REQUEST_LOCATION_EXTRA_INTENT) {
            if (resultCode == RESULT_OK) {
                final String name = data.getStringExtra("name");
                // Without these extras lat and lon read 999, a value outside any valid latitude or
                // longitude.
                final double lat = data.getDoubleExtra("lat", 999);
                final double lon = data.getDoubleExtra("lon", 999);
                final String address = data.getStringExtra("address");

                // A blank or null address clears the location even when a name or coordinates came
                // back. The raw address, possibly null, is still logged below.
                if (!StringUtils.isBlank(address)) {
                    ((AddEventContainer) mContainer).setLocation(name, lat, lon, address);
                } else {
                    ((AddEventContainer) mContainer).clearLocation();
                }
                FlurryUtil.EventWithProperties("Where", "location", address);
            }
        } else if (requestCode == REQUEST_NOTES_EXTRA_INTENT) {
            if (resultCode == RESULT_OK) {
                final String notes = data.getStringExtra("notes");
                ((AddEventContainer) mContainer).setNotes(notes);
            }
        } else if (requestCode == REQUEST_ALARM_INTENT) {
            if (resultCode == RESULT_OK) {

                data.getIntExtra("alarm", -1);
                final boolean vibrate = data.getBooleanExtra("vibrate", false);
                final boolean sound = data.getBooleanExtra("sound", false);
                // The list of chosen alarm values goes to the container as is, null included.
                final ArrayList<Integer> listOfAlrmsSet = data.getIntegerArrayListExtra("alarmlist");

                // A missing or empty list turns needAlarm off. That value is then passed to
                // processEventResponse when the save succeeds. A non-empty list turns it back
                // on.
                if (listOfAlrmsSet == null || listOfAlrmsSet.size() < 1) {
                    needAlarm = false;
                } else {
                    needAlarm = true;
                }

               ((AddEventContainer) mContainer).associateAlarmWithEvent(listOfAlrmsSet, vibrate, sound);
            }
        }else if (requestCode == REQUEST_REPEATING_INTENT) {
            if (resultCode == RESULT_OK) {

               // Repeat type and end come back as strings and reach the container unparsed.
               final boolean isRepeating = data.getBooleanExtra("isrepeating", false);
                final String repeatType = data.getStringExtra("repeattype");
                final String repeatEnd = data.getStringExtra("repeatend");
                ((AddEventContainer)mContainer).setRepeatingInformation(isRepeating, repeatType, repeatEnd);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out discards any alarm choice made on this screen by resetting needAlarm.
        needAlarm = true;
        if(fromSummary){
            // Cleared before leaving, since the flag is static and would otherwise send the next
            // AddEventActivity back to the summary too.
            fromSummary = false;
            Intent intent = new Intent(AddEventActivity.this, EventSummaryActivity.class);
            // The event captured in onCreate; it is null if fromSummary was false when this
            // instance was created.
            intent.putExtra("eventView",eventOnBackPressed);
            startActivity(intent);
            finish();
        }else{
            // The container gets first claim on back; the activity finishes only when the
            // container reports it did not handle it.
            final boolean handled = mContainer.onBackPressed();
            if (!handled) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryUtil.EventWithProperties("Event_Details", "screen name", "Event_Details");
        DialsApplication.getInstance().setCurrentActivity(this);
        // Registering here and unregistering in onPause means ScreenPulled and EventResponse are
        // delivered only while the screen is in front. A response posted while it is paused does
        // not reach it.
        EventBus.getDefault().register(this);
        // A fresh GoogleLogin is built on every resume and exposed through the public googleLogin
        // field.
        googleLogin = new GoogleLogin(this, this, false);
    }

    public void onEventMainThread(ScreenPulled screenPulled){
        final Event eventToAdd = ((AddEventContainer) mContainer).getEventToAdd();
        try {
            // Nothing is sent, and no progress dialog appears, unless
            // Util.isAuthorizedToSendRequest accepts the selected calendar for the event's
            // calendar name.
            if (Util.isAuthorizedToSendRequest(getBaseContext(), calendarCurrentlySelected, eventToAdd.getCalendarName())) {
                final Event event = (Event) SerializationUtils.clone(eventToAdd);

                final RequestMaker requestMaker = new RequestMaker(this);
                final EventRequestData eventRequestData = new EventRequestData();
                // The request carries the container's event together with the selected calendar's
                // uid and provider. mAction and 0 go to RequestMaker as they are.
                eventRequestData.setRequestEvent(eventToAdd);
                eventRequestData.setRequestCalendar(calendarCurrentlySelected.getUid());
                eventRequestData.setRequestProvider(calendarCurrentlySelected.getProvider());

                final NewEventRequest newCreateEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, mAction, 0);

                try {

                    // Shown before posting; the dialog stays up until an error response dismisses
                    // it or the screen is destroyed.
                    DialsProgressBar.showProgressDialog(this, null, null);
                    EventBus.getDefault().post(newCreateEvent);

                    // Only an edit (action 2) keeps fromSummary as it was.
                    if(mAction != 2) {
                        fromSummary = false;
                    }
                }catch(Exception ex){
                    DialsProgressBar.dismissProgressDialog();
                    LogUtils.LOGE(TAG, ex.getMessage(), ex);
                }
            }
        } catch (Exception ex) {
            // Any exception from the authorization check or the request build is logged after the
            // dialog is hidden, and the screen stays open.
            DialsProgressBar.dismissProgressDialog();
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }

    }

    /**
     * An error is shown over the screen, which stays open so the event can be sent again. On
     * success the single response is wrapped in a list so that processEventResponse can store it,
     * with alarms only if needAlarm is still true, and the screen finishes.
     */
    public void onEventMainThread(final EventResponse eventsResponse) {
        if(eventsResponse.hasError()){
            Util.showDialog(this, "Server Error " + eventsResponse.getCode() + "\nPlease try again later", "Dismiss", Constants.ERROR);
            DialsProgressBar.dismissProgressDialog();
        }else {


            // A failure while storing is only logged; the screen still finishes below.
            try {
                List<EventResponse> eventResponseList = new ArrayList<>();
                eventResponseList.add(eventsResponse);
                SyncService.processEventResponse(this, eventResponseList, true,needAlarm);
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            }

            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        DialsApplication.getInstance().clearReferences(this);
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // The three rotatable event views are looked up by id, and each has destroy called before
        // the activity's own teardown.
        RotatableEvent meeting = (RotatableEvent) findViewById(R.id.new_event_meeting);
        meeting.destroy();

        RotatableEvent call =(RotatableEvent) findViewById(R.id.new_event_call);
        call.destroy();

        RotatableEvent task = (RotatableEvent) findViewById(R.id.new_event_task);
        task.destroy();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Dismissed after super.onDestroy, which covers the success path where finish was called
        // while the dialog still showed.
        DialsProgressBar.dismissProgressDialog();
    }

}
