/*
 * Paired callbacks that CalendarManager uses to toggle its position-reporting layout.
 */
package com.telrorex.dials.view.interfaces;

public interface OpenCloseListener {
  void onFullyOpened();
  void onFullyClosed();
}
