package com.telrorex.dials.view.dao;

import java.io.Serializable;

/**
 * One phone number of a contact with its label (e.g. "Home", "Mobile"). Equal by value, so a
 * copy can be found in and removed from a contact's list.
 */
public class PhoneInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    public String phoneNumber;
    public String type;

    public PhoneInfo(String phoneNumber, String type) {
        this.phoneNumber = phoneNumber;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhoneInfo that = (PhoneInfo) o;

        if (phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        int result = phoneNumber != null ? phoneNumber.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
