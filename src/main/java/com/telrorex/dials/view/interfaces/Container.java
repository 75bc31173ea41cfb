/*
 * Declares a back-press hook that returns a boolean to its caller.
 */
package com.telrorex.dials.view.interfaces;

public interface Container {
  boolean onBackPressed();
}
