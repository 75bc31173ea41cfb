/*
 * Holds a raw ICS text string exactly as given, with no parsing or validation; the setter can
 * replace it.
 */
package com.telrorex.dials.model.beans.dao;

public class ICS {

    private String rawICSData;

    public ICS(String rawICSData) {
        this.rawICSData = rawICSData;
    }

    public String getRawICSData() {
        return rawICSData;
    }

    public void setRawICSData(String rawICSData) {
        this.rawICSData = rawICSData;
    }
}
