package com.telrorex.dials.model.util;

import android.content.Context;
import android.util.Log;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Alarm;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.Data;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.ICS;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.view.util.LogUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.parameter.XParameter;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.model.property.XProperty;
import net.fortuna.ical4j.util.CompatibilityHints;

import org.apache.commons.lang.StringUtils;

/**
 * This is the Util class for ICS objects.
 * It creates ICS data from a Dials Event and creates a Dials Event object with the data received from the ICS.
 */
public final class ICSUtils {


    static {
        // Relaxed parsing, relaxed unfolding and Outlook compatibility let the builder accept
        // calendar data that does not strictly follow the format. The static block runs at class
        // initialisation, before any CalendarBuilder in this class is used.
        CompatibilityHints.setHintEnabled("ical4j.parsing.relaxed", true);
        CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true);
        System.setProperty("ical4j.unfolding.relaxed", "true");
        CompatibilityHints.setHintEnabled("ical4j.compatibility.outlook", true);
        // Turns off ical4j's updating of timezone definitions, so the registry relies on the
        // definitions it already has.
        System.setProperty("net.fortuna.ical4j.timezone.update.enabled", "false");
    }

    private static final String TAG = ICSUtils.class.getSimpleName();
    private static final boolean DBG = false;
    private static final String CALENDAR_PROD_ID = "//Example Vendor//Dials//EN";

    private ICSUtils() {

    }

    /**
     * This method creates an iCalender object with the values from the event and returns the ical string.
     *
     * @param context    context used to read the shared preferences
     * @param dialsEvent event to convert
     * @return the generated ICS
     */
    public static ICS createICS(final Context context, final Event dialsEvent) {

        // Create the calendar
        final Calendar calendar = new Calendar();

        // Set the Prod Id
        calendar.getProperties().add(new ProdId(CALENDAR_PROD_ID));

        // Set version to 2.0
        calendar.getProperties().add(Version.VERSION_2_0);

        // Gregorian calander
        calendar.getProperties().add(CalScale.GREGORIAN);

        // Prepare for setting the TimeZone
        final java.util.Calendar dialsStartCalender = dialsEvent.getStart().makeCalendar();
        // The ical4j zone is looked up by the Java zone ID of the start, and DTSTART and DTEND are
        // written in that zone.
        final TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
        final TimeZone timezone = registry.getTimeZone(dialsStartCalender.getTimeZone().getID());

        // Prepare the start & end timings
        DateTime newIcsStart = new DateTime(dialsEvent.getStart().millis());
        newIcsStart.setTimeZone(timezone);
        DateTime newIcsEnd;
        if (dialsEvent.getEnd() != null) {
            newIcsEnd = new DateTime(dialsEvent.getEnd().millis());
            newIcsEnd.setTimeZone(timezone);
        } else {
            // With no end, the end is set 24 hours after the start.
            final java.util.Calendar tempEndDate = dialsEvent.getStart().makeCalendar();
            tempEndDate.add(java.util.Calendar.HOUR, 24);
            newIcsEnd = new DateTime(tempEndDate.getTimeInMillis());
            newIcsEnd.setTimeZone(timezone);
        }

        // Creating a new VEVENT object.
        final VEvent vevent = new VEvent(newIcsStart, newIcsEnd, dialsEvent.getEventName());

        // Notes
        Description description = new Description(dialsEvent.getNotes());
        vevent.getProperties().add(description);

        // Repeat/Recur
        if (StringUtils.isNotBlank(dialsEvent.getRepeatType()) && !StringUtils.equalsIgnoreCase(dialsEvent.getRepeatType(), "NEVER")) {

            // Only a blank repeat type or "NEVER" (any case) skips this. A null Recur also adds no
            // RRULE.
            RRuleLogicUtility rULU = new RRuleLogicUtility(dialsEvent.getRepeatType(), dialsEvent.getRepeatEnd());
            Recur recur = rULU.getRecur();
            if (recur != null) {
                RRule recurRule = new RRule(recur);
                vevent.getProperties().add(recurRule);
            }
        }

        // Set the UID
        Uid uid = new Uid(UUID.randomUUID().toString());
        // A blank UID gets a fresh random UUID. Otherwise the event's trimmed UID is kept, so
        // serializing the same event again keeps its identity.
        if (StringUtils.isNotBlank(dialsEvent.getUID())) {
            uid = new Uid(StringUtils.trim(dialsEvent.getUID()));
        }
        vevent.getProperties().add(uid);

        // Attendees
        if (dialsEvent.getAttendees() != null && !dialsEvent.getAttendees().isEmpty()) {
            for (Attendee rAttendee : dialsEvent.getAttendees()) {
                // Guard check to make sure that we don't duplicate the chair/organizer.
                if (!StringUtils.equalsIgnoreCase(dialsEvent.getEmail(), rAttendee.getEmail())) {
                    if (!rAttendee.isCreator()) {
                        String mailTo;
                        // The phone is preferred over the email for the calendar address. Spaces
                        // are removed because URI.create throws IllegalArgumentException on a
                        // space.
                        if (StringUtils.isNotBlank(rAttendee.getPhone())) {
                            mailTo = "mailto:" + rAttendee.getPhone().replace(" ", "");
                        } else {
                            mailTo = "mailto:" + rAttendee.getEmail().replace(" ", "");
                        }
                        net.fortuna.ical4j.model.property.Attendee attendee = new net.fortuna.ical4j.model.property.Attendee(URI.create(mailTo));
                        attendee.getParameters().add(Role.REQ_PARTICIPANT); // The participant's role in the meeting.

                        // The phone is added as a non-standard TEL parameter.
                        if (StringUtils.isNotBlank(rAttendee.getPhone())) {
                            XParameter phoneParam = new XParameter("TEL", rAttendee.getPhone());
                            attendee.getParameters().add(phoneParam);
                        }

                        // Attendees start with NEEDS-ACTION so that they can update their status.
                        attendee.getParameters().add(PartStat.NEEDS_ACTION);

                        // Attendee name.
                        String attendeeName = StringUtils.trim(StringUtils.join(new String[]{rAttendee.getFirstName(), rAttendee.getLastName()}, " "));
                        attendee.getParameters().add(new Cn(attendeeName));

                        // Add the attendee
                        vevent.getProperties().add(attendee);
                    } else {
                        // A creator with another email is not written as an attendee here.
                        LogUtils.LOGD(TAG, "Creator attendee skipped");
                    }
                } else {
                    // If attendee is creator then add as organizer, in this case it's handled in below
                    // code anyways so not adding here.
                    if (!rAttendee.isCreator()) {
                        // The user's own entry is written by the code below.
                        LogUtils.LOGD(TAG, "User attendee skipped");
                    }
                }
            }

            //////////////////////
            // Organizer
            /////////////////////
            net.fortuna.ical4j.model.property.Attendee attendee = new net.fortuna.ical4j.model.property.Attendee(URI.create("mailto:" + dialsEvent.getEmail()));
            attendee.getParameters().add(Role.CHAIR);
            attendee.getParameters().add(PartStat.ACCEPTED);

            // Retrieve names from preference
            // Note: These are the organizer/chair's name
            String firstName = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.FIRST_NAME);
            String lastName = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.LAST_NAME);
            String attendeeName = StringUtils.trim(StringUtils.join(new String[]{firstName, lastName}, " "));
            attendee.getParameters().add(new Cn(attendeeName));

            // Set this as the attendee
            vevent.getProperties().add(attendee);

            Organizer organizer = new Organizer(URI.create("mailto:" + dialsEvent.getEmail()));
            organizer.getParameters().add(new Cn(attendeeName));
            vevent.getProperties().add(organizer);
        }

        // Event Provider Name
        if (StringUtils.isNotBlank(dialsEvent.getProviderName())) {
            XProperty xCalProperty = new XProperty("X-EVENT-INITIAL-PROVIDER", dialsEvent.getProviderName());
            vevent.getProperties().add(xCalProperty);
        }

        // Location Info
        if (StringUtils.isNotBlank(dialsEvent.getLatitude()) && StringUtils.isNotBlank(dialsEvent.getLongitude())) {
            // Latitude and longitude are written only as a pair, and parseICSData reads them back
            // only when both are present.
            XProperty xCalPropertyLat = new XProperty("X-LOCATION-LATITUDE", dialsEvent.getLatitude());
            XProperty xCalPropertyLng = new XProperty("X-LOCATION-LONGITUDE", dialsEvent.getLongitude());
            vevent.getProperties().add(xCalPropertyLat);
            vevent.getProperties().add(xCalPropertyLng);
        }

        // Event Calendar Info
        if (StringUtils.isNotBlank(dialsEvent.getCalendarName())) {
            XProperty xCalProperty = new XProperty("X-EVENT-INITIAL-CALENDAR", dialsEvent.getCalendarName());
            vevent.getProperties().add(xCalProperty);
        }

        // Event Type
        String dialsEventType = EventType.getByCode(dialsEvent.getEventType()).getLabel();
        // X-EVENT-TYPE holds the label, not the code. parseICSData maps it back with
        // EventType.getByLabel.
        XProperty xEvntTypeProperty = new XProperty("X-EVENT-TYPE", dialsEventType);
        vevent.getProperties().add(xEvntTypeProperty);

        // Alarms
        // Note: There can be 0 to many alarms.
        if (dialsEvent.getAlarms() != null && !dialsEvent.getAlarms().isEmpty()) {
            List<String> minArray = new ArrayList<>();
            for (Alarm rAlarm : dialsEvent.getAlarms()) {
                // A minute value of -1 is skipped. It gets neither a VALARM nor an entry in
                // X-EVENT-ALARMS.
                if (rAlarm.getMin() != -1) {

                    // The negative minute count puts the trigger before the event start.
                    // alarmMinBefore turns such a trigger back into the same positive count, so 15
                    // here reads back as 15.
                    VAlarm alarm = new VAlarm(new Dur(0, 0, -rAlarm.getMin(), 0));
                    PropertyList alarmProps = alarm.getProperties();
                    alarmProps.add(Action.DISPLAY);
                    alarmProps.add(new Description(dialsEvent.getEventName()));
                    vevent.getAlarms().add(alarm);
                    minArray.add("" + rAlarm.getMin());
                }
            }
            // Joins the kept minutes with "|", so 5 and 15 become "5|15", which parseICSData
            // splits back into alarms. If every alarm was -1, the list is empty, the join is blank
            // and no X-EVENT-ALARMS is written.
            String minStr = StringUtils.join(minArray.toArray(), "|");
            if (StringUtils.isNotBlank(minStr) && !minStr.equalsIgnoreCase("-1")) {
                XProperty xCalAlarmsProp = new XProperty("X-EVENT-ALARMS", minStr);
                vevent.getProperties().add(xCalAlarmsProp);
            }
        }

        String userId = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.USER_ID);
        if (StringUtils.isNotBlank(userId)) {
            // Written whenever a user id is stored, independent of attendees and alarms.
            XProperty submittedByProp = new XProperty("X-BEDEWORK-SUBMITTEDBY", userId);
            vevent.getProperties().add(submittedByProp);
        }

        // Event Location Address Info
        if (StringUtils.isNotBlank(dialsEvent.getLocationAddress())) {
            Location addrLoc = new Location(dialsEvent.getLocationAddress());
            vevent.getProperties().add(addrLoc);
        }

        // Adding the vevent component to the calendar object
        calendar.getComponents().add(vevent);
        // Generate and return the ics event with all the values mapped.
        return new ICS(calendar.toString());
    }

    /**
     * This method updates the status of the ics object and returns the same.
     *
     * @param context          context of the caller
     * @param dialsEvent       event whose calendar data is updated
     * @param dialsEventStatus new status (1 accepted, 2 tentative, 3 declined, otherwise needs action)
     * @return the updated ICS, or null on failure
     */
    public static ICS updateActionICS(Context context, Event dialsEvent, int dialsEventStatus) {
        ICS updatedICS = null;
        try {
            StringReader sin = new StringReader(dialsEvent.getData().getProps().getCalendarData());

            //parse the calendarData into ICal4j
            CalendarBuilder builder = new CalendarBuilder();
            Calendar calendar = builder.build(sin);
            // Only the first VEVENT in the calendar is read and updated. A calendar without one
            // fails on first use, and the method returns null.
            VEvent vevent = (VEvent) calendar.getComponent("VEVENT");

            List<User> dbUserList = UserRealm.getUsers(dialsEvent.getProviderName());
            List<String> userIdList = new ArrayList<>();

            for (User existingUser : dbUserList) {
                if (StringUtils.isNotBlank(existingUser.getEmail())) {
                    // Email, phone and alias are all lowercased, so the attendee lookup below
                    // ignores case.
                    userIdList.add(StringUtils.lowerCase(existingUser.getEmail()));
                }
                if (StringUtils.isNotBlank(existingUser.getPhone())) {
                    userIdList.add(StringUtils.lowerCase(existingUser.getPhone()));
                }
                if (StringUtils.isNotBlank(existingUser.getiCloudAlias())) {
                    userIdList.add(StringUtils.lowerCase(existingUser.getiCloudAlias()));
                }
            }

            if (vevent.getProperties().getProperty(Property.ATTENDEE) != null) {
                PropertyList props = vevent.getProperties().getProperties(Property.ATTENDEE);
                net.fortuna.ical4j.model.property.Attendee attendees = null;

                if (!props.isEmpty()) {
                    for (int i = 0; i < props.size(); i++) {
                        attendees = (net.fortuna.ical4j.model.property.Attendee) props.get(i);

                        String attendeeId = null;
                        // The EMAIL parameter is preferred. Without it, the calendar address after
                        // "mailto:" is used.
                        if (attendees.getParameters() != null && attendees.getParameters().getParameter("EMAIL") != null &&
                                StringUtils.isNotBlank(attendees.getParameters().getParameter("EMAIL").getValue())) {
                            attendeeId = attendees.getParameters().getParameter("EMAIL").getValue();
                        }

                        if (StringUtils.isBlank(attendeeId)) {
                            attendeeId = attendees.getCalAddress().getSchemeSpecificPart();
                        }

                        // Only attendees matching one of the provider's stored users get the new
                        // status. All others are left as they were.
                        if (userIdList.contains(StringUtils.lowerCase(attendeeId))) {

                            PartStat status = PartStat.NEEDS_ACTION;

                            // Any status other than 1, 2 or 3 writes NEEDS-ACTION.
                            if (dialsEventStatus == 1) {
                                status = PartStat.ACCEPTED;
                            } else if (dialsEventStatus == 2) {
                                status = PartStat.TENTATIVE;
                            } else if (dialsEventStatus == 3) {
                                status = PartStat.DECLINED;
                            }

                            // The old PARTSTAT is removed first, so the attendee carries a single
                            // status.
                            attendees.getParameters().remove(attendees.getParameters().getParameter("PARTSTAT"));
                            attendees.getParameters().add(status); //adding the updated status

                        }
                    }
                }
            }
            updatedICS = new ICS(calendar.toString());
        } catch (Exception ex) {
            // Any failure is logged, and the method returns null.
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
        }
        return updatedICS;
    }

    /**
     * Converts an ICS object in the Data to the Dials Event object.
     *
     * @param context                context used to read the shared preferences and resources
     * @param dialsServerData        data holding the calendar data
     * @param dialsEventProviderName provider name set on the event
     * @param calendarName           calendar name set on the event
     * @param dialsUserEmailId       email set on the event
     * @param reminderNeeded         whether a default alarm is added when the ICS has none
     * @return the parsed event, or null on failure
     */
    public static Event parseICSData(Context context, final Data dialsServerData,
                                     final String dialsEventProviderName,
                                     final String calendarName,
                                     final String dialsUserEmailId, boolean reminderNeeded) {
        Event dialsEventObject = null;

        try {
            StringReader sin = new StringReader(dialsServerData.getProps().getCalendarData());
            //parse the calendarData into ICal4j
            CalendarBuilder builder = new CalendarBuilder();
            Calendar calendar = builder.build(sin);
            VEvent vevent = (VEvent) calendar.getComponent("VEVENT");

            // Create a new event object and set the ICS ID.
            dialsEventObject = new Event();
            // A calendar without a VEVENT or a UID throws here and ends in the catch below, so the
            // method returns null.
            dialsEventObject.setUID(vevent.getUid().getValue());
            // Saving the server returned object to the entity
            dialsEventObject.setData(dialsServerData);
            if (vevent.getSummary() != null) {
                dialsEventObject.setEventName(vevent.getSummary().getValue());
            }

            long dstOffset;
            long icsStartEpoch = vevent.getStartDate().getDate().getTime();
            // getDefault is the static method inherited from java.util.TimeZone, so this is the
            // device's default zone, not a zone from the ical4j registry.
            java.util.TimeZone timeZone = TimeZone.getDefault();
            // getOffset(long) returns the full offset at that instant, standard plus daylight
            // saving, not only the daylight part. It is used only by the two fallback branches
            // below.
            dstOffset = timeZone.getOffset(icsStartEpoch);

            // The all-day test scans the raw calendar text rather than the parsed property. Any
            // DTSTART carrying a VALUE parameter takes this branch, and the same text test decides
            // the end below.
            if (dialsServerData.getProps().getCalendarData().contains("DTSTART;VALUE=")) {
                //checking the event is all day event

                LogUtils.LOGD("Entered : ", String.valueOf(dialsEventObject.getEventName()));

                //set the start event date
                String dateInStr = vevent.getStartDate().getDate().toString();
                // A date-only value prints as yyyyMMdd, eight digits. The start is rebuilt from
                // those digits at midnight, and the parsed month (1 to 12) is passed minus one.
                if (StringUtils.isNotBlank(dateInStr) && dateInStr.length() == 8) {

                    int year = Integer.valueOf(StringUtils.substring(dateInStr, 0, 4));
                    int month = Integer.valueOf(StringUtils.substring(dateInStr, 4, 6));
                    int day = Integer.valueOf(StringUtils.substring(dateInStr, 6, 8));

                    dialsEventObject.setStart(new DialsDateTime(year, month - 1, day, 0, 0, 0));
                    LogUtils.LOGD("EnteredDone : ", vevent.getName() + "  " + dialsEventObject.getStart());

                } else {
                    //not sure when it goes here
                    dialsEventObject.setStart(new DialsDateTime(icsStartEpoch - dstOffset));

                }

            } else {
                //allday event false
                if (vevent.getEndDate() != null) {
                    // A timed event with an end keeps the exact parsed instant, without the offset
                    // shift used in the fallback branches.
                    dialsEventObject.setStart(new DialsDateTime(icsStartEpoch));
                    Log.d(TAG, "parseICSData: event name  " + dialsEventObject.getEventName());
                    Log.d(TAG, "parseICSData: normal " +  new DialsDateTime(icsStartEpoch));
                } else {
                    //let's say the event doesn't have end date

                    //set the start event date
                    String dateInStr = vevent.getStartDate().getDate().toString();
                    if (StringUtils.isNotBlank(dateInStr) && dateInStr.length() >= 8) {

                        // A date-time value prints as yyyyMMdd'T'HHmmss. Only the part before the
                        // T is used, so an event with no end starts at midnight of its start day
                        // and loses its time of day.
                        String dateTimeWithT[] = dateInStr.split("T");

                        int year = Integer.valueOf(StringUtils.substring(dateTimeWithT[0], 0, 4));
                        int month = Integer.valueOf(StringUtils.substring(dateTimeWithT[0], 4, 6));
                        int day = Integer.valueOf(StringUtils.substring(dateTimeWithT[0], 6, 8));

                        dialsEventObject.setStart(new DialsDateTime(year, month - 1, day, 0, 0, 0));

                    } else {
                        //not sure when it goes here
                        dialsEventObject.setStart(new DialsDateTime(icsStartEpoch - dstOffset));

                    }

                }
            }


            // No DTEND, or a date-valued DTSTART, always yields an all-day event with a null end,
            // whatever the start branches above did.
            if (vevent.getEndDate() == null || dialsServerData.getProps().getCalendarData().contains("DTSTART;VALUE=")) {
                //if end date is null make that event as all day event
                dialsEventObject.setEnd(null);
                dialsEventObject.setAllDayEvent(true);

            } else {

                String startDateTimeArray[] = vevent.getStartDate().getDate().toString().split("T");
                String endDateTimeArray[] = vevent.getEndDate().getDate().toString().split("T");
                //end event present but if all strings contains only zeros, then it also all day event
                if (startDateTimeArray[1] != null && endDateTimeArray[1] != null && startDateTimeArray[1].contains("000000")
                        && endDateTimeArray[1].contains("000000")) {
                    dialsEventObject.setEnd(null);
                    dialsEventObject.setAllDayEvent(true);
                } else {
                    dialsEventObject.setEnd(new DialsDateTime(vevent.getEndDate().getDate().getTime()));

                    //if the difference of start date and end exceeds 23.5 hours then set it to allday event
                    if ( dialsEventObject.getEnd().millis() -  dialsEventObject.getStart().millis() > 84600000L ){
                        dialsEventObject.setEnd(null);
                        dialsEventObject.setAllDayEvent(true);
                    }
                }
            }

            // Notes
            if (vevent.getDescription() != null && !StringUtils.isBlank(vevent.getDescription().getValue())) {
                dialsEventObject.setNotes(vevent.getDescription().getValue());
            }

            //The recurring event can be set after this:
            if (vevent.getProperty("RRULE") != null) {
                dialsEventObject.setRrule(vevent.getProperty("RRULE").getValue());
                // The stored rule text is parsed again to extract FREQ as the repeat type, UNTIL
                // as the repeat end (null when absent) and the interval.
                RRule exchangeRULE = new RRule(dialsEventObject.getRrule());
                String recur = exchangeRULE.getRecur().getFrequency();
                Date until = exchangeRULE.getRecur().getUntil();
                int interval = exchangeRULE.getRecur().getInterval();
                dialsEventObject.setRepeatType(recur);
                dialsEventObject.setRepeatEnd(until != null ? until.toString() : null);
                dialsEventObject.setRepeating(true);
                dialsEventObject.setRepeatInterval(interval);
            } else {
                // Events without an RRULE get an empty rule string rather than null.
                dialsEventObject.setRrule("");
                dialsEventObject.setRepeating(false);
            }

            // Get the organizer
            String organizerCalAddressId = null;
            if (vevent.getOrganizer() != null) {
                organizerCalAddressId = vevent.getOrganizer().getCalAddress().getSchemeSpecificPart();
            }

            // Get the list of attendees
            if (vevent.getProperties().getProperty(Property.ATTENDEE) != null) {
                PropertyList props = vevent.getProperties().getProperties(Property.ATTENDEE);
                net.fortuna.ical4j.model.property.Attendee attendees = null;

                if (!props.isEmpty()) {
                    // Create a new Attendee for each entry
                    for (int i = 0; i < props.size(); i++) {

                        attendees = (net.fortuna.ical4j.model.property.Attendee) props.get(i);

                        // Creating the attendeed object and set the values
                        Attendee dialsAttendeeObject = new Attendee();

                        String role;
                        // A missing or blank ROLE defaults to REQ-PARTICIPANT.
                        if (attendees.getParameter("ROLE") != null && !StringUtils.isBlank(attendees.getParameter("ROLE").getValue())) {
                            role = attendees.getParameter("ROLE").getValue();
                        } else {
                            role = "REQ-PARTICIPANT";
                        }
                        dialsAttendeeObject.setRole(role);

                        // The Line is not generated by us so sometimes the CN doesn't exist which means
                        // our code chokes and returns a null pointer. We do the below check so that we
                        // can prevent it.
                        String[] nameArray = attendees.getParameter("CN") != null
                                ? StringUtils.split(attendees.getParameter("CN").getValue(), " ") : null;
                        if (nameArray != null && nameArray.length > 0) {
                            // Handling it in case a firsName has a blank space.
                            dialsAttendeeObject.setFirstName(StringUtils.isNotBlank(nameArray[0]) ? StringUtils.trim(nameArray[0]) : null);
                            if (nameArray.length > 1) {
                                dialsAttendeeObject.setLastName(StringUtils.join(Arrays.copyOfRange(nameArray, 1, nameArray.length), " "));
                            }
                        }
                        //fetching the email id
                        String attendeeEmaailId = null;
                        if (attendees.getParameters() != null && attendees.getParameters().getParameter("EMAIL") != null &&
                                StringUtils.isNotBlank(attendees.getParameters().getParameter("EMAIL").getValue())) {
                            attendeeEmaailId = attendees.getParameters().getParameter("EMAIL").getValue();
                            dialsAttendeeObject.setEmail(attendeeEmaailId);
                        }

                        // fetching the phone
                        if (attendees.getParameters() != null && attendees.getParameters().getParameter("TEL") != null &&
                                StringUtils.isNotBlank(attendees.getParameters().getParameter("TEL").getValue())) {
                            String phoneNo = attendees.getParameters().getParameter("TEL").getValue();
                            dialsAttendeeObject.setPhone(phoneNo);
                        }

                        // When there is no EMAIL parameter, the calendar address without its
                        // scheme becomes the email.
                        if (StringUtils.isBlank(attendeeEmaailId)) {
                            attendeeEmaailId = attendees.getCalAddress().getSchemeSpecificPart();
                            dialsAttendeeObject.setEmail(attendeeEmaailId);
                        }
                        dialsAttendeeObject.setCreator(false);
                        // Updating the Creator
                        if (StringUtils.equalsIgnoreCase(role, "CHAIR") || StringUtils.equalsIgnoreCase(dialsAttendeeObject.getEmail(), organizerCalAddressId)) {
                            dialsAttendeeObject.setCreator(true);
                        }

                        // Status: 1 accepted, 2 tentative, 3 declined, 0 pending
                        if (attendees.toString().contains("PARTSTAT")) {
                            String status = attendees.getParameters().getParameter("PARTSTAT").getValue();
                            if (StringUtils.equalsIgnoreCase(status, "ACCEPTED")) {
                                dialsAttendeeObject.setStatus(1);
                            } else if (StringUtils.equalsIgnoreCase(status, "TENTATIVE")) {
                                dialsAttendeeObject.setStatus(2);
                            } else if (StringUtils.equalsIgnoreCase(status, "DECLINED")) {
                                dialsAttendeeObject.setStatus(3);
                            } else {
                                dialsAttendeeObject.setStatus(0);
                            }
                        } else {
                            dialsAttendeeObject.setStatus(0);
                        }

                        dialsEventObject.getAttendees().add(dialsAttendeeObject);

                    }
                }
            }
            // The email, provider and calendar name come from the caller, not from the ICS.
            dialsEventObject.setEmail(dialsUserEmailId);

            // Setting the event Provider
            dialsEventObject.setProviderName(dialsEventProviderName);

            if (vevent.getProperty("X-LOCATION-LATITUDE") != null && vevent.getProperty("X-LOCATION-LONGITUDE") != null) {
                String lat = vevent.getProperty("X-LOCATION-LATITUDE").getValue();
                String lng = vevent.getProperty("X-LOCATION-LONGITUDE").getValue();
                lat = StringUtils.isNotBlank(lat) ? lat : "999";
                dialsEventObject.setLatitude(lat);
                lng = StringUtils.isNotBlank(lng) ? lng : "999";
                dialsEventObject.setLongitude(lng);
            }

            // Setting the Calendar Name
            dialsEventObject.setCalendarName(calendarName);

            if (vevent.getProperty("X-EVENT-TYPE") != null) {
                String dialsEventTypeStr = vevent.getProperty("X-EVENT-TYPE").getValue();
                // The label written by createICS is mapped back to its code.
                int eventTypeId = EventType.getByLabel(dialsEventTypeStr).getCode();
                dialsEventObject.setEventType(eventTypeId);
            } else {
                // If an existing event is being added then we only have the title to do a best guess
                // of the actual event.
                String eventName = StringUtils.defaultString(dialsEventObject.getEventName()).toLowerCase();
                // Keywords are matched as substrings of the lowercased title, in this order.
                // "meeting" matches "meet", and "conference lunch" is typed 2 because the call
                // check runs first.
                if (eventName.contains("call") || eventName.contains("phone") || eventName.contains("conference")) {
                    // Could be a call.
                    dialsEventObject.setEventType(2);
                } else if (eventName.contains("meet") || eventName.contains("mtg") || eventName.contains("breakfast") || eventName.contains("lunch") || eventName.contains("dinner")) {
                    // Could be a meeting.
                    dialsEventObject.setEventType(1);
                } else {
                    // Could be a other.
                    dialsEventObject.setEventType(3);
                }
            }

            //Alarms
            // X-EVENT-ALARMS set which means we created these events, or "VALARM" exists,
            // otherwise a default alarm is added if needed.
            if (vevent.getProperty("X-EVENT-ALARMS") != null) {
                // The min value will be separated and stored as a "|"
                String alarmArray[] = StringUtils.split(vevent.getProperty("X-EVENT-ALARMS").getValue(), '|');
                // X-EVENT-ALARMS takes priority over any VALARM components. Its entries are
                // appended to getAlarms(), and an entry that is not an integer is skipped
                // silently.
                if (alarmArray != null && alarmArray.length > 0) {
                    for (String minNo : alarmArray) {

                        try {
                            Alarm alarm = new Alarm();
                            alarm.setMin(Integer.parseInt(minNo));
                            alarm.setDescription(dialsEventObject.getEventName());
                            alarm.setAction("DISPLAY");
                            dialsEventObject.getAlarms().add(alarm);
                        } catch (Exception ex) {

                        }
                    }
                }
            } else if (vevent.getAlarms() != null && vevent.getAlarms().size() > 0) {

                ComponentList al = vevent.getAlarms();

                // The existing alarms are replaced by the ones from the VALARM components.
                if (al != null && !al.isEmpty()) {
                    // Unlike the X-EVENT-ALARMS path, this branch replaces the alarm list before
                    // filling it.
                    dialsEventObject.setAlarms(new ArrayList<Alarm>());
                    for (int i = 0; i < al.size(); i++) {
                        VAlarm alarm = (VAlarm) al.get(i);

                        if (alarm != null) {
                            try {
                                // When the default notification preference equals the "no alarms"
                                // resource string, every VALARM is ignored and the list stays
                                // empty. Any exception for one alarm, such as a missing
                                // preference, description or action, skips only that alarm.
                                String defalutNotification = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.DEFAULT_NOTIFICATION_TIME);
                                if (defalutNotification.equalsIgnoreCase(context.getResources().getString(R.string.alarm_no_alarms))) {
                                } else {

                                    Alarm dialsAlarmObject = new Alarm();
                                    dialsAlarmObject.setMin(alarmMinBefore(alarm));
                                    dialsAlarmObject.setDescription(alarm.getDescription().getValue());
                                    dialsAlarmObject.setAction(alarm.getAction().getValue());

                                    dialsEventObject.getAlarms().add(dialsAlarmObject);
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }
                }
            } else {
                // Reached only when the ICS has neither X-EVENT-ALARMS nor VALARMs. A default
                // alarm is added only when the caller asks for one.
                if (reminderNeeded) {
                    String defalutNotification = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.DEFAULT_NOTIFICATION_TIME);
                    if (StringUtils.isBlank(defalutNotification)) {
                        // A blank preference falls back to the "10 MIN BEFORE" key of
                        // AlarmUtils.ALARM_TIME_MAP.
                        defalutNotification = "10 MIN BEFORE";
                    }

                    int defaultNotificationMin = AlarmUtils.ALARM_TIME_MAP.get(defalutNotification);
                    Alarm alarm = new Alarm();
                    // A mapped value of -1 adds no alarm.
                    if (defaultNotificationMin != -1) {
                        alarm.setMin(defaultNotificationMin);
                        alarm.setDescription(dialsEventObject.getEventName());
                        alarm.setAction("DISPLAY");
                        dialsEventObject.getAlarms().add(alarm);
                    }
                }
            }

            // Updating the Event Address details if there are any locations tied to the event
            if (vevent.getLocation() != null && StringUtils.isNotBlank(vevent.getLocation().getValue())) {
                dialsEventObject.setLocationAddress(vevent.getLocation().getValue());
            }

            // Check if the status is cancelled so that we can take an action accordingly.
            // Else its not cancelled.
            if (vevent.getProperty(net.fortuna.ical4j.model.Property.STATUS) != null) {
                // The comparison is case-sensitive. CANCELLED gives 102, UPDATED gives 103 and any
                // other value gives 101. Without a STATUS property, the status is left unset.
                if (vevent.getProperty(net.fortuna.ical4j.model.Property.STATUS).getValue().equals("CANCELLED")) {
                    dialsEventObject.setStatus(Constants.CANCELLED);
                } else if (vevent.getProperty(net.fortuna.ical4j.model.Property.STATUS).getValue().equals("UPDATED")) {
                    dialsEventObject.setStatus(Constants.UPDATED);
                } else {
                    dialsEventObject.setStatus(Constants.CONFIRMED);
                }
            }
        } catch (ParserException ex) {
            // Every failure is logged and null is returned, so callers must handle a null event.
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
            dialsEventObject = null;
        } catch (IOException ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
            dialsEventObject = null;
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
            dialsEventObject = null;
        }

        return dialsEventObject;
    }

    /**
     * Helper method to convert alarm trigger duration into minutes
     *
     * @param alarm the alarm whose trigger is read
     * @return int
     */
    protected static int alarmMinBefore(VAlarm alarm) {
        int mins = 0;
        if (alarm.getTrigger() != null) {
            Dur dur = alarm.getTrigger().getDuration();
            if (dur != null) {
                // Folds the whole duration into minutes and flips the sign, so a trigger before
                // the start comes out positive. For a trigger of minus 15 minutes, -(15) gives -15
                // and the negative flag turns it into 15. A trigger of 1 week and 2 days gives
                // ((1*7+2)*24)*60 = 12960 before the sign is flipped. Seconds are dropped.
                mins = -(((dur.getWeeks() * 7 + dur.getDays()) * 24 + dur.getHours()) * 60 + dur.getMinutes());
                if (dur.isNegative()) {
                    mins *= -1;
                }
            }
        }

        return mins;
    }
}
