/*
 * Callback that receives the rawY and y coordinates of a move.
 */
package com.telrorex.dials.view.interfaces;

public interface MoveListener {
  void onMove(float rawY, float y);
}
