/*
 * A LinearLayout that can be shifted vertically, downward by default or upward when the direction
 * attribute says so, by up to a configured amount, optionally moving a covering view with it. Both
 * touch callbacks run the same handling: the down position is recorded, move reports a horizontal
 * swipe, a short release counts as a click while greedy consumption applies, and close snaps a
 * pull back on up or cancel. Vertical position changes come from animateDoMove, which calls doMove
 * every frame; doMove clamps the offset, splits it between this view and the covering view, and
 * reports the fraction pulled to the open/close listener and the spinner.
 */
package com.telrorex.dials.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.view.interfaces.OnClosedCalendarClickListener;
import com.telrorex.dials.view.interfaces.OnSwipeListener;
import com.telrorex.dials.view.interfaces.OpenCloseListener;

public class PullableLinearLayout extends LinearLayout {
	private static final boolean DBG = false;
	/**
	 * Horizontal travel in raw pixels from the down position beyond which a move counts as a
	 * swipe; it is not scaled by screen density.
	 */
	private static final int SWIPE_SLOP = 100;
	private static final int CLICK_THRESHOLD = 200;
	private final static String TAG = PullableLinearLayout.class.getSimpleName();
	private View mCoveringView;
	private MaskedSpinner mMaskedSpinner;
	/**
	 * Current vertical offset, kept between 0 and mAmount for a downward layout and between
	 * -mAmount and 0 for an upward one.
	 */
	public float mPosY;
	private float mPullThreshold;
	/**
	 * Gates move and close; doMove clears it once the spinner threshold is reached, and in this
	 * class only setEnabled sets it again.
	 */
	private boolean mEnabled = false;
	private boolean mUp;
	private OnSwipeListener mOnSwipeListener;
	private OnClosedCalendarClickListener mClickListener;
	private float mLastTouchY;
	private float mLastTouchX;
	private int mAmount;
	private float mAboveAmount;
	private float mBelowAmount;
	private int mShortAnimationDuration;
	private boolean mSwiped = false;
	private boolean mDragging = false;
	/**
	 * Fraction of mAmount pulled, from 0 to 1; a value of exactly 1 turns greedy consumption off.
	 */
	private float mPercentPulled;
	private boolean mGreedyConsumption;
	private boolean mGreedyDisabled;
	private OpenCloseListener mOpenCloseListener;
	private float mTouchSlop;

	public PullableLinearLayout(Context context) {
		this(context, null);
	}

