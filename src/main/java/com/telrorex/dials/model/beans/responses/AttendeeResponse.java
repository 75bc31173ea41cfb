package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;

/**
 * Answer to an attendee's change of status; message is shown to the user.
 */
public class AttendeeResponse extends Errorable {
    private String message;

    public String getMessage() {
        return message;
    }
}
