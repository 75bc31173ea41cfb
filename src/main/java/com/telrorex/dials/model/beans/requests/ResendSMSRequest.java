package com.telrorex.dials.model.beans.requests;

/**
 * Asks DialsAPI to send a new SMS code to this phone.
 */
public class ResendSMSRequest {
    private String phone;

    public ResendSMSRequest(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
