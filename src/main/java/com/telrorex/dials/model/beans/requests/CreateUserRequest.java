package com.telrorex.dials.model.beans.requests;

/**
 * Body of POST /api/users. network "local" sends email and password; "google" sends the
 * Google tokens instead. The phone is added once the user has entered it.
 */
public class CreateUserRequest {
    private String network;
    private String email;
    private String password;
    private String phone;
    private String accessToken;
    private String refreshToken;

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
