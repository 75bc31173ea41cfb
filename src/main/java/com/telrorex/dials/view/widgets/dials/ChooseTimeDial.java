/*
 * Shows a dial for picking an event's start and end time, with an all-day toggle. The constructor
 * inflates the layout and reads sizing resources. The start handle, end handle and connecting arc
 * are built only on the first onDraw, once the dial size is known; that size, the initial times
 * and the label views go to EventUtils.addConnectedEvent. The all-day button flips mIsAllDay and
 * calls animateOrRestoreAllDay, which either saves the current times and sweeps a placeholder span
 * or puts the saved times back. Callers read the chosen times through getFinalStartTime and
 * getFinalEndTime after that first draw, and call destroy to stop the sweep and release the event
 * views.
 */
package com.telrorex.dials.view.widgets.dials;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.dao.ConnectedEvent;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.events.moveable.MoveableDialsEvent;
import com.telrorex.dials.view.widgets.events.positionable.PositionableArc;

import java.util.ArrayList;
import java.util.List;

public class ChooseTimeDial extends FrameLayout {

    private static final boolean DBG = false;

    private static final String TAG = ChooseTimeDial.class.getSimpleName();

    public RelativeLayout timeWidgetRelativelayout;

    public ImageButton allDayImageButton;

    public DialsTextView allDayTextView;

    private ImageView compositedial;

    private RelativeLayout startDateLL, endDateLL;

    private DialsTextView startMonthTextView, endMonthTextView, startDayTextView,
            endDayTextView, startWeekDayTextView, endWeekDayTextView,
            startTimeAM, startTimePM, endTimeAM, endTimePM,
            startTimeTextView, endTimeTextView;

    private Button startDateButton;

    private MoveableDialsEvent mStartEvent, mEndEvent;

    private PositionableArc mConnector;

    private int mWidth, mHeight, mSavedPosition;

    private RelativeLayout mEventDial;

    /**
     * Becomes true after the first onDraw builds the handles, so the sizing and addUIElements run
     * once per view.
     */
    private boolean mUIElementsAdded = false;

    private String mId = "";

    /**
     * Time of the last accepted all-day tap, 0 until the first one; taps closer together than 500
     * ms are dropped.
     */
    private long firstClickTime = 0;

    /**
     * setInitialStartTime, setInitialEndTime and the date setters write into these, and
     * addUIElements reads them when the handles are created.
     */
    private DialsDateTime mInitialStartTime = new DialsDateTime(), mInitialEndTime = new DialsDateTime();

    public boolean getAllDay() {
        return mIsAllDay;
    }

    public void setAllDay(boolean value) {
        mIsAllDay = value;
    }

    private boolean mIsAllDay = false;

    private Handler mAnimationHandler = new Handler();

    /**
     * Each run advances the end handle through addTime(30) and clears both weekday labels. It then
     * reposts itself with no delay while the end hour is below 12. Started from the 01:00 end that
     * animateOrRestoreAllDay sets, it keeps stepping until the end reaches noon or later; destroy
     * removes any pending run.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            mEndEvent.addTime(30);

            DialsDateTime end = mEndEvent.getTime();
            boolean pm = end.hours() >= 12 ? true : false;
            startWeekDayTextView.setText("");
            endWeekDayTextView.setText("");

            if (!pm) {
                mAnimationHandler.postDelayed(this, 0);
            }
        }
    };

    /**
     * Times held while all-day is on, so that turning it off can put the handles back.
     */
    private DialsDateTime mSavedStart = new DialsDateTime();

    private DialsDateTime mSavedEnd = new DialsDateTime();

    /**
     * Connector event type saved when all-day is switched on; -1 means nothing has been saved yet,
     * so a restore does nothing.
     */
    private int mSavedEventType = -1;

    private Context mContext;

    private float mGradientMargin;

    private float mGradientAdjustment;

    private int mStartEventSize;

    public ChooseTimeDial(Context context) {
        this(context, null);
    }

