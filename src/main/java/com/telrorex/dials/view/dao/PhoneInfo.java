package com.telrorex.dials.view.dao;

import org.apache.commons.lang.ObjectUtils;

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

        return ObjectUtils.equals(phoneNumber, that.phoneNumber) && ObjectUtils.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return 31 * ObjectUtils.hashCode(phoneNumber) + ObjectUtils.hashCode(type);
    }
}
