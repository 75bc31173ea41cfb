/*
 * Shows pending event invitations as rows, each with a name, date, time, an icon coloured by event
 * type, and yes, maybe and no buttons. Each bind looks up the user's own attendee entry: when that
 * attendee is the creator the buttons are coloured from its status, otherwise they are reset to
 * grey. A tap recolours the buttons, writes the new status into the attendee, builds an edit
 * request through RequestMaker, tags it with an action string and posts it on the default
 * EventBus. One second later the event is removed from the shared list and the
 * NotificationActivity is asked to redraw.
 */
package com.telrorex.dials.view.adapters;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.activities.NotificationActivity;
import com.telrorex.dials.view.dao.EventRequestData;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InvitationAdapter extends ArrayAdapter<Event> {
    private final Activity context;
    /**
     * This is the same list handed to the ArrayAdapter constructor, so removing from it changes
     * what the adapter itself counts and returns.
     */
    private final List<Event> channels;

    public InvitationAdapter(Activity context, int textViewResourceId, List<Event> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.channels = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView may be a row last bound to another event; fonts, texts, button colours and
        // click listeners are all set again below, so nothing from that event survives.
        View v = convertView;
        final Attendee attendeeMe;

        // Inflate the row layout if there is no view to reuse
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.notification_action_item, null);
        }

        // Retrieve the views and set up the font
        TextView eventName = (TextView) v.findViewById(R.id.notification_action_eventName);
        eventName.setTypeface(Util.getFont(context, 1));
        TextView eventDate = (TextView) v.findViewById(R.id.notification_action_eventDate);
        eventDate.setTypeface(Util.getFont(context, 2));
        TextView eventTime = (TextView) v.findViewById(R.id.notification_action_eventTime);
        eventTime.setTypeface(Util.getFont(context, 2));

        final View notificationIcon = v.findViewById(R.id.notification_icon);

        RotatableEvent yes = (RotatableEvent) v.findViewById(R.id.notification_event_details_yes);
        RotatableEvent maybe = (RotatableEvent) v.findViewById(R.id.notification_event_details_maybe);
        RotatableEvent no = (RotatableEvent) v.findViewById(R.id.notification_event_details_no);

        // Captured as final so the click handlers and the delayed removal act on this event
        // object, even if positions shift before they run.
        final Event thisEvent = this.channels.get(position);
        // May be null when the user has no attendee entry; the check below and the one in
        // drawAttending both allow for that.
        attendeeMe = EventUtils.getMyAttendeeObject(thisEvent);

        if(attendeeMe != null && attendeeMe.isCreator()) {
            drawAttending(attendeeMe.getStatus(), v, attendeeMe);
        }

        // Fill in the view
        eventName.setText(thisEvent.getEventName());
        eventDate.setText(dateFormat(thisEvent.getStart()));
        eventTime.setText(timeFormat(thisEvent));

        //Build or edit event request
        final RequestMaker requestMaker = new RequestMaker(context);
        final EventRequestData eventRequestData = new EventRequestData();
        eventRequestData.setRequestEvent(thisEvent);
        eventRequestData.setRequestCalendar(thisEvent.getCalendarName());
        eventRequestData.setRequestProvider(thisEvent.getProviderName());


        yes.setEventType(Constants.ATTENDING_YES);
        yes.setDrawArrow(false);
        yes.setBlackout(true);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (thisEvent != null) {
                    // The button's parent is used as the row, so it must contain all three buttons
                    // for drawAttending to find them.
                    View rowItemView = (View) view.getParent();
                    drawAttending(1, rowItemView, attendeeMe);
                    // The last argument, 1, is the same answer code that drawAttending has just
                    // applied.
                    NewEventRequest newAttendeeEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, 201, 1);
                    //Send updated event
                    newAttendeeEvent.setAction("ACCEPTED");
                    EventBus.getDefault().post(newAttendeeEvent);
                    // The 1000 ms delay keeps the coloured answer visible before the row
                    // disappears. The event captured at bind time is removed by reference. The
                    // context must be a NotificationActivity.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channels.remove(thisEvent);
                            notifyDataSetChanged();
                            ((NotificationActivity) context).redrawList();
                        }
                    }, 1000);
                } else {
                    // Reached only when the captured event is null.
                    Toast.makeText(context, context.getResources().getString(R.string.event_inaccessible_toast), Toast.LENGTH_LONG).show();
                }

            }
        });
        maybe.setEventType(Constants.ATTENDING_MAYBE);
        maybe.setDrawArrow(false);
        maybe.setBlackout(true);
        maybe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (thisEvent != null) {
                    View rowItemView = (View) view.getParent();
                    // Code 2 turns only the maybe button yellow and sets the attendee's status to
                    // 2; the request is tagged TENTATIVE.
                    drawAttending(2, rowItemView, attendeeMe);
                    NewEventRequest newAttendeeEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, 201, 2);
                    newAttendeeEvent.setAction("TENTATIVE");
                    EventBus.getDefault().post(newAttendeeEvent);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channels.remove(thisEvent);
                            notifyDataSetChanged();
                            ((NotificationActivity) context).redrawList();
                        }
                    }, 1000);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.event_inaccessible_toast), Toast.LENGTH_LONG).show();
                }

            }
        });
        no.setEventType(Constants.ATTENDING_NO);
        no.setDrawArrow(false);
        no.setBlackout(true);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (thisEvent != null) {

                    View rowItemView = (View) view.getParent();
                    // Code 3 turns only the no button red; the request is tagged DECLINED.
                    drawAttending(3, rowItemView, attendeeMe);
                    NewEventRequest newAttendeeEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, 201, 3);
                    newAttendeeEvent.setAction("DECLINED");
                    EventBus.getDefault().post(newAttendeeEvent);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channels.remove(thisEvent);
                            notifyDataSetChanged();
                            ((NotificationActivity) context).redrawList();
                        }
                    }, 1000);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.event_inaccessible_toast), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Setup the colors
        int d = EventType.getByCode(thisEvent.getEventType()).getColor();
        if(Build.VERSION.SDK_INT >= 16) {
            notificationIcon.setBackgroundColor(d);
        } else {
            notificationIcon.setBackgroundColor(d);
        }

        // Rows without a coloured status end with all three buttons grey, so a recycled row never
        // shows another event's answer.
        if (attendeeMe == null || !attendeeMe.isCreator()) {
            drawAttending(v);
        }

        return v;
    }

    /**
     * Resets all three buttons to grey without touching any attendee status; invalidate makes each
     * button redraw with the new colour.
     */
    private void drawAttending(View v) {

        int defaultColor = context.getResources().getColor(R.color.dim_gray);
        RotatableEvent yes = (RotatableEvent) v.findViewById(R.id.notification_event_details_yes);
        RotatableEvent maybe = (RotatableEvent) v.findViewById(R.id.notification_event_details_maybe);
        RotatableEvent no = (RotatableEvent) v.findViewById(R.id.notification_event_details_no);

        yes.setColor(defaultColor);
        maybe.setColor(defaultColor);
        no.setColor(defaultColor);

        yes.invalidate();
        maybe.invalidate();
        no.invalidate();
    }

    /**
     * Colours the answer buttons from a status code and stores that code on the attendee when one
     * is given. Codes 1, 2 and 3 light yes green, maybe yellow or no red and leave the other two
     * grey; 0 and any other value leave all three grey. For example, status 2 gives grey, yellow,
     * grey.
     */
    private void drawAttending(int status, View v, Attendee me) {

        int defaultColor = context.getResources().getColor(R.color.dim_gray);
        int greenColor = context.getResources().getColor(R.color.green);
        int yellowColor = context.getResources().getColor(R.color.yellow);
        int redColor = context.getResources().getColor(R.color.red);
        RotatableEvent yes = (RotatableEvent) v.findViewById(R.id.notification_event_details_yes);
        RotatableEvent maybe = (RotatableEvent) v.findViewById(R.id.notification_event_details_maybe);
        RotatableEvent no = (RotatableEvent) v.findViewById(R.id.notification_event_details_no);

        if (status == 0) {
            yes.setColor(defaultColor);
            maybe.setColor(defaultColor);
            no.setColor(defaultColor);

            yes.invalidate();
            maybe.invalidate();
            no.invalidate();
        } else {

            yes.setColor(status == 1 ? greenColor : defaultColor); //Green
            maybe.setColor(status == 2 ? yellowColor : defaultColor);  //Yellow
            no.setColor(status == 3 ? redColor : defaultColor);   //red

            yes.invalidate();
            maybe.invalidate();
            no.invalidate();
        }

        // Writes the status into the attendee object, so any code holding that object sees the new
        // answer.
        if(me != null) {
            me.setStatus(status);
        }
    }

    private String dateFormat(DialsDateTime date) {
        // Full weekday name, full month name and unpadded day of month, in the device's default
        // locale; the start must not be null.
        SimpleDateFormat formater = new SimpleDateFormat("EEEE, MMMM d");
        Date d = new Date(date.millis());

        return formater.format(d);
    }

    private String timeFormat(Event event) {
        // A missing end marks an all-day event; otherwise both times use a 12-hour clock with AM
        // or PM in the US locale, joined as "09:05 AM > 10:30 AM".
        if(event.getEnd() != null) {
            final java.text.SimpleDateFormat FORMATTER = new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US);
            return FORMATTER.format(new Date(event.getStart().millis())) + " > " +
                    FORMATTER.format(new Date(event.getEnd().millis()));
        } else {
            return "ALL DAY";
        }
    }


}
