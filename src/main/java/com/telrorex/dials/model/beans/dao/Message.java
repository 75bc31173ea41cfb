package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

/**
 * A chat message as the channel server sends it. type is "message", "action" (an answer or a
 * change to the event, shown as the user's name and the text) or, on screen only, "date";
 * updatedAt is a zulu time.
 */
public class Message implements Serializable, Cloneable {
    private String _id;
    private String text;
    private String type;
    private String updatedAt;
    private ChannelUser user;

    public String get_id() {
        return _id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public ChannelUser getUser() {
        return user;
    }

    public void setUser(ChannelUser user) {
        this.user = user;
    }

    /**
     * A shallow copy: the copy shares the user.
     */
    @Override
    public Message clone() {
        try {
            return (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
