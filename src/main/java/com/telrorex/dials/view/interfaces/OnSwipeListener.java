/*
 * Swipe callback passing a left-direction flag and a float distance.
 */
package com.telrorex.dials.view.interfaces;

public interface OnSwipeListener {
  void onSwipe(boolean left, float distance);
}
