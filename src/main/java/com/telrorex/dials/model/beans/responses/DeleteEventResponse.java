package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;

/**
 * Answer to a DELETE of an event. A blank message (and no err) means the event was deleted;
 * otherwise message says why not.
 */
public class DeleteEventResponse extends Errorable {
    private String message;

    public String getMessage() {
        return message;
    }
}
