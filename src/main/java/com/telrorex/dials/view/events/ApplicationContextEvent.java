package com.telrorex.dials.view.events;

import android.content.Context;

/**
 * Posted sticky by DialsApplication so that DialsAPI, DialManager and MainDialController can
 * reach the application context without holding an activity.
 */
public class ApplicationContextEvent {
    private Context mContext;

    public ApplicationContextEvent(Context mContext) {
        this.mContext = mContext;
    }

    public Context getmContext() {
        return mContext;
    }
}
