/*
 * Carries one attendee of an event as a Gson-mapped bean. The SerializedName annotations bind the
 * snake_case JSON keys, such as user_id and iscreator, to the Java fields, and the remaining
 * fields map by their own names. Equality, hashing and toString all cover the same ten fields. Two
 * attendees are therefore equal only when id, event, user, contact details, names, role, status
 * and creator flag all match.
 */
package com.telrorex.dials.model.beans.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attendee implements Serializable {
    private int id;
    /**
     * Email, phone and both names start as empty strings rather than null when an instance comes
     * from the implicit no-argument constructor. Role has no initializer and starts null.
     */
    private String email = "";
    private String phone = "";

    @SerializedName("user_id")
    private int userId;

    @SerializedName("event_id")
    private int eventId;

    @SerializedName("f_name")
    private String firstName = "";

    @SerializedName("l_name")
    private String lastName = "";

    @SerializedName("iscreator")
    private boolean isCreator;

    private String role;

    /**
     * Kept as a raw int; nothing here limits or names its values.
     */
    private int status;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attendee attendee = (Attendee) o;

        // Compares the primitive fields first, then each string null-safely: a null on this side
        // matches only a null on the other side.
        if (eventId != attendee.getEventId()) return false;
        if (id != attendee.getId()) return false;
        if (isCreator != attendee.isCreator()) return false;
        if (getStatus() != attendee.getStatus()) return false;
        if (userId != attendee.getUserId()) return false;
        if (email != null ? !email.equals(attendee.getEmail()) : attendee.getEmail() != null) return false;
        if (firstName != null ? !firstName.equals(attendee.getFirstName()) : attendee.getFirstName() != null)
            return false;
        if (lastName != null ? !lastName.equals(attendee.getLastName()) : attendee.getLastName() != null)
            return false;
        if (role != null ? !role.equals(attendee.getRole()) : attendee.getRole() != null) return false;
        return phone != null ? phone.equals(attendee.getPhone()) : attendee.getPhone() == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the usual multiply-by-31 scheme. Null strings contribute 0 and the
        // creator flag contributes 1 or 0; for example, id 2 with a null email gives 31*2+0 = 62
        // after the second step.
        int result = getId();
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + getStatus();
        result = 31 * result + userId;
        result = 31 * result + eventId;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (isCreator ? 1 : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Attendee{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", status=" + getStatus() +
                ", userId=" + userId +
                ", eventId=" + eventId +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", isCreator=" + isCreator +
                ", role='" + role + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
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

    public boolean isCreator() {
        return isCreator;
    }

    /**
     * Sets the field that isCreator reads, which Gson fills from the iscreator key.
     */
    public void setCreator(boolean creator) {
        isCreator = creator;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
