package com.telrorex.dials.view.widgets.events.moveable;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.dials.MainDial;
import com.telrorex.dials.view.widgets.events.positionable.PositionableArc;
import com.telrorex.dials.view.widgets.events.positionable.PositionableEvent;

import java.text.DecimalFormat;

/**
 * View that is the reference view for the dial positions
 */
public class MainDialMovaleEvent extends PositionableEvent {

    private static final String TAG = MoveableDialsEvent.class.getSimpleName();

    private static final boolean DBG = false;

    public enum Role {
        Start, End
    }

    ;

    private Role mRole;

    private MainDialMovaleEvent mPartner;

    private DialsDateTime mDialTime = new DialsDateTime();

    private int mScreenCenterY;

    private PositionableArc mConnector;

    private TextView mTimeDisplay;
    private TextView mAmPmDisplay;

    private TextView mDateDisplay;
    private TextView mWeekDayDisplay;
    private TextView mMonthDisplay;

    private DecimalFormat mHhMm;

    private boolean mMovable = true;
    private boolean isBubbleMoved = false;
    private boolean mLongClickFired = false;
    private GestureDetector gestureDetector;
    private static final int BUTTON_PRESS_THRESHOLD = 200;
    private MotionEvent initialMotionEvent = null;
    private DialsDateTime swipeStartTIme;
    // View references in the referring dial.
    private MainDial mMainDial;
    /**
     * This distance is in pixels, read from a dimension resource. It is the threshold separating a
     * tap from a swipe.
     */
    private int mSwipeDistance = (int) getResources().getDimension(R.dimen.ten_dp_margin);

    public MainDialMovaleEvent(Context context) {
        this(context, null);
    }

    public MainDialMovaleEvent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainDialMovaleEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLongClickable(true);
        setClickable(true);

