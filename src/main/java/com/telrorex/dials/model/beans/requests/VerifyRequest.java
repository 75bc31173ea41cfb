package com.telrorex.dials.model.beans.requests;

/**
 * Asks DialsAPI to check the SMS code (token) sent to this phone.
 */
public class VerifyRequest {
    private String phone;
    private String token;

    public VerifyRequest(String phone, String token) {
        this.phone = phone;
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }
}
