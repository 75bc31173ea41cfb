package com.telrorex.dials.model.beans.dao;

/**
 * Payload of the socket.io "channel_updated" event.
 */
public class SocketResponse {
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
