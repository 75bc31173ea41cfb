package com.telrorex.dials.model.beans.requests;

/**
 * Asks DialsAPI to send a password reset mail.
 */
public class ForgotPasswordRequest {
    private String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
