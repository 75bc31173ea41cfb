/*
 * Carries the three profile fields to send; each is set through its own setter, and none can be
 * read back here.
 */
package com.telrorex.dials.model.beans.dao;

/**
 * Body of the profile update PUT /api/users/{uid}.
 */
public class UserName {
    private String firstName;
    private String lastName;
    private String phone;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
