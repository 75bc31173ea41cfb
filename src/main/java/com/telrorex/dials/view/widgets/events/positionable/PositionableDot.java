package com.telrorex.dials.view.widgets.events.positionable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.EventType;
import com.telrorex.dials.view.util.DialPositioner;
import com.telrorex.dials.view.widgets.events.base.BaseWidget;

/**
 * A single dot whose location on the dial is calculated by a
 * {@link DialPositioner}.
 */
public class PositionableDot extends BaseWidget {
    private static final String TAG = PositionableDot.class.getSimpleName();
    private static final boolean DBG = false;

    private Paint mPaint;
    private DialsDateTime mTime = new DialsDateTime();
    private DialPositioner mDialPositioner;

    public PositionableDot(Context context) {
        this(context, null);
    }

    public PositionableDot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositionableDot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDialPositioner = new DialPositioner(context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.white));
    }

    /**
     * set event type
     *
     * @param type event type
     */
    public void setType(int type) {
        // Any other type code leaves the paint color unchanged: white from the constructor, or the
        // last color set.
        if (type == EventType.MEETING.getCode()) {
            mPaint.setColor(getResources().getColor(R.color.red));
        } else if (type == EventType.CALL.getCode()) {
            mPaint.setColor(getResources().getColor(R.color.yellow));

        } else if (type == EventType.TASK.getCode()) {
            mPaint.setColor(getResources().getColor(R.color.green));

        }
    }

    /**
     * draw dots
     *
     * @param canvas view canvas
     */
    @Override public void draw(Canvas canvas) {
        // Fills the largest circle centered on the canvas. A 20x14 canvas gives center (10,7) and
        // radius 7.
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;
        int radius = Math.min(centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
    }

    @Override public void destroy() {
        super.destroy();
    }

    /**
     * Sets the size of the dot and adjusts the layout margins
     * used for positioning.
     */
    public void setSize(int width, int height, int horz) {
        // The positioner is updated before the margins are adjusted, so the margins reflect the
        // new size.
        mDialPositioner.setSizeForDots(width, height, horz);
        adjustMargins();
    }

    /**
     * Sets the event time and the event's left/top layout params
     */
    public void set(DialsDateTime time) {
        // The positioner must get the new time before adjustMargins reads it.
        mTime.set(time);
        mDialPositioner.set(time);
        adjustMargins();
    }

    /**
     * When sizes or positions change, this adjusts the margins
     * as necessary for positioning and invalidates the view to redraw.
     */
    private void adjustMargins() {
        // The cast assumes the parent is a RelativeLayout. Redraw and relayout happen only when
        // the positioner changed the params.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mDialPositioner.adjustMargins(lp)) {
            invalidate();
            requestLayout();
        }
    }
}
