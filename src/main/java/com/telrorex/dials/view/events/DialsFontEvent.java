/*
 * Wraps one Typeface so it can be passed as a single object; the setter can replace it.
 */
package com.telrorex.dials.view.events;

import android.graphics.Typeface;

public class DialsFontEvent {
    private Typeface face;

    public Typeface getFace () {
        return face;
    }

    public void setFace (Typeface face) {
        this.face = face;
    }

    public DialsFontEvent (Typeface face) {

        this.face = face;
    }
}
