/*
 * Handles Parse push broadcasts about calendar events and chat messages. onPushReceive parses the
 * JSON under "com.parse.Data" into a ParsePush; unless the alert number is 4 (deletion), a
 * background task fetches the event from the server through the stored calendars, saves it with
 * SyncService, attaches "eventPush" and "eventType" extras to the intent, then calls makePushCall
 * on the main thread. makePushCall chooses between in-app feedback (a refresh post, an alert
 * dialog or a top banner) and the system notification built by the superclass, based on the sticky
 * NotificationWindowStatus, the foreground activity held by DialsApplication and whether the app
 * is in the background. onPushOpen later reads the same extras to route a notification tap to the
 * right screen.
 */
package com.telrorex.dials.model.application;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.ParsePush;
import com.telrorex.dials.model.beans.requests.GetSingleEventsRequest;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.beans.responses.NotificationScreenRefresh;
import com.telrorex.dials.model.beans.responses.PushResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.MessageRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.GlobalConfig;
import com.telrorex.dials.model.util.HttpUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.service.SyncService;
import com.telrorex.dials.view.activities.EventChatActivity;
import com.telrorex.dials.view.activities.EventSummaryActivity;
import com.telrorex.dials.view.activities.MainDialActivity;
import com.telrorex.dials.view.events.NotificationWindowStatus;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Both getEventType overloads feed the same classification: first the raw payload is parsed, then
 * its alert type and number are mapped onto EventType.
 */
public class ParsePushReceiver extends ParsePushBroadcastReceiver {

    private static final String TAG = ParsePushReceiver.class.getSimpleName();
    private static final boolean DBG = false;

    // Create various types of notification alerts
    private enum EventType {
        Unknown,
        Add,
        Delete,
        Message,
        Update;
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        ParseAnalytics.trackAppOpenedInBackground(intent);

