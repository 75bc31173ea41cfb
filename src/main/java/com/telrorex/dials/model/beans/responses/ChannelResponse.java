/*
 * Wraps a list of Channel objects in an Errorable response, read through one getter.
 */
package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;
import com.telrorex.dials.model.beans.dao.Channel;

import java.util.List;

/**
 * The user's chat channels.
 */
public class ChannelResponse extends Errorable {
    private List<Channel> channels;

    /**
     * Returns the stored list itself; null while nothing has set it.
     */
    public List<Channel> getChannels() {
        return channels;
    }
}
