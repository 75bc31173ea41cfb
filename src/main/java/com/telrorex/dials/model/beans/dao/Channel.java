package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The chat channel of one shared event, as the channel server sends it. eventId is the
 * event's UID; name is the event's title.
 */
public class Channel implements Serializable {
    private String name;
    private String eventId;
    private List<Members> members;
    private Message lastMessage;

    public String getName() {
        return name;
    }

    public String getEventId() {
        return eventId;
    }

    public List<Members> getMembers() {
        return members;
    }

    public Message getLastMessage() {
        return lastMessage;
    }
}
