package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

/**
 * A member of a chat channel as the channel server sends it; _id is the Dials user id.
 */
public class ChannelUser implements Serializable {
    private String _id;
    private String firstName;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
