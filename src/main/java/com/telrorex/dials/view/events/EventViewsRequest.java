/*
 * Holds a DialsDateTime and a justPast flag; one constructor sets both, the other sets only the
 * time and leaves justPast false.
 */
package com.telrorex.dials.view.events;

import com.telrorex.dials.model.beans.dao.DialsDateTime;

public class EventViewsRequest {
    /**
     * The default DialsDateTime is always replaced by the constructor argument, even when that
     * argument is null.
     */
    private DialsDateTime time = new DialsDateTime();
    private boolean justPast;

    public EventViewsRequest (DialsDateTime what, boolean past) {
        time = what;
        justPast = past;
    }

    public DialsDateTime getTime () {
        return time;
    }

    public void setTime (DialsDateTime time) {
        this.time = time;
    }
    /**
     * Leaves justPast at its default false.
     */
    public EventViewsRequest (DialsDateTime what) {
        time = what;
    }

    public boolean isJustPast () {
        return justPast;
    }

    public void setJustPast (boolean justPast) {
        this.justPast = justPast;
    }
}
