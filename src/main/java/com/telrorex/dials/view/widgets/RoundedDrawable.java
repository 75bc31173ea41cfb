/*
 * Draws a bitmap through a shader into an oval inset by a margin on each side, pushed to the
 * bottom of canvases that are taller than they are wide.
 */
package com.telrorex.dials.view.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class RoundedDrawable extends Drawable {

	private final BitmapShader mBitmapShader;
	private Paint mPaint;
	private int mMargin;

	public RoundedDrawable(Bitmap bitmap, int margin) {
		mMargin = margin;
		// Bitmap shader used for the circle drawable
		mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setShader(mBitmapShader);
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.setScale(1f, 1f);
		// Shifts the bitmap by -margin on both axes, with the scale left at 1 so bitmap pixels map
		// one to one.
		matrix.preTranslate(-margin, -margin);
		mBitmapShader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// Alpha and color filter are held on mPaint and copied onto a new ShapeDrawable on each
		// draw.
		ShapeDrawable oval = new ShapeDrawable(new OvalShape());
		// For a canvas 100 wide and 140 tall with margin 10, the bounds run from 10,50 to 90,130,
		// an 80-pixel circle.
		int bottomFix = canvas.getHeight() - canvas.getWidth();
		oval.setBounds(mMargin, mMargin + bottomFix, canvas.getWidth() - mMargin, canvas.getHeight() - mMargin);
		oval.getPaint().setAntiAlias(true);
		oval.getPaint().setShader(mBitmapShader);
		oval.getPaint().setAlpha(mPaint.getAlpha());
		oval.getPaint().setColorFilter(mPaint.getColorFilter());
		oval.draw(canvas);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
}
