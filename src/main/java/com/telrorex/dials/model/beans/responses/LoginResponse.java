package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;
import com.telrorex.dials.model.beans.dao.Dialsapp;

/**
 * The user the Dials API returns on login, sign-up and profile update. id is the user id,
 * token the API token sent as Authorization, email the Dials account email, and dialsapp holds
 * the user's own "dialsapp" calendars.
 */
public class LoginResponse extends Errorable {
    private String id;
    private String token;
    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private Dialsapp dialsapp;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public Dialsapp getDialsapp() {
        return dialsapp;
    }
}
