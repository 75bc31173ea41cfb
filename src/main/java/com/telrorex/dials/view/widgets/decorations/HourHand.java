/*
 * Draws the hour-hand drawable rotated about the canvas centre in proportion to the time last
 * passed to set(), but only after setTicking(true); otherwise draw() paints nothing. The hand is
 * mWidth wide, centred horizontally, with its top edge half of rotationLength above the centre.
 */
package com.telrorex.dials.view.widgets.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.model.util.Util;

public class HourHand {
    private final static String TAG = HourHand.class.getSimpleName();
    private final static boolean DBG = false;

    private Context mContext;
    private DialsDateTime mTime = new DialsDateTime();
    private Drawable mHourHand;
    private float mWidth, mHeight;
    private boolean mTicking;
    
    public HourHand(Context ctx) {
        mHourHand = ctx.getResources().getDrawable(R.drawable.new_hour_hand);
        mWidth = ctx.getResources().getDimension(R.dimen.hour_hand_width);
        mHeight = ctx.getResources().getDimension(R.dimen.hour_hand_height);
        mContext = ctx;
    }

    public void set(DialsDateTime time) {
        mTime.set(time);
    }

    public void setTicking(boolean ticking){
        mTicking = ticking;
    }

    public void draw(Canvas canvas) {
        if(mTicking){
            // A timeToPercent result of 0.25 gives 90 degrees, and positive angles turn the canvas
            // clockwise.
            float rotateDegree = 360 * GeometryUtils.timeToPercent(mTime);
            // Integer division happens before conversion to float, so a width of 1081 gives cX =
            // 540.0.
            float cX = canvas.getWidth()/2;
            float cY = canvas.getHeight()/2;

            int rotationLength = (canvas.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.hour_hand));

            // With soft keys and a device height of 1280, the length comes from a different
            // dimension resource.
            if(Util.isSoftKeysPresent(mContext) && Util.getDeviceHeight(mContext) == 1280) {
                rotationLength = (canvas.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.nexus4_hour_hand));
            }

            // save and restore limit the rotation to the hand, so later drawing on this canvas is
            // unrotated.
            canvas.save();
            canvas.rotate(rotateDegree, cX, cY);
            mHourHand.setBounds((int)(cX - mWidth/2), (int)(cY - rotationLength/2), (int)(cX + mWidth/2), (int)((cY - rotationLength/2 + mHeight)));
            mHourHand.draw(canvas);
            canvas.restore();
        }
    }

    public void destroy() {

    }
}
