package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.Channel;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.requests.ChannelRequest;
import com.telrorex.dials.model.beans.responses.ChannelResponse;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.beans.responses.NotificationScreenRefresh;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.service.SyncService;
import com.telrorex.dials.view.adapters.ChannelArrayAdapter;
import com.telrorex.dials.view.adapters.InvitationAdapter;
import com.telrorex.dials.view.events.NotificationWindowStatus;
import com.telrorex.dials.view.util.CheckVersionBlackList;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Shows alerts and invitations in Notification tab
 */
public class NotificationActivity extends Activity {

    private static final String TAG = NotificationActivity.class.getSimpleName();
    private static final boolean DBG = false;
    /**
     * An UNSPECIFIED height lets each row report its full natural height when measured.
     */
    private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private ListView lv;
    private ListView listView;
    private LinearLayout invitationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        EventBus.getDefault().register(this);

        FlurryUtil.EventWithProperties("Event Feed", "screen name", "Event Feed");


        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.notification_screen_analytics));


        final TextView addEventMainTitle = (TextView) findViewById(R.id.add_event_title);
        addEventMainTitle.setText(R.string.notifications);
        final ImageView upIcon = (ImageView) findViewById(R.id.up_icon);

        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        invitationLayout = (LinearLayout) findViewById(R.id.invitation_layout);
        final DialsTextView invitation = (DialsTextView) findViewById(R.id.invitationText);
        final DialsTextView activityText = (DialsTextView) findViewById(R.id.rActivityText);

        invitation.setTypeface(Util.getFont(this, 2));
        activityText.setTypeface(Util.getFont(this, 2));

    }

    @Override
    protected void onResume() {
        super.onResume();
        DialsApplication.getInstance().setCurrentActivity(this);
        // Sticky, so subscribers that register later still learn whether this window is open.
        // onPause posts false.
        EventBus.getDefault().postSticky(new NotificationWindowStatus(true));

        final CheckVersionBlackList checkVersionBlackList = new CheckVersionBlackList(this);
        checkVersionBlackList.execute();

        // Shown on every resume, and both branches of onEventMainThread(ChannelResponse) dismiss
        // it.
        DialsProgressBar.showProgressDialog(this, "Fetching your Notification", "");

        makeChannelCall();
    }


    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().postSticky(new NotificationWindowStatus(false));
    }

    @Override
    protected void onStop() {
        DialsApplication.getInstance().clearReferences(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * To track back button click press
     */
    @Override
    public void onBackPressed() {

        FlurryUtil.EventWithProperties("Back", "screen name", "Event Feed");
        super.onBackPressed();
    }

    /**
     * Method called when a refresh call is posted on eventbus
     *
     * @param nsr refresh request
     */
    public void onEventMainThread(NotificationScreenRefresh nsr) {
        makeChannelCall();
    }

    /**
     * A channel request is called to the server to fetch all the alerts.
     */
    private void makeChannelCall() {

        //sending channel request to the server
        String authorization = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.API_TOKEN);

        final ChannelRequest channelRequest = new ChannelRequest();
        channelRequest.setAuthorization(authorization);
        // The reply comes back as a ChannelResponse on the main thread.
        EventBus.getDefault().post(channelRequest);
    }

    /**
     * Method to handle a response from server for Channel request
     *
     * @param response Response can be an error or a channel success object.
     */
    public void onEventMainThread(ChannelResponse response) {
        if (response.hasError()) {
            DialsProgressBar.dismissProgressDialog();
            Util.showDialog(this,
                    new StringBuilder().append("Cannot get feeds ").append(response.getCode()).append("\n").append
                            (response.err == null ? "(no info)" : response.err).toString
                            (), "Dismiss", Constants.ERROR);
        } else {
            final ArrayList<Channel> channel = new ArrayList<>();

            //This code removes the alerts for deleted events from server
            for (final Channel channels : response.getChannels()) {
                // Alerts whose event no longer exists locally are dropped.
                Event thisEvent = EventRealm.getEventByID(channels.getEventId());
                if (thisEvent != null) {
                    channel.add(channels);
                }
            }
            //Fetch the invitations for notification bar.
            final DialsDateTime startDate = new DialsDateTime();
            final DialsDateTime endDate = new DialsDateTime();
            // look at 30 days in the future
            endDate.addDays(30);
            final List<Event> allEvents = EventRealm.fetchEventsForTimePeriod(startDate.millisUTC(), endDate.millisUTC(), true, true);
            final List<Event> pendingEvents = new ArrayList<>();
            final Set<String> pendingEventKeys = new HashSet<>();
            for (Event ev : allEvents) {
                final Attendee myAttendee = EventUtils.getMyAttendeeObject(ev);
                //adding event to the pending list only if the attendee status is pending,
                // and the event doesn't exist in the list of currently pending events
                String uniqueKey = StringUtils.lowerCase(ev.getProviderName()) + "::" + StringUtils.lowerCase(ev.getCalendarName()) + "::" + ev.getUID();
                if (myAttendee != null && myAttendee.getStatus() == 0) {
                    // Only pending events reserve a key, so a non-pending copy listed earlier
                    // never hides a pending one.
                    if (pendingEventKeys.add(uniqueKey)) {
                        pendingEvents.add(ev);
                    }
                }
            }

            // Adapters and list references are rebuilt on every response, including refreshes
            // through NotificationScreenRefresh.
            final ChannelArrayAdapter notnListViewAdapter = new ChannelArrayAdapter(this, R.layout.notification_item, channel);
            lv = (ListView) findViewById(R.id.notification_listview);
            lv.setAdapter(notnListViewAdapter);

            final InvitationAdapter notnActionViewAdapter = new InvitationAdapter(this, R.layout.notification_action_item, pendingEvents);

            listView = (ListView) findViewById(R.id.notification_action_listview);
            listView.setAdapter(notnActionViewAdapter);


            // to refresh adapters
            notnListViewAdapter.notifyDataSetChanged();

            // to refresh adapters

            notnActionViewAdapter.notifyDataSetChanged();

            // Show invitation layout only if there are
            // invites to be shown.
            invitationLayout.setVisibility(notnActionViewAdapter.isEmpty() ? View.GONE : View.VISIBLE);

            // Heights are set after the adapters are attached, because measuring reads rows from
            // each list's adapter.
            justifyListViewHeightBasedOnChildren(lv);
            justifyListViewHeightBasedOnChildren(listView);
            DialsProgressBar.dismissProgressDialog();
        }
    }

    /**
     * Once the user responds to a pending invite
     * this method is called which triggers a processing event
     *
     * @param eventsResponse EventResponse is called on {@link NotificationActivity}
     *                       once user responds to an invite
     */
    public void onEventMainThread(EventResponse eventsResponse) {
        if (eventsResponse.hasError()) {
            return;
        }
        try {
            List<EventResponse> eventResponseList = new ArrayList<>();
            eventResponseList.add(eventsResponse);
            // The single response is wrapped in a list. Any failure is logged and swallowed, so
            // the screen stays open.
            SyncService.processEventResponse(this, eventResponseList, true, true);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }


    /**
     * Method to custom calculate the height of the
     * Channel List View and the Invitation List View
     *
     * @param listView accepts two List View objects one of Channel Type one of Event type
     */
    private void justifyListViewHeightBasedOnChildren(ListView listView) {
        // Rows may be as wide as the list but no wider, and a list not yet laid out has width 0.
        final int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {

            // pre-condition
            return;
        }

        int totalHeight = 0;
        ViewGroup vg = listView;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so the cost grows with the number of
            // rows.
            View listItem = adapter.getView(i, null, vg);
            listItem.measure(desiredWidth, UNBOUNDED);
            Log.d(TAG, "justifyListViewHeightBasedOnChildren: height = " + listItem.getMeasuredHeight());
            totalHeight += listItem.getMeasuredHeight();
        }

        // Example: three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px, enough to
        // show every row without the list scrolling on its own.
        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // no dividers for an empty list, so the height never turns negative
        par.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

    /**
     * lv and listView are assigned only after a successful ChannelResponse, and both are null
     * before that.
     */
    public void redrawList() {
        justifyListViewHeightBasedOnChildren(lv);
        justifyListViewHeightBasedOnChildren(listView);
    }
}