        if (intent != null && intent.getExtras() != null) {
            Event event = (Event) intent.getSerializableExtra("eventPush");
            String eventType = intent.getStringExtra("eventType");
            // A missing extra maps to Unknown, which the switch below ignores.
            EventType mEventType = eventType != null ? EventType.valueOf(eventType) : EventType.Unknown;
            // With no attached event nothing is opened, whatever the type.
            if (event != null) {
                Intent intentCall;
                switch (mEventType) {
                    case Unknown:
                        break;
                    case Add:
                        // Opens the main dial screen on the event, with fromPush marking the
                        // origin; CLEAR_TOP drops activities above an existing MainDialActivity. A
                        // blank primary key falls back to a plain launch.
                        if (StringUtils.isNotBlank(event.generatePrimaryKey())) {
                            intentCall = new Intent(context, MainDialActivity.class);
                            intentCall.putExtra("eventView", event);
                            intentCall.putExtra("fromPush", true);
                            intentCall.setAction(Intent.ACTION_MAIN);
                            intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentCall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intentCall);
                            DialsApplication.getInstance().trackEvent(context.getResources().getString(R.string.summary_notification_viewed_analytics));
                        } else {
                            startOrRestartApp(context, mEventType);
                        }
                        break;
                    case Message:
                        if (event != null && StringUtils.isNotBlank(event.generatePrimaryKey())) {
                            intentCall = new Intent(context, EventChatActivity.class);
                            intentCall.putExtra("event", event);
                            intentCall.setAction(Intent.ACTION_MAIN);
                            // setFlags replaces any earlier flags before NEW_TASK is added;
                            // NEW_TASK is needed because a broadcast receiver's context is not an
                            // activity.
                            intentCall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentCall);
                            DialsApplication.getInstance().trackEvent(context.getResources().getString(R.string.message_notification_viewed_analytics));
                        } else {
                            startOrRestartApp(context, mEventType);
                        }
                        break;
                    case Delete:
                    default:
                        // Deletion pushes and any unmatched type just bring up the app's main
                        // screen.
                        startOrRestartApp(context, mEventType);
                        break;
                }
            }
        }
    }

    @Override
    public void onPushReceive(final Context context, final Intent intent) {
        final ParsePush thisPush = getEventType(context, intent);

        // Non-deletion pushes need the event fetched first; alert number 4 takes the branch below
        // without a network call.
        if (thisPush != null && thisPush.getAlertInt() != 4) {
            // Network and database work runs off the main thread; onPostExecute brings the result
            // back to the main thread, where makePushCall can show dialogs and views.
            new AsyncTask<Void, Void, Event>() {
                @Override
                protected Event doInBackground(Void... params) {
                    // Retrieve user selected calendars from db.
                    List<Calendar> visibleCalendar = CalendarRealm.getCalendars(null, null, null);

                    for (Calendar cal : visibleCalendar) {
                        // The auth key comes from the stored user matching the calendar's provider
                        // and email.
                        String userAuthKey = UserRealm.getUser(cal.getProvider(), cal.getEmail()).getAuthkey();

                        GetSingleEventsRequest getSingleEventsRequest = new GetSingleEventsRequest(SharedPrefs.getSharedPref(context, SharedPrefs.Keys.USER_ID),
                                cal.getProvider(), cal.getUid(), SharedPrefs.getSharedPref(context, SharedPrefs.Keys.API_TOKEN),
                                userAuthKey, cal.getEmail(), thisPush.getEventId());

                        List<EventResponse> eventResponseList = new ArrayList<>();
                        Event event = null;

                        // Calendars are tried in order; a null response, whether an error or an
                        // empty parse, moves on to the next calendar.
                        EventResponse eventResponse = makeEventsApiCall(getSingleEventsRequest);
                        if (eventResponse == null) {
                            continue;
                        } else {
                            // Overwrites the calendar name with the calendar's uid, so the stored
                            // response is keyed by uid, provider and email.
                            eventResponse.setCalendarName(cal.getUid());
                            eventResponse.setProviderName(cal.getProvider());
                            eventResponse.setData(eventResponse.getData());
                            eventResponse.setEmail(cal.getEmail());

                            eventResponseList.add(eventResponse);

                            event = EventUtils.icsToEvent(context, eventResponse, true);

                            // The extras are set on the broadcast intent itself, so the system
                            // notification posted later through super.onPushReceive and onPushOpen
                            // both see the parsed event and its type name.
                            intent.putExtra("eventPush", event);
                            intent.putExtra("eventType", getEventType(thisPush).toString());
                            // Persists the fetched event before the checked test below, so an
                            // event in an unchecked calendar is still stored even though no UI is
                            // shown for it.
                            SyncService.processEventResponse(context, eventResponseList, true, true);

                            if (!cal.isChecked()) {
                                event = null;
                            }

                            // The first calendar that answers ends the loop; later calendars are
                            // not queried. If none answers, null is returned and nothing is shown.
                            return event;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Event event) {
                    if (event != null) {
                        makePushCall(context, intent, thisPush, event);
                    }
                }

            }.execute();
        } else if (thisPush != null) {
            Event event = EventRealm.getEvent(thisPush.getProvider(), thisPush.getCalendarUID(), thisPush.getEventId());

            // Deletion pushes carry no event; makePushCall handles them through its alert number 4
            // branch.
            if (thisPush.getAlertInt() == 4) {
                // Deletion push
                makePushCall(context, intent, thisPush, null);
            } else if (event != null) {
                intent.putExtra("eventPush", event);
                intent.putExtra("eventType", getEventType(thisPush).toString());

                makePushCall(context, intent, thisPush, event);
            }
        }
    }

    private void startOrRestartApp(Context context, EventType mEventType) {
        // Message pushes with no usable event open nothing.
        if (mEventType == EventType.Message) {
            // do nothing
        } else {
            Intent notificationIntent = new Intent(context, MainDialActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            // MAIN plus LAUNCHER with NEW_TASK makes this start look like a launcher tap on the
            // app.
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notificationIntent);
        }
    }

    private void makePushCall(final Context context, Intent intent, final ParsePush thisPush, final Event event) {
        // Sticky lookup: reads the last posted window status, or null if none was ever posted.
        NotificationWindowStatus nws =
                EventBus.getDefault().getStickyEvent(NotificationWindowStatus.class);

        // Stays false unless a branch decides the user must get the system notification; only then
        // does the superclass build one at the end.
        boolean pushNotification = false;

        if (thisPush != null) {
            EventType mEventType = getEventType(thisPush);

            // Needs both a fetched event and a known type. When the notification window reports
            // itself visible, it is only told to refresh, and no dialog, banner or system
            // notification follows.
            if (event != null && !EventType.Unknown.equals(mEventType)) {
                // This code is common for all the UI related push activities
                if (nws != null && nws.isVisible()) {
                    // post the notification window status
                    EventBus.getDefault().post(new NotificationScreenRefresh());

                } else if (EventType.Add.equals(mEventType)) {
                    // check if application is in background
                    if (!Util.isAppIsInBackground(context)) {
                        // View reopens the event summary; before that, an open chat screen gets
                        // setReverseBlock(false). The shared dialog is dismissed after the new
                        // activity starts.
                        DialogInterface.OnClickListener viewListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (event != null) {
                                    if (DialsApplication.getInstance().getCurrentActivity() instanceof EventChatActivity) {

                                        ((EventChatActivity) DialsApplication.getInstance().getCurrentActivity()).setReverseBlock(false);
                                    }
                                    Intent intentCall = new Intent(context, EventSummaryActivity.class);
                                    intentCall.putExtra("eventView", event);
                                    intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    context.startActivity(intentCall);
                                    DialsApplication.getInstance().trackEvent(context.getResources().getString(R.string.summary_notification_viewed_analytics));
                                    DialsAlertDialog.dialog.dismiss();
                                } else {
                                    DialsAlertDialog.dialog.dismiss();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "Oops, Something went wrong please try again later!!", Toast.LENGTH_LONG).show();
                                        }
                                    }, 1000);
                                }
                            }
                        };

                        String s = "Invite Updated!";
                        // Alert number 2 gets the "INVITE!" title; any other number classed as
                        // Add, such as 3, gets "Invite Updated!".
                        if (thisPush.getAlertInt() == 2) {
                            s = "INVITE!";
                        }

                        // The dialog is shown with the application context, because the receiver
                        // has no activity of its own.
                        DialsAlertDialog.show(context.getApplicationContext(), s, thisPush.getAlert(),
                                "View", "Ignore", viewListener, false);
                    } else {
                        // Application is in background so show push notification.
                        pushNotification = true;
                    }
                } else if (EventType.Message.equals(mEventType)) {
                    // The stored messages come back as one JSON string, and the message id is
                    // looked for by substring; no match means this message has not been saved yet.
                    String json = MessageRealm.getMessages(event.getProviderName(), event.getCalendarName(), event.getUID());

                    // check here if the message is not in realm
                    if (!StringUtils.contains(json, thisPush.getMessageId())) {

                        Activity activity = DialsApplication.getInstance().getCurrentActivity();

                        // Outside a chat screen, a foreground app gets the in-app banner and a
                        // background app gets the system notification.
                        if (activity == null || !(activity instanceof EventChatActivity)) {
                            if (!Util.isAppIsInBackground(context)) {
                                PushResponse pr = new PushResponse(thisPush.getProvider(), thisPush.getCalendarUID(), event, thisPush.getAlertInt(), thisPush.getAlert());
                                pushNotification = false;
                                showNotificationLayout(pr);
                            } else {
                                // Application is in background so show push notification.
                                Log.d(TAG, "Listener not registered, pushing notification");
                                pushNotification = true;
                            }
                        } else {
                            Log.d(TAG, "In Event Chat activity");

                            // Inside a chat screen the banner appears only when that chat is for a
                            // different event (ids compared ignoring case); for the open chat's
                            // event nothing is shown here.
                            if (!StringUtils.equalsIgnoreCase(EventChatActivity.currentChatEventID, thisPush.getEventId())) {
                                PushResponse pr = new PushResponse(thisPush.getProvider(), thisPush.getCalendarUID(), event, thisPush.getAlertInt(), thisPush.getAlert());
                                showNotificationLayout(pr);
                                pushNotification = false;
                            }
                        }
                    } else {
                        Log.d(TAG, "Message already exists in realm, so it has already been shown to user.");
                        // A message already stored still produces a system notification.
                        pushNotification = true;
                    }
                }
            } else {
                // Reached when the event is null or the type is Unknown; only a deletion (alert
                // number 4) produces output, an OK-only dialog in the foreground or a notification
                // in the background. Any other alert number shows nothing.
                if (thisPush.getAlertInt() == 4) {
                    // Deletion push
                    if (!Util.isAppIsInBackground(context)) {
                        DialsAlertDialog.show(context.getApplicationContext(), "Invite Cancelled!", thisPush.getAlert(),
                                "OK", null, false, false);
                    } else {
                        // Application is in background so show push notification.
                        pushNotification = true;
                    }
                }

                Log.d(TAG, "no json data in the payload");
            }
        } else {
            Log.d(TAG, "payload is null");
        }

        if (pushNotification) {
            // The superclass's default handling builds and posts the system notification from this
            // intent, including any extras attached above.
            super.onPushReceive(context, intent);
        }
    }


    /**
     * Returns null on any exception or when parsing yields null; the caller then tries the next
     * calendar. The event id and email are URL-encoded as UTF-8, e.g. "a b@c" becomes
     * "a+b%40c", and the calendar name as a path segment. The user id and provider go in unencoded.
     */
    private EventResponse makeEventsApiCall(GetSingleEventsRequest getSingleEventsRequest) {
        EventResponse eventResponse = null;
        try {
            // Builds "/users/{userId}/calendars/{provider}/{calendar}/events/{eventId}?email=…",
            // then prefixes it with the configured base URL and "/api".
            String url = "/users/" + getSingleEventsRequest.getUserId() + "/calendars/"
                    + getSingleEventsRequest.getProvider() + "/" + Uri.encode(getSingleEventsRequest.getCalendarName())
                    + "/events/" + URLEncoder.encode(getSingleEventsRequest.getEventId(), "UTF-8")
                    + "?email=" + URLEncoder.encode(getSingleEventsRequest.getEmail(), "UTF-8");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", getSingleEventsRequest.getAuthorization());
            headers.put("x-cal-authtoken", getSingleEventsRequest.getAuthToken());
            // Asks for version 1 of the vendor JSON media type.
            headers.put("Accept", "application/vnd.dials.v1+json");
            String response = HttpUtil.makeGETCall(GlobalConfig.DIALS_API_BASE_API_URL + "/api" + url, headers);

            EventResponse obj = GSONUtils.getGsonInstance().fromJson(response, new TypeToken<EventResponse>() {
            }.getType());
            if (obj != null) {
                // Keeps only the data payload from the parsed body; provider, calendar name and
                // email come from the request instead.
                eventResponse = new EventResponse();
                eventResponse.setProviderName(getSingleEventsRequest.getProvider());
                eventResponse.setCalendarName(getSingleEventsRequest.getCalendarName());
                eventResponse.setEmail(getSingleEventsRequest.getEmail());
                eventResponse.setData(obj.getData());
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
        return eventResponse;
    }


    /**
     * Returns the parsed payload, or null when the "com.parse.Data" extra is missing or blank; the
     * intent must carry an extras bundle.
     */
    private ParsePush getEventType(Context context, Intent intent) {
        String jsonData = intent.getExtras().getString("com.parse.Data");
        ParsePush thisPush = null;
        if (StringUtils.isNotBlank(jsonData)) {
            thisPush = GSONUtils.getGsonInstance().fromJson(jsonData, ParsePush.class);
        }

        return thisPush;
    }

    /**
     * Rules are checked in order, and the first match wins. Alert type "Invite" or "Invite
     * cancelled!", or alert number 2 or 3, gives Add; number 4 gives Delete; "New Message" or
     * number 1 gives Message. Example: type "Invite cancelled!" with number 4 gives Add, not
     * Delete. A null alert type always gives Unknown, whatever the number.
     */
    private EventType getEventType(ParsePush thisPush) {
        EventType mEventType = EventType.Unknown;

        if (thisPush != null && thisPush.getAlertType() != null) {
            if (StringUtils.equalsIgnoreCase(thisPush.getAlertType(), "Invite") ||
                    thisPush.getAlertInt() == 2 ||
                    thisPush.getAlertInt() == 3 ||
                    StringUtils.equalsIgnoreCase(thisPush.getAlertType(), "Invite cancelled!")) {
                mEventType = EventType.Add;
            } else if (thisPush.getAlertInt() == 4) {
                mEventType = EventType.Delete;
            } else if (StringUtils.equalsIgnoreCase(thisPush.getAlertType(), "New Message") ||
                    thisPush.getAlertInt() == 1) {
                mEventType = EventType.Message;
            }
        }
        return mEventType;
    }


    /**
     * Shows a banner on top of the current activity's content; with no registered activity nothing
     * happens.
     */
    private void showNotificationLayout(final PushResponse pushResponse) {

        final Activity activity = DialsApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) DialsApplication.getInstance().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View notificationView = inflater.inflate(R.layout.notification_banner, null);

            final ViewGroup parentView = ((ViewGroup) activity.getWindow().getDecorView().getRootView()
                    .findViewById(android.R.id.content));

            final DialsTextView pushTextView = (DialsTextView) notificationView.findViewById(R.id.pushNotificationTextView);

            if (pushResponse.getEvent() != null && StringUtils.isNotBlank(pushResponse.getEvent().getUID())) {
                // Reloads the event from Realm by id, so a tap opens chat with the stored copy
                // rather than the push's copy.
                final Event fSelectedEvent = EventRealm.getEventByID(pushResponse.getEventId());

                // Text, tap handling and timed removal are set only for alert type 1; the banner
                // removes itself after 3000 ms.
                if (pushResponse.getAlertType() == 1) {
                    notificationView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(DialsApplication.getInstance(), R.anim.pull_up);
                            notificationView.startAnimation(animation);
                            parentView.removeView(notificationView);
                        }
                    }, 3000);

                    pushTextView.setText(pushResponse.getAlertMessage());
                    // Setting Marquee motion to text
                    pushTextView.setSelected(true);
                    pushTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    pushTextView.setSingleLine(true);

                    // Opens the chat of the event when the banner is tapped
                    notificationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pushResponse.getAlertType() == 1) {
                                if (fSelectedEvent.generatePrimaryKey() != null) {
                                    Intent intent = new Intent(activity, EventChatActivity.class);
                                    intent.putExtra("event", fSelectedEvent);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                    DialsApplication.getInstance().trackEvent(activity.getResources().getString(R.string.goto_eventmessage_analytics));
                                }
                            }
                            Animation animation = AnimationUtils.loadAnimation(DialsApplication.getInstance(), R.anim.pull_up);
                            notificationView.startAnimation(animation);
                            parentView.removeView(notificationView);
                        }
                    });
                }
            }

            // Inserted at index 0 of the content frame, sized to full width and the
            // push_layout_height dimension; bringToFront then draws it above the existing content.
            parentView.addView(notificationView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) activity.getResources().getDimension(R.dimen.push_layout_height)));

            notificationView.bringToFront();

            Animation animation = AnimationUtils.loadAnimation(DialsApplication.getInstance(), R.anim.pull_down);
            notificationView.startAnimation(animation);
        }
    }
}
