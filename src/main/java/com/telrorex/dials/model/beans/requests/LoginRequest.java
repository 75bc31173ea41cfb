package com.telrorex.dials.model.beans.requests;

/**
 * Body of POST /api/login. network is "local" for an email and password account.
 */
public class LoginRequest {
    private String network;
    private String email;
    private String password;

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
