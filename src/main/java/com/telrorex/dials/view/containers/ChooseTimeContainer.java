/*
 * Hosts the screen for picking an event's start and end date and time: a ChooseTimeDial added at
 * runtime and a calendar panel driven by ChooseTimeCalendarManager. Callers first hand in the
 * initial start, end, all-day flag and id. On the first draw the container builds the dial, copies
 * those values into it, wires its buttons and seeds the calendar. Tapping the start or end date
 * button records which side the calendar edits and shows it, and each set() call routes the picked
 * date to that side. The Set button returns the dial's final times to ChooseTimeActivity only when
 * the end is after the start.
 */
package com.telrorex.dials.view.containers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.ImageUtils;
import com.telrorex.dials.view.activities.ChooseTimeActivity;
import com.telrorex.dials.view.interfaces.Container;
import com.telrorex.dials.view.util.AbstractCalendarManager;
import com.telrorex.dials.view.util.ChooseTimeCalendarManager;
import com.telrorex.dials.view.widgets.DialsButton;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.PositionReportingLinearLayout;
import com.telrorex.dials.view.widgets.dials.ChooseTimeDial;

public class ChooseTimeContainer extends FrameLayout implements Container {
    private static final String TAG = ChooseTimeContainer.class.getSimpleName();
    private static final boolean DBG = false;
    /**
     * Guards setData so the dial, title and calendar are built only on the first onDraw, not on
     * every redraw.
     */
    private boolean mUIElementsAdded;
    private Context mContext;

    private ChooseTimeDial mChooseTimeDial;
    /**
     * Which side a picked calendar date applies to: 0 shows the initial times, 1 is set by the
     * start date button and 2 by the end date button; setDateToView switches on it.
     */
    private int isStartDate = 0;
    /**
     * False until setupCalendar has run the full calendar setup once; after that, calls only
     * reseed and reinitialize the manager.
     */
    private boolean mCalendarInitialized;
    private LinearLayout calendarView;
    private final ChooseTimeCalendarManager mCalendarManager;
    /**
     * Copy of the last date passed to set().
     */
    private final DialsDateTime mSelectedDay = new DialsDateTime();
    /**
     * Filled by setInitialStartTime and setInitialEndTime and handed to the dial when it is
     * created, so they must be set before the first draw.
     */
    private final DialsDateTime mInitialStartTime = new DialsDateTime();
    private final DialsDateTime mInitialEndTime = new DialsDateTime();
    private final int mDay;
    private boolean mAllDay;
    private TextView mTitle;
    private Button endDateButton, startDateButton;
    private DialsTextView allDayTextView, startMonthTextView, startDayTextView, endMonthTextView, endDayTextView, startWeekDayTextView, endWeekDayTextView, textViewStartTime, textViewEndTime;
    private String mId = "";

    public ChooseTimeContainer(Context context) {
        this(context, null);
    }

