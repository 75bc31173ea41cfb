package com.telrorex.dials.model.beans.dao;

/**
 * Body of a chat post: text for a new message, or lastRead (a zulu time) to mark the channel
 * read up to then.
 */
public class SendText {
    private String text;
    private String lastRead;

    public void setText(String text) {
        this.text = text;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }
}
