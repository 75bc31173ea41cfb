package com.telrorex.dials.view.widgets.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D about an axis through (centerX, centerY) from one angle to another, scaling
 * it at the same time. Two of these, one turning to 90 degrees while scaling down and one turning
 * back from -90 while scaling up, make a whole flip.
 */
public class FlipAnimation extends Animation {

    /**
     * SCALE_DOWN goes from full size to the given scale over the animation, SCALE_UP from the
     * given scale back to full size.
     */
    public enum ScaleUpDownEnum {
        SCALE_UP, SCALE_DOWN
    }

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mScale;
    private final ScaleUpDownEnum mScaleUpDown;
    private final boolean mX;
    private Camera mCamera;

    /**
     * @param x true turns about the horizontal axis (the view flips up or down), false about the
     *          vertical axis (it flips sideways)
     */
    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float scale,
                         ScaleUpDownEnum scaleUpDown, boolean x) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = scale;
        mScaleUpDown = scaleUpDown;
        mX = x;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        float scale = mScaleUpDown == ScaleUpDownEnum.SCALE_DOWN
                ? 1f + (mScale - 1f) * interpolatedTime
                : mScale + (1f - mScale) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        mCamera.save();
        if (mX) {
            mCamera.rotateX(degrees);
        } else {
            mCamera.rotateY(degrees);
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preScale(scale, scale);
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
