/*
 * Shows a form that creates a new calendar event or edits an existing one, keeping one Event
 * object and its on-screen rows in step. A caller hands over the event with set(), and the first
 * onDraw binds the child views, installs the click handlers and fills in attendees, location,
 * time, alarms, notes and repetition. Most rows open a separate screen through
 * startActivityForResult, each with its own request code (1 time, 3 contacts, 5 map, 6 notes, 10
 * alarms, 11 repeat), and public setters write new values into both the event and the views. The
 * context must be an AddEventActivity, because the code casts to it to read and store the selected
 * calendar. The action and eventType fields must be set before the first draw.
 */
package com.telrorex.dials.view.containers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.Alarm;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.model.beans.dao.Calendar;
import com.telrorex.dials.model.beans.dao.DialsDate;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.DialsTime;
import com.telrorex.dials.model.beans.dao.Event;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.User;
import com.telrorex.dials.model.db.CalendarRealm;
import com.telrorex.dials.model.db.UserRealm;
import com.telrorex.dials.model.util.AlarmUtils;
import com.telrorex.dials.model.util.CalendarUtils;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.GSONUtils;
import com.telrorex.dials.model.util.NetworkUtil;
import com.telrorex.dials.model.util.RRuleLogicUtility;
import com.telrorex.dials.model.util.SharedPrefs;
import com.telrorex.dials.view.activities.AddEventActivity;
import com.telrorex.dials.view.activities.AlarmSelectActivity;
import com.telrorex.dials.view.activities.ChooseTimeActivity;
import com.telrorex.dials.view.activities.ContactsActivity;
import com.telrorex.dials.view.activities.EventNotesActivity;
import com.telrorex.dials.view.activities.MapActivity;
import com.telrorex.dials.view.activities.RepeatSelectActivity;
import com.telrorex.dials.view.adapters.ConnectedCalendarPopupAdapter;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.events.ScreenPulled;
import com.telrorex.dials.view.interfaces.Container;
import com.telrorex.dials.view.util.BaseTextWatcher;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.util.DialsProgressBar;
import com.telrorex.dials.view.widgets.DialsEditText;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.MaskedSpinner;
import com.telrorex.dials.view.widgets.PullableLinearLayout;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.model.property.Action;

import org.apache.commons.lang.StringUtils;

public class AddEventContainer extends FrameLayout implements Container, View.OnClickListener {

    private static final boolean DBG = false;


    private static final String TAG = AddEventContainer.class.getSimpleName();


    /**
     * Passed as the "time" extra when the alarm picker is opened from the alarm row.
     */
    private static final int NO_ALARM = -99;  // when no alarm is set for this event

    private DialsTextView selectedCalendar;
    private DialsTextView mEventWhat;
    private DialsTextView mEventWho;
    private DialsTextView mEventWhere;
    private DialsTextView mEventWhereAddress;
    private DialsTextView mEventWhen;
    private DialsTextView mEventWhenTime;
    private DialsTextView mEventWhenAmPm;
    private DialsTextView mEventWhenDow;
    private DialsTextView mEventWhenDate;
    private DialsTextView mNotesTV;
    private ImageView mNotesIcon;
    private DialsTextView mRecurrTV;
    private ImageView mRecurrIcon;
    private DialsTextView mAlarmTV;
    private ImageView mAlarmIcon;
    private LinearLayout mNotesIconLayout;
    private LinearLayout mRecurrIconLayout;
    private LinearLayout mAlarmIconLayout;
    private RotatableEvent mMeeting;
    private RotatableEvent mCall;
    private RotatableEvent mTask;
    private DialsEditText mEventTitle;
    private LinearLayout mNewEventWhoLayout;
    private PullableLinearLayout mAddEventLayout;
    private DialsTextView mdoneBtn;
    private DialsTextView mCancelButton;
    private LinearLayout calendarLayout;

    /**
     * Stays false until an event type is chosen; the when, who and where rows ignore taps until
     * activateScreen sets it.
     */
    private boolean mIconChosen = false;
    private String defaultEventName;

    /**
     * Internal data structures to help with management of the event object
     */
    private Event mEventToAdd;
    /**
     * Both defaults are replaced in the constructor with a noon-to-one time, and set() replaces
     * them again with the event's own times.
     */
    private DialsDateTime mStartTime = new DialsDateTime();
    private DialsDateTime mEndTime = new DialsDateTime();
    /**
     * Holds the attendees as ContactView objects, so thumbnails can be drawn and the list can be
     * handed to the contacts screen with request code 3.
     */
    private final ArrayList<ContactView> mSelectedContacts = new ArrayList<>();


    /**
     * The vibrate and sound flags last passed to associateAlarmWithEvent with a non-empty list;
     * they are sent back to the alarm picker.
     */
    private boolean mAlarmVibrate;
    private boolean mAlarmSound;
    /**
     * While false, chooseEventType may replace the event name with the default name for the chosen
     * type; once true the typed or loaded title is kept.
     */
    private boolean mTitleHasChanged;

    /**
     * Customizations
     */
    private final int mWhite = getContext().getResources().getColor(R.color.white);
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is already
     * available here.
     */
    private final int mDimGray = getContext().getResources().getColor(R.color.dim_gray);
    private final int mRed;
    private final int mYellow;
    private final int mGreen;


    /**
     * Size and left margin of each attendee thumbnail, read once from resources and reused for
     * every thumbnail and the "+N" indicator.
     */
    private final int mContactSize;
    private final int mContactMargin;

