package com.telrorex.dials.view.util;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing, so a listener overrides only the callbacks it
 * needs.
 */
public class BaseAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
