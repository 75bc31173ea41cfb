package com.telrorex.dials.model.beans.requests;

/**
 * Asks DialsAPI to call this phone and read the code out.
 */
public class VoiceCallRequest {
    private String phoneNumber;

    public VoiceCallRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
