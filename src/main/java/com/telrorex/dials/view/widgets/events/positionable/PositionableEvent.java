package com.telrorex.dials.view.widgets.events.positionable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.view.util.DialPositioner;
import com.telrorex.dials.view.widgets.events.rotatable.RotatableEvent;

public class PositionableEvent extends RotatableEvent {
    private static final String TAG = PositionableEvent.class.getSimpleName();
    private static final boolean DBG = false;

    private DialPositioner mDialPositioner;
    private Context mContext;
    private String mId;

    public PositionableEvent(Context context) {
        this(context, null);
    }

    public PositionableEvent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositionableEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Positioned events always draw the inlay, unlike the plain rotatable base.
        mEvent.setDrawInlay(true);

        mDialPositioner = new DialPositioner(context);
    }

    /**
     * Returns null until setIndex is called.
     */
    public String getIndex() {
        return mId;
    }

    public void setIndex(String id) {
        mId = id;
    }

    public float getCenterX() {
        return mDialPositioner.getCenterX();
    }

    public float getCenterY() {
        return mDialPositioner.getCenterY();
    }

    public DialsDateTime getTime() {
        return mTime;
    }

    public void setPast(boolean past) {
        mEvent.setPast(past);
    }

    /**
     * Stops the DialPositioner from adjusting this view's position.
     */
    public void preventAdjust() {
        mDialPositioner.preventAdjust();
    }

    @Override
    public void destroy() {
        // After destroy, any call that reaches the positioner (set, setSize, calc, getCenterX, and
        // so on) throws NullPointerException.
        mDialPositioner = null;
        super.destroy();
    }

    /**
     * Sets the size of the event
     * <p/>
     * Calculates the position of the event's center/left/top for use in
     * layout margins.
     */
    public void setSize(int width, int height, int horz) {
        mDialPositioner.setSize(width, height, horz);
        adjustMargins();
    }

    /**
     * Sets the size of the event without adjusting the margins.
     */
    public void setSizeNoAdjust(int width, int height, int horz) {
        // Leaves the layout params untouched. The margins only move on a later call that runs
        // adjustMargins.
        mDialPositioner.setSize(width, height, horz);
    }

    /**
     * Delegates to the positioner without touching the layout params.
     */
    public void calc() {
        mDialPositioner.calc();
    }

    public int getLeftPosition() {
        return mDialPositioner.getLeft();
    }

    public int getTopPosition() {
        return mDialPositioner.getTop();
    }

    /**
     * Sets the size of the event
     * <p/>
     * Calculates the position of the event's center/left/top for use in
     * layout margins.
     */
    public void setSize(int width, int height, int horz, int mRadius, boolean isDrawChooseTimeArc) {
        // In choose-time mode mRadius is ignored and the margin comes from the new_dial_margin
        // dimension.
        if (isDrawChooseTimeArc) {
            int mDialMargin = (int) mContext.getResources().getDimension(R.dimen.new_dial_margin);
            mDialPositioner.setChooseDialSize(width, height, horz, mDialMargin);
        } else {
            mDialPositioner.setSize(width, height, horz, mRadius, isDrawChooseTimeArc);
        }
        adjustMargins();
    }

    /**
     * Sets the event time and the event's left/top layout params
     *
     * @param time current time
     */
    @Override public void set(DialsDateTime time) {
        // The margins are adjusted even when super.set skips the redraw because the millis are
        // unchanged. The positioner must hold the new time first.
        mDialPositioner.set(time);

        adjustMargins();
        super.set(time);
    }

    /**
     * Sets the event time without adjusting the margins.
     *
     * @param time current time
     */
    public void setNoAdjust(DialsDateTime time) {
        // Same as set but leaves the layout params alone. super.set still invalidates when the
        // millis changed.
        mDialPositioner.set(time);

        super.set(time);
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
