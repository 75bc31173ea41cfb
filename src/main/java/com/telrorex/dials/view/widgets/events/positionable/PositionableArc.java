/*
 * An Arc whose layout margins come from a DialPositioner. setSize feeds the dimensions into the
 * positioner: the choose-time dial path adds the new_dial_margin dimension and sets the radius
 * directly, and the other path passes the radius along. adjustMargins then writes the positioner's
 * results into this view's layout params and redraws only when the positioner reports a change.
 * The view must already hold RelativeLayout.LayoutParams when setSize runs.
 */
package com.telrorex.dials.view.widgets.events.positionable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.view.util.DialPositioner;
import com.telrorex.dials.view.widgets.events.base.Arc;

public class PositionableArc extends Arc {
    private static final String TAG = PositionableArc.class.getSimpleName();
    private static final boolean DBG = false;
    private DialPositioner mDialPositioner;
    private Context mContext;

    public PositionableArc(Context context) {
        this(context, null);
    }

    public PositionableArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositionableArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mDialPositioner = new DialPositioner(context);
    }

    public void setSize(int w, int h, int size, int radius, boolean isChooseTimeDial) {
        if (isChooseTimeDial) {
            int mDialMargin = (int) mContext.getResources().getDimension(R.dimen.new_dial_margin);
            mDialPositioner.setChooseDialSize(w, h, size, mDialMargin);
            // setChooseDialSize takes no radius, so the radius is stored on the positioner
            // directly.
            mDialPositioner.mRadius = radius;
        }else {
            mDialPositioner.setSize(w, h, size, radius, isChooseTimeDial);
        }
        adjustMargins();
    }

    private void adjustMargins() {
        // The cast throws if the parent gives this view params other than
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mDialPositioner.adjustMargins(lp)) {
            invalidate();
            requestLayout();
        }
    }
}
