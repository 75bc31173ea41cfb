/*
 * A LinearLayout that follows the finger horizontally between offset 0 and a negative limit, then
 * snaps when released. move applies the raw X change once it passes the touch slop and marks a
 * drag. On up, net movement from the down position of more than 50 pixels left snaps to the limit,
 * more than 50 right snaps to 0, and smaller movement stays put. getSize supplies the limit from
 * the text view passed to reinitialize, or from MAX_MOVE if none has been set.
 */
package com.telrorex.dials.view.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlideableLinearLayout extends LinearLayout {
	private static final boolean DBG = false;
	/**
	 * Default limit in pixels, used until a sized text view is set.
	 */
	private static final int MAX_MOVE = -600;
	private final static String TAG = SlideableLinearLayout.class.getSimpleName();
	private float mLastTouchX;
	private float mInitialTouch;
	private boolean mDragging;
	private int mSize = MAX_MOVE;
	private float mTouchSlop;
	private float mPosX;
	private DialsTextView mSizedTextView;

	public SlideableLinearLayout(Context context) {
		this(context, null);
	}

	public SlideableLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public void reinitialize(DialsTextView sizedTextView) {
		setTranslationX(0);
		mLastTouchX = 0;
		mInitialTouch = 0;
		mPosX = 0;
		mSizedTextView = sizedTextView;
	}

	/**
	 * The limit is minus the text view's size and its left and right margins: size 200 with
	 * margins 10 and 10 gives -220. The cast requires RelativeLayout params on that view.
	 */
	private int getSize() {

		if (mSizedTextView != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSizedTextView.getLayoutParams();
			int margins = lp.leftMargin + lp.rightMargin;
			mSize = -mSizedTextView.getSize() - margins;
		}
		return mSize;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int action = ev.getActionMasked();
		boolean retTrue = false;

        switch (action)
        {
            case (MotionEvent.ACTION_DOWN):
            {
				mLastTouchX = ev.getRawX();
				mInitialTouch = ev.getRawX();
                break;
            }

			case (MotionEvent.ACTION_UP):{
				float requestedMoveAmountX = ev.getRawX() - mInitialTouch;
				if(mDragging) {
					retTrue = true;
					// A 60-pixel release to the left snaps to getSize(); a 30-pixel one keeps the
					// offset that dragging left.
					if(requestedMoveAmountX < -50){
						mPosX = getSize();
					}else if(requestedMoveAmountX > 50){
						mPosX = 0;
					}
					animate().translationX(mPosX).setDuration(200);
				}
				mDragging = false;
				if (retTrue) return true;
				break;
			}

			case (MotionEvent.ACTION_CANCEL):
            {
				mDragging = false;
                break;
            }

            case (MotionEvent.ACTION_MOVE):
            {
				move(ev);
				break;
            }
        }

        // Only a release after a drag is claimed; moves are followed without intercepting.
        return retTrue;
    }

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean retTrue = false;

		switch (action)
		{
			case (MotionEvent.ACTION_DOWN):
			{
				mLastTouchX = ev.getRawX();
				// Claiming the down event keeps the later move and up events coming to this view.
				return true;
			}

			case (MotionEvent.ACTION_UP):{
				float requestedMoveAmountX = ev.getRawX() - mInitialTouch;
				if(mDragging) {
					retTrue = true;
					if(requestedMoveAmountX < -50){
						mPosX = getSize();
					}else if(requestedMoveAmountX > 50){
						mPosX = 0;
					}
					animate().translationX(mPosX).setDuration(200);
				}
				mDragging = false;
				if (retTrue) return true;
				break;
			}

			case (MotionEvent.ACTION_CANCEL):
			{
				mDragging = false;
				break;
			}

			case (MotionEvent.ACTION_MOVE):
			{
				move(ev);
				break;
			}
		}
		return false;
	}

	private void move(MotionEvent ev){
		float requestedMoveAmountX = ev.getRawX() - mLastTouchX;

		// Movement under the slop is ignored and mLastTouchX is not updated, so slow motion builds
		// up and then applies in one step.
		if (Math.abs(requestedMoveAmountX) > mTouchSlop) {
			mDragging = true;
			mLastTouchX = ev.getRawX();
			mPosX += requestedMoveAmountX;
			// Clamps to the range from getSize() to 0: with a limit of -220, -250 becomes -220 and
			// 15 becomes 0.
			if (mPosX > 0) {
				mPosX = 0;
			}
			if(mPosX < getSize()){
				mPosX = getSize();
			}
			setTranslationX(mPosX);
		}
	}
}
