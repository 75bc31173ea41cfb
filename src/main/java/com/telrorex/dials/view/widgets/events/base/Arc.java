/*
 * Draws one stroked arc on a dial between a start time and an end time of day, colored by event
 * type. Callers set the mode, boldness, event type and the two times. The mode picks the stroke
 * width, and the event type picks the color. draw turns each time into a drawing angle through
 * GeometryUtils and strokes the arc inside a square inset by the stroke width. setBold must be
 * called before setEventType, because the color is chosen only when the type is set.
 */
package com.telrorex.dials.view.widgets.events.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.model.util.Constants;
import com.telrorex.dials.model.util.GeometryUtils;

public class Arc extends BaseWidget
{
	private static final String TAG = Arc.class.getSimpleName();
	private static final boolean DBG = false;

	/**
	 * Only Connector and Event are tested in this class. Connector selects the connector stroke
	 * width in setMode, and every other mode gets the event stroke width. Event is the only mode
	 * that adds the inner inset for AM start times in draw.
	 */
	public enum Mode
	{
		Connector, DetailsConnector, Event, Helper
	};

	private Mode mMode;
	private DialsDateTime mStartTime = new DialsDateTime();
	private DialsDateTime mEndTime = new DialsDateTime();

	private Paint mPaint = new Paint();
	private int mStrokeWidth;
	private int mSmallDrawingMargin;
	private int mEventType;
	private boolean mBold;

	public Arc(Context context)
	{
		this(context, null);
	}

	public Arc(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public Arc(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		mPaint.setAntiAlias(true);
		mPaint.setColor(getContext().getResources().getColor(R.color.gray));
		mPaint.setStyle(Paint.Style.STROKE);
		mStrokeWidth = (int) getContext().getResources().getDimension(R.dimen.connector_stroke_width);
		mPaint.setStrokeWidth(mStrokeWidth);

		mSmallDrawingMargin = (int) getContext().getResources().getDimension(R.dimen.connector_stroke_width);
	}

	public void setMode(Mode mode)
	{
		mMode = mode;

		if (mode == Mode.Connector)
		{
			mStrokeWidth = (int) getContext().getResources().getDimension(R.dimen.connector_stroke_width);
		}
		else
		{
			mStrokeWidth = (int) getContext().getResources().getDimension(R.dimen.event_stroke_width);
		}

		mPaint.setStrokeWidth(mStrokeWidth);
	}

	public void setBold(boolean bold)
	{
		mBold = bold;
	}

	public void setStartTime(DialsDateTime start)
	{
		mStartTime.setTimeOnly(start);
		invalidate();
	}

	public void setEndTime(DialsDateTime end)
	{
		mEndTime.setTimeOnly(end);
		invalidate();
	}

	public void setEventType(int type)
	{
		mEventType = type;

		// For the three main types, bold picks the full color and non-bold the muted one. The type
		// 4 and helper branches ignore boldness, and any unmatched type falls back to white.
		if (type == EventType.MEETING.getCode())
		{
			if (mBold)
			{
				mPaint.setColor(getContext().getResources().getColor(R.color.red));
			}
			else
			{
				mPaint.setColor(getContext().getResources().getColor(R.color.muted_red));
			}

		}
		else if (type == EventType.CALL.getCode())
		{
			if (mBold)
			{
				mPaint.setColor(getContext().getResources().getColor(R.color.yellow));
			}
			else
			{
				mPaint.setColor(getContext().getResources().getColor(R.color.muted_yellow));
			}
		}
		else if (type == EventType.TASK.getCode())
		{
			if (mBold)
			{
				mPaint.setColor(getContext().getResources().getColor(R.color.green));
			}
			else
			{
				mPaint.setColor(getContext().getResources().getColor(R.color.muted_green));
			}
		}
		else if (type == 4)
		{
			mPaint.setColor(getContext().getResources().getColor(R.color.cyan));
		}
		else if (type == Constants.DIAL_HELPER)
		{
			mPaint.setColor(getContext().getResources().getColor(R.color.very_dim_gray));
		}
		else
		{
			mPaint.setColor(getContext().getResources().getColor(R.color.white));
		}
	}

	public int getEventType()
	{
		return mEventType;
	}

	@Override
	public void draw(Canvas canvas)
	{
		float percent = GeometryUtils.timeToPercent(mStartTime);
		float startAngle = GeometryUtils.percentToDrawingAngle(percent);

		// In Event mode, an arc whose start time is AM is pulled inward by one stroke width plus
		// the small margin, so it is drawn on a smaller ring than other arcs.
		int adj = 0;
		if ((mMode == Mode.Event) && (mStartTime.am()))
		{
			adj = mStrokeWidth + mSmallDrawingMargin;
		}

		percent = GeometryUtils.timeToPercent(mEndTime);
		float endAngle = GeometryUtils.percentToDrawingAngle(percent);

		RectF oval = new RectF();
		// The oval is a square sized from the canvas width on both axes and inset by stroke width
		// plus adj. For example, width 200, stroke 4 and adj 8 give bounds 12 to 188.
		oval.set(mStrokeWidth + adj, mStrokeWidth + adj, canvas.getWidth() - mStrokeWidth - adj, canvas.getWidth() - mStrokeWidth - adj);

		Path arcPath = new Path();

		// An end angle below the start angle means the span wraps past the angle origin. Adding
		// 360 keeps the sweep positive, so start 300 and end 30 become a 90-degree sweep.
		if (endAngle < startAngle)
		{
			endAngle += 360;
		}

		// Equal angles are drawn as a full circle instead of a zero sweep. With width 200 and
		// inset 12, the radius is (200-4-8-12)/2 = 88 and the center is 12+88 = 100, which matches
		// the oval.
		if (startAngle == endAngle)
		{
			int radius = (canvas.getWidth() - mStrokeWidth - adj - (mStrokeWidth + adj)) / 2;
			int center = mStrokeWidth + adj + radius;
			arcPath.addCircle(center, center, radius, Path.Direction.CCW);
		}
		else
		{
			// With forceMoveTo set to true, the arc starts a new contour at its first point
			// instead of being joined by a line from the path's current point.
			arcPath.arcTo(oval, startAngle, endAngle - startAngle, true);
		}

		canvas.drawPath(arcPath, mPaint);
	}
}
