package com.telrorex.dials.view.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.FloatPoint;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.model.util.Util;

/**
 * A tool class to calculate position of rounded objects (typically in a circle and typically images that represent dials).
 * <p/>
 * <p/>
 * To use the tool, create an instance, optionally saving one point as a reference on the circle, and then as many points as desired.
 * <p/>
 * <br>
 * The tool can also update layout parameters of the created objects, according to the calculated position.<br>
 * <p/>
 * Apart from calculations, the tool can handle adding the gap between objects, if configured, according to pre-defined size, so as to suit the desired look.
 */
public class DialPositioner {


    private static final String TAG = DialPositioner.class.getSimpleName();
    private static final boolean DBG = false;
    private Context mContext;

    // for conversions
    private DialsDateTime mTime = new DialsDateTime();

    // data
    private int mLeft;
    private int mTop;
    private int mSize;
    public int mRadius;
    private int mReferenceRadius;
    /**
     * Null until saveReferenceTime() is called. After that, every calc() positions relative to it,
     * because nothing here clears it.
     */
    private DialsDateTime mReference = null;
    private int mMargin;
    // indicate if margins should be adjusted to retain the gap
    private boolean mAdjust = true;
    // center
    private float mCenterX;
    private float mCenterY;

    /**
     * Constructor
     */
    public DialPositioner(Context context) {
        mContext = context;
        // The dimension is returned as float pixels and truncated to an int.
        mMargin = (int) mContext.getResources().getDimension(R.dimen.dial_margin);
    }

    /**
     * @return the x coordinate for the circle center.
     * Valid after a call to {@link #setSize(int, int, int)}
     */
    public float getCenterX() {
        return mCenterX;
    }

    /**
     * @return the y coordinate for the circle center.
     * Valid after a call to {@link #setSize(int, int, int)}
     */
    public float getCenterY() {
        return mCenterY;
    }


