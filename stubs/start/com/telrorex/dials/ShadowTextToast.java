/*
 * The host's part of a toast, as Android gives it to this app: an app that targets SDK 23 gets a
 * text toast with its view, a TextView with android.R.id.message, which the app may restyle.
 * Robolectric's own toast has no view; this shadow gives it one. robolectric.properties
 * registers it, so the start and the tests both use it.
 */
package com.telrorex.dials;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
