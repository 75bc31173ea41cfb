/*
 * Wraps a list of Message objects in an Errorable response, read through one getter.
 */
package com.telrorex.dials.model.beans.responses;

import com.telrorex.dials.model.api.Errorable;
import com.telrorex.dials.model.beans.dao.Message;

import java.util.List;

/**
 * The messages of one event's chat.
 */
public class ConversationResponse extends Errorable {
    private List<Message> messages;

    /**
     * Returns the stored list itself; null while nothing has set it.
     */
    public List<Message> getMessages() {
        return messages;
    }
}