    /**
     * Sets the size of the container (circle enclosing layout) and the size of the object (typically the view size).
     * This is used by the positioner to calculate circle parameters.<br>
     * Note: Pay attention, this keeps a gap of {@link R.dimen#dial_margin} between 2 dials.
     *
     * @param w    the width of the enclosing layout (shall be a square for real circle)
     * @param h    the height of the enclosing layout
     * @param size the size of the view that represent the dial
     */
    public void setSize(int w, int h, int size) {
        // Radius formula is w/2 - size + margin (margin only when adjusting). Example: w=1000,
        // size=100, margin=10 gives 500 - 100 + 10 = 410. w/2 is integer division while the center
        // keeps the fraction, so w=1001 gives radius base 500 and center 500.5.
        mSize = size;
        mCenterX = w / 2.0f;
        mCenterY = h / 2.0f;
        // device-specific radius offsets
        if (Util.isSoftKeysPresent(mContext) && Util.getDeviceWidth(mContext) == 1440 && Util.getScreenDensity(mContext) > 3.5)
            mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0) - 25;
        else if (Util.isSoftKeysPresent(mContext) && Util.getDeviceHeight(mContext) == 1280) {
            if (Util.getDeviceWidth(mContext) > 720)
                mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0) - 45;
            else
                mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0) - 15;

        } else
            mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0);
    }

    /**
     * Same as {@link #setSize(int, int, int)}, with a different offset for the dots layout.
     */
    public void setSizeForDots(int w, int h, int size) {
        mSize = size;
        mCenterX = w / 2.0f;
        mCenterY = h / 2.0f;
        // Same checks as setSize(); only the narrow 1280-height branch differs (35 instead of 15).
        if (Util.isSoftKeysPresent(mContext) && Util.getDeviceWidth(mContext) == 1440 && Util.getScreenDensity(mContext) > 3.5)
            mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0) - 25;
        else if (Util.isSoftKeysPresent(mContext) && Util.getDeviceHeight(mContext) == 1280) {
            if (Util.getDeviceWidth(mContext) > 720)
                mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0) - 45;
            else
                mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0) - 35;

        } else
            mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0);
    }

    /**
     * Sets the circle parameters for the choose time dial, shifting the center per device.
     */
    public void setChooseDialSize(int w, int h, int size, int margin) {
        // The passed margin replaces the one read in the constructor for the rest of this
        // instance's life. Later setSize() and adjustMargins() calls use it too.
        mMargin = margin;
        mSize = size;
        // The center shift depends on the first matching branch, so reordering changes the result.
        // Density is compared with == against 3.5, so only that exact value matches.
        if (!Util.isSoftKeysPresent(mContext)) {
            if (Util.getDeviceWidth(mContext) >= 1440 && Util.getScreenDensity(mContext) == 3.5) {
                mCenterX = w / 2.0f + 35;
                mCenterY = h / 2.0f + 100;
            } else {
                mCenterX = w / 2.0f + 4;
                mCenterY = h / 2.0f + 12;
            }

        } else if (Util.getScreenDensity(mContext) == 3.5f) {
            mCenterX = w / 2.0f + 30;
            mCenterY = h / 2.0f + 18;
        } else if (Util.getDeviceWidth(mContext) > 720 && Util.getDeviceWidth(mContext) <= 768) {
            mCenterX = w / 2.0f + mContext.getResources().getDimension(R.dimen.dial_x_axis_adjustement) + 20;
            mCenterY = h / 2.0f - mContext.getResources().getDimension(R.dimen.dial_Y_axis_adjustement);
        } else if (Util.isSoftKeysPresent(mContext) && Util.getDeviceWidth(mContext) == 720) {
            mCenterX = w / 2.0f + 42;
            mCenterY = h / 2.0f - 5;
        } else if (Util.getScreenDensity(mContext) < 3.0f) {
            mCenterX = w / 2.0f + 15;
            mCenterY = h / 2.0f + 58;
        } else {
            mCenterX = w / 2.0f + mContext.getResources().getDimension(R.dimen.dial_x_axis_adjustement);
            mCenterY = h / 2.0f - mContext.getResources().getDimension(R.dimen.dial_Y_axis_adjustement);
        }
        // The radius uses the unshifted w/2, so moving the center does not change the radius.
        mRadius = (w / 2) - size + ((mAdjust) ? mMargin : 0);

    }

    /**
     * In the non-choose path, the radius argument overrides the radius that setSize() computed. In
     * the choose path, radius is ignored and new_dial_margin replaces mMargin.
     */
    public void setSize(int w, int h, int size, int radius, boolean isChooseTimeDial) {
        if (isChooseTimeDial) {
            int margin = (int) mContext.getResources().getDimension(R.dimen.new_dial_margin);
            setChooseDialSize(w, h, size, margin);
        } else {
            this.setSize(w, h, size);
            mRadius = radius;
        }
    }

    /**
     * Saves a new reference point on the circle, which can be used as origin to build another circle.<br>
     * Note: Only one reference can be saved. Once a reference is saved, it must be used by the algorithm.
     *
     * @param referenceRadius distance between the base and the reference point (on the other circle)
     */
    public void saveReferenceTime(int referenceRadius) {
        mReferenceRadius = referenceRadius;
        // Call set() before this so the snapshot holds the intended reference time.
        mReference = new DialsDateTime(mTime);
    }

    /**
     * Call this method before calling {@link #calc()} to set a specific time.
     *
     * @param time any DialsDateTime
     */
    public void set(DialsDateTime time) {
        mTime.set(time);
    }

    /**
     * @return computed left position
     * Valid after a call to {@link #calc()}
     */
    public int getLeft() {
        return mLeft;
    }

    /**
     * @return computed top position
     * Valid after a call to {@link #calc()}
     */
    public int getTop() {
        return mTop;
    }

    /**
     * Calculate the position of the view to be displayed at the desired location.
     * The location is relative to the center of the circle.
     */
    public void calc() {

        // With a reference, the view is placed on a second circle. Its center is the reference
        // time's point on the base circle, and its radius is mReferenceRadius. Each product is
        // truncated on its own, and the center is truncated before adding.
        if (mReference != null) {
            // get a point (x, y) on the original circle (base + referenceRadius)
            float referenceTimeOnCircle = GeometryUtils.timeToPercent(mReference);
            float referenceAngle = GeometryUtils.percentToDrawingAngle(referenceTimeOnCircle);
            FloatPoint referencePoint = GeometryUtils.pointOnCircle(referenceAngle);
            int xRef = (int) mCenterX + (int) (mRadius * referencePoint.getX());
            int yRef = (int) mCenterY + (int) (mRadius * referencePoint.getY());
            // get the point on the other circle (x, y) + mReferenceRadius
            float timeOnCircle = GeometryUtils.timeToPercent(mTime);
            float angle = GeometryUtils.percentToDrawingAngle(timeOnCircle);
            FloatPoint point = GeometryUtils.pointOnCircle(angle);
            // Subtracting half the size turns the computed center point into a top-left position.
            mLeft = xRef + (int) (mReferenceRadius * point.getX()) - (mSize / 2);
            mTop = yRef + (int) (mReferenceRadius * point.getY()) - (mSize / 2);
        } else {
            float timeOnCircle = GeometryUtils.timeToPercent(mTime);
            float angle = GeometryUtils.percentToDrawingAngle(timeOnCircle);
            FloatPoint point = GeometryUtils.pointOnCircle(angle);
            // Example: center 500, radius 400, an x component of 0.5 and size 100 give left = 500
            // + 200 - 50 = 650.
            mLeft = (int) mCenterX + (int) (mRadius * point.getX()) - (mSize / 2);
            mTop = (int) mCenterY + (int) (mRadius * point.getY()) - (mSize / 2);
        }
    }

    /**
     * Prevents the positioner from adjusting the margins (surrounding the object) to create a gap between objects within the circle.
     * This must be called before any calculation (constructor or {@link #setSize(int, int, int)}
     */
    public void preventAdjust() {
        // mAdjust is read by setSize() when it computes the radius and again by adjustMargins().
        // Calling this after setSize() changes the margins but not an already computed radius.
        mAdjust = false;
    }

    /**
     * @param lp layout parameters to be modified
     * @return true if the layout parameters were updated
     */
    public boolean adjustMargins(RelativeLayout.LayoutParams lp) {
        // With null params, nothing is computed and false is returned.
        if (lp != null) {
            calc();
            // When adjusting, the margin is added here as well as in the radius. Right and bottom
            // margins are always 0.
            lp.setMargins(mLeft + ((mAdjust) ? mMargin : 0), mTop + ((mAdjust) ? mMargin : 0), 0, 0);
            return true;
        }
        return false;
    }

}
