/*
 * A view that draws an Event into an offscreen bitmap, then paints that bitmap rotated about the
 * view's center to the angle for its stored time. A second bitmap holds the inlay, which is
 * painted on top without rotation. createSurfaces sizes both bitmaps from the view's dimensions
 * and runs at three points: on size change, when the arrow setting changes after a size is known,
 * and lazily from draw. destroy recycles the bitmaps and the Event. Most setters only forward to
 * the Event.
 */
package com.telrorex.dials.view.widgets.events.rotatable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.beans.dao.FloatPoint;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.util.LogUtils;
import com.telrorex.dials.view.widgets.events.base.BaseWidget;
import com.telrorex.dials.view.widgets.events.base.Event;

/**
 * 事件绘制类,调用{@link com.telrorex.dials.view.widgets.events.base.Event}绘制view
 */
public class RotatableEvent extends BaseWidget {
    private static final String TAG = RotatableEvent.class.getSimpleName();
    private static final boolean DBG = false;
    /**
     * mLastW and mLastH record the last size given to createSurfaces, so setDrawArrow can rebuild
     * the bitmaps; they stay zero until the first call.
     */
    private int mLastW;
    private int mLastH;
    private Paint mPaint;
    private Bitmap mEventBitmap;
    private Bitmap mInlayBitmap;
    private Canvas mInlayCanvas;
    private Canvas mEventCanvas;
    private boolean mDrawArrow = true;
    // 分子(数值越大,图案越大)
    private int mNumerator = 4;
    // 分母(数值越大,图案越小)
    private int mDenominator = 7;

    /**
     * Holds the time for the view.
     * 存储事件的时间信息
     */
    protected DialsDateTime mTime = new DialsDateTime();

    /**
     * Draws the event itself; this view rotates it to the event's time.
     */
    protected Event mEvent;


    public RotatableEvent(Context context) {
        this(context, null);
    }

    public RotatableEvent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatableEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        mEvent = new Event(getContext(), attrs, defStyle);
        mEvent.setDrawArrow(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setDrawInlay(boolean drawInlay) {
        mEvent.setDrawInlay(drawInlay);
    }

    public void setEventType(int eventType) {
        mEvent.setEventType(eventType);
    }

    public int getEventType() {
        return mEvent.getEventType();
    }

    public void setInlayColor(int newInlayColor) {
        mEvent.setInlayColor(newInlayColor);
    }

    public void setInlayText(String newInlayText) {
        mEvent.setInlayText(newInlayText);
    }

    public void setColor(int newColor) {
        mEvent.setColor(newColor);
    }

    /**
     * Determines whether or not the arrow is drawn and recreates
     * the drawing surfaces if the size is already known.
     *
     * @param drawArrow determine arrow
     */
    public void setDrawArrow(boolean drawArrow) {
        mDrawArrow = drawArrow;

        mEvent.setDrawArrow(drawArrow);

        // Before a nonzero size is known, nothing is rebuilt here; onSizeChanged or draw builds
        // the surfaces later with the new arrow setting.
        if (mLastW != 0 && mLastH != 0) {
            createSurfaces(mLastW, mLastH);
            invalidate();
        }
    }

    /**
     * Neither setter rebuilds the bitmaps; the new ratio applies the next time createSurfaces
     * runs. The denominator must be nonzero, since createSurfaces divides by it.
     */
    public void setNumerator(int numerator) {
        mNumerator = numerator;
    }

    public void setDenominator(int denominator) {
        mDenominator = denominator;
    }

    /**
     * 是否遮挡
     *
     * @param blackout blackout
     */
    public void setBlackout(boolean blackout) {
        mEvent.setBlackout(blackout);
    }

    /**
     * 设置contactView
     *
     * @param cv contactView
     */
    public void setContactView(ContactView cv) {
        mEvent.setContactView(cv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        createSurfaces(w, h);
    }

    /**
     * 创建bitmap
     *
     * @param w width
     * @param h height
     */
    private void createSurfaces(int w, int h) {
        mLastW = w;
        mLastH = h;
        // A zero dimension returns before any bitmap is created, because a bitmap cannot be
        // created with a zero size.
        if (w == 0 || h == 0) {
            LogUtils.LOGE(TAG, "For DEBUGGING :: Width and Height Should never be 0 here... its causing crash for event :: "+mEvent, new RuntimeException());
            return;
        }

        // Multiplying before dividing keeps integer precision: with the default 4/7 and w = 140,
        // the width is 560 / 7 = 80.
        int bitWidth = mNumerator * w / mDenominator;

        int bitHeight;
        if (mDrawArrow) {
            // With an arrow, the height is 5/6 of the view's height
            bitHeight = h * 5 / 6;
        } else {
            bitHeight = mNumerator * h / mDenominator;
        }

        // The old bitmaps are recycled before being replaced, so their pixel memory is released on
        // every resize.
        if (mEventBitmap != null) {
            mEventBitmap.recycle();
        }

        if (mInlayBitmap != null) {
            mInlayBitmap.recycle();
        }
        mEventBitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);
        mEventCanvas = new Canvas(mEventBitmap);

        mInlayBitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);
        mInlayCanvas = new Canvas(mInlayBitmap);
    }

    /**
     * Sets the event time and invalidate the view to redraw if there were changes
     */
    public void set(DialsDateTime time) {
        // Comparing millis avoids a redraw when the same time is set again.
        if (time.millis() != mTime.millis()) {
            mTime.set(time);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // The fraction from timeToPercent is scaled to degrees, so a fraction of 0.25 turns the
        // event 90 degrees.
        float angle = GeometryUtils.timeToPercent(mTime) * 360f;

        // This covers a draw that happens before onSizeChanged by using the canvas size instead.
        if (mEventBitmap == null)
            createSurfaces(canvas.getWidth(), canvas.getHeight());

        // First put the view in a bitmap
        mEvent.draw(mEventCanvas);

        // Offsetting the bitmap by the Event's center puts that point on the view's center, which
        // is the rotation pivot. For example, in a 200x200 view with center (40, 50), the bitmap
        // is drawn at (60, 50).
        FloatPoint center = mEvent.getCenter();

        int ourCenterX = canvas.getWidth() / 2;
        int ourCenterY = canvas.getHeight() / 2;

        // save and restore limit the rotation to the event bitmap, so the inlay below is drawn
        // unrotated.
        canvas.save();
        // Then rotate that bitmap into our main canvas
        canvas.rotate(angle, ourCenterX, ourCenterY);

        canvas.drawBitmap(mEventBitmap, ourCenterX - center.getX(), ourCenterY - center.getY(), mPaint);

        canvas.restore();

        // The inlay is drawn without rotation
        mEvent.drawInlay(mInlayCanvas);
        // The inlay uses the same offset as the event bitmap, so it lines up with the event's
        // center but stays upright.
        canvas.drawBitmap(mInlayBitmap, ourCenterX - center.getX(), ourCenterY - center.getY(), mPaint);
    }

    @Override
    public void destroy() {
        // Each reference is cleared after recycling, so a later createSurfaces or destroy does not
        // recycle the same bitmap twice.
        if (mEventBitmap != null) {
            mEventBitmap.recycle();
            mEventBitmap = null;
        }

        if (mInlayBitmap != null) {
            mInlayBitmap.recycle();
            mInlayBitmap = null;
        }

        if (mEvent != null) {
            mEvent.destroy();
        }

        super.destroy();
    }
}
