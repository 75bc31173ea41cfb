/*
 * Draws the dial face markings: 48 positions every 7.5 degrees around a circle in a square as wide
 * as the canvas and centred vertically. Multiples of 90 degrees get a text label from dial_values,
 * other multiples of 30 get a long tick, and the rest get a short tick. Each radius is a resource
 * fraction of an outer radius that shrinks for some soft-key screen configurations. An oval inlay
 * is drawn last, inset from the square by a margin that depends on small mode.
 */
package com.telrorex.dials.view.widgets.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.FloatPoint;
import com.telrorex.dials.model.util.GeometryUtils;
import com.telrorex.dials.model.util.Util;

/**
 * Used to draw the hour and minute ticks on the dials
 */
public class MinuteDial {
    private final static String TAG = MinuteDial.class.getSimpleName();
    private final static boolean DBG = false;

    private float mTickCenter, mFiveMinTickInner, mOneMinTickInner, mOneMinTickOuter;
    private String[] dialValues;
    private int mGradientMargin;
    private Paint mTick5, mTick1, mHour;
    private ShapeDrawable mInlay;
    private boolean mSmall = false;
    private int mStrokeAdjustment;
    private Context mContext;

    /**
     * Constructor
     *
     * @param ctx - The context (needed for resources)
     */
    public MinuteDial(Context ctx, int gradientMargin, boolean small) {
        mContext = ctx;
        mSmall = small;
        // Truncated to whole pixels; used only to widen the inlay inset in small mode.
        mStrokeAdjustment = (int)ctx.getResources().getDimension(R.dimen.event_stroke_width);

        TypedValue value = new TypedValue();
        // These four values are read as plain floats, resolving references, and draw() multiplies
        // each by the outer tick radius.
        ctx.getResources().getValue(R.dimen.hour_tick_inner, value, true);
        mFiveMinTickInner = value.getFloat();
        ctx.getResources().getValue(R.dimen.fifteen_min_tick_inner, value, true);
        mOneMinTickInner = value.getFloat();
        ctx.getResources().getValue(R.dimen.fifteen_min_tick_outer, value, true);
        mOneMinTickOuter = value.getFloat();
        ctx.getResources().getValue(R.dimen.tick_center, value, true);
        mTickCenter = value.getFloat();

        mGradientMargin = gradientMargin;

        mTick5 = new Paint();
        mTick5.setAntiAlias(true);
        mTick5.setColor(ctx.getResources().getColor(R.color.tick_color));
        mTick5.setStrokeWidth(ctx.getResources().getDimension(R.dimen.hour_stroke_width));
        mTick1 = new Paint();
        mTick1.setAntiAlias(true);
        mTick1.setColor(ctx.getResources().getColor(R.color.tick_color));
        mTick1.setStrokeWidth(ctx.getResources().getDimension(R.dimen.tick_stroke_width));

        mHour = new Paint();
        mHour.setAntiAlias(true);
        mHour.setColor(ctx.getResources().getColor(R.color.tick_color));
        mHour.setTextAlign(Paint.Align.CENTER);
        mHour.setTextSize(ctx.getResources().getDimension(R.dimen.dial_text_size));
        mHour.setTypeface(Typeface.DEFAULT_BOLD);

        mInlay = new ShapeDrawable(new OvalShape());
        mInlay.getPaint().setColor(ctx.getResources().getColor(R.color.center_inlay));
        mInlay.getPaint().setAntiAlias(true);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Paint labelPaint = new Paint();
        labelPaint.setColor(Color.TRANSPARENT);

        // draw() indexes this array with 0 to 3, so it needs at least four entries.
        dialValues = ctx.getResources().getStringArray(R.array.dial_values);
    }

