/*
 * Single callback that delivers a float opacity ratio to the implementer.
 */
package com.telrorex.dials.view.interfaces;

public interface OpaqueAdjuster {
  void onAdjustOpaque(float opaqueRatio);
}
