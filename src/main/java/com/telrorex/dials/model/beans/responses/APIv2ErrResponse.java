package com.telrorex.dials.model.beans.responses;

/**
 * The error body the Dials API sends with a failed call, e.g. {"err": "Invalid token"}.
 */
public class APIv2ErrResponse {
    private String err;

    public String getErr() {
        return err;
    }
}
