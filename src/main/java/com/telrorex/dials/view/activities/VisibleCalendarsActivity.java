/*
 * Lists the calendars from CalendarUtils.getVisibleCalendars and lets the user switch each one's
 * visibility by tapping its row. A tap reads the row's provider, uid, email and name from the
 * row's own views, toggles its checkbox, writes the new state through CalendarRealm, mirrors it
 * into the adapter's list and logs a Flurry event. The screen registers itself with
 * DialsApplication as the current activity while resumed, clears that reference on stop, and
 * returns RESULT_OK on back.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.util.CalendarUtils;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.view.adapters.VisibleCalendarsListAdapter;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class VisibleCalendarsActivity extends Activity{
    private static final String TAG = VisibleCalendarsActivity.class.getSimpleName();
    private static final boolean DBG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_calendars);
        FlurryUtil.EventWithProperties("Visible_Calendars","screen name","Visible_Calendars");
        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.visible_calendar_screen_analytics));
        final ListView visibleCalendarslistView = (ListView)findViewById(R.id.visible_calendar_list_view);
        final DialsTextView screenTitle = (DialsTextView)findViewById(R.id.main_title);
        final ImageView upIcon=(ImageView)findViewById(R.id.up_icon);
        screenTitle.setText(getString(R.string.visible_calendars));
        upIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The same list backs the adapter, so a click position indexes straight into it.
        final List<Calendar> listOfCustomCalendars = CalendarUtils.getVisibleCalendars();
        final VisibleCalendarsListAdapter visibleCalendarsListAdapter = new VisibleCalendarsListAdapter(this,listOfCustomCalendars);
        visibleCalendarslistView.setAdapter(visibleCalendarsListAdapter);
        visibleCalendarslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The calendar's identity is read from the tapped row's views instead of the list
                // entry.
                String provider = ((TextView)view.findViewById(R.id.visible_provider)).getText().toString();
                CheckBox checkbox = (CheckBox)view.findViewById(R.id.visible_calendar_checkbox);
                Boolean currChecked = ((CheckBox)view.findViewById(R.id.visible_calendar_checkbox)).isChecked();
                String uid = ((TextView)view.findViewById(R.id.visible_calendar_uid)).getText().toString();
                String eMail = ((TextView)view.findViewById(R.id.visible_email)).getText().toString();
                String displayName = ((TextView)view.findViewById(R.id.visible_display_name)).getText().toString();
                // Rows whose provider is DUMMY_HEADER, in any case, act as headers and ignore
                // taps.
                if (!StringUtils.equalsIgnoreCase(provider, "DUMMY_HEADER")) {
                    Calendar customCalForRealm = new Calendar();
                    customCalForRealm.setProvider(provider);
                    customCalForRealm.setUid(uid);
                    customCalForRealm.setDisplayName(displayName);
                    customCalForRealm.setChecked(currChecked);
                    customCalForRealm.setEmail(eMail);
                    // currChecked holds the state from before this toggle; from here on isChecked
                    // gives the new state, which is persisted and logged.
                    checkbox.toggle();
                    CalendarRealm.updateCheckedStatus(provider, eMail, uid, checkbox.isChecked());
                    // Updating the backing item keeps the checkbox correct when the adapter
                    // rebinds or recycles the row.
                    visibleCalendarsListAdapter.mListOfCustomCalendars.get(position).setChecked(checkbox.isChecked());
                    visibleCalendarsListAdapter.notifyDataSetChanged();
                    Map<String, String> params = new HashMap<>();
                    // The event reports the new state as On or Off along with the calendar's
                    // display name.
                    if(checkbox.isChecked()){
                        params.put("on/off", "On");
                    }
                    else {
                        params.put("on/off", "Off");
                    }
                    params.put("calendar name", displayName);
                    FlurryAgent.logEvent("Calendar", params);
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FlurryUtil.EventWithProperties("Back","screen name","Visible_Calendars");
        // RESULT_OK lets the caller know the list may have changed.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onResume() {
        // Paired with clearReferences in onStop, so the application holds this activity only while
        // it is on screen.
        DialsApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        DialsApplication.getInstance().clearReferences(this);
        super.onStop();
    }

}
