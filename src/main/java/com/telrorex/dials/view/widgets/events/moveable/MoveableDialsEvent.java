package com.telrorex.dials.view.widgets.events.moveable;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.dials.ChooseTimeDial;
import com.telrorex.dials.view.widgets.events.positionable.PositionableArc;
import com.telrorex.dials.view.widgets.events.positionable.PositionableEvent;

import java.text.DecimalFormat;

/**
 * View that is the reference view for the dial position
 */
public class MoveableDialsEvent extends PositionableEvent {

    private static final String TAG = MoveableDialsEvent.class.getSimpleName();

    private static final boolean DBG = false;

    public enum Role {
        Start, End
    }

    ;
    private static final int BUTTON_PRESS_THRESHOLD = 200;
    private Role mRole;

    private MoveableDialsEvent mPartner;

    private DialsDateTime mDialTime = new DialsDateTime();

    private ChooseTimeDial mChooseTimeDial;

    private int mScreenCenterY;

    private PositionableArc mConnector;

    private TextView mTimeDisplay;
    private TextView mAmPmDisplay;

    private TextView mDateDisplay;
    private TextView mWeekDayDisplay;
    private TextView mMonthDisplay;

    private DecimalFormat mHhMm;

    private boolean mMovable = true;

    public MoveableDialsEvent(Context context) {
        this(context, null);
    }

    public MoveableDialsEvent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveableDialsEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLongClickable(true);
        setClickable(true);