    public void draw(Canvas canvas) {
        int diameter = canvas.getWidth();
        // A canvas wider than it is tall gives a negative top.
        int top = (canvas.getHeight() - diameter) / 2;
        Point loc = GeometryUtils.center(0, top, canvas.getWidth(), diameter + top);

        // Outer tick radius, reduced on some devices with on-screen keys
        boolean isSoftKeyPresent = Util.isSoftKeysPresent(mContext);
        int screenHeight = Util.getDeviceHeight(mContext);

        // The outer radius is half the diameter, less 40, 50 or 25 pixels in the listed soft-key
        // configurations; a diameter of 1000 in the first branch gives 460.
        int adjust_five_min;
        if(isSoftKeyPresent && screenHeight == 1920 && Util.getScreenDensity(mContext) == 3.0f){
            adjust_five_min = 40;
            adjust_five_min = diameter/2 - adjust_five_min;
        }else if(isSoftKeyPresent && screenHeight == 1280){
            if (Util.getDeviceWidth(mContext) > 720) {
                adjust_five_min = 50;
            }else{
                adjust_five_min = 25;
            }
            adjust_five_min = diameter/2 - adjust_five_min;
        }else if(isSoftKeyPresent && screenHeight == 2560 && Util.getScreenDensity(mContext) > 3.5){
            adjust_five_min = 40;
            adjust_five_min = diameter/2 - adjust_five_min;
        }else{
            adjust_five_min = diameter/2;
        }

        // With an outer radius of 460 and a fraction of 0.9, fiveMin0 would be 414.
        int fiveMin0 = (int) (adjust_five_min * mFiveMinTickInner);
        int oneMin0 = (int) (adjust_five_min * mOneMinTickOuter);
        int oneMin1 = (int) (adjust_five_min * mOneMinTickInner);
        int numbers = (int) (adjust_five_min * mTickCenter);


        // 7.5 is exact in binary floating point, so the sums stay exact and the modulo tests below
        // hit 0 exactly.
        for (float degree = 0.0f; degree < 360.0f; degree += 7.5) {
            FloatPoint p = GeometryUtils.pointOnCircle(degree);
            int s0, s1, e0, e1;
            // These 4 positions get a label instead of a tick; degree 180 gives hour 2 and so
            // dialValues[2].
            if (degree % 90 == 0) {
                int hour = (int) (degree / 90f);
                s0 = loc.x + (int) (p.getX() * numbers);
                s1 = loc.y + (int) (p.getY() * numbers);
                char[] text = dialValues[hour].toCharArray();
                Rect bounds = new Rect();
                mHour.getTextBounds(text, 0, text.length, bounds);
                // Adding half the text bounds height to the baseline roughly centres the label
                // vertically on the point.
                canvas.drawText(dialValues[hour], s0, s1 + (bounds.height() / 2), mHour);
            } else if (degree % 30 == 0) {
                // The other 8 multiples of 30 get a long tick from fiveMin0 out to the full outer
                // radius.
                s0 = loc.x + (int) (p.getX() * fiveMin0);
                s1 = loc.y + (int) (p.getY() * fiveMin0);
                e0 = loc.x + (int) (p.getX() * adjust_five_min);
                e1 = loc.y + (int) (p.getY() * adjust_five_min);
                canvas.drawLine(s0, s1, e0, e1, mTick5);
            } else {
                // The remaining 36 positions get short ticks between oneMin1 and oneMin0.
                s0 = loc.x + (int) (p.getX() * oneMin1);
                s1 = loc.y + (int) (p.getY() * oneMin1);
                e0 = loc.x + (int) (p.getX() * oneMin0);
                e1 = loc.y + (int) (p.getY() * oneMin0);
                canvas.drawLine(s0, s1, e0, e1, mTick1);
            }
        }

        int margin = mGradientMargin;
        // In small mode the inset is half the gradient margin plus two stroke widths; a margin of
        // 20 and a stroke of 3 give 16.
        if (mSmall) margin = (mGradientMargin / 2) + 2*mStrokeAdjustment;

        // The canvas centre matches the dial centre because top was half the spare height.
        float midX = ((float)canvas.getWidth()) / 2;
        float midY = ((float)canvas.getHeight()) / 2;

        // The inlay is the dial square shrunk by margin on every side, drawn over any ticks it
        // overlaps.
        mInlay.setBounds((int) midX - (diameter / 2) + margin, (int) midY - (diameter / 2) + margin,
                (int) midX + (diameter / 2) - margin,
                (int) midY + (diameter / 2) - margin);
        mInlay.draw(canvas);
    }

    public void destroy() {

    }
}
