/*
 * Draws a round event bubble with a black inner inlay and, when the view is taller than it is
 * wide, a triangular pointer in the leftover strip. The bubble is a circle as wide as the view. It
 * sits at the bottom, or at the top when the flip attribute is true, and the pointer aims at the
 * opposite edge. Its color comes from the event_type XML attribute in the constructor and later
 * from setEventType or setColor. Each draw also records the circle center for getCenter.
 */
package com.telrorex.dials.view.widgets.events.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.beans.dao.FloatPoint;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.view.events.DialsFontEvent;

import de.greenrobot.event.EventBus;

/**
 * Draws an event bubble with an optional pointer triangle and an inner inlay.
 * 
 */
public class DialogEvent extends BaseWidget
{
	private static final String TAG = DialogEvent.class.getSimpleName();
	private static final boolean DBG = false;

	/**
	 * These angles go to GeometryUtils.pointOnCircle to place the pointer's two base corners. The
	 * flipped pair is used when the bubble sits at the top.
	 */
	private static final float TRIANGLE_LEFT = 225;
	private static final float TRIANGLE_RIGHT = 315;

	private static final float TRIANGLE_LEFT_FLIPPED = 135;
	private static final float TRIANGLE_RIGHT_FLIPPED = 45;

	private ShapeDrawable mEvent;
	private ShapeDrawable mInlay;

	private int mColor;
	private Paint mTrianglePaint;
	private Paint mInlayTextPaint;
	private Paint mBlackPaint;

	protected boolean mDrawInlay = true;
	private boolean mFlip;

	private int mEventType;
	private boolean mDrawArrow = true;
	/**
	 * This is replaced on every draw and is null until the first draw has run.
	 */
	private FloatPoint mCenter;
	private int mBlack;
	private boolean mPast;

	private Typeface mDialsTF;

	public DialogEvent(Context context)
	{
		this(context, null);
	}

