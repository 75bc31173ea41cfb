/*
 * Shows the visible calendars in a list so the user can mark one as the default calendar. On
 * create, the stored default calendar id is kept only if it still resolves to a stored calendar;
 * otherwise the key of the internal "dialsapp" calendar for the stored internal email is used.
 * That key and the visible calendars are handed to the adapter, which tracks the highlighted row
 * as items are tapped. On back press the value held in defaultCalendarSelected is written to
 * shared prefs.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.util.CalendarUtils;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.adapters.DefaultCalendarAdapter;
import com.telrorex.dials.view.widgets.DialsTextView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Shows the visible calendars to the users from which they can mark their default calendar.
 */
public class NewDefaultCalendarActivity extends Activity {
    private static final String TAG = NewDefaultCalendarActivity.class.getSimpleName();
    private static final boolean DBG = false;
    /**
     * Holds the stored id or the fallback key from onCreate, and its value is what onBackPressed
     * persists.
     */
    public String defaultCalendarSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_calendars);

        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.default_calendar_screen_analytics));

        final ListView visibleCalendarslistView = (ListView) findViewById(R.id.visible_calendar_list_view);
        final DialsTextView screenTitle = (DialsTextView) findViewById(R.id.main_title);
        final ImageView upIcon = (ImageView) findViewById(R.id.up_icon);

        screenTitle.setText(getString(R.string.default_calendars));

        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        final String calendarFromSharedPref = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED);
        final String dialsDefaultEmail = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.DIALS_INTERNAL_EMAIL);


        // keep the stored calendar only if it still exists
        Calendar dialsCalendar = CalendarRealm.getByPrimaryKey(calendarFromSharedPref);

        // Stays null unless the stored id still finds a calendar, so a stale id falls back to the
        // internal calendar's key.
        String calendarId = null;

        if (dialsCalendar != null) {
            calendarId = calendarFromSharedPref;
        }

        // The variable is reused for the fallback lookup by provider "dialsapp" and the internal
        // email, which is needed only when calendarId is blank.
        dialsCalendar = CalendarRealm.getCalendar("dialsapp", null, dialsDefaultEmail);


        // For example, a deleted calendar leaves calendarId null, so the selection becomes the
        // internal calendar's generated key.
        if (StringUtils.isNotBlank(calendarId)) {
            defaultCalendarSelected = calendarId;
        } else {
            defaultCalendarSelected = dialsCalendar.generateKey();
        }

        final List<Calendar> listOfCustomCalendars = CalendarUtils.getVisibleCalendars();

        final DefaultCalendarAdapter defaultCalendarAdapter = new DefaultCalendarAdapter(
                this, listOfCustomCalendars, defaultCalendarSelected);

        visibleCalendarslistView.setAdapter(defaultCalendarAdapter);


        visibleCalendarslistView.setOnItemClickListener(new AdapterView.
                OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header rows are recognised by the provider text "DUMMY_HEADER", compared
                // ignoring case, and taps on them change nothing.
                final String providerName = ((TextView) view.findViewById(R.id.visible_provider))
                        .getText().toString();
                if (!StringUtils.equalsIgnoreCase("DUMMY_HEADER", providerName)) {
                    // The adapter moves its selection to the tapped position, and
                    // notifyDataSetChanged redraws the rows with the new highlight.
                    defaultCalendarAdapter.refreshSelection(position);
                    defaultCalendarAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Persists the selected default calendar when leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // The pref write after super.onBackPressed() still runs within this call because finishing
        // does not end the method.
        super.onBackPressed();
        //Persist the default calendar selected into shared pref
        SharedPrefs.putSharedPref(this, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED, defaultCalendarSelected);
    }

    @Override
    protected void onResume() {
        // The application is told this is the current activity while it is resumed, and onStop
        // clears that reference.
        DialsApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        DialsApplication.getInstance().clearReferences(this);
        super.onStop();
    }
}
