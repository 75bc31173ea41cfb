package com.telrorex.dials.view.events;

/**
 * Asks MainDial to take the view of the event with this primary key off the dial.
 */
public class DeleteEventViewRequest {
    private String id;

    public DeleteEventViewRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
