/*
 * Draws a layered clock face whose layers (minute dial, day and night gradients, hour hand) are
 * switched on by XML attributes and created in the constructor. set pushes a time into the
 * gradients and the hour hand and then requests a redraw. draw paints the layers present and
 * records the canvas size, and destroy releases each layer before the base widget.
 */
package com.telrorex.dials.view.widgets.dials;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.widgets.decorations.GradientDial;
import com.telrorex.dials.view.widgets.decorations.HourHand;
import com.telrorex.dials.view.widgets.decorations.MinuteDial;
import com.telrorex.dials.view.widgets.events.base.BaseWidget;

public class CompositeDial extends BaseWidget {
	private static final boolean	DBG              = false;
	private static final String		TAG              = CompositeDial.class.getSimpleName();

	private MinuteDial				mMinuteDial;
	private GradientDial			mDayDial;
	private GradientDial			mNightDial;
	private HourHand				mHourHand;	
	
	/**
	 * Canvas size from the latest draw; getDialWidth and getDialHeight return 0 until the first
	 * draw.
	 */
	private int						mWidth, mHeight;

	
	private Context mContext;

	public CompositeDial(Context context) {
		this(context, null);
	}

	public CompositeDial(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CompositeDial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CompositeDial);

		// Both values default to 0 when the attribute is absent and may be replaced below for
		// particular screen sizes.
		int margin = (int) a.getDimension(R.styleable.CompositeDial_gradient_margin, 0);
		int width = (int) a.getDimension(R.styleable.CompositeDial_gradient_width, 0);

		int heightDevice = Util.getDeviceHeight(mContext);
		
		// On soft-key devices exactly 1280 high, a width above 720 selects one pair of dimension
		// resources and anything else selects the second pair. A 2560-high soft-key device with
		// density above 3.5 also uses the second pair.
		if(Util.isSoftKeysPresent(mContext)) 
		{
		    // if soft keys are present
			if(heightDevice == 1280){
				
				if(Util.getDeviceWidth(mContext) > 720) {
					// if nexus 4
					margin = mContext.getResources().getDimensionPixelOffset(R.dimen.nexus4_gradient_margin);
					width = mContext.getResources().getDimensionPixelOffset(R.dimen.nexus4_gradient_width_adjustment);
				} else {
					// if lg g5
					margin = mContext.getResources().getDimensionPixelOffset(R.dimen.lg_g5_gradient_margin);
					width = mContext.getResources().getDimensionPixelOffset(R.dimen.lg_g5_gradient_width_adjustment);
				}
			}
			
		}
		
		if(Util.isSoftKeysPresent(mContext) && heightDevice == 2560 && Util.getScreenDensity(mContext) > 3.5) {

			// if lg g5
			margin = mContext.getResources().getDimensionPixelOffset(R.dimen.lg_g5_gradient_margin);
			width = mContext.getResources().getDimensionPixelOffset(R.dimen.lg_g5_gradient_width_adjustment);
		}
		
		// Each flag is a string compared case-insensitively with "true"; if it is absent or has
		// any other value, that layer stays off. small_dial only affects the minute dial.
		boolean mini = false;
		
		CharSequence inp = a.getString(R.styleable.CompositeDial_small_dial);
		if (inp != null) {
			mini = inp.toString().equalsIgnoreCase("true");
		}

		inp = a.getString(R.styleable.CompositeDial_minute_dial);
		if (inp != null && inp.toString().equalsIgnoreCase("true")) {
			mMinuteDial = new MinuteDial(context, margin, mini);
		}

		inp = a.getString(R.styleable.CompositeDial_day_dial);
		if (inp != null && inp.toString().equalsIgnoreCase("true")) {
			// The gradients are inset by margin minus width: margin 40 and width 12 give 28.
			mDayDial = new GradientDial(context, true, margin
					- width);
		}

		inp = a.getString(R.styleable.CompositeDial_night_dial);
		if (inp != null && inp.toString().equalsIgnoreCase("true")) {
			mNightDial = new GradientDial(context, false, margin
					- width);
		}

		inp = a.getString(R.styleable.CompositeDial_hour_hand);
		if (inp != null && inp.toString().equalsIgnoreCase("true")) {
			mHourHand = new HourHand(context);
		}		
		
		a.recycle();
	}

	/**
	 * The minute dial gets no time; only the gradients and the hour hand follow it before the
	 * redraw.
	 */
	public void set(DialsDateTime time) {
		if (mDayDial != null)
			mDayDial.set(time);
		if (mNightDial != null)
			mNightDial.set(time);
		if (mHourHand != null)
			mHourHand.set(time);
		invalidate();
	}

	public void setTicking(boolean ticking) {
		if (mHourHand != null)
			mHourHand.setTicking(ticking);
	}	
	
	public int getDialWidth() {
		return mWidth;
	}

	public int getDialHeight() {
		return mHeight;
	}

	/**
	 * Layers are painted in this order, so the hour hand ends up on top.
	 */
	public void draw(Canvas canvas) {

		mWidth = canvas.getWidth();
		mHeight = canvas.getHeight();

		if (mMinuteDial != null)
			mMinuteDial.draw(canvas);

		if (mDayDial != null)
			mDayDial.draw(canvas);

		if (mNightDial != null)
			mNightDial.draw(canvas);

		if (mHourHand != null)
			mHourHand.draw(canvas);

	}	
	
	/**
	 * Each layer is released and nulled, so later set or draw calls skip it.
	 */
	public void destroy() {
		if (mMinuteDial != null) {
			mMinuteDial.destroy();
			mMinuteDial = null;
		}
		
		if (mDayDial != null) {
			mDayDial.destroy();
			mDayDial = null;
		}
		
		if (mNightDial != null) {
			mNightDial.destroy();
			mNightDial = null;
		}
		
		if (mHourHand != null) {
			mHourHand.destroy();
			mHourHand = null;
		}
		
		super.destroy();
	}
	

}