	public DialogEvent(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	private Context context;

	public DialogEvent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		// Only the strings 1 to 4 set a color and a type. Any other value, or no value, leaves
		// mColor and mEventType at 0.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GradientDialWidget);

		CharSequence type = arr.getString(R.styleable.GradientDialWidget_event_type);
		if (type != null)
		{
			final String t = type.toString();
			if (t.equals("1"))
			{
				mColor = context.getResources().getColor(R.color.red);
				mEventType = 1;
			}
			else if (t.equals("2"))
			{
				mColor = context.getResources().getColor(R.color.yellow);
				mEventType = 2;
			}
			else if (t.equals("3"))
			{
				mColor = context.getResources().getColor(R.color.green);
				mEventType = 3;
			}
			else if (t.equals("4"))
			{
				mColor = context.getResources().getColor(R.color.current_day);
				mEventType = 4;
			}
		}
		CharSequence flipped = arr.getString(R.styleable.GradientDialWidget_flip);
		if (flipped != null)
		{
			// The flip attribute counts only when it equals "true", ignoring case.
			mFlip = flipped.toString().equalsIgnoreCase("true");
		}
		arr.recycle();

		mBlack = context.getResources().getColor(R.color.black);

		mEvent = new ShapeDrawable(new OvalShape());
		mEvent.getPaint().setColor(mColor);
		mEvent.getPaint().setAntiAlias(true);

		mInlay = new ShapeDrawable(new OvalShape());
		mInlay.getPaint().setColor(context.getResources().getColor(R.color.black));
		mInlay.getPaint().setStyle(Paint.Style.FILL);
		mInlay.getPaint().setAntiAlias(true);

		mTrianglePaint = new Paint();
		mTrianglePaint.setColor(mColor);
		mTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTrianglePaint.setStrokeWidth(1);
		mTrianglePaint.setAntiAlias(true);

		mInlayTextPaint = new Paint();
		mInlayTextPaint.setAntiAlias(true);
		mInlayTextPaint.setTextAlign(Paint.Align.CENTER);
		mInlayTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.dial_text_size));
		mInlayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mInlayTextPaint.setColor(getContext().getResources().getColor(R.color.white));

		mBlackPaint = new Paint();
		mBlackPaint.setColor(Color.parseColor("#000000"));

		// A DialsFontEvent must already be posted as a sticky event on the default EventBus.
		// Otherwise getFace is called on null.
		DialsFontEvent tvfe = EventBus.getDefault().getStickyEvent(DialsFontEvent.class);
		mDialsTF = tvfe.getFace();
	}

	/**
	 * Sets the color of the "event" part of the dialog
	 * 
	 * @param resolvedColor
	 */
	public void setColor(int resolvedColor)
	{
		mEvent.getPaint().setColor(resolvedColor);
		mTrianglePaint.setColor(resolvedColor);
		invalidate();
	}

	public void setEventType(int type)
	{
		mEventType = type;

		// Event types and the attendance constants share red, yellow and green, and the button
		// constants use black. A type that matches no branch keeps the previous mColor.
		if ((type == EventType.MEETING.getCode()) || type == Constants.ATTENDING_NO)
		{
			mColor = getContext().getResources().getColor(R.color.red);
		}
		else if ((type == EventType.CALL.getCode()) || type == Constants.ATTENDING_MAYBE)
		{
			mColor = getContext().getResources().getColor(R.color.yellow);
		}
		else if ((type == EventType.TASK.getCode()) || type == Constants.ATTENDING_YES)
		{
			mColor = getContext().getResources().getColor(R.color.green);
		}
		else if (type == 4)
		{
			mColor = getContext().getResources().getColor(R.color.current_day);
		}
		else if ((type == Constants.BUTTON_NOTES) || (type == Constants.BUTTON_CHAT) || (type == Constants.BUTTON_SUMMARY) || (type == Constants.BUTTON_EDIT))
		{
			mColor = getContext().getResources().getColor(R.color.black);
		}
		else if (type == 12)
		{
			mColor = Color.WHITE;
		}

		// When mPast is set, dim gray overrides whatever color the type chose.
		if (mPast)
		{
			mColor = getContext().getResources().getColor(R.color.dim_gray);
		}

		// White is never pushed to the paints, so the bubble and pointer keep their previous color
		// and no redraw is requested. draw also skips the pointer while mColor is white.
		if (mColor != Color.WHITE)
		{
			mEvent.getPaint().setColor(mColor);
			mTrianglePaint.setColor(mColor);
			invalidate();
		}
	}

	public int getEventType()
	{
		return mEventType;
	}

	public FloatPoint getCenter()
	{
		return mCenter;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The bubble is a circle as wide as the canvas, and diff is the vertical room left for the
		// pointer. For example, width 100 and height 130 give diff 30.
		int size = canvas.getWidth();
		int diff = canvas.getHeight() - canvas.getWidth();

		int y0, y1;

		// Without flip, the circle sits at the bottom, on rows 30 to 130 in the example. With
		// flip, it sits on rows 0 to 100.
		if (mFlip)
		{
			y0 = 0;
			y1 = size;
		}
		else
		{
			y0 = diff;
			y1 = diff + size;
		}

		// Type 12, when not past, replaces the circle with the multi drawable stretched over the
		// whole canvas, including the pointer strip.
		if ((mEventType != 12) || mPast)
		{
			mEvent.setBounds(0, y0, size, y1);
			mEvent.draw(canvas);
		}
		else
		{
			Drawable d = getContext().getResources().getDrawable(R.drawable.multi);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}

		int circleCenterX = size / 2;
		int circleCenterY;

		if (mFlip)
		{
			circleCenterY = size / 2;
		}
		else
		{
			circleCenterY = diff + (size / 2);
		}

		// Because a new point is stored on each draw, getCenter returns the center from the latest
		// draw. In the example that is (50,80), or (50,50) when flipped.
		mCenter = new FloatPoint();
		mCenter.setX(circleCenterX);
		mCenter.setY(circleCenterY);

		int radius = size / 2;

		FloatPoint leftEdge, rightEdge;

		if (mFlip)
		{
			leftEdge = GeometryUtils.pointOnCircle(TRIANGLE_LEFT_FLIPPED);
			rightEdge = GeometryUtils.pointOnCircle(TRIANGLE_RIGHT_FLIPPED);
		}
		else
		{
			leftEdge = GeometryUtils.pointOnCircle(TRIANGLE_LEFT);
			rightEdge = GeometryUtils.pointOnCircle(TRIANGLE_RIGHT);
		}

		// The pointer is drawn only when the view is taller than it is wide, the color is not
		// white and mDrawArrow is set. Its base corners are the pointOnCircle results scaled by
		// the radius and offset from the circle center.
		if ((diff > 0) && (mColor != Color.WHITE) && mDrawArrow)
		{
			Path path = new Path();

			if (mFlip)
			{
				path.moveTo(circleCenterX + (leftEdge.getX() * radius), circleCenterY + (leftEdge.getY() * radius));
			}
			else
			{
				path.moveTo(circleCenterX + (leftEdge.getX() * radius), circleCenterY + (leftEdge.getY() * radius));
			}

			// The apex is at the horizontal middle of the top edge, or of the last row when
			// flipped. That is (50,0) or (50,129) in the example.
			path.lineTo(circleCenterX, mFlip ? canvas.getHeight() - 1 : 0);

			if (mFlip)
			{
				path.lineTo(circleCenterX + (rightEdge.getX() * radius), circleCenterY + (rightEdge.getY() * radius));
			}
			else
			{
				path.lineTo(circleCenterX + (rightEdge.getX() * radius), circleCenterY + (rightEdge.getY() * radius));
			}

			path.close();

			canvas.drawPath(path, mTrianglePaint);
		}

		int adj;

		// Type 12 uses its own inlay offset. The inset is applied on all four sides of the circle
		// bounds, so the inlay stays concentric with the bubble.
		if (mEventType == 12)
		{
			adj = (int) getContext().getResources().getDimension(R.dimen.multiple_inlay_offset);
		}
		else
		{
			adj = (int) getContext().getResources().getDimension(R.dimen.inlay_offset);
		}

		mInlay.setBounds(adj, adj + y0, size - adj, y1 - adj);
		mInlay.draw(canvas);
	}
}