        mHhMm = new DecimalFormat("00");

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // This is computed once from the default display size at construction.
        mScreenCenterY = size.y / 2;
             }

    public void setRole(final Role role) {
        mRole = role;
    }

    public void setPartner(final MainDialMovaleEvent partner) {
        mPartner = partner;
    }

    public void setConnector(final PositionableArc connector) {
        mConnector = connector;
    }

    public void setMovable(final boolean movable) {
        mMovable = movable;
    }

    public void setTimeDisplay(final DialsTextView textView) {
        mTimeDisplay = textView;
        showTime(mDialTime);
    }

    public void setAmPmDisplay(final DialsTextView textView) {
        mAmPmDisplay = textView;
        showTime(mDialTime);
    }

    public void setTVDisplayDate(final DialsTextView date, final DialsTextView weekday, final DialsTextView month) {
        mDateDisplay = date;
        mWeekDayDisplay = weekday;
        mMonthDisplay = month;

    }

    @Override
    public DialsDateTime getTime() {
        // This is the live instance, not a copy, so changes made by callers move this handle's
        // time.
        return mDialTime;
    }

    /**
     * Replaces the time and refreshes the displays
     *
     * @param time The replacement time
     */
    @Override
    public void set(final DialsDateTime time) {
        mDialTime.set(time);
        showTime(time);
        super.set(time);
    }

    /**
     * Order matters here: update our time, then the label and position, then the temporary event
     * and connector. The inlay text is rebuilt last from the updated start and end.
     */
    public void addTime(final int diffMinutes) {
        mDialTime.addMinutes(diffMinutes);

        if (mRole == Role.Start) {
        }
        showTime(mDialTime);
        super.set(mDialTime);

        if (mRole == Role.Start) {
            mMainDial.tempSelectedEvent.setStart(mDialTime);
            mConnector.setStartTime(mDialTime);
        } else {
            mMainDial.tempSelectedEvent.setEnd(mDialTime);
            mConnector.setEndTime(mDialTime);
        }

        TextView time = (TextView) mMainDial.getEventDetailsInlay().findViewById(R.id.event_time);

        time.setText(mMainDial.tempSelectedEvent.getStart().toShortTimeString()+((mMainDial.tempSelectedEvent.getStart().am()) ? "AM" : "PM") + " > "+mMainDial.tempSelectedEvent.getEnd().toShortTimeString() +((mMainDial.tempSelectedEvent.getEnd().am()) ? "AM" : "PM"));
        // A marquee only scrolls while the view is selected and single-line.
        time.setSelected(true);
        time.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        time.setSingleLine(true);
    }

    /**
     * Replaces only the date part of the time
     *
     * @param time the replacement time
     */
    public void setDateOnly(final DialsDateTime time) {
        // The displays are not refreshed here.
        mDialTime.setDateOnly(time);
    }

    private void showTime(final DialsDateTime time) {
        // Nothing is shown, including the date fields, until both the time and AM/PM views are
        // attached.
        if ((mTimeDisplay != null) && (mAmPmDisplay != null)) {
            mTimeDisplay.setText(mHhMm.format(time.displayHours()) + ":" + mHhMm.format(time.minutes()));
            if (mAmPmDisplay.getId() == R.id.textViewStartAM) {
            } else if (mAmPmDisplay.getId() == R.id.textViewEndAM) {
            }
            if (mDateDisplay != null) {

                // The day is always shown as two digits, e.g. 7 becomes "07".
                mDateDisplay.setText(String.format("%02d", time.day()));

            }
            if (mWeekDayDisplay != null) {

                mWeekDayDisplay.setText(time.dow());

            }
            if (mMonthDisplay != null) {

                mMonthDisplay.setText(time.month());

            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent ev) {
        boolean consume = true;

        float adj;
        int diffMinutes;

        int action = ev.getActionMasked();

        // Only moves are refused when not movable. Down and up are still consumed, so taps and
        // clicks keep working.
        if (!mMovable && action == MotionEvent.ACTION_MOVE) {
            return false;
        }

        // Adding adj to getCenterY() always gives mScreenCenterY, so the drag angle is measured
        // around half the display height, matching the raw (screen) touch coordinates used below.
        adj = mScreenCenterY - getCenterY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // This is a copy of the down event, because the platform reuses the passed event.
                // Its X and Y are the reference for the swipe deltas.
                initialMotionEvent = MotionEvent.obtain(ev);
                // This is the reference for how long the finger has been held, used by the
                // long-click test on moves.
                swipeStartTIme = new DialsDateTime();
                mLongClickFired = false;

                break;

            case MotionEvent.ACTION_UP:
                // A tap needs less than mSwipeDistance movement on both axes and less than 200 ms
                // between down and up.
                float deltaX = ev.getX() - initialMotionEvent.getX();
                float deltaY = ev.getY() - initialMotionEvent.getY();
                if (Math.abs(deltaX) < mSwipeDistance && Math.abs(deltaY) < mSwipeDistance) {
                    if ((ev.getEventTime() - ev.getDownTime()) < BUTTON_PRESS_THRESHOLD) {
                        performClick();
                    }
                }
                initialMotionEvent = null;

                break;

            case MotionEvent.ACTION_MOVE: {
                Log.d(TAG, "onTouchEvent: Move");
                DialsDateTime currentTime = new DialsDateTime();
                float swipeDeltaX = ev.getX() - initialMotionEvent.getX();
                float swipeDeltaY = ev.getY() - initialMotionEvent.getY();
                Log.d(TAG, "onTouchEvent: X= "+ swipeDeltaX);
                Log.d(TAG, "onTouchEvent: Y= "+ getY());
                Log.d(TAG, "onTouchEvent: time diff= "+ (currentTime.millis()-swipeStartTIme.millis()));
                // A long click needs horizontal drift of at most 20 px and at least 500 ms since
                // ACTION_DOWN. Otherwise, horizontal drift beyond mSwipeDistance starts a drag,
                // but only on an event the user created.
                if ((Math.abs(swipeDeltaX) <= 20) && (currentTime.millis()-swipeStartTIme.millis())>=500) {
                    if (!mLongClickFired) {
                        mLongClickFired = true;
                        performLongClick();
                    }

                } else if (Math.abs(swipeDeltaX) > mSwipeDistance && EventUtils.iCreatedEvent(mMainDial.tempSelectedEvent)) {

                    float newAngle = GeometryUtils.angle(getCenterX(), getCenterY() + adj, ev.getRawX(), ev.getRawY());
                    int[] mDialTimeArray = GeometryUtils.angleToTime(newAngle, mDialTime);

                    // A 12-hour dial has no sense of direction, so the raw minute difference is
                    // folded into -360..360 to take the shorter way round. For example, -700
                    // becomes +20 and +700 becomes -20.
                    diffMinutes = (mDialTimeArray[0] - mDialTime.hours()) * 60 + (mDialTimeArray[1] - mDialTime.minutes());
                    if (diffMinutes > 12 * 30) {
                        diffMinutes -= 12 * 60;
                    } else if (diffMinutes < -12 * 30) {
                        diffMinutes += 12 * 60;
                    }

                    if (diffMinutes != 0) {
                        // An end handle moves alone. It must stay within the day, stay at least 15
                        // minutes after the start, and stay under the 705-minute span, which this
                        // dial does not apply.
                        if ((mRole == Role.End) && verifySameDay(diffMinutes) && verifyDifferential(mPartner.getTime(), diffMinutes)) {
                            // User cannot drag end time over start time
                            // So we do not allow decreasing further (negative move)
                            // below the 15 minutes
                            if (!verifyAllDay(mPartner.getTime(), diffMinutes)) {

                                addTime(diffMinutes);
                            }
                        } else if ((mRole == Role.Start) && verifySameDay(diffMinutes)) {
                            // This is request for a simultaneous move, verify time and date

                            addTime(diffMinutes);
                            // A start handle drags the end along by the same offset, so the event
                            // keeps its length. Both times must stay within their day.
                            mPartner.addTime(diffMinutes);
                        }
                    }
                }
            }
              break;

            default:
                break;
        }
        return consume;
    }

    /**
     * Verify that the move requested will not push the start or end beyond the end of the day
     *
     * @param requestedOffset in minutes
     * @return true if results of move are within same day as this positional event
     */
    private boolean verifySameDay(final int requestedOffset) {
        int minutesInADay = 24 * 60;
        int candidatePartnerMove = mPartner.mDialTime.hours() * 60 + mPartner.mDialTime.minutes() + requestedOffset;
        int candidateMove = mDialTime.hours() * 60 + mDialTime.minutes() + requestedOffset;

        // Both times are checked as minutes since midnight. For example, a partner at 23:30 (1410)
        // moved by +45 gives 1455, which is not below 1440, so the move is rejected.
        return Math.abs(requestedOffset) <= 500 && // Move must be at most 500 minutes
                (mRole != Role.Start || (candidatePartnerMove >= 0 && candidatePartnerMove < minutesInADay)) && // Check parter bounds (partner's declared day)
                candidateMove >= 0 && candidateMove < minutesInADay; // Check our bounds (our declared day)
    }

    /**
     * Verify that the end time is at least 15 minutes after the start time
     *
     * @param startTime   Our partner's current time
     * @param diffMinutes change to be applied to our current time
     * @return true if our start time is at least 15 minutes before our end time
     */
    private boolean verifyDifferential(final DialsDateTime startTime, final int diffMinutes) {
        long ourTimeinMilliSeconds = mDialTime.millis() + (diffMinutes * 60 * 1000L);
        long startTimeinMiiliSeconds = startTime.millis();

        // 15 minutes is 900,000 ms, compared against the span after the offset is applied.
        return ourTimeinMilliSeconds - startTimeinMiiliSeconds >= 15 * 60 * 1000;
    }

    /**
     * Verify that the end time is at least 705 minutes after the start time for all day
     *
     * @param startTime   Our partner's current time
     * @param diffMinutes change to be applied to our current time
     * @return true if our start time is at least 705 minutes before our end time
     */
    private boolean verifyAllDay(final DialsDateTime startTime, final int diffMinutes) {
        long ourTimeinMilliSeconds = mDialTime.millis() + (diffMinutes * 60 * 1000L);
        long startTimeinMiiliSeconds = startTime.millis();
        long diff = ourTimeinMilliSeconds - startTimeinMiiliSeconds;
        LogUtils.LOGD("Didd for allday", "allday:  " + (diff / (1000 * 60)));
        // 705 minutes is 11 h 45 min (42,300,000 ms, which fits in an int). A true result means
        // the span reaches that length.
        return diff >= 705 * 60 * 1000; // 705 minutes
    }

    // View reference in the referring dial.
    public void setMainDial(MainDial mainDial) {
        mMainDial = mainDial;
    }
}
