/*
 * An empty class with no fields; only its type carries meaning.
 */
package com.telrorex.dials.view.events;

public class ScreenPulled {
}
