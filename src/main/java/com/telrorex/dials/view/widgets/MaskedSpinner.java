/*
 * Draws a ring of tick marks into an off-screen bitmap and shows one tick for every 30 degrees of
 * progress. setPercent sets the progress fraction and redraws. draw rebuilds the bitmap when the
 * canvas size changes, clears it, draws the ticks reached so far and copies the result to the
 * screen. finish posts ScreenPulled and starts an endless rotation of the whole view; destroy
 * recycles the bitmap before the base class cleans up.
 */
package com.telrorex.dials.view.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.FloatPoint;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.view.events.ScreenPulled;
import com.telrorex.dials.view.widgets.events.base.BaseWidget;

import de.greenrobot.event.EventBus;

public class MaskedSpinner extends BaseWidget {
	private Paint mPaint, mTickPaint;
	private Bitmap mLocalBitmap;
	private Canvas mLocalCanvas;
	/**
	 * Progress as a fraction from 0 to 1 of a full turn, compared against each tick's angle
	 * divided by 360.
	 */
	private float mPercent;
	private float mTickInner;
	/**
	 * Duration of one full turn in milliseconds, read as a float resource and cast to int in
	 * finish.
	 */
	private float mSpinTime;

	public MaskedSpinner(Context context) {
		this(context, null);
	}

	public MaskedSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskedSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inner tick length
		TypedValue value = new TypedValue();
		getResources().getValue(R.dimen.masked_spinner_inner, value, true);
		// The resource is read as a raw float and used as a fraction of the outer radius. For
		// example, 0.8 on a 200-pixel-wide view gives ticks from radius 80 to 100.
		mTickInner = value.getFloat();
		
		// Time to spin
		value = new TypedValue();
		getResources().getValue(R.dimen.masked_spinner_time, value, true);
		mSpinTime = value.getFloat();
		
		// paint
		mTickPaint = new Paint();
		mTickPaint.setAntiAlias(true);
		mTickPaint.setColor(getContext().getResources().getColor(R.color.white));
		mTickPaint.setStrokeWidth(getContext().getResources().getDimension(
				R.dimen.masked_spinner_stroke_width));

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public void setPercent(float percent) {
		mPercent = percent;
		invalidate();
	}

	public void finish() {
		EventBus.getDefault().post(new ScreenPulled());
		 AnimationSet animSet = new AnimationSet(true);
         animSet.setInterpolator(new LinearInterpolator(getContext(), null));
         animSet.setFillAfter(true);
         animSet.setFillEnabled(true);

         // A linear 0-to-360 turn about the view's own centre (0.5, 0.5 relative to itself),
         // repeated forever by restarting, so the spin never stops on its own.
         final RotateAnimation animRotate =
         new RotateAnimation(0.0f, 360.0f,
                             RotateAnimation.RELATIVE_TO_SELF, .5f,
                             RotateAnimation.RELATIVE_TO_SELF, .5f);

         animRotate.setDuration((int)mSpinTime);
         animRotate.setFillAfter(true);
         animRotate.setRepeatCount(Animation.INFINITE);
         animRotate.setRepeatMode(Animation.RESTART);

         animSet.addAnimation(animRotate);
         startAnimation(animSet);
	}

	/**
	 * The old bitmap is recycled before it is replaced, and the existing canvas is pointed at the
	 * new bitmap instead of building a new one.
	 */
	private void createLocalResources(int w, int h) {
		if (mLocalBitmap != null)
			mLocalBitmap.recycle();

		mLocalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (mLocalCanvas == null) {
			mLocalCanvas = new Canvas(mLocalBitmap);
		} else {
			mLocalCanvas.setBitmap(mLocalBitmap);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mLocalBitmap == null || canvas.getWidth() != mLocalBitmap.getWidth()
				|| canvas.getHeight() != mLocalBitmap.getHeight()) {
			createLocalResources(canvas.getWidth(), canvas.getHeight());
		}
		// The bitmap is cleared to fully transparent on every frame, so ticks from a larger
		// earlier percent do not remain.
		mLocalBitmap.eraseColor(0);
		mLocalCanvas.drawRect(0, 0, mLocalCanvas.getWidth(),
				mLocalCanvas.getHeight(), mPaintTransparent);

		// Bounds
		int diameter = canvas.getWidth();
		// The ring's diameter is the canvas width, and it is centred vertically. A 200x300 canvas
		// gives top 50 and bottom 250.
		int top = (canvas.getHeight() - diameter) / 2;
		int bottom = top + diameter;

		// Center point
		Point center = GeometryUtils.center(0, top, canvas.getWidth(), bottom);

		// Tick segments
		int tickOuterDistance = (int) (diameter / 2);
		int tickInnerDistance = (int) (tickOuterDistance * mTickInner);

		// The loop steps every 7.5 degrees, 48 steps in all, but only multiples of 30 draw, so
		// there are at most 12 ticks. With mPercent 0.25, the ticks at 0, 30, 60 and 90 degrees
		// are drawn, since 90/360 equals 0.25.
		for (float percent = 0; percent < 360; percent += 7.5f) {
			float newPercent = percent / 360.0f;
			if (newPercent <= mPercent) {
				// pt is scaled by the inner and outer distances below and added to the centre, so
				// it works as a direction from the centre.
				FloatPoint pt = GeometryUtils.pointOnCircle(GeometryUtils.percentToDrawingAngle(newPercent));

				// Main tick marks every 30 degrees
				if (percent % 30 == 0) {
					// inner
					int innerX = center.x + (int) (pt.getX() * tickInnerDistance);
					int innerY = center.y + (int) (pt.getY()
							* tickInnerDistance);

					// outer
					int outerX = center.x + (int) (pt.getX()
							* tickOuterDistance);
					int outerY = center.y + (int) (pt.getY()
							* tickOuterDistance);

					mLocalCanvas.drawLine(innerX, innerY, outerX, outerY,
							mTickPaint);
				}
			}
		}

		// The finished off-screen image is copied to the screen in one call.
		canvas.drawBitmap(mLocalBitmap, 0, 0, mPaint);
	}

	@Override
	public void destroy() {
		if (mLocalBitmap != null)
			mLocalBitmap.recycle();

		super.destroy();
	}
}
