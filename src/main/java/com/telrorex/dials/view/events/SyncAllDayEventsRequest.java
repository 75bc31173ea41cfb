/*
 * An empty class whose only member is an empty no-argument constructor.
 */
package com.telrorex.dials.view.events;

public class SyncAllDayEventsRequest {

    public SyncAllDayEventsRequest () {
    }
}