	public PullableLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PullableWidget);
		CharSequence direction = arr.getString(R.styleable.PullableWidget_direction);
		if (direction != null) {
			// Any value other than "up", in any letter case, keeps the default downward direction.
			mUp = direction.toString().equalsIgnoreCase("up");
		}

		mAmount = (int) arr.getDimension(R.styleable.PullableWidget_amount, 0f);
		arr.recycle();

		TypedValue outValue = new TypedValue();
		// The threshold is read with getFloat, which expects the resource to hold a plain float
		// value.
		getResources().getValue(R.dimen.pull_threshold, outValue, true);
		mPullThreshold = outValue.getFloat();

		mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Clears pull progress and the offsets of both views; mEnabled, mSwiped and the listeners are
	 * left as they are.
	 */
	public void reinitialize() {
		setTranslationY(0.0f);
		if (mCoveringView != null) {
			mCoveringView.setTranslationY(0.0f);
		}

		mLastTouchY = 0;
		mPosY = 0;
		mPercentPulled = 0;
		mDragging = false;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setOpenedClosedListeners(OpenCloseListener openCloseListener) {
		mOpenCloseListener = openCloseListener;
	}

	public void setGreedyConsumption(boolean value) {
		mGreedyConsumption = value;
	}

	public void setGreedyDisabled(boolean value) {
		mGreedyDisabled = value;
	}

	private boolean shouldConsume() {
		// At mPercentPulled 0.4 with greedy mode on, touches are taken from the children; at 1.0
		// they pass through.
		return mPercentPulled != 1 && mGreedyConsumption;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mLastTouchX = ev.getRawX();
				mSwiped = false;
				mLastTouchY = ev.getRawY();
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Moves are processed only when greedy consumption applies or greedy mode is
				// disabled.
				if (shouldConsume() || mGreedyDisabled) {
					move(ev, "onInterceptTouchEvent");
				}
			}
			break;

			case MotionEvent.ACTION_CANCEL: {
				mDragging = false;
				close();
			}
			break;

			case MotionEvent.ACTION_UP: {
				boolean retTrue = false;
				if (shouldConsume()) {
					// For example, a release 150 ms after the down is under 200 and counts as a
					// click, and the raw X is passed to the listener.
					long eventTime = ev.getEventTime() - ev.getDownTime();
					if (eventTime < CLICK_THRESHOLD) {
						mDragging = false;
						retTrue = true;

						if (mClickListener != null) {
							mClickListener.onClick((int) ev.getRawX());
						}
					}
				}
				// A drag that animateDoMove is still running also claims the up event.
				if (mDragging) {
					retTrue = true;
				}
				mDragging = false;
				close();
				if (retTrue) return true;
			}
		}

		// A cancel, a move, or an up that was neither a click nor a drag returns whether greedy
		// consumption applies.
		return shouldConsume();
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent ev) {
		int action = ev.getActionMasked();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mLastTouchX = ev.getRawX();
				mSwiped = false;
				mLastTouchY = ev.getRawY();
			}
			break;

			case MotionEvent.ACTION_MOVE: {
				if (shouldConsume() || mGreedyDisabled) {
					move(ev,"onTouchEvent");
				}
			}
			break;

			case MotionEvent.ACTION_CANCEL: {
				mDragging = false;
				close();
			}
			break;

			case MotionEvent.ACTION_UP: {
				boolean retTrue = false;
				if (shouldConsume()) {
					long eventTime = ev.getEventTime() - ev.getDownTime();
					if (eventTime < CLICK_THRESHOLD) {
						mDragging = false;
						retTrue = true;

						if (mClickListener != null) {
							mClickListener.onClick((int) ev.getRawX());
						}
					}
				}
				if(mDragging) {
					retTrue = true;
				}
				
				mDragging = false;
				close();
				if (retTrue) return true;
			}
		}

		return shouldConsume();
	}

	/**
	 * Animates a downward pull back to zero over the system short animation time. Only mPosY is
	 * reset here, not mPercentPulled or the covering view.
	 */
	private void close() {
		if (mEnabled && !mUp) {
			if (mPosY > 0) {
				animate().translationY(0).setDuration(mShortAnimationDuration).setListener(null);
				mPosY = 0;
			}
		}
	}

	public void setSpinner(MaskedSpinner maskedSpinner) {
		mMaskedSpinner = maskedSpinner;
	}

	public void setSwipeListener(OnSwipeListener onSwipeListener) {
		mOnSwipeListener = onSwipeListener;
	}

	public void setOnClosedCalendarClickListener(OnClosedCalendarClickListener clickListener) {
		this.mClickListener = clickListener;
	}

	/**
	 * Reports at most one swipe per gesture: once X is more than SWIPE_SLOP from the down position
	 * and no drag is running, the listener gets true for "left" when X increased, plus the current
	 * fraction. mSwiped blocks repeats until the next down.
	 */
	private void move(MotionEvent ev, String tag) {
		if (mEnabled) {
			float requestedMoveAmountX = ev.getRawX() - mLastTouchX;
			if (!mDragging) {
				if (Math.abs(requestedMoveAmountX) > SWIPE_SLOP && !mSwiped) {
					if (mOnSwipeListener != null) {
						boolean left = ev.getRawX() > mLastTouchX;
						mOnSwipeListener.onSwipe(left, mPercentPulled);
					}
					mSwiped = true;
				}
			}
		}
	}

	private void doMove(float rawY, float amount, String tag) {
		mLastTouchY = rawY;

		mPosY += amount;
		// For a downward layout with mAmount 300, an offset of 320 clamps to 300 and -10 clamps to
		// 0.
		if (mUp && mPosY > 0 || (!mUp && mPosY < 0)){
			mPosY = 0;
		}else if(mUp && mPosY < -mAmount){
			mPosY = -mAmount;
		}else if(!mUp && mPosY > mAmount){
			mPosY = mAmount;
		}

		if (mCoveringView != null) {
			// This view moves at most mBelowAmount while the covering view takes the rest, capped
			// at mAboveAmount. With mAmount 300, above 100 and mPosY 250, belowY is 200 and aboveY
			// 50, so the covering view sits at 250 and this view at 200.
			float belowY = mPosY;
			if (mUp && belowY < mBelowAmount || (!mUp && belowY > mBelowAmount)) {
				belowY = mBelowAmount;
			}

			float aboveY = mPosY - belowY;
			if(mUp && aboveY < mAboveAmount || (!mUp && aboveY > mAboveAmount)){
				aboveY = mAboveAmount;
			}
			if(mCoveringView.getTranslationY() != (aboveY + belowY))
				mCoveringView.setTranslationY(aboveY + belowY);

			if(getTranslationY() != belowY)
				setTranslationY(belowY);
		}else{
			setTranslationY(mPosY);
		}

		// 150 of 300 gives 0.5; the listeners fire only at exactly 0 or 1, on every frame that
		// lands there.
		mPercentPulled = Math.abs(mPosY) / mAmount;
		if (mPercentPulled == 0) {
			// We're closing
			if (mOpenCloseListener != null) {
				mOpenCloseListener.onFullyClosed();
			}
		} else if (mPercentPulled == 1) {
			// We're opening
			if (mOpenCloseListener != null) {
				mOpenCloseListener.onFullyOpened();
			}
		}

		if (mMaskedSpinner != null) {
			mMaskedSpinner.setPercent(mPercentPulled);

			if (mPercentPulled >= mPullThreshold) {
				mEnabled = false;
				mMaskedSpinner.finish();
			}
		}

	}

	/**
	 * Splits mAmount between the covering view's share and this view's share; for an upward layout
	 * both are negated so the clamps in doMove compare against negative limits.
	 */
	public void setAbove(View aboveView, float aboveAmount) {
		mCoveringView = aboveView;
		mAboveAmount = aboveAmount;
		mBelowAmount = mAmount - mAboveAmount;
		if(mUp){
			mAboveAmount = -mAboveAmount;
			mBelowAmount = -mBelowAmount;
		}
	}

	public void setAbove(float aboveAmount) {
		mAboveAmount = aboveAmount;
		mBelowAmount = mAmount - mAboveAmount;
		if(mUp){
			mAboveAmount = -mAboveAmount;
			mBelowAmount = -mBelowAmount;
		}
	}
	
	/**
	 * Runs over 500 ms; each frame passes amount times the interpolated time to doMove, which adds
	 * it to mPosY, so the frames add up within the clamps.
	 */
	public void animateDoMove(final float rawY, final float amount, final String tag){
		Animation finishAnim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				doMove(rawY, amount * interpolatedTime, tag);
				// mDragging stays true until the final frame, so an up event during the animation
				// is claimed.
				if(interpolatedTime >= 1){
					mDragging = false;
				}else{
					mDragging = true;
				}
			}
		};

		finishAnim.setDuration(500);
		this.startAnimation(finishAnim);
	}

}
