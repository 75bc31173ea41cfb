package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

/**
 * A signed-in account: the Dials account itself (provider "dialsapp") or a connected Google or
 * iCloud account. authkey is the token sent as x-cal-authtoken for that account's calendars;
 * iCloudAlias is the iCloud address that invitations may use instead of the Apple ID.
 */
public class User implements Serializable {
    private String email;
    private String authkey;
    private String provider;
    private String firstName;
    private String lastName;
    private String phone;
    private String photoURL;
    private String iCloudAlias;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthkey() {
        return authkey;
    }

    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getiCloudAlias() {
        return iCloudAlias;
    }

    public void setiCloudAlias(String iCloudAlias) {
        this.iCloudAlias = iCloudAlias;
    }
}
