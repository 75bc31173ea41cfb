/*
 * Click callback that hands the implementer an integer distance value.
 */
package com.telrorex.dials.view.interfaces;

public interface OnClosedCalendarClickListener {
  void onClick(int distance);
}
