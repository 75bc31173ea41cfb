/*
 * Renders a home-screen widget shaped as a 12-hour dial covering the next twelve hours, then keeps
 * it refreshed. updateAppWidget builds a fresh RemoteViews and picks the AM or PM dial image from
 * the current time. It hides all 48 quarter-hour slot labels, fetches events in the window from
 * EventRealm, and reveals one coloured, labelled slot per event through the private
 * showEventOnDials. fetchNextEvent fills the centre clock with a countdown or the current time.
 * Each update also schedules a repeating 30-second alarm that starts WidgetService, and onDisabled
 * cancels it by rebuilding the same PendingIntent.
 */
package com.telrorex.dials.view.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.service.WidgetService;
import com.telrorex.dials.view.activities.SplashScreenAnimationActivity;
import com.telrorex.dials.view.events.DisplayDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * Rebuilds one widget instance from scratch and pushes it to the manager. The order matters:
     * slots are hidden before events are drawn, and the finished views are handed to
     * updateAppWidget only after every setter has been recorded on them. Each call also
     * re-registers the 30-second service alarm, so every widget refresh reschedules it.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        // This flag is never set to true in this method, so the check before the alarm always runs
        // and always builds a new service PendingIntent.
        boolean flagUpdate = false;
        PendingIntent pendingIntent = null;

        // App widget interval start time
        DialsDateTime startTime = new DialsDateTime();
        // App widget interval end time
        DialsDateTime endTime = new DialsDateTime();
        // 60 * 12 = 720 minutes, so the window spans exactly twelve hours, one full turn of the
        // dial face.
        endTime.addMinutes(60 * 12);

        // The dial image depends only on the start of the window. A window starting at 10:00 uses
        // the AM image even though its last two hours fall after noon.
        if (startTime.am())
            views.setImageViewResource(R.id.composite_dial, R.drawable.widget_am_dial);
        else
            views.setImageViewResource(R.id.composite_dial, R.drawable.widget_pm_dial);

        Log.d("updateAppWidget", "S time: " + startTime);
        Log.d("updateAppWidget", "E time: " + endTime);
        // The window bounds are passed as UTC milliseconds. The result is iterated directly below,
        // so the loops rely on the call returning a list rather than null.
        ArrayList<Event> events = EventRealm.fetchEventsForTimePeriod(startTime.millisUTC(), endTime.millisUTC(), true, false);

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");

        Log.d("Widget", "updateAppWidget: Event Count = " + events.size());

        // Every slot is made invisible first so that only the slots set by the event loop below
        // end up shown. Without this, a slot keeps whatever visibility the layout or an earlier
        // update gave it.
        hideAllTextViews(views);

        // Tapping the dial opens the splash activity with a fromWidget extra. CLEAR_TOP brings an
        // existing instance of that activity forward rather than stacking another copy.
        Intent i = new Intent(context, SplashScreenAnimationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("fromWidget", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates and
        // replaces its extras, instead of creating a new one each time.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Events that start in the same quarter hour share one slot. Each later event overwrites
        // the background and label, so the last one in the list is what shows.
        for (Event e : events) {
            showEventOnDials(views, e, context);
        }

        // Sets the centre clock text and its caption. This is independent of the slots drawn
        // above.
        fetchNextEvent(views);

        views.setOnClickPendingIntent(R.id.composite_dial, pi);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        // Truncates now to the top of the current hour; for example, 14:37:12.500 becomes
        // 14:00:00.000. That first trigger time is already past, so AlarmManager fires it right
        // away and then repeats every 30 seconds.
        Calendar TIME = Calendar.getInstance();
        TIME.set(Calendar.MINUTE, 0);
        TIME.set(Calendar.SECOND, 0);
        TIME.set(Calendar.MILLISECOND, 0);

        // An explicit intent for WidgetService. It uses the same component and request code 0 as
        // the lookup in onDisabled, which is what lets onDisabled find this PendingIntent later.
        Intent intent = new Intent(context, WidgetService.class);
        if (flagUpdate == false) {
            Log.d("Widget", "updateAppWidget: Service null");
            // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating a
            // new one, so the service intent never carries state from an earlier update.
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // RTC alarms use wall-clock time and do not wake a sleeping device; they are delivered
        // once it wakes. The interval is 1000 * 30 = 30,000 ms.
        alarmMgr.setRepeating(AlarmManager.RTC, TIME.getTime().getTime(), 1000 * 30, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Draws the coming twelve hours of events onto a caller's RemoteViews, repeating the window
     * fetch and dial image choice from updateAppWidget. It does not hide slots, set the clock,
     * attach the click intent or push the views to a manager. Callers must call hideAllTextViews
     * first if stale slots should disappear, and must apply the views themselves.
     */
    public static void showEventOnDials(RemoteViews views, Context context) {
        DialsDateTime startTime = new DialsDateTime();
        // App widget interval end time
        DialsDateTime endTime = new DialsDateTime();
        endTime.addMinutes(60 * 12);

        if (startTime.am())
            views.setImageViewResource(R.id.composite_dial, R.drawable.widget_am_dial);
        else
            views.setImageViewResource(R.id.composite_dial, R.drawable.widget_pm_dial);

        ArrayList<Event> events = EventRealm.fetchEventsForTimePeriod(startTime.millisUTC(), endTime.millisUTC(), true, false);

        for (Event e : events) {
            showEventOnDials(views, e, context);
        }
    }

    /**
     * Maps one event to exactly one of the 48 slot labels. Its start hour is folded onto the
     * 12-hour face by the paired cases, and its minute picks a quarter. The slot is then given a
     * type-based background, made visible and labelled. For example, a start of 14:40 hits case
     * 14, and 30 <= 40 < 45 selects tv0230.
     */
    private static void showEventOnDials(RemoteViews views, Event event, Context context) {

        int hour = event.getStart().hours();
        int min = event.getStart().minutes();
        // The slot colour depends only on the event type; see getSlotBackground.
        int slotBackground = getSlotBackground(event.getEventType());
        String firstTwoCharsOfAttendee = "";

        // Initials are built from the attendee's first and last names joined by a space. With no
        // attendee, or when the initials come back empty, the label falls back to the event name
        // below.
        Attendee attendee = EventUtils.getAttendee(context, event);
        if (attendee != null) {
            firstTwoCharsOfAttendee = ContactUtils.getInitials(attendee.getFirstName() + " " + attendee.getLastName());
        }
        Log.d("Widget", "showEventOnDials: ini" + firstTwoCharsOfAttendee);
        Log.d("Widget", "showEventOnDials: ini" + String.valueOf(firstTwoCharsOfAttendee.equalsIgnoreCase("")));

        // Fallback label: the first two characters of the event name, upper-cased. A name of
        // "dentist" shows "DE". A one-character name such as "x" is shown as is, without
        // upper-casing, and an empty name leaves the label empty.
        if (firstTwoCharsOfAttendee.equalsIgnoreCase("")) {
            if (event.getEventName().length() >= 2) {
                Log.d("Widget", "showEventOnDials: " + event.getEventName().substring(0, 2).toUpperCase());
                Log.d("Widget", "showEventOnDials: " + event.getEventName());
                firstTwoCharsOfAttendee = event.getEventName().substring(0, 2).toUpperCase();
            } else
                firstTwoCharsOfAttendee = event.getEventName();
        }

        // The literals 00 to 07 are octal but equal decimal 0 to 7. 08 and 09 are not valid Java
        // literals, which is why those cases are written as 8 and 9. An hour outside 0 to 23
        // matches no case, so the event is not drawn.
        switch (hour) {
            // Midnight and noon both map to the top-of-dial row. For instance, 00:20 and 12:20
            // both light tv0015.
            case 00:
            case 12:
                // The quarters are [0,15), [15,30), [30,45) and 45 or more. A negative minute
                // falls through every branch and nothing is shown.
                if (min >= 0 && min < 15) {
                    // setInt with a method name makes the host call
                    // setBackgroundResource(slotBackground) on that view when the RemoteViews is
                    // applied.
                    views.setInt(R.id.tv0000, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0000, View.VISIBLE);
                    views.setTextViewText(R.id.tv0000, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0015, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0015, View.VISIBLE);
                    views.setTextViewText(R.id.tv0015, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0030, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0030, View.VISIBLE);
                    views.setTextViewText(R.id.tv0030, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0045, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0045, View.VISIBLE);
                    views.setTextViewText(R.id.tv0045, firstTwoCharsOfAttendee);
                }
                break;

            case 01:
            case 13:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0100, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0100, View.VISIBLE);
                    views.setTextViewText(R.id.tv0100, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0115, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0115, View.VISIBLE);
                    views.setTextViewText(R.id.tv0115, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0130, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0130, View.VISIBLE);
                    views.setTextViewText(R.id.tv0130, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0145, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0145, View.VISIBLE);
                    views.setTextViewText(R.id.tv0145, firstTwoCharsOfAttendee);
                }
                break;

            case 02:
            case 14:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0200, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0200, View.VISIBLE);
                    views.setTextViewText(R.id.tv0200, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0215, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0215, View.VISIBLE);
                    views.setTextViewText(R.id.tv0215, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0230, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0230, View.VISIBLE);
                    views.setTextViewText(R.id.tv0230, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0245, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0245, View.VISIBLE);
                    views.setTextViewText(R.id.tv0245, firstTwoCharsOfAttendee);
                }
                break;

            case 03:
            case 15:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0300, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0300, View.VISIBLE);
                    views.setTextViewText(R.id.tv0300, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0315, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0315, View.VISIBLE);
                    views.setTextViewText(R.id.tv0315, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0330, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0330, View.VISIBLE);
                    views.setTextViewText(R.id.tv0330, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0345, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0345, View.VISIBLE);
                    views.setTextViewText(R.id.tv0345, firstTwoCharsOfAttendee);
                }
                break;

            case 04:
            case 16:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0400, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0400, View.VISIBLE);
                    views.setTextViewText(R.id.tv0400, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0415, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0415, View.VISIBLE);
                    views.setTextViewText(R.id.tv0415, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0430, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0430, View.VISIBLE);
                    views.setTextViewText(R.id.tv0430, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0445, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0445, View.VISIBLE);
                    views.setTextViewText(R.id.tv0445, firstTwoCharsOfAttendee);
                }
                break;

            case 05:
            case 17:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0500, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0500, View.VISIBLE);
                    views.setTextViewText(R.id.tv0500, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0515, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0515, View.VISIBLE);
                    views.setTextViewText(R.id.tv0515, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0530, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0530, View.VISIBLE);
                    views.setTextViewText(R.id.tv0530, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0545, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0545, View.VISIBLE);
                    views.setTextViewText(R.id.tv0545, firstTwoCharsOfAttendee);
                }
                break;

            case 06:
            case 18:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0600, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0600, View.VISIBLE);
                    views.setTextViewText(R.id.tv0600, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0615, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0615, View.VISIBLE);
                    views.setTextViewText(R.id.tv0615, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0630, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0630, View.VISIBLE);
                    views.setTextViewText(R.id.tv0630, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0645, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0645, View.VISIBLE);
                    views.setTextViewText(R.id.tv0645, firstTwoCharsOfAttendee);
                }
                break;

            case 07:
            case 19:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0700, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0700, View.VISIBLE);
                    views.setTextViewText(R.id.tv0700, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0715, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0715, View.VISIBLE);
                    views.setTextViewText(R.id.tv0715, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0730, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0730, View.VISIBLE);
                    views.setTextViewText(R.id.tv0730, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0745, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0745, View.VISIBLE);
                    views.setTextViewText(R.id.tv0745, firstTwoCharsOfAttendee);
                }
                break;

            case 8:
            case 20:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0800, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0800, View.VISIBLE);
                    views.setTextViewText(R.id.tv0800, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0815, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0815, View.VISIBLE);
                    views.setTextViewText(R.id.tv0815, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0830, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0830, View.VISIBLE);
                    views.setTextViewText(R.id.tv0830, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0845, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0845, View.VISIBLE);
                    views.setTextViewText(R.id.tv0845, firstTwoCharsOfAttendee);
                }
                break;

            case 9:
            case 21:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv0900, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0900, View.VISIBLE);
                    views.setTextViewText(R.id.tv0900, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv0915, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0915, View.VISIBLE);
                    views.setTextViewText(R.id.tv0915, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv0930, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0930, View.VISIBLE);
                    views.setTextViewText(R.id.tv0930, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv0945, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv0945, View.VISIBLE);
                    views.setTextViewText(R.id.tv0945, firstTwoCharsOfAttendee);
                }
                break;

            case 10:
            case 22:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv1000, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1000, View.VISIBLE);
                    views.setTextViewText(R.id.tv1000, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv1015, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1015, View.VISIBLE);
                    views.setTextViewText(R.id.tv1015, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv1030, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1030, View.VISIBLE);
                    views.setTextViewText(R.id.tv1030, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv1045, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1045, View.VISIBLE);
                    views.setTextViewText(R.id.tv1045, firstTwoCharsOfAttendee);
                }
                break;

            case 11:
            case 23:
                if (min >= 0 && min < 15) {
                    views.setInt(R.id.tv1100, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1100, View.VISIBLE);
                    views.setTextViewText(R.id.tv1100, firstTwoCharsOfAttendee);
                } else if (min >= 15 && min < 30) {
                    views.setInt(R.id.tv1115, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1115, View.VISIBLE);
                    views.setTextViewText(R.id.tv1115, firstTwoCharsOfAttendee);
                } else if (min >= 30 && min < 45) {
                    views.setInt(R.id.tv1130, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1130, View.VISIBLE);
                    views.setTextViewText(R.id.tv1130, firstTwoCharsOfAttendee);
                } else if (min >= 45) {
                    views.setInt(R.id.tv1145, "setBackgroundResource", slotBackground);
                    views.setViewVisibility(R.id.tv1145, View.VISIBLE);
                    views.setTextViewText(R.id.tv1145, firstTwoCharsOfAttendee);
                }
                break;
        }
    }

    /**
     * Maps an event type code to the slot's circular background: 2 gives yellow, 3 gives green,
     * and every other value, including 0, 1 and negatives, gives red.
     */
    private static int getSlotBackground(int eventTypeFromEvent) {
        switch (eventTypeFromEvent) {
            case 2:
                return R.drawable.circular_yellow_button;
            case 3:
                return R.drawable.circular_green_button;
            default:
                return R.drawable.circular_red_button;
        }
    }

    /**
     * Called by the system for widget updates. Each id is rebuilt independently, so with three
     * instances the event query and alarm registration run three times.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("AppWidget", "onUpdate: Widget on Update");
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    /**
     * Runs when the last widget instance is removed. FLAG_NO_CREATE returns the PendingIntent made
     * in updateAppWidget, or null if none exists; in that case nothing is cancelled and no new one
     * is created.
     */
    @Override
    public void onDisabled(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, WidgetService.class), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            // The alarm is cancelled first so it stops firing, then the PendingIntent itself is
            // cancelled so it can no longer be sent.
            alarmMgr.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Accepts a DisplayDay and only writes a log line; it does not touch the widget views.
     */
    public void onEventMainThread(DisplayDay displayDay) {
        Log.d("", "onEventMainThread: From widget");
    }

    /**
     * Hides the 48 slot labels, one for each quarter hour of the 12-hour face. INVISIBLE rather
     * than GONE keeps each label's space in the layout, so the positions of the other slots do not
     * shift.
     */
    public static void hideAllTextViews(RemoteViews rv) {
        rv.setViewVisibility(R.id.tv0000, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0015, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0030, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0045, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0100, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0115, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0130, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0145, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0200, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0215, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0230, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0245, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0300, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0315, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0330, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0345, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0400, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0415, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0430, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0445, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0500, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0515, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0530, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0545, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0600, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0615, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0630, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0645, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0700, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0715, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0730, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0745, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0800, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0815, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0830, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0845, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv0900, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0915, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0930, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv0945, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv1000, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv1015, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv1030, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv1045, View.INVISIBLE);

        rv.setViewVisibility(R.id.tv1100, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv1115, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv1130, View.INVISIBLE);
        rv.setViewVisibility(R.id.tv1145, View.INVISIBLE);
    }

    /**
     * Fills the centre clock. If the next event starts within twelve hours, it shows the event
     * name with " IN" and the time left. Otherwise, or when there is no next event, it shows the
     * current time with the caption "Current Time Is".
     */
    public static void fetchNextEvent(RemoteViews views) {
        Event event = EventRealm.fetchNextEvent();
        // "hh" is a 12-hour field with no AM/PM marker, so 14:05 is displayed as "02:05".
        DateFormat sdf = new SimpleDateFormat("hh:mm");

        // With no next event, the clock falls back to the current wall time.
        if (event == null) {
            views.setTextViewText(R.id.textViewClock, sdf.format(new Date()).toString());
            views.setTextViewText(R.id.tvClockName, "Current Time Is");
        } else {
            Log.d("Widget Service", "buildUpdate: event name " + event.getEventName());

            Calendar currentDate = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            // The window is now plus twelve hours, matching the span of the dial.
            endTime.add(Calendar.HOUR, 12);

            // EventUtils.betweenExclusive decides whether the event's start falls inside that
            // window. Events further out leave the clock showing the current time.
            if (EventUtils.betweenExclusive(event.getStart().millis(), currentDate.getTimeInMillis(),
                    endTime.getTimeInMillis())) {
                // Caption example: an event named "Standup" produces "STANDUP IN".
                views.setTextViewText(R.id.tvClockName, event.getEventName().toUpperCase() + " IN");
                // The remaining time is taken against a fresh DialsDateTime, not currentDate, so
                // it is measured a moment later than the window check. For a start 90 minutes
                // away, diff is 5,400,000 ms, which WidgetService.toRawTime turns into display
                // text.
                long diff = event.getStart().millis() - new DialsDateTime().millis();
                views.setTextViewText(R.id.textViewClock, WidgetService.toRawTime(diff));
            } else {
                // A next event more than twelve hours away is treated like having none: the
                // current time is shown instead of a countdown.
                views.setTextViewText(R.id.textViewClock, sdf.format(new Date()).toString());
                views.setTextViewText(R.id.tvClockName, "Current Time Is");
            }
        }
    }
}
