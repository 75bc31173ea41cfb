/*
 * Describes a request to change which day or half-day is shown: the kind of move, the target date,
 * who asked, an AM/PM flag and an id. The constructor fills only the first three, so pm starts
 * false and id starts at "-1" until set.
 */
package com.telrorex.dials.view.events;

import com.telrorex.dials.model.beans.dao.DialsDateTime;

public class DisplayDay {
    private RequestType requestType;
    private DialsDateTime requestedDate = new DialsDateTime(); // requests are in dials time, not real time
    private String callingEntity; // Activity, Fragment, View
    private boolean pm;
    /**
     * "-1" is the value left when no id is set, as the constructor never assigns id.
     */
    private String id = "-1";

    public RequestType getRequestType () {
        return requestType;
    }

    public void setRequestType (RequestType requestType) {
        this.requestType = requestType;
    }

    public DialsDateTime getRequestedDate () {
        return requestedDate;
    }

    public void setRequestedDate (DialsDateTime requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getCallingEntity () {
        return callingEntity;
    }

    public void setCallingEntity (String callingEntity) {
        this.callingEntity = callingEntity;
    }

    public boolean isPm () {
        return pm;
    }

    public void setPm (boolean pm) {
        this.pm = pm;
    }

    public String getId () {
        return id;
    }

    public void setId (String id) {
        this.id = id;
    }

    /**
     * The requestedDate passed in replaces the default DialsDateTime, so passing null leaves the
     * field null.
     */
    public DisplayDay (RequestType requestType, DialsDateTime requestedDate, String callingEntity) {
        this.requestType = requestType;
        this.requestedDate = requestedDate;
        this.callingEntity = callingEntity;
    }

    /**
     * Moves by one day, within the same day, to a chosen day, back to today, or to the AM or PM
     * half.
     */
    public enum RequestType {
        OneDayEarlier,
        OneDayLater,
        EarlierInTheSameDay,
        LaterInTheSameDay,
        SpecificDay,
        SyncToToday,
        ToAM,
        ToPM
    }
}
