/*
 * Shows the details of one calendar event: title, date, times, account, notes, attendees with
 * their reply status, and the event's location on a map. The event arrives either as the
 * "eventView" intent extra or, later, as a server EventResponse that is parsed into an Event.
 * Either way it is stored in thisEvent and then drawSummaryScreen is called. That method fills the
 * views, wires the click handlers and calls showStaticMap, which places a marker from stored
 * coordinates or from a background geocoding of the address. The yes, maybe and no buttons change
 * the local status at once and post a NewEventRequest on EventBus; replies come back through the
 * onEventMainThread handlers while the activity is registered, between onCreate and onDestroy.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.MainDialController;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.beans.requests.NewEventRequest;
import com.telrorex.dials.model.beans.responses.AttendeeResponse;
import com.telrorex.dials.model.beans.responses.EventResponse;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.EventRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.ImageUtils;
import com.telrorex.dials.model.util.NetworkUtil;
import com.telrorex.dials.model.util.RequestMaker;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.service.SyncService;
import com.telrorex.dials.view.dao.EventRequestData;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsButton;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EventSummaryActivity extends Activity {
    /**
     * Log tag, used when parsing or drawing an EventResponse throws.
     */
    private static final String TAG = EventSummaryActivity.class.getSimpleName();
    private static final boolean DBG = false;
    /**
     * The event on screen. It is set from the intent extra, replaced by the parsed EventResponse,
     * or swapped for the stored copy when edit is pressed. drawSummaryScreen, showStaticMap, the
     * click handlers and sendBugReport all read it, so it must be non-null before any of them run.
     */
    private Event thisEvent;
    private MapView mapView;
    /**
     * Map taken from mapView once in onCreate. showStaticMap adds the event marker to it and moves
     * its camera.
     */
    private GoogleMap mMap;
    private Button mapButton;
    private LinearLayout goingLL;
    private LinearLayout notesLL;
    /**
     * Map container whose top padding is reduced on short screens with soft keys.
     */
    FrameLayout llStaticMap;
    /**
     * Filled only by sendBugReport, to read the app's version name.
     */
    private PackageInfo pInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_event_summary);

        mapView = (MapView) findViewById(R.id.event_details_map_view);
        mapButton = (Button) findViewById(R.id.event_details_map_button);
        // The MapView must receive the activity's lifecycle calls: onCreate here, then onResume,
        // onPause, onLowMemory and onDestroy below. getMap is only called after onCreate.
        mapView.onCreate(savedInstanceState);
        mMap = mapView.getMap();
        // Initializing Maps before CameraUpdateFactory is first used; showStaticMap relies on it.
        MapsInitializer.initialize(this);
        goingLL = (LinearLayout) findViewById(R.id.goingLL);
        notesLL = (LinearLayout) findViewById(R.id.notesLL);
        llStaticMap = (FrameLayout) findViewById(R.id.static_map);
        // Runs after mapView is found, because it changes the map's layout height.
        resetViewsDimensionsForSmallerScreens(llStaticMap);
        DialsApplication.getInstance().trackScreenView(getResources().getString(R.string.event_summary_screen_analytics));

        //register for eventbus events from requests; force portrait if lean dial toggle is off
        EventBus.getDefault().register(this);
        // When the lean dial setting is off, the screen is locked to portrait; when it is on, it
        // can rotate.
        if (!MainDialController.getInstance().getLeanDial()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // In landscape, size the scroll view to the screen height
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // getRotation returns a Surface.ROTATION_* value; 1 and 3 are the 90 and 270 degree turns,
        // the two landscape rotations.
        int orientation = display.getRotation();
        if (orientation == 1 || orientation == 3) {
            ScrollView sv = (ScrollView) findViewById(R.id.event_summary_scroll_view);
            if (sv != null) {
                Point screen = ImageUtils.getScreenSize(this);
                ViewGroup.LayoutParams lp = sv.getLayoutParams();
                // The width is set to the screen's y size, its height in landscape. The params
                // object is changed in place, and onCreate runs before the first layout pass.
                lp.width = screen.y;
            }
        }

        Intent intent = getIntent();
        // If the extra is missing or null, nothing is drawn here, and thisEvent stays null until
        // an EventResponse arrives.
        if (intent != null && intent.hasExtra("eventView") && intent.getSerializableExtra("eventView") != null) {
            thisEvent = (Event) intent.getSerializableExtra("eventView");
            Log.d("fromNotification", "" + thisEvent);
            drawSummaryScreen();
        }
    }

    private void resetViewsDimensionsForSmallerScreens(FrameLayout llStaticMap) {
        // Only devices that have soft keys and a height of 1920 pixels or less get the smaller map
        // height and top padding.
        if (Util.isSoftKeysPresent(this) && (Util.getDeviceHeight(this) <= 1920)){
            mapView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.seventy_dp_margin);
            llStaticMap.setPadding(0, (int) getResources().getDimension(R.dimen.twelve_dp_margin), 0, 0);
        }
    }

    /**
     * Colors the yes, maybe, no buttons according to the status
     * @param status - attendee status code
     * @param me - attendee object to be mutated
     */
    private void drawAttending(int status, Attendee me) {
        // Status codes: 1 is yes (green), 2 is maybe (yellow), 3 is no (red). Any other value
        // leaves all three buttons dim gray.
        int dimGray = getResources().getColor(R.color.dim_gray);
        int color = getResources().getColor(R.color.green);
        int yellow = getResources().getColor(R.color.yellow);
        int red = getResources().getColor(R.color.red);
        RotatableEvent yes = (RotatableEvent) findViewById(R.id.event_details_yes);
        RotatableEvent maybe = (RotatableEvent) findViewById(R.id.event_details_maybe);
        RotatableEvent no = (RotatableEvent) findViewById(R.id.event_details_no);
        // Status 0 grays all three buttons without invalidating them. For other values only the
        // matching button gets its color: with status 2, maybe turns yellow and yes and no stay
        // gray. With -1, passed when there is no "me" attendee, all three stay gray.
        if (status == 0) {
            yes.setColor(dimGray);
            maybe.setColor(dimGray);
            no.setColor(dimGray);
        } else {
            yes.setColor(status == 1 ? color : dimGray);
            maybe.setColor(status == 2 ? yellow : dimGray);
            no.setColor(status == 3 ? red : dimGray);
            yes.invalidate();
            maybe.invalidate();
            no.invalidate();
        }
        // The status is written into the attendee, so the click guards below see the new value and
        // do not send the same reply twice.
        if (me != null) {
            me.setStatus(status);
        }
    }

    //AttendeeResponse is received after an attendee status change
    public void onEventMainThread(AttendeeResponse attendeeResponse) {
        // On error the progress dialog is dismissed, a dialog is shown and the activity finishes.
        // There is no return, so the toast below is shown in both cases.
        if (attendeeResponse.hasError()) {
            DialsProgressBar.dismissProgressDialog();
            Util.showDialog(this, "Server Error " + attendeeResponse.getCode() +
                    "\nPlease try again later", "Dismiss",
                    Constants.ERROR
            );
            finish();
        }
        Toast.makeText(this,attendeeResponse.getMessage(),Toast.LENGTH_LONG).show();
    }

    //When event is successfully sent to the server,
    //EventResponse is received
    public void onEventMainThread(final EventResponse eventResponse) {
        // The error branch returns after the dialog. Otherwise the response is parsed, and any
        // exception there ends in the catch below, which dismisses the progress dialog.
        if (eventResponse.hasError()) {
            // Dismissing first, so the spinner from the edit or reply flow does not stay over the
            // error dialog.
            DialsProgressBar.dismissProgressDialog();
            Util.showDialog(this, "Server Error " + eventResponse.getCode() +
                    "\nPlease try again later", "Dismiss",
                    Constants.ERROR
            );
            return;
        }

        try {
            // The ICS payload becomes an Event. It replaces thisEvent, and the whole screen is
            // redrawn from it.
            Event eventFromICS = EventUtils.icsToEvent(this, eventResponse, true);
            thisEvent = eventFromICS;
            drawSummaryScreen();

            // The response is also handed to SyncService off the main thread. The progress dialog
            // is dismissed only in onPostExecute, so it stays up until that work is done.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    List<EventResponse> erl = new ArrayList<EventResponse>();
                    erl.add(eventResponse);
                    // processEventResponse takes a list, so the single response is wrapped in a
                    // one-element list.
                    SyncService.processEventResponse(EventSummaryActivity.this, erl, true, true);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    DialsProgressBar.dismissProgressDialog();
                    super.onPostExecute(aVoid);
                }
            } .execute();
        } catch (Exception ex) {
            // Any failure to parse or draw is logged, and the spinner is dismissed so it does not
            // stay on screen.
            LogUtils.LOGE(TAG, ex.getMessage(), ex);
            DialsProgressBar.dismissProgressDialog();
        }
    }

    /**
     * Creates attendee name and attaches an icon for attendee status
     * @param thisAttendee DialsTextView to add attendee status to
     * @param attendee Attendee object
     */
    private void drawAttendee(DialsTextView thisAttendee, Attendee attendee) {
        // Two trailing spaces are added, and the icon span replaces the last one. For a first name
        // "Ann" and last name "Lee" the text is "Ann Lee  ", nine characters, and the span covers
        // index 8 to 9.
        String name = attendee.getFirstName()+" "+attendee.getLastName()+"  ";
        SpannableString name_ss = new SpannableString(name);
        // Status 0 means no reply yet, so only the name is shown, without an icon.
        if (attendee.getStatus() != 0) {
            Drawable d = null;
            if (attendee.getStatus() == 1) {
                d = getResources().getDrawable(R.drawable.ic_action_check);
                d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP));
                // Bounds are half the icon's intrinsic size, so it fits the 14sp attendee text.
                d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
                d.mutate();
            } else if (attendee.getStatus() == 2) {
                d = getResources().getDrawable(R.drawable.ic_action_maybe);
                d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP));
                d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
                d.mutate();
            } else if (attendee.getStatus() == 3) {
                d = getResources().getDrawable(R.drawable.ic_action_no);
                d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP));
                d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
                d.mutate();
            }
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            // INCLUSIVE_EXCLUSIVE on a one-character range puts the image in place of the final
            // space only.
            name_ss.setSpan(span, name.length()-1, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        thisAttendee.setText(name_ss);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further EventBus responses from reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        // Completes the MapView lifecycle forwarding that starts in onCreate.
        mapView.onDestroy();
    }

    public void drawSummaryScreen() {
        DialsTextView title = (DialsTextView)findViewById(R.id.event_details_title);
        title.setText(thisEvent.getEventName());
        DialsTextView date = (DialsTextView)findViewById(R.id.event_details_date);
        String seperator = "  |  ";
        String month = thisEvent.getStart().month();
        // Takes the first three characters of the short day-of-week date string, so that string
        // must be at least three characters long.
        String dayInWords = thisEvent.getStart().toShortDowDateString().substring(0,3);
        String dayInNumber = "" + thisEvent.getStart().day();
        String year = ""+thisEvent.getStart().year();
        // The result has the form "Ddd   |  Mmm D  |  YYYY": the day name, a space and the
        // separator, then the month and day, the separator again, and the year.
        String finalFormatedDate = dayInWords + " " + seperator + month + " " + dayInNumber + seperator + year;
        date.setText(finalFormatedDate);

        DialsTextView timeStart = (DialsTextView)findViewById(R.id.event_details_time_start);
        ImageView timeSeperatorImage = (ImageView)findViewById(R.id.time_separator_img_view);
        DialsTextView timeEnd = (DialsTextView)findViewById(R.id.event_details_time_end);
        DialsTextView timeStartAmPmTv = (DialsTextView) findViewById(R.id.event_details_time_start_ampm);
        DialsTextView timeEndAmPmTv = (DialsTextView) findViewById(R.id.event_details_time_end_ampm);

        DialsTextView notes = (DialsTextView)findViewById(R.id.event_details_notes_tv);
        DialsTextView accountName = (DialsTextView)findViewById(R.id.event_details_account_name);

        // Events from the "dialsapp" provider, matched ignoring case, show "Dials"; all others
        // show the event's account email.
        if(thisEvent.getProviderName().equalsIgnoreCase("dialsapp")) {
            accountName.setText("Dials");
        } else {
            accountName.setText(thisEvent.getEmail());
        }

        // Only a null note hides the notes row. An empty string still shows the row with no text.
        if(thisEvent.getNotes()!=null) {
            notesLL.setVisibility(View.VISIBLE);
            notes.setText(thisEvent.getNotes());
        } else {
            notesLL.setVisibility(View.GONE);
        }

        // All-day events show a single label, and the separator and end time are hidden.
        if (thisEvent.isAllDayEvent()) {
            timeStart.setText(getResources().getString(R.string.all_day));
            timeSeperatorImage.setVisibility(View.GONE);
            timeEnd.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder("");
            StringBuilder sbLeft = new StringBuilder("");
            StringBuilder sbRight = new StringBuilder("");
            sb.append(thisEvent.getStart().toShortTimeString());
            sbLeft.append(thisEvent.getStart().toShortTimeString());
            // Index where "AM" or "PM" starts in sb. If toShortTimeString gives a 4-character time
            // such as 9:30, AM sits at 4 to 6. With an end time of 10:00, sb is "9:30AM >
            // 10:00PM", and endAmPmIx is 4+2+1+2+5 = 14.
            int startAmPmIx = sb.toString().length();
            int startAmPmIxLeft = sbLeft.toString().length();
            sb.append(thisEvent.getStart().am() ? "AM" : "PM");
            sb.append(" ");

            String timeLeftAmPm = thisEvent.getStart().am() ? "AM" : "PM";

            sb.append("> ");
            sb.append(thisEvent.getEnd().toShortTimeString());
            sbRight.append(thisEvent.getEnd().toShortTimeString());
            int endAmPmIx = sb.toString().length();
            int startAmPmIxRight = sbRight.toString().length();
            sb.append(thisEvent.getEnd().am() ? "AM" : "PM");

            String endAmPm = thisEvent.getEnd().am() ? "AM" : "PM";

            SpannableString ss = new SpannableString(sb.toString());
            SpannableString ssLeft = new SpannableString(sbLeft.toString());
            SpannableString ssRight = new SpannableString(sbRight.toString());

            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dim_gray)), startAmPmIx, startAmPmIx + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_small)), startAmPmIx, startAmPmIx + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // In ssLeft and ssRight the dim gray, small-size span covers the last two characters
            // of the time string.
            ssLeft.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dim_gray)), startAmPmIxLeft - 2, startAmPmIxLeft, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssLeft.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_small)), startAmPmIxLeft - 2, startAmPmIxLeft, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            ssRight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dim_gray)), startAmPmIxRight - 2, startAmPmIxRight, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssRight.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_small)), startAmPmIxRight - 2, startAmPmIxRight, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dim_gray)), endAmPmIx, endAmPmIx + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_small)), endAmPmIx, endAmPmIx + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The views get plain strings, and AM/PM are shown in their own views next to the
            // times.
            timeStart.setText(ssLeft.toString());
            timeEnd.setText(ssRight.toString());
            timeStartAmPmTv.setText(timeLeftAmPm);
            timeEndAmPmTv.setText(endAmPm);
        }

        DialsTextView editEventButton = (DialsTextView)findViewById(R.id.event_details_edit_btn);
        editEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the event's creator may edit. Anyone else gets a warning dialog, and the
                // button is hidden for them further down anyway.
                if(EventUtils.iCreatedEvent(thisEvent)) {
                    // The stored copy is looked up by provider, calendar and UID, so the editor
                    // starts from the persisted version. If none is found, the in-memory event is
                    // used.
                    Event existingEvent = EventRealm.getEvent(
                            thisEvent.getProviderName(),
                            thisEvent.getCalendarName(),
                            thisEvent.getUID()
                    );
                    if (existingEvent != null) {
                        thisEvent = existingEvent;
                    }
                    Intent intent = new Intent(EventSummaryActivity.this, AddEventActivity.class);
                    intent.putExtra("event", thisEvent);
                    intent.putExtra("Action", 2);
                    // The static flag is set before the start, so AddEventActivity can tell it was
                    // opened from here; Action 2 goes in the intent.
                    AddEventActivity.fromSummary = true;
                    startActivity(intent);
                    // Finishing removes this summary from the back stack while the editor is open.
                    finish();
                }
                else {
                    Util.showDialog(EventSummaryActivity.this, "Only the creator can\nedit the event","OK", Constants.WARNING);
                }
            }
        });

        DialsButton btnReportBug = (DialsButton)findViewById(R.id.btnReportBug);
        btnReportBug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBugReport();
            }
        });

        //making the edit button not visible if user not the creator of the event
        if(!EventUtils.iCreatedEvent(thisEvent)) {
            editEventButton.setVisibility(View.GONE);
        }

        LinearLayout attendeeArea = (LinearLayout) findViewById(R.id.event_details_going);
        // One params object, wrap-content wide and a fixed height, is shared by every attendee row
        // added below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.attending_icons_height));

        RotatableEvent yes = (RotatableEvent) findViewById(R.id.event_details_yes);
        RotatableEvent maybe = (RotatableEvent) findViewById(R.id.event_details_maybe);
        RotatableEvent no = (RotatableEvent) findViewById(R.id.event_details_no);
        DialsTextView attendingTV = (DialsTextView) findViewById(R.id.attending_tv);

        DialsTextView tvMe = null;
        Attendee attendeeMe = null;
        boolean selfAttendee = false;
        Attendee singleAttendee = null;

        // A single attendee who is also the creator means the event only lists its owner. That
        // case is treated like an event with no attendees.
        if(thisEvent.getAttendees() != null && thisEvent.getAttendees().size() == 1){
            singleAttendee = thisEvent.getAttendees().get(0);
        }

        if(singleAttendee != null && singleAttendee.isCreator()) {
            selfAttendee = true;
        }

        // With no attendees, or only the creator, the whole going section and the three reply
        // buttons are hidden.
        if(thisEvent.getAttendees() == null || thisEvent.getAttendees().isEmpty() || selfAttendee) {
            goingLL.setVisibility(View.GONE);
            attendingTV.setVisibility(View.GONE);
            yes.setVisibility(View.GONE);
            maybe.setVisibility(View.GONE);
            no.setVisibility(View.GONE);

        } else {
            goingLL.setVisibility(View.VISIBLE);
            // Clears the rows from an earlier draw, so a redraw after an EventResponse does not
            // duplicate attendees.
            attendeeArea.removeAllViewsInLayout();
            // Looked up once, then compared by reference against each attendee in the loop.
            Attendee mine = EventUtils.getMyAttendeeObject(thisEvent);
            for (Attendee attendee : thisEvent.getAttendees()) {
                DialsTextView thisAttendee = new DialsTextView(this);
                thisAttendee.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                // Highlight the "me" attendee
                Calendar cal = CalendarRealm.getCalendar(thisEvent.getProviderName(), thisEvent.getCalendarName(), thisEvent.getEmail());
                User user = UserRealm.getUser(thisEvent.getProviderName(), thisEvent.getEmail());
                // StringUtils.lowerCase returns null for a null alias, and isNotBlank below then
                // skips the alias match.
                String aliasEmail = StringUtils.lowerCase(user.getiCloudAlias());
                // "Me" is the attendee EventUtils finds by the emails, phones and alias of the
                // user's accounts, or whose email matches the calendar email or the user's alias,
                // ignoring case. A blank alias is skipped so it cannot match a blank attendee
                // email. If several attendees match, the last one is kept.
                if(attendee == mine || StringUtils.equalsIgnoreCase(cal.getEmail(), attendee.getEmail()) ||
                        ((StringUtils.isNotBlank(aliasEmail)) && (StringUtils.equalsIgnoreCase(aliasEmail, attendee.getEmail())))){
                    tvMe = thisAttendee;
                    attendeeMe = attendee;
                    // The buttons are colored from the matched attendee's status now, and the row
                    // is styled again at the end of this pass.
                    drawAttending(attendeeMe.getStatus(), attendeeMe);
                    drawAttendee(tvMe, attendeeMe);
                }

                // Creator cyan takes precedence over status. Otherwise status 0 (no reply) is dim
                // gray and any other status is white.
                if (attendee.isCreator()) {
                    thisAttendee.setTextColor(getResources().getColor(R.color.cyan));
                } else if (attendee.getStatus() == 0) {
                    thisAttendee.setTextColor(getResources().getColor(R.color.dim_gray));
                } else {
                    thisAttendee.setTextColor(getResources().getColor(R.color.white));
                }
                drawAttendee(thisAttendee, attendee);
                attendeeArea.addView(thisAttendee, lp);
            }
        }

        // final reference to send with yes/maybe/no events
        final DialsTextView fTvMe = tvMe;
        // Both stay null when the attendee section is hidden or no attendee matched; then the
        // three reply buttons do nothing when pressed.
        final Attendee fAttendeeMe = attendeeMe;
        final RequestMaker requestMaker = new RequestMaker(this);
        // Request data is built once from the event as drawn now, and every reply click reuses it.
        final EventRequestData eventRequestData = new EventRequestData();
        eventRequestData.setRequestEvent(thisEvent);
        eventRequestData.setRequestCalendar(thisEvent.getCalendarName());
        eventRequestData.setRequestProvider(thisEvent.getProviderName());

        yes.setEventType(Constants.ATTENDING_YES);
        yes.setDrawArrow(false);
        yes.setBlackout(true);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing the button that is already chosen does nothing. Otherwise the local
                // status and colors change first, a spinner is shown, and the request is posted.
                // The spinner is dismissed on the AttendeeResponse error path or after an
                // EventResponse is processed.
                if(fAttendeeMe != null && fAttendeeMe.getStatus() != 1) {
                    drawAttending(1, fAttendeeMe);
                    drawAttendee(fTvMe, fAttendeeMe);
                    DialsProgressBar.showProgressDialog(EventSummaryActivity.this, "", "");
                    // The last argument is the same status code that was just drawn locally, 1 for
                    // accepted.
                    NewEventRequest newAttendeeEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, 201, 1);
                    newAttendeeEvent.setAction("ACCEPTED");
                    EventBus.getDefault().post(newAttendeeEvent);
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.meeting_attending_action_accepted_analytics));
                }
            }
        });

        maybe.setEventType(Constants.ATTENDING_MAYBE);
        maybe.setDrawArrow(false);
        maybe.setBlackout(true);
        maybe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fAttendeeMe != null && fAttendeeMe.getStatus() != 2) {
                    drawAttending(2, fAttendeeMe);
                    drawAttendee(fTvMe, fAttendeeMe);
                    DialsProgressBar.showProgressDialog(EventSummaryActivity.this, "", "");
                    // Same flow as yes, with code 2 and the action TENTATIVE.
                    NewEventRequest newAttendeeEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, 201, 2);
                    newAttendeeEvent.setAction("TENTATIVE");
                    EventBus.getDefault().post(newAttendeeEvent);
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.meeting_attending_action_tentative_analytics));
                }
            }
        });

        no.setEventType(Constants.ATTENDING_NO);
        no.setDrawArrow(false);
        no.setBlackout(true);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fAttendeeMe != null && fAttendeeMe.getStatus() != 3) {
                    drawAttending(3, fAttendeeMe);
                    drawAttendee(fTvMe, fAttendeeMe);
                    DialsProgressBar.showProgressDialog(EventSummaryActivity.this, "", "");
                    // Same flow as yes, with code 3 and the action DECLINED.
                    NewEventRequest newAttendeeEvent = requestMaker.buildRequestForCreateOrEditEvent(eventRequestData, 201, 3);
                    newAttendeeEvent.setAction("DECLINED");
                    EventBus.getDefault().post(newAttendeeEvent);
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.meeting_attending_action_declined_analytics));
                }
            }
        });

        // Initial coloring. With no "me" attendee, -1 matches no status code, so all three buttons
        // stay gray.
        if (fAttendeeMe != null) {
            drawAttending(fAttendeeMe.getStatus(), fAttendeeMe);
        } else {
            drawAttending(-1, null);
        }

        // Must run after thisEvent is set and mMap is obtained, because it reads both.
        showStaticMap();

        ImageView up_ImageView = (ImageView) findViewById(R.id.up_icon);
        up_ImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // The up icon acts exactly like the back key.
                onBackPressed();

            }

        });
    }

    public void showStaticMap(){
        FrameLayout layout = (FrameLayout) findViewById(R.id.static_map);
        Drawable d = (Drawable) getResources().getDrawable(R.drawable.event_summary_map_placeholder);
        int halfWidth = d.getIntrinsicWidth() / 2;
        int halfHeight = d.getIntrinsicHeight() / 2;

        // mark our event marker

        if (StringUtils.isBlank(thisEvent.getLatitude()) || StringUtils.isBlank(thisEvent.getLongitude())) {
            // With no coordinates, the address is geocoded if there is one. With no address
            // either, the map is made INVISIBLE, which keeps its space in the layout.
            if(StringUtils.isNotEmpty(thisEvent.getLocationAddress())){
                final String locationAddress = thisEvent.getLocationAddress();
                new AsyncTask<Void, Void, List<Address>>() {
                    @Override
                    protected List<Address> doInBackground(Void... params) {
                        try {
                            Geocoder geocoder = new Geocoder(EventSummaryActivity.this);
                            // Geocoding runs off the main thread and asks for at most one match.
                            // An IOException returns null, and then no marker is placed.
                            return geocoder.getFromLocationName(locationAddress, 1);
                        } catch(IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<Address> addresses) {
                        // The first match is used, zoomed to level 12. The marker title is the
                        // address up to its first comma, so for "A, B" the title is "A".
                        if(addresses != null && addresses.size() > 0) {
                            double lat = addresses.get(0).getLatitude();
                            double lng = addresses.get(0).getLongitude();


                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(lat, lng), 12
                            );
                            Marker m = mMap.addMarker(new MarkerOptions()
                                    .title(locationAddress.split(",")[0])
                                    .position(new LatLng(lat, lng))
                                    .anchor(0.1f, 0.1f));
                            mMap.animateCamera(cameraUpdate);
                            // The info window is opened right away, so the title shows without a
                            // tap.
                            m.showInfoWindow();
                        }
                    }
                }.execute();

                // In this branch the map screen gets only the title, address and name, with no
                // coordinates, because the geocoded ones are not kept.
                mapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If location services are off, a dialog is shown instead. Its OK opens
                        // the system location settings and dismisses the shared
                        // DialsAlertDialog.dialog.
                        if(NetworkUtil.isLocationServiceEnabled(EventSummaryActivity.this)) {
                            Intent i = new Intent(EventSummaryActivity.this, MapActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("title", thisEvent.getEventName());
                            if (!StringUtils.isBlank(thisEvent.getLocationAddress())) {
                                i.putExtra("address", thisEvent.getLocationAddress());
                                i.putExtra("name", thisEvent.getLocationName());
                                i.putExtra("locationeditable", false);
                            }
                            startActivity(i);
                        }
                        else {
                            DialogInterface.OnClickListener buttonOnClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(myIntent);
                                    DialsAlertDialog.dialog.dismiss();
                                }
                            };
                            DialsAlertDialog.show(EventSummaryActivity.this, getString(R.string.location_not_enabled), getString(R.string.press_ok_to_go_to_location_settings), "OK", "CANCEL", buttonOnClickListener, true);
                        }
                    }
                });
            } else {
                mapView.setVisibility(View.INVISIBLE);
            }
        }

        else {
            // Stored-coordinate branch. Latitude and longitude are passed as doubles, but only
            // when the address is not blank; otherwise only the title is sent.
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(NetworkUtil.isLocationServiceEnabled(EventSummaryActivity.this)) {
                        Intent i = new Intent(EventSummaryActivity.this, MapActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("title", thisEvent.getEventName());
                        if (!StringUtils.isBlank(thisEvent.getLocationAddress())) {
                            i.putExtra("lat", Double.valueOf(thisEvent.getLatitude()));
                            i.putExtra("lon", Double.valueOf(thisEvent.getLongitude()));
                            i.putExtra("address", thisEvent.getLocationAddress());
                            i.putExtra("name", thisEvent.getLocationName());
                            i.putExtra("locationeditable", false);
                        }
                        startActivity(i);
                    }
                    else {
                        DialogInterface.OnClickListener buttonOnClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(myIntent);
                                DialsAlertDialog.dialog.dismiss();
                            }
                        };
                        DialsAlertDialog.show(EventSummaryActivity.this, getString(R.string.location_not_enabled), getString(R.string.press_ok_to_go_to_location_settings), "OK", "CANCEL", buttonOnClickListener, true);
                    }
                }
            });
            // The stored strings are parsed with Double.valueOf for both the camera and the
            // marker, and the marker title is the address up to its first comma.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.valueOf(thisEvent.getLatitude()), Double.valueOf(thisEvent.getLongitude())), 12
            );
            Marker m = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.valueOf(thisEvent.getLatitude()),
                            Double.valueOf(thisEvent.getLongitude())))
                    .title(thisEvent.getLocationAddress().split(",")[0])
                    .anchor(0.1f, 0.1f)
            );
            mMap.animateCamera(cameraUpdate);
            m.showInfoWindow();
        }

    }

    /**
     * dispatch outgoing email with device debug info for the bug reporter
     */
    private void sendBugReport(){
        // Account and calendar info
        String default_calendar_selected = SharedPrefs.getSharedPref(this, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED);
        List<User> activeUsers = UserRealm.getAllUsers();
        String accountsList = "";
        // Each account adds a blank line, then a provider and email line, then one line per
        // calendar.
        for (User user: activeUsers) {
            accountsList += "\n\n";
            // A calendar is flagged isDefault when its generated key equals the stored default
            // selection; with no default chosen yet, no calendar is flagged.
            List<Calendar> userCals = CalendarRealm.getCalendars(user.getProvider(), user.getEmail(), null);
            accountsList += "Provider: " + user.getProvider() + " | email: " + user.getEmail() + "\n";
            for(Calendar c : userCals){
                accountsList += "Calendar: " + c.getDisplayName() +
                        " | isDefault: " + StringUtils.equals(default_calendar_selected, c.generateKey()) + "\n";
            }
        }

        // The body ends with the event's raw calendar data, taken from thisEvent's data
        // properties.
        String emailContent = "Hey Dials,\n" +
                "\n" +
                "I found a bug. You owe me a beer.\n" +
                "\n" +
                "Short Description about the issue :\n" +
                "\n" +
                "User: " + SharedPrefs.getSharedPref(this, SharedPrefs.Keys.USER_ID) +
                "\nName: " + SharedPrefs.getSharedPref(this, SharedPrefs.Keys.FIRST_NAME) + " " +
                SharedPrefs.getSharedPref(this, SharedPrefs.Keys.LAST_NAME) +
                accountsList +
                "\n\n" + thisEvent.getData().getProps().getCalendarData();

        String deviceinfo = "\n\nDevice Information:\nDevice: " + Build.MANUFACTURER + "  " + Build.MODEL
                + "\nScreen Resolution: " + Util.getDeviceWidth(this) + " X " + Util.getDeviceHeight(this)
                + "\nScreen Density: " + Util.getScreenDensity(this)
                + "\nHave Soft Keys?: " + Util.isSoftKeysPresent(this);
        // If the package lookup fails, version stays null, and the string concatenation below
        // appends the text null.
        String version = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "\n\n\n Dials Version : " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "I found an issue with this event");
        i.putExtra(Intent.EXTRA_TEXT, emailContent + deviceinfo + version);
        // A chooser is shown with an empty title, so the user picks the app that sends the
        // message.
        startActivity(Intent.createChooser(i, ""));
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this as the application's current activity; onStop clears that reference
        // again.
        DialsApplication.getInstance().setCurrentActivity(this);
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity itself, the reverse of the order used in
        // onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialsApplication.getInstance().clearReferences(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes low-memory notices on to the MapView, as its lifecycle contract requires.
        mapView.onLowMemory();
    }
}
