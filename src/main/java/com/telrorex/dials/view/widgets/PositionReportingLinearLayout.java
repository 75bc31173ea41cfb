/*
 * A RelativeLayout that turns vertical finger drags into incremental reports to a MoveListener and
 * leaves taps alone. Each move beyond the system touch slop passes the raw screen Y and the change
 * since the last report. Reporting is off until enable(true) is called. Interception is also
 * skipped while the calendar is flagged open, though onTouchEvent still checks only the enabled
 * flag.
 */
package com.telrorex.dials.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.telrorex.dials.view.interfaces.MoveListener;

public class PositionReportingLinearLayout extends RelativeLayout {
	// Debug
	private static final boolean DBG = false;
	private static final String TAG = PositionReportingLinearLayout.class.getSimpleName();
	
	/**
	 * The system's scaled touch slop: the smallest vertical movement, in pixels, that counts as a
	 * drag.
	 */
	private float mTouchSlop;
	private MoveListener mMoveListener;
	private float mLastTouchY;
	private boolean mDragging;
	private boolean mEnabled;
	private boolean mcalendarOpen = false;

	public PositionReportingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public PositionReportingLinearLayout(Context context) {
		this(context, null);
	}
	
	public PositionReportingLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setMoveListener(MoveListener moveListener) {
		mMoveListener = moveListener;
	}

	public void enable(boolean value) {
		mEnabled = value;
	}
	
	public void setCalendarOpen(boolean value) {
		mcalendarOpen = value;
	}
	
	public boolean getCalendarOpen() {
		return mcalendarOpen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// Returning false hands the whole gesture to the children, unchanged.
		if (mcalendarOpen || !mEnabled) return intercept;
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = ev.getRawY();
			// Intercepting on down routes the rest of the gesture to this view's onTouchEvent
			// instead of to its children.
			intercept = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastTouchY moves only when a report is sent, so small moves add up. With a slop of
			// 16 and a last Y of 500, a move to 510 sends nothing, and a move to 520 reports (520,
			// 20) and sets the last Y to 520.
			float distanceMoved = ev.getRawY() - mLastTouchY;
			if (Math.abs(distanceMoved) > mTouchSlop) {
				mDragging = true;
				mLastTouchY = ev.getRawY();
				if (mMoveListener != null) {
					mMoveListener.onMove(ev.getRawY(), distanceMoved);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastTouchY = 0;
			// The up or cancel is consumed only when it ends a real drag, so a plain tap is not
			// claimed here.
			if (mDragging) {
				mDragging = false;
				intercept = true;
			}
			break;
		}
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		// This ignores mcalendarOpen, so a gesture that reaches this method is still reported
		// while the calendar is open.
		if (!mEnabled) return result;
		
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = ev.getRawY();
			result = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float distanceMoved = ev.getRawY() - mLastTouchY;
			if (Math.abs(distanceMoved) > mTouchSlop) {
				mDragging = true;
				mLastTouchY = ev.getRawY();
				if (mMoveListener != null) {
					mMoveListener.onMove(ev.getRawY(), distanceMoved);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastTouchY = 0;
			if (mDragging) {
				mDragging = false;
				result = true;
			}
			break;
		}
		
		return result;
	}
}
