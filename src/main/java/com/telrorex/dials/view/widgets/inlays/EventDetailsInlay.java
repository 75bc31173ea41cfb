/*
 * Shows an event's name and time inside a dial. The constructor inflates the layout, marks the
 * name selected and enlarges both texts on one screen profile. setSize later hands the dial
 * geometry to a DialPositioner and reapplies margins from it, so it should be called only once the
 * view has RelativeLayout params.
 */
package com.telrorex.dials.view.widgets.inlays;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.util.Util;
import com.telrorex.dials.view.util.DialPositioner;
import com.telrorex.dials.view.widgets.DialsTextView;

public class EventDetailsInlay extends FrameLayout{

    private DialPositioner mDialPositioner;

    public EventDetailsInlay(Context context) {
        this(context, null);
    }

    public EventDetailsInlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventDetailsInlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.event_details_inlay, this);

        mDialPositioner = new DialPositioner(context);

        DialsTextView eventName = (DialsTextView) findViewById(R.id.event_name);
        DialsTextView eventTime = (DialsTextView) findViewById(R.id.event_time);

        eventName.setSelected(true);

        // The larger text sizes apply only when there are no soft keys, the width is at least 1440
        // and the density is exactly 3.5; every other screen keeps the sizes from the layout.
        if(!Util.isSoftKeysPresent(context) && Util.getDeviceWidth(context) >= 1440 && Util.getScreenDensity(context) == 3.5){
            eventName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_name));
            eventTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_time));
        }
    }

    public void setSize(int w, int h, int size, int radius) {
        mDialPositioner.setSize(w, h, size, radius, false);

        adjustMargins();
    }

    /**
     * The cast requires the parent to be a RelativeLayout, or it throws ClassCastException; a
     * redraw and relayout are requested only when the positioner reports that the margins changed.
     */
    private void adjustMargins( ) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mDialPositioner.adjustMargins(lp)) {
            invalidate();
            requestLayout();
        }
    }
}
