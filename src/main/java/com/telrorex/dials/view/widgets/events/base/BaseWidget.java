/*
 * Abstract View that renders subclasses through an off-screen ARGB bitmap. onDraw clears the
 * buffer, has the subclass draw paint onto the buffer canvas, then copies the bitmap onto the view
 * canvas at the origin. The bitmap is rebuilt on each size change, or lazily in onDraw when none
 * exists. destroy releases it, and the next onDraw creates a new one.
 */
package com.telrorex.dials.view.widgets.events.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base class for widgets that draw through an off-screen bitmap (double buffering).
 * 
 */
public abstract class BaseWidget extends View
{
	private static final String TAG = BaseWidget.class.getSimpleName();
	private static final boolean DBG = false;

	private Bitmap mBitmap;
	private Canvas mCanvas;

	protected Paint mPaintTransparent = new Paint();
	private Paint mPaintDefault;

	public BaseWidget(Context context)
	{
		this(context, null);
	}

	public BaseWidget(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BaseWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mPaintTransparent.setColor(Color.TRANSPARENT);
		mPaintDefault = new Paint();
	}

	/**
	 * Creates a new bitmap / canvas pair with the current size
	 * 
	 * @param w - width
	 * @param h - height
	 */
	private void createSurfaces(int w, int h)
	{
		// The old bitmap is recycled before it is replaced, so resizing does not keep the previous
		// pixel buffer alive.
		if (mBitmap != null)
		{
			mBitmap.recycle();
		}

		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// A single Canvas is kept for the widget's life and is only retargeted to each new bitmap.
		if (mCanvas == null)
		{
			mCanvas = new Canvas(mBitmap);
		}
		else
		{
			mCanvas.setBitmap(mBitmap);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		createSurfaces(w, h);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (mBitmap == null)
		{
			createSurfaces(canvas.getWidth(), canvas.getHeight());
		}

		mBitmap.eraseColor(Color.TRANSPARENT);

		mCanvas.drawRect(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), mPaintTransparent);
		draw(mCanvas);
		canvas.drawBitmap(mBitmap, 0, 0, mPaintDefault);
	}

	public void destroy()
	{
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public abstract void draw(Canvas canvas);
}
