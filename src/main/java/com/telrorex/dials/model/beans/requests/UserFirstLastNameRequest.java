package com.telrorex.dials.model.beans.requests;

import com.telrorex.dials.model.beans.dao.UserName;

/**
 * Asks DialsAPI to store the user's name: a PUT to /api/users/{uid} with userName as the body.
 */
public class UserFirstLastNameRequest {
    private String uid;
    private String authorization;
    private UserName userName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public UserName getUserName() {
        return userName;
    }

    public void setUserName(UserName userName) {
        this.userName = userName;
    }
}
