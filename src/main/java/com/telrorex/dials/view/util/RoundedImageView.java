package com.telrorex.dials.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn round: its image shows only inside the largest circle centred in the view.
 */
public class RoundedImageView extends ImageView {

    private final Path mCircle = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCircle.reset();
        mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