        mHhMm = new DecimalFormat("00");

        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // This is computed once from the default display size at construction.
        mScreenCenterY = size.y / 2;
    }

    public void setRole(final Role role) {
        mRole = role;
    }

    public void setPartner(final MoveableDialsEvent partner) {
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
        return mDialTime;
    }

    /**
     * Replaces the time and refreshes the displays
     * @param time The replacement time
     */
    @Override
    public void set(final DialsDateTime time) {
        mDialTime.set(time);
        showTime(time);
        super.set(time);
    }

    /**
     * Our time, label and position are updated before the connector, so the arc follows the new
     * handle time.
     */
    public void addTime(final int diffMinutes) {
        mDialTime.addMinutes(diffMinutes);

        if (mRole == Role.Start) {
        }
        showTime(mDialTime);
        super.set(mDialTime);

        if (mRole == Role.Start) {
            mConnector.setStartTime(mDialTime);
        } else {
            mConnector.setEndTime(mDialTime);
        }
    }

    /**
     * Replaces only the date part of the time
     *
     * @param time the replacement time
     */
    public void setDateOnly(final DialsDateTime time) {
        // Only the date part changes, and the displays are not refreshed.
        mDialTime.setDateOnly(time);
    }

    private void showTime(final DialsDateTime time) {
        if ((mTimeDisplay != null) && (mAmPmDisplay != null)) {
            mTimeDisplay.setText(mHhMm.format(time.displayHours()) + ":" + mHhMm.format(time.minutes()));
            // mChooseTimeDial must already be set when an AM/PM view with one of these ids is
            // attached, because showTime reports the AM flag to it.
            if (mAmPmDisplay.getId() == R.id.textViewStartAM) {
                mChooseTimeDial.setStartTimeAMPM(time.am());
            } else if (mAmPmDisplay.getId() == R.id.textViewEndAM) {
                mChooseTimeDial.setEndTimeAMPM(time.am());
            }
            if (mDateDisplay != null) {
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

        // Only moves are refused when not movable. Down and up are still consumed, so click
        // handling still runs.
        if (!mMovable && action == MotionEvent.ACTION_MOVE) {
            return false;
        }
        adj = mScreenCenterY-getCenterY();

        switch (action) {

            case MotionEvent.ACTION_MOVE:

                // While the chooser is in all-day mode, drags change nothing.
                if (!mChooseTimeDial.getAllDay()) {
                    float newAngle = GeometryUtils.angle(getCenterX(), getCenterY() + adj, ev.getRawX(), ev.getRawY());
                    int[] mDialTimeArray = GeometryUtils.angleToTime(newAngle, mDialTime);

                    // The raw minute difference is folded into -360..360 so the 12-hour dial moves
                    // the shorter way. For example, -700 becomes +20.
                    diffMinutes = (mDialTimeArray[0] - mDialTime.hours()) * 60 + (mDialTimeArray[1] - mDialTime.minutes());
                    if (diffMinutes > 12 * 30) {
                        diffMinutes -= 12 * 60;
                    } else if (diffMinutes < -12 * 30) {
                        diffMinutes += 12 * 60;
                    }
                    if (diffMinutes != 0) {
                        // End moves must keep the end at least 15 minutes after the start. The
                        // 705-minute check then decides whether to switch to all-day instead of
                        // moving.
                        if ((mRole == Role.End)
                                && verifyDifferential(mPartner.getTime(), diffMinutes)) {
                            // User cannot drag end time over start time
                            // So we do not allow decreasing further (negative move)
                            // below the 15 minutes
                            if (verifyAllDay(mPartner.getTime(), diffMinutes)) {

                                // Reaching a 705-minute span turns the chooser into all-day mode
                                // and hides the time widget. The dragged time itself is not
                                // changed.
                                mChooseTimeDial.allDayImageButton.setImageResource(R.drawable.all_day_cancel);
                                mChooseTimeDial.allDayImageButton.setClickable(true);
                                mChooseTimeDial.setAllDay(true);
                                mChooseTimeDial.setAllDayEvent();
                                mChooseTimeDial.allDayTextView.setVisibility(View.VISIBLE);
                                mChooseTimeDial.timeWidgetRelativelayout.setVisibility(View.GONE);
                            } else {

                                mChooseTimeDial.setAllDay(false);
                                addTime(diffMinutes);

                            }

                        } else if ((mRole == Role.Start)) {

                            // This is request for a simultaneous move, verify time and date
                            addTime(diffMinutes);
                            // Moving the start shifts the end by the same offset, keeping the
                            // event length unchanged.
                            mPartner.addTime(diffMinutes);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Any press of 200 ms or more, including a drag, ends with a long click on
                // release. Movement distance is not considered.
                if (ev.getEventTime() - ev.getDownTime() < BUTTON_PRESS_THRESHOLD) {
                    performClick();

                } else {
                    performLongClick();
                }

                break;

            default:
                break;
        }
        return consume;
    }

    /**
     * Verify that the move requested will not push this event beyond the end of the day
     *
     * @param requestedOffset in minutes
     * @return true if results of move are within same day as this positional event
     */
    private boolean verifySameDay(final int requestedOffset) {
        int minutesInADay = 24 * 60;
        int candidateMove = mDialTime.hours() * 60 + mDialTime.minutes() + requestedOffset;

        // Candidate times are minutes since midnight. For example, 23:30 (1410) plus 45 gives
        // 1455, which is out of range.
        return candidateMove >= 0 && candidateMove < minutesInADay; // Check our bounds (our declared day)
    }

    /**
     * Verify that the end time is at least 15 minutes after the start time
     *
     * @param startTime Our partner's current time
     * @param diffMinutes change to be applied to our current time
     * @return true if our start time is at least 15 minutes before our end time
     */
    private boolean verifyDifferential(final DialsDateTime startTime, final int diffMinutes) {
        long ourTimeinMilliSeconds = mDialTime.millis() + (diffMinutes * 60 * 1000L);
        long startTimeinMiiliSeconds = startTime.millis();

        // 15 minutes is 900,000 ms between our adjusted time and the partner's time.
        return ourTimeinMilliSeconds - startTimeinMiiliSeconds >= 15 * 60 * 1000;

    }

    /**
     * Verify that the end time is at least 705 minutes after the start time for all day
     *
     * @param startTime Our partner's current time
     * @param diffMinutes change to be applied to our current time
     * @return true if our start time is at least 705 minutes before our end time
     */
    private boolean verifyAllDay(final DialsDateTime startTime, final int diffMinutes) {
        long ourTimeinMilliSeconds = mDialTime.millis() + (diffMinutes * 60 * 1000L);
        long startTimeinMiiliSeconds = startTime.millis();
        long diff = ourTimeinMilliSeconds - startTimeinMiiliSeconds;
        LogUtils.LOGD("Didd for allday", "allday:  " + (diff / (1000 * 60)));
        // 705 minutes is 11 h 45 min, or 42,300,000 ms.
        return diff >= 705 * 60 * 1000; // 705 minutes
       }

    // View reference in the referring dial.
    public void setChooseTimeDial(ChooseTimeDial chooseTimeDial) {
        mChooseTimeDial = chooseTimeDial;
    }
}
