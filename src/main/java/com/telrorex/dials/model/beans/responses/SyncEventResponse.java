package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;
import com.telrorex.dials.model.beans.dao.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes of one calendar since a sync token: the changed events (a deleted one has status
 * "DELETED"), the token to ask from next time, and fullSync when the server sends the whole
 * calendar instead, so the stored events are replaced.
 */
public class SyncEventResponse extends Errorable {
    private List<Data> events;
    private String syncToken;
    private boolean fullSync;
    /**
     * Not in the JSON: the events wrapped as EventResponses carrying the request's provider,
     * calendar and email, which PartialSyncService sets before they are stored.
     */
    private transient List<EventResponse> actualEvents = new ArrayList<>();

    public List<Data> getEvents() {
        return events;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public boolean isFullSync() {
        return fullSync;
    }

    public List<EventResponse> getActualEvents() {
        return actualEvents;
    }

    public void setActualEvents(List<EventResponse> actualEvents) {
        this.actualEvents = actualEvents;
    }
}