    /**
     * Flow Managers
     */
    private boolean uiHasBeenDrawn = false;
    /**
     * When true, setTime drops the end time and the when row shows the all-day label instead of a
     * clock time.
     */
    private boolean isAllDay = false;
    /**
     * Kept so handlers can cast it to AddEventActivity and Activity, to start screens and store
     * the chosen calendar.
     */
    private final Context context;
    // 1 = create flow, 2 = edit flow
    public int action = 1;
    /**
     * Label looked up with EventType.getByLabel to preselect an icon in the create flow (action
     * 1).
     */
    public String eventType = "meeting";

    public AddEventContainer(Context context) {
        this(context, null);
    }

    public AddEventContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here; the color and dimension lookups are done once so drawing
     * code does not have to repeat them.
     */
    public AddEventContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRed = context.getResources().getColor(R.color.red);
        mYellow = context.getResources().getColor(R.color.yellow);
        mGreen = context.getResources().getColor(R.color.green);
        this.context = context;
        // Default window before any event is loaded: start at 12:00:00 and end at 13:00:00.
        this.mStartTime = new DialsDateTime(new DialsTime(12, 0, 0));
        this.mEndTime = new DialsDateTime(new DialsTime(13, 0, 0));

        // cache them
        mContactSize = (int) context.getResources().getDimension(R.dimen.contact_size);
        mContactMargin = (int) context.getResources().getDimension(R.dimen.contact_margin);
    }

    /**
     * Returns the same Event instance that every setter in this class mutates, not a snapshot.
     */
    public Event getEventToAdd() {
        return mEventToAdd;
    }

    /**
     * Must be called before the first draw, because onDraw and drawUI read mEventToAdd without a
     * null check. A missing end stays null. The all-day flag is only ever switched on here, never
     * reset to false.
     */
    public void set(Event newEvent) {
        mEventToAdd = newEvent;

        this.mStartTime = new DialsDateTime(newEvent.getStart());
        this.mEndTime = newEvent.getEnd() != null ? new DialsDateTime(newEvent.getEnd()) : null;
        if (newEvent.isAllDayEvent())
        {
            isAllDay = true;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        // The child views are looked up on the first frame. drawUI must run before setEventType
        // and setTime, because both write to view fields that drawUI binds.
        if (!uiHasBeenDrawn) {

            drawUI();

            setEventType();
            setTime(mStartTime, mEndTime);
            // Cleared so a rebuild does not add the same contacts twice.
            mSelectedContacts.clear();

            // Only contacts that convert to a non-null ContactView are counted. The first three
            // get thumbnails and the fourth adds one "+N" badge, where N is the raw attendee count
            // minus three. For example, five attendees give three thumbnails and a badge of 2.
            int count = 0;
            if (mEventToAdd.getAttendees() != null && !mEventToAdd.getAttendees().isEmpty()) {
                for (Attendee attendee : mEventToAdd.getAttendees()) {
                    ContactView cv = ContactUtils.attendeeToContactView(getContext(), attendee);
                    if (cv != null) {
                        mSelectedContacts.add(cv);
                        if (count < 3) {
                            addThumbnail(cv);
                        } else if (count == 3) {
                            // add thumbnail for consolidation indicator
                            addConsolidationIndicator(mEventToAdd.getAttendees().size() - 3);
                        }
                        count++;
                    }
                }
            }

            // A location is restored only when it has an address; if either coordinate is missing,
            // 0,0 is used.
            if (StringUtils.isNotBlank(mEventToAdd.getLocationAddress())) {
                if (mEventToAdd.getLatitude() != null && mEventToAdd.getLongitude() != null)
                    setLocation(mEventToAdd.getLocationName(),
                            Double.parseDouble(mEventToAdd.getLatitude()),
                            Double.parseDouble(mEventToAdd.getLongitude()),
                            mEventToAdd.getLocationAddress());
                else
                    setLocation(mEventToAdd.getLocationName(), 0,
                            0,
                            mEventToAdd.getLocationAddress());
            }

            uiHasBeenDrawn = true;
        }

        super.onDraw(canvas);
    }

    /**
     * Binds every child view, wires the row handlers and shows the event's current values. The
     * title starts disabled until a type is chosen.
     */
    private void drawUI() {

        // The same fixed date-time is given to all three type icons, so they are drawn in one
        // shared orientation.
        DialsDateTime defaultOrientation = new DialsDateTime(new DialsDate(0, 0, 0), new DialsTime(6, 0, 0));
        defaultEventName = getResources().getString(R.string.default_event_title);

        mEventTitle = (DialsEditText) findViewById(R.id.event_title);

        mEventTitle.setAllCaps(true);
        // A blank name shows the default title as a hint. A name equal to the default (ignoring
        // case) is neither put in the box nor marked as changed, so a later type choice can still
        // replace it.
        if (StringUtils.isBlank(mEventToAdd.getEventName())) {
            mEventTitle.setHint(defaultEventName);
        } else if (!mEventToAdd.getEventName().equalsIgnoreCase(defaultEventName)) {
            mTitleHasChanged = true;
            mEventTitle.setText(mEventToAdd.getEventName());
        }
        mEventTitle.setEnabled(false);
        mEventTitle.setFocusable(false);
        mEventTitle.setFocusableInTouchMode(false);
        // Each edit compares the text with the event's current name before copying it over, so any
        // real change sets mTitleHasChanged and sends an analytics event.
        mEventTitle.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!mEventTitle.getText().toString().equalsIgnoreCase(mEventToAdd.getEventName())) {
                    mTitleHasChanged = true;
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_title_analytics));
                }
                mEventToAdd.setEventName(mEventTitle.getText().toString());
            }
        });
        mEventTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    mEventTitle.setHint("");
                }
            }
        });


        mEventTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryUtil.EventWithProperties("What", "type", mEventTitle.getHint().toString());
                mEventTitle.setCursorVisible(true);
                mEventTitle.setHint("");

            }
        });


        RelativeLayout selectedCalendarLayout = (RelativeLayout) findViewById(R.id.selected_calendar_layout);
        selectedCalendar = (DialsTextView) findViewById(R.id.calendar_selected_tv);

        // In the edit flow, a calendar with a display name is shown as "provider - name" and
        // locked. Otherwise the calendar saved as default in preferences is selected, with
        // selectDialsCalendar falling back to the internal one.
        if (action == 2 && StringUtils.isNotBlank(((AddEventActivity) getContext()).calendarCurrentlySelected.getDisplayName())) {
            selectedCalendar.setText(String.format("%s - %s", ((AddEventActivity) getContext()).calendarCurrentlySelected.getProvider(), ((AddEventActivity) getContext()).calendarCurrentlySelected.getDisplayName()));
            selectedCalendar.setEnabled(false);
        } else {
            Calendar calendar = CalendarRealm.getByPrimaryKey(SharedPrefs.getSharedPref(context, SharedPrefs.Keys.DEFAULT_CALENDAR_SELECTED));
            selectDialsCalendar(calendar);
        }

        selectedCalendarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inline calendar list opens only in the create flow.
                if (action == 1) {
                    showCalendarLayout();
                }


            }
        });


        // init the icon display
        mMeeting = (RotatableEvent) findViewById(R.id.new_event_meeting);
        // All three icons share this container's onClick, which tells them apart by view id.
        mMeeting.setOnClickListener(this);
        mMeeting.setEventType(EventType.MEETING.getCode());
        mMeeting.setColor(mRed);
        mMeeting.set(defaultOrientation);
        mMeeting.setDrawArrow(false);

        mCall = (RotatableEvent) findViewById(R.id.new_event_call);
        mCall.setOnClickListener(this);
        mCall.setEventType(EventType.CALL.getCode());
        mCall.setColor(mYellow);
        mCall.set(defaultOrientation);
        mCall.setDrawArrow(false);

        mTask = (RotatableEvent) findViewById(R.id.new_event_task);
        mTask.setOnClickListener(this);
        mTask.setEventType(EventType.TASK.getCode());
        mTask.setColor(mGreen);
        mTask.set(defaultOrientation);
        mTask.setDrawArrow(false);

        // populate with default values
        mEventWhat = (DialsTextView) findViewById(R.id.event_what_tv);
        mEventWhat.setText(getContext().getResources().getString(R.string.what));
        mEventWhen = (DialsTextView) findViewById(R.id.event_when);
        mEventWhen.setText(getContext().getResources().getString(R.string.when));
        LinearLayout newEventWhenLayout = (LinearLayout) findViewById(R.id.new_event_when_layout);
        // Opens the time picker with request code 1, passing the current start, end, all-day flag
        // and title. It does nothing until an icon is chosen.
        newEventWhenLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIconChosen) {
                    Intent intent = new Intent(getContext(), ChooseTimeActivity.class);
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_when_analytics));

                    intent.putExtra("startTime", mStartTime);
                    intent.putExtra("endTime", mEndTime);
                    intent.putExtra("allDay", isAllDay);
                    intent.putExtra("title", mEventToAdd.getEventName());
                    ((Activity) getContext()).startActivityForResult(intent, 1);
                }
            }
        });
        mEventWhenTime = (DialsTextView) findViewById(R.id.event_when_time);
        mEventWhenAmPm = (DialsTextView) findViewById(R.id.event_when_am_pm);
        // The same all-day-or-clock display is written again by setTime, which onDraw calls right
        // after drawUI returns.
        if (isAllDay)
        {
            mEventWhenTime.setText(getResources().getString(R.string.all_day));
            mEventWhenAmPm.setText("");
        } else {
            mEventWhenTime.setText(mStartTime.toShortTimeString());
            mEventWhenAmPm.setText(mStartTime.am() ? "AM" : "PM");
        }
        mEventWhenTime.invalidate();
        mEventWhenAmPm.invalidate();
        mEventWhenDow = (DialsTextView) findViewById(R.id.event_when_dow);
        // This view shows the month of the start date; the next one shows the day padded to two
        // digits, so 7 becomes "07".
        mEventWhenDow.setText(mStartTime.month());
        mEventWhenDow.invalidate();
        mEventWhenDate = (DialsTextView) findViewById(R.id.event_when_date);
        mEventWhenDate.setText(String.format("%02d", mStartTime.day()));
        mEventWhenDate.invalidate();
        mEventWho = (DialsTextView) findViewById(R.id.event_who);
        DialsTextView eventWhoLabel = (DialsTextView) findViewById(R.id.event_who_label);

        mEventWho.setText(getContext().getResources().getString(R.string.add_attendee));
        mNewEventWhoLayout = (LinearLayout) findViewById(R.id.new_event_who_layout);
        // Opens the contacts screen with request code 3. internalCal is true when the calendar
        // label, in "provider - name" form, starts with "dialsapp" (ignoring case).
        mNewEventWhoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIconChosen) {
                    Intent intent = new Intent(getContext(), ContactsActivity.class);
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.people_create_tapped_analytics));
                    intent.putExtra("title", mEventToAdd.getEventName());
                    intent.putExtra("createOrEditFlow", action);
                    intent.putExtra("internalCal", StringUtils.startsWithIgnoreCase(selectedCalendar.getText().toString(), "dialsapp"));
                    intent.putParcelableArrayListExtra("contacts", mSelectedContacts);
                    ((Activity) getContext()).startActivityForResult(intent, 3);
                }
            }
        });

        LinearLayout eventWhereLayout = (LinearLayout) findViewById(R.id.new_event_where_layout);
        mEventWhere = (DialsTextView) findViewById(R.id.event_where);
        mEventWhere.setText(getContext().getResources().getString(R.string.where));

        // Location services are checked before the icon gate. If they are off, a dialog offers to
        // open the system location settings; if they are on and a type is chosen, the map opens
        // with request code 5.
        eventWhereLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.isLocationServiceEnabled(getContext())) {
                    if (mIconChosen) {
                        Intent intent = new Intent(getContext(), MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        DialsApplication.getInstance().trackEvent(getResources().getString(R.string.location_create_tapped_analytics));
                        intent.putExtra("title", mEventToAdd.getEventName());
                        // Coordinates are parsed only when an address exists; clearLocation blanks
                        // the address along with the coordinate strings, so blank coordinates are
                        // not parsed.
                        if (!StringUtils.isBlank(mEventToAdd.getLocationAddress())) {
                            intent.putExtra("lat", Double.valueOf(mEventToAdd.getLatitude()));
                            intent.putExtra("lon", Double.valueOf(mEventToAdd.getLongitude()));
                            intent.putExtra("address", mEventToAdd.getLocationAddress());
                            intent.putExtra("name", mEventToAdd.getLocationName());
                        }
                        intent.putExtra("locationeditable", true);
                        ((Activity) getContext()).startActivityForResult(intent, 5);
                    }
                } else {
                    DialogInterface.OnClickListener buttonOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(myIntent);

                            // Closes the dialog that DialsAlertDialog keeps in its static field,
                            // after starting the settings screen.
                            DialsAlertDialog.dialog.dismiss();
                        }
                    };

                    DialsAlertDialog.show(getContext(),
                            "Allow Dials to access your location while you use the app?",
                            "Dials uses your location to provide accurate weather and travel times.",
                            "Allow",
                            "Don't Allow",
                            buttonOnClickListener, true);
                }
            }
        });

        mEventWhereAddress = (DialsTextView) findViewById(R.id.new_event_where_address);
        // At first draw the row shows the name followed by the address. setLocation later shows
        // the address alone.
        if (!StringUtils.isBlank(mEventToAdd.getLocationName())) {
            mEventWhereAddress.setText(mEventToAdd.getLocationName() + " " + StringUtils.defaultString(mEventToAdd.getLocationAddress()));
        }

        mNotesIconLayout = (LinearLayout) findViewById(R.id.event_notes_icon_layout);
        mNotesIcon = (ImageView) findViewById(R.id.event_notes);
        mNotesTV = (DialsTextView) findViewById(R.id.event_notes_tv);
        String eventNotes = mEventToAdd.getNotes();

        // Unlike the when, who and where rows, the notes, alarm and repeat rows open their screens
        // whether or not a type has been chosen.
        mNotesIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EventNotesActivity.class);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_notes_analytics));
                intent.putExtra("notes", mEventToAdd.getNotes());
                intent.putExtra("editable", true);
                ((Activity) getContext()).startActivityForResult(intent, 6);
            }
        });
        if (StringUtils.isNotBlank(eventNotes)) {
            switchNotesIconColor(true);
        } else {
            switchNotesIconColor(false);
        }

        mAlarmIconLayout = (LinearLayout) findViewById(R.id.event_alarm_icon_layout);
        mAlarmIcon = (ImageView) findViewById(R.id.event_alarm);
        mAlarmTV = (DialsTextView) findViewById(R.id.event_alarm_tv);

        ArrayList<Integer> alarmsMinList = new ArrayList<>();

        // In the create flow the alarm list holds one entry: the preference value mapped through
        // ALARM_TIME_MAP, or 10 when no preference is saved. In the edit flow it holds the minutes
        // of each existing alarm.
        if (action == 1) {

            String defaultTimeSet = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.DEFAULT_NOTIFICATION_TIME);

            alarmsMinList.add(!StringUtils.isBlank(defaultTimeSet) ? AlarmUtils.ALARM_TIME_MAP.get(defaultTimeSet) : 10);

        } else {

            for (Alarm alarm : mEventToAdd.getAlarms()) {
                alarmsMinList.add(alarm.getMin());

            }

        }
        // Rebuilds the event's alarms from the minute list and switches on both vibrate and sound.
        associateAlarmWithEvent(alarmsMinList, true, true);
        mAlarmIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_alarms_analytics));
                Intent intent = new Intent(getContext(), AlarmSelectActivity.class);
                // The existing alarms are sent as a JSON string; the result comes back under
                // request code 10.
                intent.putExtra("time", NO_ALARM);
                intent.putExtra("vibrate", mAlarmVibrate);
                intent.putExtra("sound", mAlarmSound);
                intent.putExtra("alarmlist", GSONUtils.getGsonInstance().toJson(mEventToAdd.getAlarms()));
                ((Activity) getContext()).startActivityForResult(intent, 10);
            }
        });

        // Set recurrence
        if (StringUtils.equalsIgnoreCase(mEventToAdd.getRepeatType(), "WEEKLY") && mEventToAdd.getRepeatInterval() == 2) {
            mEventToAdd.setRepeatType(RRuleLogicUtility.rRuleFrequencyTODialsMap.get("EVERY 2 WEEKS"));
        } else {
            mEventToAdd.setRepeatType(RRuleLogicUtility.rRuleFrequencyTODialsMap.get(mEventToAdd.getRepeatType()));
        }

        mRecurrIconLayout = (LinearLayout) findViewById(R.id.event_repeat_icon_layout);
        mRecurrIcon = (ImageView) findViewById(R.id.event_recurr);
        mRecurrTV = (DialsTextView) findViewById(R.id.event_recur_tv);
        // Opens the repeat picker with request code 11, passing the current flag, type and end.
        mRecurrIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), RepeatSelectActivity.class);
                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_repeating_analytics));
                intent.putExtra("isrepeating", mEventToAdd.isRepeating());
                intent.putExtra("repeattype", mEventToAdd.getRepeatType());
                intent.putExtra("repeatend", mEventToAdd.getRepeatEnd());
                ((Activity) getContext()).startActivityForResult(intent, 11);
            }
        });
        // Applies the translated repeat values, which also sets the repeat icon color.
        setRepeatingInformation(mEventToAdd.isRepeating(), mEventToAdd.getRepeatType(), mEventToAdd.getRepeatEnd());


        LinearLayout layout = (LinearLayout) findViewById(R.id.new_event_title_layout);


        mdoneBtn = (DialsTextView) findViewById(R.id.done_btn_add_event);
        mCancelButton = (DialsTextView) findViewById(R.id.cancel_btn_add_event);

        // The button reads CREATE in the create flow and DONE in the edit flow.
        if (action == 1) {
            mdoneBtn.setText("CREATE");
        } else if (action == 2) {
            mdoneBtn.setText("DONE");
        }
        // The button is disabled at once, so repeated taps do not start a second save, and a
        // progress dialog is shown. The default name is filled in first, so the event is never
        // left without a title.
        mdoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                FlurryUtil.LogEvent("Create");

                mdoneBtn.setEnabled(false);

                DialsProgressBar.showProgressDialog(context, "", "");

                populateBlankFieldsWithDefaultData();

                DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_event_saved_analytics));

                // For a Google calendar, the token of the matching stored user is refreshed
                // through the activity. Every other provider posts ScreenPulled on the default
                // EventBus.
                if (StringUtils.equalsIgnoreCase(((AddEventActivity) context).calendarCurrentlySelected.getProvider(), "google")) {

                    User user = UserRealm.getUser(((AddEventActivity) context).calendarCurrentlySelected.getProvider(), ((AddEventActivity) context).calendarCurrentlySelected.getEmail());

                    ((AddEventActivity) context).googleLogin.refreshTokenForGoogleUser(context, user, "AddEventActivity");
                } else {
                    EventBus.getDefault().post(new ScreenPulled());
                }

            }
        });


        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryUtil.EventWithProperties("Cancel", "screen name", "Event_Details");
                // Sets the static needAlarm flag on AddEventActivity before the activity finishes.
                AddEventActivity.needAlarm = true;

                ((Activity) context).finish();
            }
        });


        mAddEventLayout = (PullableLinearLayout) findViewById(R.id.add_event_layout);
        MaskedSpinner maskedSpinner = (MaskedSpinner) findViewById(R.id.masked_spinner);
        mAddEventLayout.setSpinner(maskedSpinner);

        //If adding a new event
        if (action == 1) {
            chooseEventType(EventType.getByLabel(eventType).getCode());

            activateScreen();

        }
        // The title cursor is shown only while the input method reports that it is accepting text.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        mEventTitle.setCursorVisible(imm.isAcceptingText());

    }

    /**
     * Needs selectedCalendar bound, so it only works once drawUI has run. A null calendar falls
     * back to the "dialsapp" calendar of the internal email stored in preferences. The choice is
     * stored on the activity, shown as "provider - name", and used to build the inline list with
     * that calendar checked.
     */
    public void selectDialsCalendar(Calendar calendar) {
        String dialsEmail = SharedPrefs.getSharedPref(context, SharedPrefs.Keys.DIALS_INTERNAL_EMAIL);

        if (calendar == null) {
            calendar = CalendarRealm.getCalendar("dialsapp", null, dialsEmail);
        }

        ((AddEventActivity) context).calendarCurrentlySelected = calendar;
        selectedCalendar.setText(String.format("%s - %s", calendar.getProvider(), calendar.getDisplayName()));


        initializeAndShowCalendarView(calendar.generateKey());


    }

    /**
     * Acts only when the title box is empty: the event gets the default name for its type code,
     * and that name becomes the hint.
     */
    private void populateBlankFieldsWithDefaultData() {
        //If eventName is left blank, then give it the default name
        if (StringUtils.isBlank(mEventTitle.getText().toString())) {
            mEventToAdd.setEventName(EventUtils.defaultEventName(getContext(), EventType.getByCode(mEventToAdd.getEventType()).getCode()));
            mEventTitle.setHint(mEventToAdd.getEventName());
            mEventTitle.invalidate();
        }
    }

    /**
     * A blank type or the exact string "Never" forces the event's repeating flag to false. The
     * icon color, however, follows the isRepeating argument as passed.
     */
    public void setRepeatingInformation(boolean isRepeating, String repeatType, String repeatEnd) {
        if ((StringUtils.isNotEmpty(repeatType) && repeatType.equals("Never")) || StringUtils.isBlank(repeatType)) {
            this.mEventToAdd.setRepeating(false);
        } else {
            this.mEventToAdd.setRepeating(isRepeating);
        }
        this.mEventToAdd.setRepeatType(repeatType);
        this.mEventToAdd.setRepeatEnd(repeatEnd);
        if (isRepeating) {
            switchRecurIconColor(true);
        } else {
            switchRecurIconColor(false);
        }
    }


    /**
     * Updates mStartTime in place. The end is kept only when one is given and the event is not
     * all-day. mEndTime may be null after set(), so it is recreated rather than updated. Needs the
     * views from drawUI to be bound.
     */
    public void setTime(DialsDateTime start, DialsDateTime end) {
        mStartTime.set(start);

        if (end != null && !isAllDay) {
            if (mEndTime == null) {
                mEndTime = new DialsDateTime(end);
            } else {
                mEndTime.set(end);
            }
        } else {
            mEndTime = null;
        }

        // The event is given the field objects themselves, then the when row is redrawn from the
        // start time.
        mEventToAdd.setStart(mStartTime);
        mEventToAdd.setEnd(mEndTime);

        if (isAllDay) {
            mEventWhenTime.setText(getResources().getString(R.string.all_day));
            mEventWhenAmPm.setText("");
        } else {
            mEventWhenTime.setText(mStartTime.toShortTimeString());
            mEventWhenAmPm.setText(mStartTime.am() ? "AM" : "PM");
        }
        mEventWhenTime.invalidate();
        mEventWhenAmPm.invalidate();

        mEventWhenDow.setText(mStartTime.month());
        mEventWhenDow.invalidate();
        mEventWhenDate.setText(String.format("%02d", mStartTime.day()));
        mEventWhenDate.invalidate();

    }


    /**
     * Replaces the attendee list completely. Every child after index 0 is removed, then up to
     * three thumbnails are added, plus a badge of (size - 4) + 1 = size - 3; for example six
     * contacts show three thumbnails and "3".
     */
    public void setAttendees(ArrayList<ContactView> attendees) {
        mSelectedContacts.clear();

        while (mNewEventWhoLayout.getChildCount() > 1) {
            mNewEventWhoLayout.removeViewAt(1);
        }

        // An empty list shows the placeholder again and clears the event's list in place, which
        // needs that list to be non-null. A non-empty list starts a fresh ArrayList.
        if (attendees.size() == 0) {
            mEventWho.setVisibility(VISIBLE);
            mEventToAdd.getAttendees().clear();
        } else {
            mEventToAdd.setAttendees(new ArrayList<Attendee>());
        }

        int count = 0;

        for (ContactView thisContact : attendees) {
            mSelectedContacts.add(thisContact);
            if (count < 3) {
                addThumbnail(thisContact);
            } else if (count == 3) {
                // add thumbnail for consolidation indicator
                addConsolidationIndicator((attendees.size() - 4) + 1);
            }
            count++;
            // One contact can expand into several attendees, since each conversion result is
            // appended with addAll.
            mEventToAdd.getAttendees().addAll(ContactUtils.contactViewToAttendee(thisContact));
        }
    }

    /**
     * Ignores the call when the address is blank. Coordinates are stored as text by string
     * concatenation, so 0 becomes "0.0". The address view is found again before its text is set.
     */
    public void setLocation(String name, double lat, double lon, String address) {

        if (StringUtils.isNotBlank(address)) {
            mEventToAdd.setLatitude("" + lat);
            mEventToAdd.setLongitude("" + lon);
            mEventToAdd.setLocationName(name);
            mEventToAdd.setLocationAddress(address);

            mEventWhereAddress = (DialsTextView) findViewById(R.id.new_event_where_address);
            mEventWhereAddress.setText(mEventToAdd.getLocationAddress());
        }
    }

    /**
     * clears location attributes from mEventToAdd object
     */
    public void clearLocation() {
        mEventToAdd.setLatitude("");
        mEventToAdd.setLongitude("");
        mEventToAdd.setLocationName("");
        mEventToAdd.setLocationAddress("");


        mEventWhereAddress = (DialsTextView) findViewById(R.id.new_event_where_address);
        mEventWhereAddress.setText(mEventToAdd.getLocationAddress());
    }

    /**
     * Empty notes only turn the icon off; the event's stored notes are not replaced.
     */
    public void setNotes(String notes) {
        if (StringUtils.isNotEmpty(notes)) {
            mEventToAdd.setNotes(notes);
            switchNotesIconColor(true);
        } else {
            switchNotesIconColor(false);
        }
    }

    /**
     * Type code 0 counts as unset, so the form stays inactive until the user taps an icon.
     */
    private void setEventType() {

        if (mEventToAdd.getEventType() != 0) {
            chooseEventType(mEventToAdd.getEventType());
            activateScreen();
        }
    }

    /**
     * A null or empty list sets the event's alarms to null and dims the icon. Otherwise each
     * minute value becomes one DISPLAY alarm named after the current event name. vibrate and sound
     * are stored only in the non-empty case.
     */
    public void associateAlarmWithEvent(ArrayList<Integer> alarmList, boolean vibrate, boolean sound) {
        if (alarmList == null || alarmList.isEmpty()) {
            mEventToAdd.setAlarms(null);
            switchAlarmIconColor(false);
        } else {
            List<Alarm> alarms = new ArrayList<>();
            for (Integer alarmInt : alarmList) {
                alarms.add(new Alarm(mEventToAdd.getEventName(), Action.DISPLAY.getValue(), alarmInt));
            }
            mAlarmVibrate = vibrate;
            mAlarmSound = sound;
            mEventToAdd.setAlarms(alarms);
            switchAlarmIconColor(true);
        }
    }


    /**
     * Hides the placeholder text, builds a rounded photo when the contact has a uri (otherwise
     * passes none), and appends a square thumbnail with a left margin.
     */
    private void addThumbnail(ContactView contactView)

    {
        mEventWho.setVisibility(GONE);
        Drawable thumbnail = null;

        if (contactView.uri != null) {
            Uri uri = Uri.parse(contactView.uri);
            thumbnail = ContactUtils.createRoundedContact(getContext(), uri, mContactSize);
        }

        TextView tv = ContactUtils.createContactThumbnail(getContext(), null, thumbnail, contactView.displayName);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContactSize, mContactSize);
        lp.setMargins(mContactMargin, 0, 0, 0);
        mNewEventWhoLayout.addView(tv, lp);
        mNewEventWhoLayout.requestLayout();
    }


    /**
     * Adds the square "+number" badge with the same size and margin as a thumbnail.
     */
    private void addConsolidationIndicator(int number) {
        mEventWho.setVisibility(GONE);
        TextView tv = ContactUtils.createConsolidationThumbnail(getContext(), number);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContactSize, mContactSize);
        lp.setMargins(mContactMargin, 0, 0, 0);
        mNewEventWhoLayout.addView(tv, lp);
    }


    //set the user input screen for event type, then activate the screen if not already done so
    @Override
    public void onClick(View v) {
        // Each icon selects its type and overrides the hint that chooseEventType set with a fixed
        // "New ..." text. The title is made unfocusable here, and activateScreen then makes it
        // focusable again. An id that matches no icon still logs and activates.
        Map<String, String> params = new HashMap<>();
        params.put("screen name", "Event_Details");

        if (v.getId() == R.id.new_event_meeting) {
            chooseEventType(EventType.MEETING.getCode());
            mEventTitle.setFocusable(false);

            params.put("type", "Meeting");

            mEventTitle.setHint("New Meeting");
        } else if (v.getId() == R.id.new_event_call) {
            chooseEventType(EventType.CALL.getCode());
            mEventTitle.setFocusable(false);

            params.put("type", "Call");

            mEventTitle.setHint("New Call");
        } else if (v.getId() == R.id.new_event_task) {
            chooseEventType(EventType.TASK.getCode());
            mEventTitle.setFocusable(false);

            params.put("type", "Task");

            mEventTitle.setHint("New Task");
        }
        FlurryAgent.logEvent("Event_Type", params);
        activateScreen();
    }


    /**
     * The title and icons are refreshed on every call. The row enabling and the color changes run
     * only once, guarded by mIconChosen.
     */
    private void activateScreen() {

        mEventTitle.setEnabled(true);
        mEventTitle.setFocusable(true);
        mEventTitle.setFocusableInTouchMode(true);
        mEventTitle.invalidate();
        mEventTitle.requestLayout();
        mMeeting.invalidate();
        mMeeting.requestLayout();
        mCall.invalidate();
        mCall.requestLayout();
        mTask.invalidate();
        mTask.requestLayout();
        if (!mIconChosen) {
            mAddEventLayout.setEnabled(true);
            mAddEventLayout.setGreedyDisabled(true);
            mdoneBtn.setEnabled(true);
            selectedCalendar.setEnabled(true);
            mEventWhat.setTextColor(mDimGray);
            mEventWhen.setTextColor(mDimGray);
            mEventWhere.setTextColor(mDimGray);
            mEventWhenDow.setTextColor(mWhite);
            mEventWhenTime.setTextColor(mWhite);
            mEventWhenAmPm.setTextColor(mWhite);
            mEventWhenDate.setTextColor(mWhite);
            mIconChosen = true;
        }
    }


    /**
     * activates meeting, call or task, set default data for those types and show the event screen for the first time
     */
    private void chooseEventType(int type) {

        boolean isMeeting = type == EventType.MEETING.getCode();
        boolean isCall = type == EventType.CALL.getCode();
        boolean isTask = type == EventType.TASK.getCode();

        setEventTypeIcon(mMeeting, isMeeting ? mRed : mDimGray, isMeeting);
        setEventTypeIcon(mCall, isCall ? mYellow : mDimGray, isCall);
        setEventTypeIcon(mTask, isTask ? mGreen : mDimGray, isTask);

        if (!mTitleHasChanged) {
            mEventToAdd.setEventName(EventUtils.defaultEventName(getContext(), type));
        }
        mEventToAdd.setEventType(type);
        mEventTitle.setHint(mEventToAdd.getEventName());
        mEventTitle.invalidate();
    }


    private void setEventTypeIcon(RotatableEvent event, int color, boolean drawArrow) {
        event.setColor(color);
        event.setDrawArrow(drawArrow);
    }


    /**
     * True clears the event's end and sets its all-day flag. False only updates the field, leaving
     * the event flag and the labels as they were. The mEndTime field itself is nulled at the next
     * setTime.
     */
    public void setAllDay(boolean value) {
        isAllDay = value;
        if (isAllDay){
            mEventToAdd.setEnd(null);
            mEventToAdd.setAllDayEvent(value);
        }

        if (isAllDay)
        {
            mEventWhenTime.setText(getResources().getString(R.string.all_day));
            mEventWhenAmPm.setText("");
            mEventWhenTime.invalidate();
            mEventWhenAmPm.invalidate();
        }

    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (calendarLayout != null && calendarLayout.getVisibility() == VISIBLE) {
            calendarLayout.setVisibility(GONE);
            mdoneBtn.setVisibility(VISIBLE);
            mCancelButton.setVisibility(VISIBLE);

            handled = true;
        }
        return handled;
    }


    /**
     * Builds the inline calendar list without a close button; tapping the heading hides it
     * instead. Each visible calendar is checked when its key equals calendarKey (ignoring case). A
     * blank key leaves the checked flags as they were loaded.
     */
    private void initializeAndShowCalendarView(String calendarKey) {
        calendarLayout = (LinearLayout) findViewById(R.id.inlayed_calendar_popup_linear_layout);
        ListView calendarListView = (ListView) findViewById(R.id.inlayed_connected_calendar_lv);
        ImageView closeButton = (ImageView) findViewById(R.id.inlayed_calendar_popup_close);
        closeButton.setVisibility(INVISIBLE);

        final DialsTextView inlayCalendarHeading = (DialsTextView) findViewById(R.id.inlayed_calendar_name);
        inlayCalendarHeading.setText(selectedCalendar.getText().toString());


        inlayCalendarHeading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarLayout.setVisibility(GONE);
                mdoneBtn.setVisibility(VISIBLE);
                mCancelButton.setVisibility(VISIBLE);
            }
        });
        List<Calendar> listOfCustomCalendars = CalendarUtils.getVisibleCalendars();

        boolean isSelected;

        if (StringUtils.isNotBlank(calendarKey)) {
            for (Calendar customCalendarItem : listOfCustomCalendars) {
                isSelected = StringUtils.equalsIgnoreCase(customCalendarItem.generateKey(), calendarKey);

                customCalendarItem.setChecked(isSelected);

            }
        }

        final ConnectedCalendarPopupAdapter connectedCalendarPopupAdapter = new ConnectedCalendarPopupAdapter(context, listOfCustomCalendars);


        calendarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped calendar is rebuilt from the row's text views, and rows whose
                // provider reads "DUMMY_HEADER" are ignored.
                String providerName = ((TextView) view.findViewById(R.id.each_provider_tv)).getText().toString();
                String calendarName = ((TextView) view.findViewById(R.id.each_calendar_uid_tv)).getText().toString();
                String calendarDisplayName = ((TextView) view.findViewById(R.id.each_calendar_display_name_tv)).getText().toString();
                String calendarEmail = ((TextView) view.findViewById(R.id.each_email_tv)).getText().toString();
                CheckBox box = (CheckBox) view.findViewById(R.id.oncreate_calendar_selected_toggle_button);


                if (!providerName.equals("DUMMY_HEADER")) {
                    Calendar clickedCalendar = new Calendar();
                    clickedCalendar.setProvider(providerName);
                    clickedCalendar.setUid(calendarName);
                    clickedCalendar.setDisplayName(calendarDisplayName);
                    clickedCalendar.setChecked(false);
                    clickedCalendar.setEmail(calendarEmail);
                    // The activity's selection changes only when the database has the calendar,
                    // but the label is updated from the row text in either case.
                    Calendar calendarFromDB = CalendarRealm.getCalendar(clickedCalendar.getProvider(), clickedCalendar.getUid(), clickedCalendar.getEmail());
                    if (calendarFromDB != null)
                        ((AddEventActivity) context).calendarCurrentlySelected = calendarFromDB;
                    selectedCalendar.setText(String.format("%s - %s", clickedCalendar.getProvider(), clickedCalendar.getDisplayName()));


                    hideCalendarLayout();
                    inlayCalendarHeading.setText(String.format("%s - %s", clickedCalendar.getProvider(), clickedCalendar.getDisplayName()));


                    // The adapter is told which position is now selected, then refreshed.
                    connectedCalendarPopupAdapter.resetAllvalues(position);
                    connectedCalendarPopupAdapter.notifyDataSetChanged();


                }

            }
        });

        calendarListView.setAdapter(connectedCalendarPopupAdapter);
        connectedCalendarPopupAdapter.notifyDataSetChanged();

    }

    /**
     * The done and cancel buttons are hidden while the calendar list covers the form, and shown
     * again when it is hidden.
     */
    private void showCalendarLayout() {
        calendarLayout.setVisibility(VISIBLE);
        mdoneBtn.setVisibility(GONE);
        mCancelButton.setVisibility(GONE);
    }

    private void hideCalendarLayout() {
        calendarLayout.setVisibility(GONE);
        mdoneBtn.setVisibility(VISIBLE);
        mCancelButton.setVisibility(VISIBLE);
    }


    /**
     * On means a cyan MULTIPLY tint and cyan text; off means white for both. The notes and repeat
     * versions below follow the same rule.
     */
    private void switchAlarmIconColor(Boolean isOn) {
        mAlarmIcon.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(isOn ? R.color.cyan : R.color.white), PorterDuff.Mode.MULTIPLY));
        mAlarmTV.setTextColor(isOn ? Color.CYAN : Color.WHITE);
    }

    private void switchNotesIconColor(Boolean isOn) {
        mNotesIcon.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(isOn ? R.color.cyan : R.color.white), PorterDuff.Mode.MULTIPLY));
        mNotesTV.setTextColor(isOn ? Color.CYAN : Color.WHITE);
    }

    private void switchRecurIconColor(Boolean isOn) {
        mRecurrIcon.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(isOn ? R.color.cyan : R.color.white), PorterDuff.Mode.MULTIPLY));
        mRecurrTV.setTextColor(isOn ? Color.CYAN : Color.WHITE);
    }

}