    public ChooseTimeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseTimeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The calendar manager is created here but is only attached to views in setupCalendar.
        mCalendarManager = new ChooseTimeCalendarManager(getContext());
        Point screen = ImageUtils.getScreenSize(context);
        mDay = screen.x / 7;
        mContext=context;

    }

    /**
     * Takes a date picked from the calendar. It keeps a copy, moves the calendar to that date,
     * writes it into the start or end fields according to isStartDate, then refreshes the calendar
     * adapter. It writes to the dial's text views, so setData must have run first.
     */
    public void set(DialsDateTime time) {
        mSelectedDay.set(time);
        mCalendarManager.set(time, "choose time container set");
        setDateToView(time);
        mCalendarManager.setAdapter();
    }

    /**
     * Fills the dial's date labels and pushes dates into the dial; which labels change depends on
     * isStartDate. Days are zero-padded, so day 7 shows as "07".
     */
    private void setDateToView(DialsDateTime time) {
        switch (isStartDate) {
            // Shows the initial start and end times, used the first time only
            case 0:
                startMonthTextView.setText(mInitialStartTime.month());
                startDayTextView.setText(String.format("%02d", mInitialStartTime.day()));
                startWeekDayTextView.setText(mInitialStartTime.dow());

                mChooseTimeDial.setStartDate(mInitialStartTime);

                endMonthTextView.setText(mInitialEndTime.month());
                endDayTextView.setText(String.format("%02d", mInitialEndTime.day()));
                // The end weekday is written only when both the weekday and the day number differ
                // from the start, for example start Mon 3 and end Tue 4. For a same-day event the
                // label keeps whatever it held.
                if (!mInitialStartTime.dow().equals(mInitialEndTime.dow()) && mInitialStartTime.day() != mInitialEndTime.day()) {
                    endWeekDayTextView.setText(mInitialEndTime.dow());
                }
                mChooseTimeDial.setEndDate(mInitialEndTime);

                break;

            //For setting startTime/StartDate according to date picked from the Calendar View
            case 1:
                startMonthTextView.setText(time.month());
                startDayTextView.setText(String.format("%02d", time.day()));
                startWeekDayTextView.setText(time.dow());

                setStartTime(time);

                // Picking a start date also moves the end labels and the dial's end date to that
                // same day.
                endMonthTextView.setText(time.month());
                endDayTextView.setText(String.format("%02d", time.day()));
                // Shows the end weekday only when the start labels differ from this date by day
                // text or by month; otherwise it blanks the label so a same-day range shows one
                // weekday.
                if (!startDayTextView.getText().toString().equals(String.format("%02d", time.day()))) {
                    endWeekDayTextView.setText(time.dow());
                } else if (!startMonthTextView.getText().equals(String.valueOf(time.month()))) {
                    endWeekDayTextView.setText(time.dow());
                } else {
                    endWeekDayTextView.setText("");
                }


                setEndTime(time);
                break;

            //For setting endTime/endDate according to date picked from the Calendar View
            case 2:
                // Only the end side changes here. The start labels stay as they are, and the same
                // weekday rule as above decides whether the end weekday is shown.
                endMonthTextView.setText(time.month());
                endDayTextView.setText(String.format("%02d", time.day()));
                if (!startDayTextView.getText().toString().equals(String.format("%02d", time.day()))) {
                    endWeekDayTextView.setText(time.dow());
                } else if (!startMonthTextView.getText().equals(String.valueOf(time.month()))) {
                    endWeekDayTextView.setText(time.dow());
                } else {
                    endWeekDayTextView.setText("");
                }


                setEndTime(time);
                break;
        }


    }


    /**
     * Sets the initial start time of the task/event being manipulated.
     *
     * @param startTime - the start time from the existing task/event.
     */
    public void setInitialStartTime(DialsDateTime startTime) {
        mInitialStartTime.set(startTime);
    }

    /**
     * Sets the initial end time of the task/event being manipulated.
     * Without an end time the task/event is all day and ends 15 minutes after its start.
     *
     * @param endTime - the end time from the existing task/event, or null.
     */
    public void setInitialEndTime(DialsDateTime endTime) {
        // With no end time the event is marked all day and ends 15 minutes (900,000 ms) after the
        // initial start, so setInitialStartTime must be called first; a 09:00 start gives a 09:15
        // end.
        if (endTime != null)
            mInitialEndTime.set(endTime);
        else {
            mAllDay = true;
            if (mInitialStartTime != null) {
                long temp = mInitialStartTime.millis();
                DialsDateTime tempDateTime = new DialsDateTime(temp + 1000 * 60 * 15);
                mInitialEndTime.set(tempDateTime);
            }
        }
    }

    /**
     * Final times are read from the dial, which holds the user's edits, so these are only valid
     * once the dial exists after the first draw.
     */
    private DialsDateTime getFinalStartTime() {
        return mChooseTimeDial.getFinalStartTime();
    }

    private DialsDateTime getFinalEndTime() {
        return mChooseTimeDial.getFinalEndTime();
    }

    /**
     * Takes effect only if called before the first draw, because the flag is copied into the dial
     * once, when the dial is created; setInitialEndTime(null) also sets it.
     */
    public void setAllDay(boolean value) {
        mAllDay = value;
    }

    public void setTitle(String title) {
        if (mTitle != null)
            mTitle.setText("SELECT WHEN");
    }

    private void setStartTime(DialsDateTime startTime) {
        mChooseTimeDial.setFinalStartDateOnly(startTime);
    }

    private void setEndTime(DialsDateTime endTime) {
        mChooseTimeDial.setFinalEndDateOnly(endTime);
    }

    /**
     * Like the all-day flag, the id reaches the dial only if it is set before the first draw.
     */
    public void setId(String id) {
        mId = id;
    }

    private boolean getAllDay() {
        return mChooseTimeDial.getAllDay();
    }

    /**
     * Builds the UI lazily on the first draw, when the inflated children can be found by id; later
     * draws go straight to normal drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!mUIElementsAdded) {
            setData();
            mUIElementsAdded = true;
        }
        super.onDraw(canvas);
    }

    /**
     * Order matters here. The dial must exist before setupCalendar, which looks up its drag-down
     * layout, and before setDateToView, which writes to its labels. With isStartDate still 0, the
     * passed date is ignored and the initial times are shown.
     */
    private void setData() {
        calendarView = (LinearLayout) findViewById(R.id.calendarView);
        setupMainDial();
        setupTitle();
        setupCalendar();

        setDateToView(new DialsDateTime());

    }

    private void setupTitle() {

        mTitle = (TextView) findViewById(R.id.add_event_title);
        mTitle.setText("SELECT WHEN");
        mTitle.invalidate();
    }

    /**
     * Creates the dial once, full width and placed below the top layout, and passes it the stored
     * initial values. It then looks up the dial's inner views and attaches click handlers. If
     * choose_time_layout is absent, nothing is set up.
     */
    private void setupMainDial() {
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.choose_time_layout);
        if (mainLayout != null) {
            if (mChooseTimeDial == null) {
                mChooseTimeDial = new ChooseTimeDial(getContext(), null, R.attr.InlayStyle);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.BELOW, R.id.choose_time_top_layout);
                int i = (int) getContext().getResources().getDimension(R.dimen.calendar_week_vertical_size);
                mainLayout.addView(mChooseTimeDial, lp);
                mChooseTimeDial.setAllDay(mAllDay);
                mChooseTimeDial.setInitialStartTime(mInitialStartTime);
                mChooseTimeDial.setInitialEndTime(mInitialEndTime);
                mChooseTimeDial.setId(mId);
                mainLayout.invalidate();
                mainLayout.requestLayout();
            }

            initializeTImeDialView();

            // Start date: records that the calendar edits the start and shows the calendar. It
            // marks this button as active by clearing its background, while the end button is
            // dimmed with translucent black.
            startDateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isStartDate = 1;
                    calendarView.setVisibility(View.VISIBLE);

                    /**
                     * Flurry Analytics for this tab
                     */
                    FlurryUtil.EventWithProperties("Day_Select", "screen name", "Day_Select");
                    startDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    endDateButton.setBackgroundColor(Color.parseColor("#B3000000"));


                }
            });

            // Mirror of the start handler, for the end side.
            endDateButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isStartDate = 2;
                    calendarView.setVisibility(View.VISIBLE);

                    /**
                     * Flurry Analytics for this tab
                     */
                    FlurryUtil.EventWithProperties("Day_Select", "screen name", "Day_Select");
                    endDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    startDateButton.setBackgroundColor(Color.parseColor("#B3000000"));


                }
            });

            // Tapping a weekday, a time or the all-day label closes the calendar and resets both
            // date buttons to transparent; isStartDate keeps its last value.
            startWeekDayTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.setVisibility(View.GONE);
                    endDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    startDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));


                }
            });
            endWeekDayTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.setVisibility(View.GONE);
                    endDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    startDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));


                }
            });
            textViewStartTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.setVisibility(View.GONE);
                    endDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    startDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));


                }
            });
            textViewEndTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.setVisibility(View.GONE);
                    endDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    startDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));


                }
            });
            allDayTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("dsfsds", "all day task clcicked");
                    calendarView.setVisibility(View.GONE);
                    endDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    startDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));


                }
            });

        }
    }

    /**
     * Finds the dial's labels and buttons by id. The fields assigned here are used by
     * setDateToView and the click handlers, so this must run before either of them.
     */
    private void initializeTImeDialView() {
        startDateButton = (Button) mChooseTimeDial.findViewById(R.id.startDateButton);
        endDateButton = (Button) mChooseTimeDial.findViewById(R.id.endDateButton);
        startMonthTextView = (DialsTextView) mChooseTimeDial.findViewById(R.id.startMonthTextView);
        startDayTextView = (DialsTextView) mChooseTimeDial.findViewById(R.id.startDayTextView);
        endMonthTextView = (DialsTextView) mChooseTimeDial.findViewById(R.id.endMonthTextView);
        endDayTextView = (DialsTextView) mChooseTimeDial.findViewById(R.id.endDayTextView);
        startWeekDayTextView = (DialsTextView) mChooseTimeDial.findViewById(R.id.startWeekDayTextView);
        endWeekDayTextView = (DialsTextView) mChooseTimeDial.findViewById(R.id.endWeekDayTextView);
        textViewStartTime = (DialsTextView) mChooseTimeDial.findViewById(R.id.textViewStartTime);
        textViewEndTime = (DialsTextView) mChooseTimeDial.findViewById(R.id.textViewEndTime);
        allDayTextView = (DialsTextView) mChooseTimeDial.findViewById(R.id.allDayTextView);
        allDayTextView.setClickable(true);
        DialsButton setChooseTimeCancelButton = (DialsButton) mChooseTimeDial.findViewById(R.id.setChooseTimeCancelButton);
        DialsButton setChooseTimeButton = (DialsButton) mChooseTimeDial.findViewById(R.id.setChooseTimeButton);
        // Set accepts only a strictly positive duration. Equal start and end (a difference of 0)
        // is rejected with a toast, and the calendar is closed.
        setChooseTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                /**
                 * Flurry Analytics for this tab
                 */
                FlurryUtil.EventWithProperties("Set", "screen name", "Select_When");

                if (getFinalEndTime().millis() - getFinalStartTime().millis() > 0) {
                    Intent intent = new Intent();
                    //Analytics event for the chosen date and time
                    DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_datetime_analytics));

                    // The intent carries the dial's final start, end and all-day flag. It is
                    // returned with code -1, Activity.RESULT_OK, and the activity closes through
                    // onBackPressed; both calls need the context to be a ChooseTimeActivity.
                    intent.putExtra("startTime", getFinalStartTime());
                    intent.putExtra("endTime", getFinalEndTime());
                    intent.putExtra("allDay", getAllDay());
                    ((ChooseTimeActivity) mContext).setResult(-1,intent);
                    ((ChooseTimeActivity) mContext).onBackPressed();

                } else {
                    calendarView.setVisibility(View.GONE);
                    endDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));
                    startDateButton.setBackground(getResources().getDrawable(R.drawable.transparent_pixel));

                    Toast.makeText(getContext(), "End Date and Time Cannot be Smaller than Start Date and Time!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel closes the activity through onBackPressed without setting a result here.
        setChooseTimeCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                /**
                 * Flurry Analytics for this tab
                 */
                FlurryUtil.EventWithProperties("Cancel", "screen name", "Select_When");

               ((ChooseTimeActivity)mContext).onBackPressed();
            }
        });
    }

    /**
     * The first call seeds the calendar manager with the initial start, binds it in choose-date
     * mode to the dial's drag-down layout and to calendarView, and brings the calendar above the
     * dial. Later calls reseed it with the dial's current final start and reinitialize it.
     */
    private void setupCalendar() {
        PositionReportingLinearLayout dragDownView = (PositionReportingLinearLayout) mChooseTimeDial.findViewById(R.id.choose_time_widget_layout);
        if (!mCalendarInitialized) {
            mCalendarManager.set(mInitialStartTime, "first time calendar setup");
            mCalendarManager.setup(dragDownView, calendarView, getContext(), true, AbstractCalendarManager.Mode.ChooseDate);
            mCalendarInitialized = true;
            calendarView.bringToFront();
        } else {
            mCalendarManager.set(getFinalStartTime(), "calendar reinit");
            mCalendarManager.reinitialize();
        }
    }

    /**
     * Always returns false; nothing is handled here on back.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Destroys and detaches ChooseTimeDial children of choose_time_layout.
     */
    private void destroyMainDial() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.choose_time_layout);
        if (mainLayout != null) {
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View v = mainLayout.getChildAt(i);
                if (v instanceof ChooseTimeDial) {
                    ((ChooseTimeDial) v).destroy();
                    mainLayout.removeView(v);
                }
            }
        }
    }

    /**
     * Public teardown; it only removes the dial.
     */
    public void destroy() {
        destroyMainDial();
    }
}
