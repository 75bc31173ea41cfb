package com.telrorex.dials.view.widgets.animations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan whose image is drawn at a set height above the baseline, e.g. a dot or dash
 * raised to the middle of the text so that it reads as a hyphen. It takes its image's width and
 * leaves the line's height to the text. Call set before the span is laid out.
 */
public class HeightableImageSpan extends ImageSpan {

    private Drawable mDrawable;
    private int mHeight;

    public HeightableImageSpan() {
        super((Drawable) null);
    }

    /**
     * @param drawable the image, with its bounds already set
     * @param height   pixels from the baseline up to the image's vertical centre
     */
    public void set(Drawable drawable, int height) {
        mDrawable = drawable;
        mHeight = height;
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return mDrawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        canvas.save();
        canvas.translate(x, y - mHeight - mDrawable.getBounds().height() / 2f);
        mDrawable.draw(canvas);
        canvas.restore();
    }
}
