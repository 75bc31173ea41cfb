package com.telrorex.dials.model.beans.requests;

/**
 * Asks DialsAPI for the user's chat channels.
 */
public class ChannelRequest {
    private String authorization;

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
