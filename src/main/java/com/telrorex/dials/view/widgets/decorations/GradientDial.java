/*
 * Renders the day or night gradient ring with the part given by the current time erased. draw()
 * paints the inset gradient into an offscreen ARGB bitmap the size of the target canvas, punches
 * out the arc from GeometryUtils.getAngleAndSweep with a CLEAR transfer mode, then copies the
 * bitmap onto the canvas. Erasing offscreen removes only gradient pixels, not what the target
 * canvas already holds. destroy() frees the bitmap, and the next draw() recreates it.
 */
package com.telrorex.dials.view.widgets.decorations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.GeometryUtils;

public class GradientDial {
    private final static String TAG = GradientDial.class.getSimpleName();
    private final static boolean DBG = false;

    private int mLayoutMargin;
    private boolean mDay;
    private DialsDateTime mTime = new DialsDateTime();
    private Drawable mGradient;
    private Paint mPaint;
    private Bitmap mLocalBitmap;
    private Canvas mLocalCanvas;
    private final static int MARGIN_TWEAK = 2;

    public GradientDial(Context ctx, boolean isDay, int margin) {
        mLayoutMargin = margin;
        mDay = isDay;

        if (isDay) {
            mGradient = ctx.getResources().getDrawable(R.drawable.day_dial);
        } else {
            mGradient = ctx.getResources().getDrawable(R.drawable.night_dial);
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void set(DialsDateTime time) {
        mTime.set(time);
    }

    private void createLocalResources(int width, int height) {
        // Recycling the old bitmap first frees its pixel memory before one of the new size is
        // allocated; the canvas below is reused and only rebound.
        if (mLocalBitmap != null) mLocalBitmap.recycle();

        mLocalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (mLocalCanvas == null) {
            mLocalCanvas = new Canvas(mLocalBitmap);
        } else {
            mLocalCanvas.setBitmap(mLocalBitmap);
        }
    }

    public void draw(Canvas canvas) {
        // The bitmap is rebuilt only when it is missing (first draw or after destroy()) or when
        // the canvas size has changed.
        boolean recreateResources
                = (mLocalBitmap == null)
                || (canvas.getWidth() != mLocalBitmap.getWidth())
                || (canvas.getHeight() != mLocalBitmap.getHeight());

        if (recreateResources) createLocalResources(canvas.getWidth(), canvas.getHeight());

        int diameter = canvas.getWidth();
        // The dial is a square as wide as the canvas, centred vertically; a 1080x1300 canvas gives
        // top = 110.
        int top = (canvas.getHeight() - diameter) / 2;

        // Inset the gradient drawable by the layout margin of the dial.
        final int margin = mLayoutMargin + MARGIN_TWEAK;
        // A layout margin of 10 makes margin 12, so the gradient spans 12 to diameter-12 across
        // the square.
        mGradient.setBounds(margin, top + margin, diameter - margin, top + diameter - margin);
        // Wipes the previous frame, including its erased arc, to transparent before repainting.
        mLocalCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        mGradient.draw(mLocalCanvas);

        // Clear the arc given by the current time from the gradient.
        float[] angleAndSweep = GeometryUtils.getAngleAndSweep(mDay, mTime);
        ShapeDrawable shapeDrawable
                = new ShapeDrawable(new ArcShape(angleAndSweep[0], angleAndSweep[1]));
        shapeDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        shapeDrawable.getPaint().setAntiAlias(true);
        // The arc covers the full square without margin, so the erased wedge reaches past the
        // inset gradient's edge.
        shapeDrawable.setBounds(0, top, diameter, top + diameter);
        shapeDrawable.draw(mLocalCanvas);

        canvas.drawBitmap(mLocalBitmap, 0, 0, mPaint);
    }

    public void destroy() {
        if (mLocalBitmap != null) {
            mLocalBitmap.recycle();
            mLocalBitmap = null;
        }
    }
}
