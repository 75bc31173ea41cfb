/*
 * Static helpers for calendar events, with no instances and no mutable shared state; every call
 * reads preferences, the user store or the event store fresh. Two builders turn a ConnectedEvent
 * into on-screen views: a connector arc plus start and end markers, linked to each other as
 * partners, added to its dial container and stored back into it. They expect the ConnectedEvent to
 * already carry its sizes, times, types, listeners and text views. Other methods work out whether
 * an attendee is the current user, expand recurring iCalendar events with ical4j while dropping
 * excluded dates, fetch the events of one 12-hour dial, and find or count events in a list by
 * start time or primary key.
 */
package com.telrorex.dials.model.util;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.RecurringEventStartEndDate;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.view.dao.ConnectedEvent;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.dials.ChooseTimeDial;
import com.telrorex.dials.view.widgets.dials.MainDial;
import com.telrorex.dials.view.widgets.events.base.Arc;
import com.telrorex.dials.view.widgets.events.moveable.MainDialMovaleEvent;
import com.telrorex.dials.view.widgets.events.moveable.MoveableDialsEvent;
import com.telrorex.dials.view.widgets.events.positionable.PositionableArc;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;

import org.apache.commons.lang.StringUtils;

public final class EventUtils {

    /**
     * Tag used for every log call in this class.
     */
    private static final String TAG = EventUtils.class.getSimpleName();
    /**
     * Compile-time switch for the debug logs in isMeID and getAttendee; while false those log
     * lines are skipped.
     */
    private static final boolean DBG = false;

    /**
     * Private so the class is only used through its static methods.
     */
    private EventUtils() {
    }

    /**
     * Joins the localized event_new text and the text for the given type code with one space. Only
     * the MEETING, CALL and TASK codes are matched, so any other code returns an empty string
     * rather than null.
     */
    public static String defaultEventName(Context context, int type) {
        String eventNew, eventMeeting, eventCall, eventTask;
        eventNew = context.getResources().getString(R.string.event_new);
        eventMeeting = context.getResources().getString(R.string.meeting);
        eventCall = context.getResources().getString(R.string.call);
        eventTask = context.getResources().getString(R.string.task);
        String defaultEventName = "";
        if (type == EventType.MEETING.getCode()) {
            defaultEventName = eventNew + " " + eventMeeting;
        } else if (type == EventType.CALL.getCode()) {
            defaultEventName = eventNew + " " + eventCall;
        } else if (type == EventType.TASK.getCode()) {
            defaultEventName = eventNew + " " + eventTask;
        }
        return defaultEventName;
    }

    /**
     * Both bounds count as inside: x == min or x == max returns true. For example, x = 5 with min
     * 5 and max 9 gives true, and x = 10 gives false.
     */
    public static boolean betweenExclusive(long x, long min, long max) {
        return x >= min && x <= max;
    }

