/*
 * Scans the seven days starting at a given date for particular dates, and builds the flat calendar
 * list for display: for each supported provider and each stored user of it, a header entry
 * followed by that user's stored calendars.
 */
package com.telrorex.dials.model.util;

import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CalendarUtils {

    private static final String TAG = CalendarUtils.class.getSimpleName();
    private static final boolean DBG = false;

    private CalendarUtils() {
    }

    public static DialsDateTime containsFirstOfMonth(DialsDateTime data, String TAG) {
        DialsDateTime first = null;
        // Checks offsets 0 through 6 from data and stops at the first day numbered 1; for example,
        // starting Jan 28 it tries Jan 28 to Feb 3 and returns Feb 1, while a week with no first
        // day yields null.
        for (int i = 0; i < Constants.DAYS_IN_WEEK && first == null; i++) {
            // A fresh Calendar per pass keeps each add relative to data rather than cumulative.
            Calendar tmpCal = data.makeCalendar();
            tmpCal.add(Calendar.DAY_OF_MONTH, i);
            DialsDateTime tmpDate = new DialsDateTime(tmpCal);
            if (tmpDate.day() == 1) {
                first = tmpDate;
            }
        }
        return first;
    }

    public static DialsDateTime containsFirstOfSpecificMonth(DialsDateTime data, DialsDateTime lastDate) {
        DialsDateTime first = null;
        for (int i = 0; i < Constants.DAYS_IN_WEEK && first == null; i++) {
            Calendar tmpCal = data.makeCalendar();
            tmpCal.add(Calendar.DAY_OF_MONTH, i);
            DialsDateTime tmpDate = new DialsDateTime(tmpCal);
            boolean day1, month1;
            day1 = tmpDate.day() == 1;
            // Only the month number is compared, not the year, so the match is the first day of
            // lastDate's month in any year.
            month1 = tmpDate.iMonth() == lastDate.iMonth();
            if (day1 && month1) {
                first = tmpDate;
            }
        }
        return first;
    }

    public static DialsDateTime containsSpecificDay(DialsDateTime data, DialsDateTime specificDate) {
        DialsDateTime myDate = null;
        for (int i = 0; i < Constants.DAYS_IN_WEEK && myDate == null; i++) {
            Calendar tmpCal = data.makeCalendar();
            tmpCal.add(Calendar.DAY_OF_MONTH, i);
            DialsDateTime tmpDate = new DialsDateTime(tmpCal);
            if (tmpDate.equalsDate(specificDate)) {
                // Returns the passed specificDate object itself, not the computed tmpDate.
                myDate = specificDate;
            }
        }
        return myDate;
    }

    /**
     * Results follow the order of SUPPORTED_PROVIDERS; a provider whose list is empty contributes
     * nothing.
     */
    public static List<com.telrorex.dials.model.beans.dao.Calendar> getVisibleCalendars()
    {
        List<com.telrorex.dials.model.beans.dao.Calendar> visibleCalendarsList = new ArrayList<>();
        for(String provider : GlobalConfig.SUPPORTED_PROVIDERS)
        {
            List<com.telrorex.dials.model.beans.dao.Calendar> particularProviderList = getAllCalendarsOfProvider(provider);
            if(particularProviderList != null && !particularProviderList.isEmpty())
            {
                visibleCalendarsList.addAll(particularProviderList); //Add all the calendars of the said provider
            }
        }
        return visibleCalendarsList;
    }

    private static List<com.telrorex.dials.model.beans.dao.Calendar> getAllCalendarsOfProvider(String provider)
    {
        List<User> daoUserList = UserRealm.getUsers(provider);
        List<com.telrorex.dials.model.beans.dao.Calendar> listOfCalendars = new ArrayList<>();

        for(User eachUser : daoUserList)
        {
            List<com.telrorex.dials.model.beans.dao.Calendar> visibleCalendarsOfEmail = CalendarRealm.getCalendars(provider, eachUser.getEmail(), null);

            // Each user gets a header entry, marked by the provider value DUMMY_HEADER with an
            // empty uid, showing the upper-cased provider name and carrying that user's email.
            com.telrorex.dials.model.beans.dao.Calendar customCalendarItem = new com.telrorex.dials.model.beans.dao.Calendar();
            customCalendarItem.setProvider("DUMMY_HEADER");
            customCalendarItem.setUid("");
            customCalendarItem.setDisplayName(provider.toUpperCase());
            customCalendarItem.setChecked(false);
            customCalendarItem.setEmail(eachUser.getEmail());

            //Add the custom header to the list of calendars
            listOfCalendars.add(customCalendarItem);

            // The header is added even when the user has no calendars, giving for example
            // [header(a), calA1, calA2, header(b)] for two users of which only the first has
            // calendars.
            if(visibleCalendarsOfEmail != null && !visibleCalendarsOfEmail.isEmpty()) //If the realm list isn't empty, add its calendars
            {
                listOfCalendars.addAll(visibleCalendarsOfEmail);
            }
        }

        return listOfCalendars;
    }
}