    public ChooseTimeDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseTimeDial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.choose_time_dial, this, true);
        // Only one attribute is requested, so its value sits at index 0, and 0 is used when the
        // style does not define it.
        TypedArray ta = context
                .getTheme()
                .obtainStyledAttributes(R.style.Gradient,
                        new int[]{android.R.attr.layout_margin});
        mGradientMargin = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        mGradientAdjustment = context.getResources().getDimension(R.dimen.gradient_width_adjustment);

        // The same size is used for both the start and the end handle in addUIElements.
        mStartEventSize = (int) getContext().getResources().getDimension(R.dimen.event_size);
        initializeView();
    }

    private List<PositionableArc> mDialEventDisplays = new ArrayList<PositionableArc>();

    private void initializeView() {

        compositedial = (ImageView) findViewById(R.id.composite_dial);

        startDateLL = (RelativeLayout) findViewById(R.id.startDateLL);
        endDateLL = (RelativeLayout) findViewById(R.id.endDateLL);
        startMonthTextView = (DialsTextView) findViewById(R.id.startMonthTextView);
        endMonthTextView = (DialsTextView) findViewById(R.id.endMonthTextView);
        startDayTextView = (DialsTextView) findViewById(R.id.startDayTextView);
        endDayTextView = (DialsTextView) findViewById(R.id.endDayTextView);
        startTimeTextView = (DialsTextView) findViewById(R.id.textViewStartTime);
        endTimeTextView = (DialsTextView) findViewById(R.id.textViewEndTime);
        startTimeAM = (DialsTextView) findViewById(R.id.textViewStartAM);
        startTimePM = (DialsTextView) findViewById(R.id.textViewStartPM);
        endTimeAM = (DialsTextView) findViewById(R.id.textViewEndAM);
        endTimePM = (DialsTextView) findViewById(R.id.textViewEndPM);
        allDayTextView = (DialsTextView) findViewById(R.id.allDayTextView);

        timeWidgetRelativelayout = (RelativeLayout) findViewById(R.id.timeWidgetRelativelayout);
        startDateButton = (Button) findViewById(R.id.startDateButton);
        allDayImageButton = (ImageButton) findViewById(R.id.allDayImageButton);
        startWeekDayTextView = (DialsTextView) findViewById(R.id.startWeekDayTextView);
        endWeekDayTextView = (DialsTextView) findViewById(R.id.endWeekDayTextView);


        // During the constructor mIsAllDay is still false, so this branch only applies when
        // addUIElements calls initializeView again after setAllDay(true).
        if (getAllDay()) {
            allDayImageButton.setImageResource(R.drawable.all_day_cancel);
            allDayImageButton.setClickable(true);
            allDayTextView.setVisibility(View.VISIBLE);
            timeWidgetRelativelayout.setVisibility(View.GONE);
        }

        allDayImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FlurryUtil.LogEvent("All_Day");

                // Debounce example: with the last accepted tap at 1000 ms, a tap at 1300 (300
                // apart) is ignored, while one at 1600 (600 apart) is taken and becomes the new
                // reference.
                if (firstClickTime == 0
                        || (new DialsDateTime().millis() - firstClickTime) >= 500) {
                    firstClickTime = new DialsDateTime().millis();

                    if (getAllDay()) {
                        allDayImageButton.setImageResource(R.drawable.all_day_icon);
                        setAllDay(false);
                        allDayTextView.setVisibility(View.GONE);
                        timeWidgetRelativelayout.setVisibility(View.VISIBLE);
                        animateOrRestoreAllDay();
                    } else {
                        setAllDay(true);
                        allDayImageButton.setImageResource(R.drawable.all_day_cancel);
                        allDayTextView.setVisibility(View.VISIBLE);
                        timeWidgetRelativelayout.setVisibility(View.GONE);
                        animateOrRestoreAllDay();
                    }
                }
            }
        });
    }

    public void setInitialStartTime(DialsDateTime time) {
        mInitialStartTime.set(time);
    }

    public void setInitialEndTime(DialsDateTime time) {
        mInitialEndTime.set(time);
    }

    /**
     * The handles exist only after the first onDraw, and these accessors and setters use them
     * without a null check, so they must not be called earlier.
     */
    public DialsDateTime getFinalStartTime() {
        return mStartEvent.getTime();
    }

    public DialsDateTime getFinalEndTime() {
        return mEndEvent.getTime();
    }

    public void setFinalStartTime(DialsDateTime time) {
        mStartEvent.set(time);
    }

    public void setFinalStartDateOnly(DialsDateTime time) {
        mStartEvent.setDateOnly(time);
    }

    public void setFinalEndTime(DialsDateTime time) {
        mEndEvent.set(time);
    }

    public void setFinalEndDateOnly(DialsDateTime time) {
        mEndEvent.setDateOnly(time);
    }

    /**
     * Before the handles exist, the date goes into mInitialEndTime for addUIElements. Afterwards
     * it goes through setDateOnly on the object that the end handle's getTime returns.
     * setStartDate does the same for the start.
     */
    public void setEndDate(DialsDateTime date) {
        if (mEndEvent != null && mEndEvent.getTime() != null) {
            mEndEvent.getTime().setDateOnly(date);
        } else {
            mInitialEndTime.setDateOnly(date);
        }
    }

    public void setStartDate(DialsDateTime date) {
        if (mStartEvent != null && mStartEvent.getTime() != null) {
            mStartEvent.getTime().setDateOnly(date);
        } else {
            mInitialStartTime.setDateOnly(date);
        }
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * On the first draw only, picks the dial size from soft-key presence, screen density and
     * device width, then builds the handles, since ConnectedEvent needs mWidth and mHeight.
     * Example: with soft keys, density 2.0 and width 1080, the size is the composite view's
     * laid-out size minus 107 and 193. With no soft keys, width 1440 and density 3.5, it is fixed
     * at 1280 square.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (!mUIElementsAdded) {

            if (!Util.isSoftKeysPresent(mContext)) {

                if (Util.getDeviceWidth(getContext()) >= 1440
                        && Util.getScreenDensity(getContext()) == 3.5) {
                    mWidth = mHeight = 1280;
                } else {

                    mWidth = compositedial.getDrawable().getIntrinsicWidth();
                    mHeight = compositedial.getDrawable().getIntrinsicHeight();

                }
            } else {

                float density = Util.getScreenDensity(mContext);

                if (density == 3.5) {
                    mWidth = mHeight = 1280;

                } else if (density < 3.0 && Util.getDeviceWidth(mContext) >= 1080) {

                    mWidth = compositedial.getWidth() - 107;
                    mHeight = compositedial.getHeight() - 193;
                } else {
                    // In the remaining soft-key case, the drawable's intrinsic size shrinks by the
                    // soft_keys_height dimension on both axes.
                    mWidth = (int) (compositedial.getDrawable().getIntrinsicWidth() - getContext()
                            .getResources().getDimension(R.dimen.soft_keys_height));
                    mHeight = (int) (compositedial.getDrawable().getIntrinsicHeight() - getContext()
                            .getResources().getDimension(R.dimen.soft_keys_height));
                }
            }

            addUIElements();
            // Runs after the handles exist, so an all-day state set before the first draw is
            // applied to them.
            animateOrRestoreAllDay();
            mUIElementsAdded = true;
        }

        super.onDraw(canvas);
    }

    /**
     * Turning all-day on saves the current times and connector type. It then moves start to
     * midnight and end to 01:00 on their saved days, hides both handles, switches the connector to
     * type 4 and starts the sweep. Turning it off restores the saved type, times and visible
     * handles, but only once a save has happened.
     */
    private void animateOrRestoreAllDay() {
        if (mIsAllDay) {
            mSavedStart.set(mStartEvent.getTime());
            mSavedEnd.set(mEndEvent.getTime());
            DialsDateTime animationStart = new DialsDateTime(
                    mSavedStart.year(), mSavedStart.iMonth(),
                    mSavedStart.day(), 0, 0, 0);
            mStartEvent.set(animationStart);
            mConnector.setStartTime(animationStart);
            DialsDateTime animationEnd = new DialsDateTime(
                    mSavedEnd.year(), mSavedEnd.iMonth(),
                    mSavedEnd.day(), 1, 0, 0);
            mEndEvent.set(animationEnd);
            mConnector.setEndTime(animationEnd);
            mStartEvent.setVisibility(View.GONE);
            mEndEvent.setVisibility(View.GONE);
            // Saved before the type is overwritten, so the restore branch can put it back.
            mSavedEventType = mConnector.getEventType();
            mConnector.setEventType(4);
            mConnector.invalidate();
            removeInlay();
            mAnimationHandler.postDelayed(mAnimationRunnable, 0);
        } else {
            if (mSavedEventType != -1) {
                mConnector.setEventType(mSavedEventType);
                mConnector.setStartTime(mSavedStart);
                mConnector.setEndTime(mSavedEnd);
                mConnector.invalidate();
                mStartEvent.set(mSavedStart);
                mStartEvent.setVisibility(View.VISIBLE);
                mStartEvent.invalidate();
                mEndEvent.set(mSavedEnd);
                mEndEvent.setVisibility(View.VISIBLE);
                mEndEvent.invalidate();
            }
        }
    }

    /**
     * Re-runs initializeView, then passes sizes, initial times and label views to EventUtils,
     * which creates the start handle, end handle and connector that are read back at the end.
     */
    private void addUIElements() {
        int insetWidth = (int) mContext.getResources().getDimension(
                R.dimen.new_dial_margin);

        mEventDial = (RelativeLayout) findViewById(R.id.choose_time_event_dial);

        initializeView();
        ConnectedEvent connectedEvent = new ConnectedEvent();
        connectedEvent.setEventDial(mEventDial);
        connectedEvent.setStartTime(mInitialStartTime);
        connectedEvent.setEndTime(mInitialEndTime);
        connectedEvent.setWidth(mWidth);
        connectedEvent.setHeight(mHeight);
        // Each part is truncated before adding: 10.6 and 3.7 give 10 + 3 = 13.
        connectedEvent.setWidthAdjustment((int) mGradientMargin
                + (int) mGradientAdjustment);
        connectedEvent.setStartEventSize(mStartEventSize);
        connectedEvent.setEndEventSize(mStartEventSize);

        connectedEvent.setTvStartTime(startTimeTextView);
        connectedEvent.setTvStartAmPm(startTimeAM);
        connectedEvent.setTvEndTime(endTimeTextView);
        connectedEvent.setTvEndAmPm(endTimeAM);
        connectedEvent.setTvStartDate(startDayTextView);
        connectedEvent.setTvEndDate(endDayTextView);
        connectedEvent.setTvStartDay(startWeekDayTextView);
        connectedEvent.setTvEndDay(endWeekDayTextView);
        connectedEvent.setTvStartMonth(startMonthTextView);
        connectedEvent.setTvEndMonth(endMonthTextView);

        EventUtils.addConnectedEvent(getContext(), connectedEvent, this,
                insetWidth, true);

        mStartEvent = connectedEvent.getStartEvent();
        mEndEvent = connectedEvent.getEndEvent();
        mConnector = connectedEvent.getConnector();
    }

    private void removeInlay() {
        mEventDial = (RelativeLayout) findViewById(R.id.choose_time_event_dial);

        for (int i = 0; i < mEventDial.getChildCount(); i++) {
            @SuppressWarnings("unused")
            View thisView = mEventDial.getChildAt(i);
        }
        mEventDial.invalidate();
        mEventDial.requestLayout();
    }

    /**
     * Removes the pending sweep first, so it cannot run against the handles nulled below.
     */
    public void destroy() {
        mAnimationHandler.removeCallbacks(mAnimationRunnable);

        if (mStartEvent != null) {
            mStartEvent.destroy();
            mStartEvent = null;
        }

        if (mEndEvent != null) {
            mEndEvent.destroy();
            mEndEvent = null;
        }

        if (mConnector != null) {
            mConnector.destroy();
            mConnector = null;
        }

        for (PositionableArc thisDialEventDisplay : mDialEventDisplays) {
            thisDialEventDisplay.destroy();
        }

        mDialEventDisplays.clear();

        // CompositeDial children are destroyed before the event dial drops all its views.
        if (mEventDial != null) {
            for (int i = 0; i < mEventDial.getChildCount(); i++) {
                View thisView = mEventDial.getChildAt(i);
                if (thisView instanceof CompositeDial) {
                    ((CompositeDial) thisView).destroy();
                }
            }
            mEventDial.removeAllViews();
        }
    }

    /**
     * Shows the active half in white and dims the other in medium gray; setEndTimeAMPM does the
     * same for the end labels.
     */
    public void setStartTimeAMPM(boolean am) {

        if (am) {
            startTimeAM.setTextColor(getResources().getColor(R.color.white));
            startTimePM.setTextColor(getResources().getColor(R.color.med_gray));
        } else {
            startTimeAM.setTextColor(getResources().getColor(R.color.med_gray));
            startTimePM.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void setEndTimeAMPM(boolean am) {

        if (am) {
            endTimeAM.setTextColor(getResources().getColor(R.color.white));
            endTimePM.setTextColor(getResources().getColor(R.color.med_gray));
        } else {
            endTimeAM.setTextColor(getResources().getColor(R.color.med_gray));
            endTimePM.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Applies the current mIsAllDay value to the handles, so setAllDay should be called first, and
     * only after the first draw has created them.
     */
    public void setAllDayEvent() {
        animateOrRestoreAllDay();
    }
}