    /**
     * Builds the connector arc and the two MainDialMovaleEvent markers for the main dial, adds all
     * three to the event's dial container, and stores them back into connectedEvent. The arc is
     * added first, so the markers are added after it. margin only shifts the end marker's
     * position.
     */
    public static void addMainDialConnectedEvent(Context context, ConnectedEvent connectedEvent, MainDial mainDial, int margin) {


        // The base arc size is the event width minus its adjustment and the start marker size,
        // plus the dial margin on both sides. For example, width 1000, adjustment 100, start size
        // 80 and margin 20 give 1000 - 100 - 80 + 40 = 860.
        int mMargin = (int) context.getResources().getDimension(R.dimen.dial_margin);
        int size = connectedEvent.getWidth() - connectedEvent.getWidthAdjustment() - connectedEvent.getStartEventSize() + mMargin * 2;
        // Device-specific size adjustments
        if (Util.isSoftKeysPresent(context) && Util.getDeviceWidth(context)==1440 && Util.getScreenDensity(context) > 3.5)
        {

            // Same formula plus 20 pixels, used only on 1440-wide screens with soft keys and
            // density above 3.5. The example above would give 880.
            size = connectedEvent.getWidth() - connectedEvent.getWidthAdjustment() - connectedEvent.getStartEventSize() + mMargin * 2 +20;
        } else if (Util.isSoftKeysPresent(context) && Util.getDeviceHeight(context)==1280){
            if (Util.getDeviceWidth(context)>720) {
                // On screens 1280 high with soft keys and more than 720 wide, the arc is 50 pixels
                // smaller. Narrower screens of that height keep the base size.
                size = connectedEvent.getWidth() - connectedEvent.getWidthAdjustment() - connectedEvent.getStartEventSize() + mMargin * 2 -50;
            }
            else
            {
                size = connectedEvent.getWidth() - connectedEvent.getWidthAdjustment() - connectedEvent.getStartEventSize() + mMargin * 2;
            }

        }

        // The arc is square and pinned to the top-left of the container, so its position comes
        // only from the setSize call below.
        RelativeLayout.LayoutParams cnxLP = new RelativeLayout.LayoutParams(size, size);
        cnxLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cnxLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        connectedEvent.setConnector(new PositionableArc(context));
        connectedEvent.getEventDial().addView(connectedEvent.getConnector(), cnxLP);

        // A bold event draws its arc in DetailsConnector mode; any other event uses the plain
        // Connector mode.
        if (connectedEvent.isBold()) {
            connectedEvent.getConnector().setMode(Arc.Mode.DetailsConnector);
            connectedEvent.getConnector().setBold(true);
        } else {
            connectedEvent.getConnector().setMode(Arc.Mode.Connector);
            connectedEvent.getConnector().setBold(false);
        }

        // A connector type of -1 means unset and falls back to type 0.
        if (connectedEvent.getConnectorType() == -1) {
            connectedEvent.getConnector().setEventType(0);
        } else {
            connectedEvent.getConnector().setEventType(connectedEvent.getConnectorType());
        }
        connectedEvent.getConnector().setStartTime(connectedEvent.getStartTime());
        connectedEvent.getConnector().setEndTime(connectedEvent.getEndTime());
        // The last two arguments are a zero offset and false, which differs from
        // addConnectedEvent, where the flag comes from the caller.
        connectedEvent.getConnector().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), size, 0,false);


        // Each marker is a square view of its own size, pinned top-left like the arc.
        RelativeLayout.LayoutParams startEventLP = new RelativeLayout.LayoutParams(connectedEvent.getStartEventSize(), connectedEvent.getStartEventSize());
        startEventLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        startEventLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        connectedEvent.setMdStartEvent(new MainDialMovaleEvent(context));
        // The marker is linked to the main dial before it is sized, added and given its time.
        connectedEvent.getMdStartEvent().setMainDial(mainDial);

        connectedEvent.getMdStartEvent().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), connectedEvent.getStartEventSize());
        connectedEvent.getEventDial().addView(connectedEvent.getMdStartEvent(), startEventLP);
        connectedEvent.getMdStartEvent().set(connectedEvent.getStartTime());


        connectedEvent.getMdStartEvent().setDrawInlay(connectedEvent.isDrawStartInlay());
        // An unset start type (-1) shows the marker as a TASK.
        if (connectedEvent.getStartType() == -1) {
            connectedEvent.getMdStartEvent().setEventType(EventType.TASK.getCode());
        } else {
            connectedEvent.getMdStartEvent().setEventType(connectedEvent.getStartType());
        }
        connectedEvent.getMdStartEvent().setRole(MainDialMovaleEvent.Role.Start);
        connectedEvent.getMdStartEvent().setMovable(connectedEvent.isMovable());

        // Listeners are attached only when present, so the marker keeps its default click handling
        // otherwise.
        if (connectedEvent.getOnClickListener() != null) {
            connectedEvent.getMdStartEvent().setOnClickListener(connectedEvent.getOnClickListener());
        }

        if (connectedEvent.getOnLongClickListener() !=null){
            // Long clicks must be enabled explicitly before the listener is set.
            connectedEvent.getMdStartEvent().setLongClickable(true);
            connectedEvent.getMdStartEvent().setOnLongClickListener(connectedEvent.getOnLongClickListener());
        }

        RelativeLayout.LayoutParams endEventLP = new RelativeLayout.LayoutParams(connectedEvent.getEndEventSize(), connectedEvent.getEndEventSize());
        endEventLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        endEventLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        connectedEvent.setMdEndEvent(new MainDialMovaleEvent(context));
        connectedEvent.getMdEndEvent().setMainDial(mainDial);
        connectedEvent.getEventDial().addView(connectedEvent.getMdEndEvent(), endEventLP);
        connectedEvent.getMdEndEvent().set(connectedEvent.getEndTime());
        // The end marker offset starts at half the width, minus the start marker size, plus
        // margin. It then gets the same device-specific corrections as the arc size: -20 on
        // 1440-wide dense screens, -30 or -10 on 1280-high screens depending on width.
        if (Util.isSoftKeysPresent(context) && Util.getDeviceWidth(context)==1440 && Util.getScreenDensity(context) > 3.5) {
            connectedEvent.getMdEndEvent().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), connectedEvent.getEndEventSize(), connectedEvent.getWidth() / 2 - connectedEvent.getStartEventSize() -20+ margin, false);

        }
        else if (Util.isSoftKeysPresent(context) && Util.getDeviceHeight(context)==1280) {
            if (Util.getDeviceWidth(context)>720) {
                connectedEvent.getMdEndEvent().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), connectedEvent.getEndEventSize(), connectedEvent.getWidth() / 2 - connectedEvent.getStartEventSize() + margin-30, false);
            }
            else
            {
                connectedEvent.getMdEndEvent().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), connectedEvent.getEndEventSize(), connectedEvent.getWidth() / 2 - connectedEvent.getStartEventSize() + margin-10, false);

            }
        }
        else {
            connectedEvent.getMdEndEvent().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), connectedEvent.getEndEventSize(), connectedEvent.getWidth() / 2 - connectedEvent.getStartEventSize()+ margin, false);
        }
        connectedEvent.getMdEndEvent().setDrawInlay(connectedEvent.isDrawEndInlay());
        // An unset end type (-1) shows the marker as a MEETING, so the two ends of an untyped
        // event are drawn as different types.
        if (connectedEvent.getEndType() == -1) {
            connectedEvent.getMdEndEvent().setEventType(EventType.MEETING.getCode());
        } else {
            connectedEvent.getMdEndEvent().setEventType(connectedEvent.getEndType());
        }
        connectedEvent.getMdEndEvent().setRole(MainDialMovaleEvent.Role.End);
        connectedEvent.getMdEndEvent().setMovable(connectedEvent.isMovable());

        if (connectedEvent.getOnClickListener() != null) {
                Log.d(TAG, "addConnectedEvent: "+connectedEvent.getMdEndEvent().isLongClickable());
                connectedEvent.getMdEndEvent().isLongClickable();
                connectedEvent.getMdEndEvent().setOnClickListener(connectedEvent.getOnClickListener());
        }

        if (connectedEvent.getOnLongClickListener() !=null){
            connectedEvent.getMdStartEvent().setLongClickable(true);
            connectedEvent.getMdEndEvent().setOnLongClickListener(connectedEvent.getOnLongClickListener());
        }

        // The markers point to each other and to the shared arc, so moving one marker can reach
        // its partner and the connector.
        connectedEvent.getMdStartEvent().setPartner(connectedEvent.getMdEndEvent());
        connectedEvent.getMdStartEvent().setConnector(connectedEvent.getConnector());

        connectedEvent.getMdEndEvent().setPartner(connectedEvent.getMdStartEvent());
        connectedEvent.getMdEndEvent().setConnector(connectedEvent.getConnector());

        // Each marker gets its own time, AM/PM and date text views from the ConnectedEvent to show
        // its current value.
        connectedEvent.getMdStartEvent().setTimeDisplay(connectedEvent.getTvStartTime());
        connectedEvent.getMdStartEvent().setAmPmDisplay(connectedEvent.getTvStartAmPm());
        connectedEvent.getMdStartEvent().setTVDisplayDate(connectedEvent.getTvStartDate(), connectedEvent.getTvStartDay(), connectedEvent.getTvStartMonth());

        connectedEvent.getMdEndEvent().setTimeDisplay(connectedEvent.getTvEndTime());
        connectedEvent.getMdEndEvent().setAmPmDisplay(connectedEvent.getTvEndAmPm());
        connectedEvent.getMdEndEvent().setTVDisplayDate(connectedEvent.getTvEndDate(), connectedEvent.getTvEndDay(), connectedEvent.getTvEndMonth());
    }

    /**
     * Builds the same arc-and-two-markers structure as addMainDialConnectedEvent, but with
     * MoveableDialsEvent markers tied to a ChooseTimeDial. The created views are stored through
     * setStartEvent and setEndEvent, not the main-dial setters.
     */
    public static void addConnectedEvent(Context context, ConnectedEvent connectedEvent, ChooseTimeDial mChooseTimeDial, int margin, boolean isChooseTimeDial) {


        // This variant uses the choose-dial margin resource and adds it once, not twice. For
        // example, width 1000, adjustment 100, start size 80 and margin 20 give 840. No
        // device-specific correction is applied.
        int mMargin = (int) context.getResources().getDimension(R.dimen.choose_dial_margin);
        int size = connectedEvent.getWidth() - connectedEvent.getWidthAdjustment() - connectedEvent.getStartEventSize() + mMargin;
        RelativeLayout.LayoutParams cnxLP = new RelativeLayout.LayoutParams(size, size);
        cnxLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cnxLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        connectedEvent.setConnector(new PositionableArc(context));
        connectedEvent.getEventDial().addView(connectedEvent.getConnector(), cnxLP);

        if (connectedEvent.isBold()) {
            connectedEvent.getConnector().setMode(Arc.Mode.DetailsConnector);
            connectedEvent.getConnector().setBold(true);
        } else {
            connectedEvent.getConnector().setMode(Arc.Mode.Connector);
            connectedEvent.getConnector().setBold(false);
        }

        if (connectedEvent.getConnectorType() == -1) {
            connectedEvent.getConnector().setEventType(0);
        } else {
            connectedEvent.getConnector().setEventType(connectedEvent.getConnectorType());
        }
        connectedEvent.getConnector().setStartTime(connectedEvent.getStartTime());
        connectedEvent.getConnector().setEndTime(connectedEvent.getEndTime());
        // isChooseTimeDial is passed through to the arc and to the end marker's sizing.
        connectedEvent.getConnector().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), size, 0, isChooseTimeDial);


        RelativeLayout.LayoutParams startEventLP = new RelativeLayout.LayoutParams(connectedEvent.getStartEventSize(), connectedEvent.getStartEventSize());
        startEventLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        startEventLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        connectedEvent.setStartEvent(new MoveableDialsEvent(context));
        connectedEvent.getStartEvent().setChooseTimeDial(mChooseTimeDial);
        connectedEvent.getEventDial().addView(connectedEvent.getStartEvent(), startEventLP);
        connectedEvent.getStartEvent().set(connectedEvent.getStartTime());

        // The start marker is always sized with the flag true and offset 0, whatever
        // isChooseTimeDial is.
        connectedEvent.getStartEvent().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), connectedEvent.getStartEventSize(), 0, true);
        connectedEvent.getStartEvent().setDrawInlay(connectedEvent.isDrawStartInlay());
        // An unset start type falls back to TASK and an unset end type to MEETING, as in the
        // main-dial builder.
        if (connectedEvent.getStartType() == -1) {
            connectedEvent.getStartEvent().setEventType(EventType.TASK.getCode());
        } else {
            connectedEvent.getStartEvent().setEventType(connectedEvent.getStartType());
        }
        connectedEvent.getStartEvent().setRole(MoveableDialsEvent.Role.Start);
        connectedEvent.getStartEvent().setMovable(connectedEvent.isMovable());

        if (connectedEvent.getOnClickListener() != null) {

            connectedEvent.getStartEvent().setOnClickListener(connectedEvent.getOnClickListener());
        }
        if (connectedEvent.getOnLongClickListener() !=null){
            connectedEvent.getStartEvent().setLongClickable(true);
            connectedEvent.getStartEvent().setOnLongClickListener(connectedEvent.getOnLongClickListener());
        }

        RelativeLayout.LayoutParams endEventLP = new RelativeLayout.LayoutParams(connectedEvent.getEndEventSize(), connectedEvent.getEndEventSize());
        endEventLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        endEventLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        connectedEvent.setEndEvent(new MoveableDialsEvent(context));
        connectedEvent.getEndEvent().setChooseTimeDial(mChooseTimeDial);
        connectedEvent.getEventDial().addView(connectedEvent.getEndEvent(), endEventLP);
        connectedEvent.getEndEvent().set(connectedEvent.getEndTime());


        connectedEvent.getEndEvent().setSize(connectedEvent.getWidth(), connectedEvent.getHeight(), connectedEvent.getEndEventSize(), 0, isChooseTimeDial);
        connectedEvent.getEndEvent().setDrawInlay(connectedEvent.isDrawEndInlay());
        if (connectedEvent.getEndType() == -1) {
            connectedEvent.getEndEvent().setEventType(EventType.MEETING.getCode());
        } else {
            connectedEvent.getEndEvent().setEventType(connectedEvent.getEndType());
        }
        connectedEvent.getEndEvent().setRole(MoveableDialsEvent.Role.End);
        connectedEvent.getEndEvent().setMovable(connectedEvent.isMovable());

        if (connectedEvent.getOnClickListener() != null) {
                Log.d(TAG, "addConnectedEvent: "+connectedEvent.getEndEvent().isLongClickable());
                connectedEvent.getEndEvent().isLongClickable();
                connectedEvent.getEndEvent().setOnClickListener(connectedEvent.getOnClickListener());
        }

        if (connectedEvent.getOnLongClickListener() !=null){
            connectedEvent.getStartEvent().setLongClickable(true);
            connectedEvent.getEndEvent().setOnLongClickListener(connectedEvent.getOnLongClickListener());
        }

        // Partner and connector links are set in both directions, so either marker can reach the
        // other and the shared arc.
        connectedEvent.getStartEvent().setPartner(connectedEvent.getEndEvent());
        connectedEvent.getStartEvent().setConnector(connectedEvent.getConnector());

        connectedEvent.getEndEvent().setPartner(connectedEvent.getStartEvent());
        connectedEvent.getEndEvent().setConnector(connectedEvent.getConnector());

        // The text views from the ConnectedEvent are handed to each marker for its time, AM/PM and
        // date display.
        connectedEvent.getStartEvent().setTimeDisplay(connectedEvent.getTvStartTime());
        connectedEvent.getStartEvent().setAmPmDisplay(connectedEvent.getTvStartAmPm());
        connectedEvent.getStartEvent().setTVDisplayDate(connectedEvent.getTvStartDate(), connectedEvent.getTvStartDay(), connectedEvent.getTvStartMonth());

        connectedEvent.getEndEvent().setTimeDisplay(connectedEvent.getTvEndTime());
        connectedEvent.getEndEvent().setAmPmDisplay(connectedEvent.getTvEndAmPm());
        connectedEvent.getEndEvent().setTVDisplayDate(connectedEvent.getTvEndDate(), connectedEvent.getTvEndDay(), connectedEvent.getTvEndMonth());
    }


    /**
     * Returns true only when all four names are non-blank and the given first and last names,
     * after trimming, match the stored profile names ignoring case. The stored names are not
     * trimmed, and any blank value gives false.
     */
    public static boolean isMe(Context context, String firstName, String lastName) {
        String meFirstName = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.FIRST_NAME);
        String meLastName = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.LAST_NAME);
        if (!StringUtils.isBlank(firstName) && !StringUtils.isBlank(lastName)
                && !StringUtils.isBlank(meFirstName) && !StringUtils.isBlank(meLastName)) {
            if (firstName.trim().equalsIgnoreCase(meFirstName) && lastName.trim().equalsIgnoreCase(meLastName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the event response's raw data, provider, calendar name and email to
     * ICSUtils.parseICSData, which does all the parsing.
     */
    public static Event icsToEvent(Context context, EventResponse eventResponse, boolean alarmNeeded) {
        return ICSUtils.parseICSData(context, eventResponse.getData(), eventResponse.getProviderName(), eventResponse.getCalendarName(), eventResponse.getEmail(), alarmNeeded);
    }

    /**
     * Expands a recurring VEvent into start and end pairs from receivedStartDate up to fifteen
     * months after now, then removes the dates listed as EXDATE in the raw calendar text. Any
     * exception is logged, and the pairs collected so far are returned, so failure gives a partial
     * or empty list rather than null.
     */
    public static ArrayList<RecurringEventStartEndDate> periodFromStartAndEnddateForService(DateTime receivedStartDate, DateTime receivedEndDate, VEvent event, String eventCalendarData) {
        ArrayList<RecurringEventStartEndDate> periodDaysList = new ArrayList<RecurringEventStartEndDate>();
        try {
            Calendar calEnd = Calendar.getInstance();
            // Calendar is lenient by default, so a month index above 11 rolls into a later year.
            // For example, November (index 10) + 15 = 25, which is February two years later.
            calEnd.set(Calendar.MONTH, (calEnd.get(Calendar.MONTH) + 15));
            DateTime end = new DateTime(calEnd.getTime());
            Period period = new Period(receivedStartDate, end);
            PeriodList r = event.calculateRecurrenceSet(period);
            // Each period in the recurrence set becomes one RecurringEventStartEndDate, built from
            // the millisecond values of its range start and end.
            for (Period p : (Iterable<Period>) r) {
                RecurringEventStartEndDate recurringEventStartEndDate = new RecurringEventStartEndDate();
                recurringEventStartEndDate.setStartDate(new DialsDateTime(p.getRangeStart().getTime()));
                recurringEventStartEndDate.setEndDate(new DialsDateTime(p.getRangeEnd().getTime()));
                periodDaysList.add(recurringEventStartEndDate);
            }
            // Any exception thrown while reading the exclusion dates is caught by the catch below,
            // so the expanded list is returned without any removals.
            removeDeletedRecurringEvents(periodDaysList, getListOfRecurringDatesToBeDeleted(eventCalendarData));
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return periodDaysList;
    }


    /**
     * Removes every occurrence whose start date matches an excluded date. The match uses the text
     * before the first "T" of the start's string form, so all occurrences on that day are dropped,
     * whatever their time.
     */
    private static void removeDeletedRecurringEvents(ArrayList<RecurringEventStartEndDate> periodDaysList, ArrayList<String> listOfRecurringDatesToBeDeleted) {
        try {
            for (String eachRecurringDateToBeDeleted : listOfRecurringDatesToBeDeleted) {
                // Matches are collected first and removed afterwards, because removing while
                // iterating the same list would throw a ConcurrentModificationException.
                ArrayList<RecurringEventStartEndDate> recuringEventStartEndDateToBeDeleted = new ArrayList<RecurringEventStartEndDate>();
                for (RecurringEventStartEndDate eachPeriodDayList : periodDaysList) {
                    if (eachPeriodDayList.getStartDate().toString().split("T")[0].equals(eachRecurringDateToBeDeleted)) {
                        recuringEventStartEndDateToBeDeleted.add(eachPeriodDayList);
                    }
                }
                periodDaysList.removeAll(recuringEventStartEndDateToBeDeleted);
            }
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Parses the raw calendar text with ical4j and returns the date part of each EXDATE on its
     * VEVENT component. I/O, parser and date-parse errors are printed and end the loop early,
     * returning whatever dates were already collected.
     */
    private static ArrayList<String> getListOfRecurringDatesToBeDeleted(String eventCalendarData) {
        ArrayList<String> listOfDaysToBeDeleted = new ArrayList<String>();
        try {
            // Data carrying the Google Calendar product identifier has its bare newlines turned
            // into CRLF, the line ending iCalendar requires, before parsing.
            boolean google = eventCalendarData.contains("//Google Inc//Google Calendar");
            StringReader sin;
            if (google) {
                sin = new StringReader(eventCalendarData.replace("\n", "\r\n"));
            } else {
                sin = new StringReader(eventCalendarData);
            }
            CalendarBuilder builder = new CalendarBuilder();
            net.fortuna.ical4j.model.Calendar calendar = builder.build(sin);
            PropertyList EXDATE = calendar.getComponent("VEVENT").getProperties("EXDATE");
            for (Object eachEXDATE : EXDATE) {
                // The value after the first colon of the property text is parsed as a date-time.
                // For example, a property ending ":20200101T090000" yields the day key "20200101"
                // once its string form is cut at "T".
                DateTime dateTime = new DateTime(eachEXDATE.toString().split(":")[1]);
                listOfDaysToBeDeleted.add(dateTime.toString().split("T")[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return listOfDaysToBeDeleted;
    }

    /**
     * Returns true only when the start is strictly earlier than the current device time; a start
     * exactly at now counts as not past.
     */
    public static boolean isInPast(DialsDateTime startTime) {
        long now = Calendar.getInstance().getTimeInMillis();
        long candidate = startTime.millis();
        if (candidate < now) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the attendee list is null or has at most one entry, treating such an event
     * as the user's own. With two or more attendees, it returns true only when the user's own
     * attendee entry is the creator or has the role CHAIR, ignoring case. No matching entry gives
     * false.
     */
    public static boolean iCreatedEvent(Event event) {
        if (event.getAttendees() != null) {
            if (event.getAttendees() == null || event.getAttendees().size() > 1) {
                Attendee attendee = EventUtils.getMyAttendeeObject(event);
                if (attendee != null && (attendee.isCreator() || StringUtils.equalsIgnoreCase(attendee.getRole(), "CHAIR"))) {
                    return true;
                } else {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Fetches the events of one dial face, starting at the given time. past does not change the
     * query.
     */
    public static ArrayList<Event> getEventsForDial(DialsDateTime date, boolean past) {
        long requestedTime = date.millis();
        // A dial covers 12 hours
        long endOfDial = requestedTime - 10 + 43200000L;
        DialsDateTime checkStart = new DialsDateTime(requestedTime);
        DialsDateTime checkEnd = new DialsDateTime(endOfDial);
        // Both bounds are converted to UTC milliseconds before the store query.
        return EventRealm.fetchEventsForTimePeriod(checkStart.millisUTC(), checkEnd.millisUTC(), true, true);
    }

    /**
     * Compares the trimmed email, ignoring case, with the stored app email and the stored internal
     * email, and returns true on either match. When both stored values are blank, or the email is
     * null, it returns false.
     */
    public static boolean isMeID(Context context, String email) {
        String mEmail = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.DIALSAPP_EMAIL);
        String mInternalEmail = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.DIALS_INTERNAL_EMAIL);
        if (StringUtils.isBlank(mEmail) && StringUtils.isBlank(mInternalEmail)) {
            // do nothing
        } else {
            if (email != null && (email.trim().equalsIgnoreCase(mEmail) || email.trim().equalsIgnoreCase(mInternalEmail))) {
                if (DBG) Log.d(TAG, "isMeID: FOUND - ATTENDEES");
                return true;
            }
        }
        return false;
    }

    /**
     * Counts attendees whose names do not match the stored profile names, so the current user is
     * left out. The attendee list must not be null, since isEmpty is called on it directly. Each
     * attendee check reads the preferences again.
     */
    public static int countAttendees(Context context, Event event) {
        int i = 0;
        if (!event.getAttendees().isEmpty()) {
            for (Attendee attendee : event.getAttendees()) {
                if (!isMe(context, attendee.getFirstName(), attendee.getLastName())) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Picks the attendee to show as the other party. The first creator who is not the current user
     * wins at once. Otherwise it returns the last attendee who is not the current user, so for
     * [me, A, B] with no creator the result is B. A null or empty list, or one holding only the
     * user, gives null.
     */
    public static Attendee getAttendee(Context context, Event event) {
        if (event.getAttendees() == null || event.getAttendees().isEmpty()) {
            return null;
        }
        Attendee tempAttendee = null;
        for (Attendee attendee : event.getAttendees()) {
            if (attendee.isCreator() && !isMeID(context, attendee.getEmail())) {
                if (DBG) Log.d(TAG, "FOUND FIRST ITER");

                return attendee;
            }
            if (!isMeID(context, attendee.getEmail())) {
                tempAttendee = attendee;
            }
        }
        if (DBG) Log.d(TAG, "FOUND SECOND ITER");
        return tempAttendee;
    }

    /**
     * Builds an unsaved event with the localized default title, type 0, repeat type "NEVER" and
     * repeat end "0". The start and end objects are stored as passed.
     */
    public static Event defaultEvent(Context context, DialsDateTime startTime, DialsDateTime endTime) {
        final Event newEvent = new Event();
        newEvent.setEventName(context.getResources().getString(R.string.default_event_title));
        newEvent.setStart(startTime);
        newEvent.setEnd(endTime);
        newEvent.setEventType(0);
        newEvent.setRepeatType("NEVER");
        newEvent.setRepeatEnd("0");
        return newEvent;
    }

    /**
     * Counts events in the list whose start equals the given time; a null or empty list gives 0.
     */
    public static int countSimilarEvents(ArrayList<Event> mData, DialsDateTime time) {
        int count = 0;
        if (mData != null && !mData.isEmpty()) {
            for (Event eventView : mData) {
                count += time.equals(eventView.getStart()) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Counts events whose start equals thisEvent's start, including thisEvent itself when it is in
     * the list. For example, three events at 09:00 including thisEvent give 3.
     */
    public static int pureCountSimilarEvents(ArrayList<Event> mData, Event thisEvent) {
        int count = 0;
        if (mData != null && !mData.isEmpty()) {
            for (Event eventView : mData) {
                count += thisEvent.getStart().equals(eventView.getStart()) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Returns the first event whose start equals eventView's start, or null. Events that share a
     * start time cannot be told apart by this lookup.
     */
    public static Event findInData(ArrayList<Event> mData, Event eventView) {
        if (mData != null && !mData.isEmpty()) {
            for (Event event : mData) {
                if (event.getStart().equals(eventView.getStart())) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Looks up an event by comparing the generated primary key of each event with id, and returns
     * the first match or null.
     */
    public static Event findInData(ArrayList<Event> mData, String id) {
        if (mData != null && !mData.isEmpty()) {
            for (Event event : mData) {
                if (event.generatePrimaryKey().equals(id)) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first event whose start equals the given time, or null for a null list, an empty
     * list or no match.
     */
    public static Event findInData(ArrayList<Event> mData, DialsDateTime time) {
        if (mData != null && !mData.isEmpty()) {
            for (Event event : mData) {
                if (event.getStart().equals(time)) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Like pureCountSimilarEvents, but skips events whose primary key equals thisEvent's. For the
     * three events at 09:00 above, the result is 2.
     */
    public static int countSimilarEvents(ArrayList<Event> mData, Event thisEvent) {
        int count = 0;
        if (mData != null && !mData.isEmpty()) {
            for (Event eventView : mData) {
                if (!eventView.generatePrimaryKey().equals(thisEvent.generatePrimaryKey())) {
                    count += thisEvent.getStart().equals(eventView.getStart()) ? 1 : 0;
                }
            }
        }
        return count;
    }

    /**
     * Finds the current user's own entry among the event's attendees by contact value, not by
     * name. The user store is queried before the empty-list check, so it runs even when there are
     * no attendees.
     */
    public static Attendee getMyAttendeeObject(Event event) {
        List<Attendee> attendeeList = event.getAttendees();

        List<User> users = UserRealm.getUsers(event.getProviderName());

        List<String> mailToList = new ArrayList<String>();

        // Collects the lowercased email, phone and iCloud alias of every stored user for the
        // event's provider; blank values are skipped.
        for (User user : users) {
            if (StringUtils.isNotBlank(user.getEmail())) {
                mailToList.add(StringUtils.lowerCase(user.getEmail()));
            }
            if (StringUtils.isNotBlank(user.getPhone())) {
                mailToList.add(StringUtils.lowerCase(user.getPhone()));
            }
            if (StringUtils.isNotBlank(user.getiCloudAlias())) {
                mailToList.add(StringUtils.lowerCase(user.getiCloudAlias()));
            }
        }

        if (attendeeList == null || attendeeList.isEmpty()) {
            return null;
        }
        for (Attendee attendee : attendeeList) {
            // An attendee matches when its lowercased email or phone is in the collected list; the
            // first match is returned. A null email or phone never matches, because only non-blank
            // values were collected.
            if (mailToList.contains(StringUtils.lowerCase(attendee.getEmail())) || mailToList.contains(StringUtils.lowerCase(attendee.getPhone()))) {
                return attendee;
            }
        }
        return null;
    }

}
