package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

/**
 * One member of a channel with the number of messages that member has not read.
 */
public class Members implements Serializable {
    private ChannelUser user;
    private int unreadCount;

    public ChannelUser getUser() {
        return user;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
